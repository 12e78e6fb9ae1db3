package org.cocos2dx.lib;

import android.app.Activity;
import android.content.res.AssetManager;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/** Stand-in for the Cocos2d-x engine's helper: reads files from the app's assets. */
public class Cocos2dxHelper {
	private static AssetManager sAssetManager;

	static void init(Activity activity) {
		sAssetManager = activity.getAssets();
	}

	/** The asset's text, or null when it can't be read. */
	public static String readFile(String path) {
		try (InputStream in = sAssetManager.open(path)) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			return null;
		}
	}
}
