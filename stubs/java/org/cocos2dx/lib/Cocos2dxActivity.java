package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;

/**
 * Stand-in for the Cocos2d-x engine's activity (no native engine runs): takes the screen size into
 * m_width/m_height, shows the GL view the onCreateView() hook builds and ends the process when destroyed.
 */
public abstract class Cocos2dxActivity extends Activity {
	protected int m_width;
	protected int m_height;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Cocos2dxHelper.init(this);
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		m_width = metrics.widthPixels;
		m_height = metrics.heightPixels;
		setContentView(onCreateView());
	}

	public abstract Cocos2dxGLSurfaceView onCreateView();

	@Override
	protected void onDestroy() {
		super.onDestroy();
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
