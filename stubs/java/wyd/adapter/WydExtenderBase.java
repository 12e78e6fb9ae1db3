package wyd.adapter;

import android.app.Activity;
import android.opengl.GLSurfaceView;

/** Stand-in for the wyd adapter SDK's extender base: keeps the game's activity and GL view for the SDK. */
public class WydExtenderBase {
	protected static Activity sActivity;
	protected static GLSurfaceView sGLSurfaceView;

	public static void setActivity(Activity activity) {
		sActivity = activity;
	}

	public static void setGLSurfaceView(GLSurfaceView view) {
		sGLSurfaceView = view;
	}
}
