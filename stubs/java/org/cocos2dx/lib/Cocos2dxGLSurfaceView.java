package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;

/**
 * Stand-in for the Cocos2d-x engine's GL view: a plain GLSurfaceView (no renderer) that keeps the
 * render size setGLScale fixes; 0x0 means the surface follows the view's size.
 */
public class Cocos2dxGLSurfaceView extends GLSurfaceView {
	private int mGLWidth;
	private int mGLHeight;

	public Cocos2dxGLSurfaceView(Context context) {
		super(context);
	}

	public void setGLScale(int width, int height) {
		mGLWidth = width;
		mGLHeight = height;
		getHolder().setFixedSize(width, height);
	}

	public int getGLWidth() {
		return mGLWidth;
	}

	public int getGLHeight() {
		return mGLHeight;
	}
}
