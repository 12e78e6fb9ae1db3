package com.drabevex.utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/** Loads pictures from their URLs off the UI thread into ImageViews, keeping loaded ones in memory. */
public class ImageLoader {
	private static final Map<String, Bitmap> memory = new HashMap<String, Bitmap>();
	private final Handler main = new Handler(Looper.getMainLooper());

	public ImageLoader(Context context) {
	}

	/** Shows the placeholder (0 = none) until the picture at url is loaded. */
	public void DisplayImage(final String url, int placeholder, final ImageView view) {
		view.setTag(url);
		synchronized (memory) {
			if (memory.containsKey(url)) {
				view.setImageBitmap(memory.get(url));
				return;
			}
		}
		if (placeholder != 0) {
			view.setImageResource(placeholder);
		}
		if (url == null || url.isEmpty()) {
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap;
				try {
					InputStream in = new URL(url).openStream();
					bitmap = BitmapFactory.decodeStream(in);
					in.close();
				} catch (Exception e) {
					return;
				}
				if (bitmap == null) {
					return;
				}
				synchronized (memory) {
					memory.put(url, bitmap);
				}
				main.post(new Runnable() {
					@Override
					public void run() {
						// the view may have been reused for another picture meanwhile
						if (url.equals(view.getTag())) {
							view.setImageBitmap(bitmap);
						}
					}
				});
			}
		}).start();
	}
}
