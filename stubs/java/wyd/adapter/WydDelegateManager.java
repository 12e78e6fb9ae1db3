package wyd.adapter;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the wyd adapter SDK's delegate manager: hands each activity call on to every
 * delegate an SDK registered with it.
 */
public class WydDelegateManager {
	/** A registered SDK delegate: gets each call's name and arguments. */
	public interface Delegate {
		void onCall(String method, Object[] args);
	}

	private static final List<Delegate> sDelegates = new ArrayList<Delegate>();

	public static void addDelegate(Delegate delegate) {
		sDelegates.add(delegate);
	}

	public static void onStart() {
		forward("onStart");
	}

	public static void onResume() {
		forward("onResume");
	}

	public static void onPause() {
		forward("onPause");
	}

	public static void onStop() {
		forward("onStop");
	}

	public static void onDestroy() {
		forward("onDestroy");
	}

	public static void onRestart() {
		forward("onRestart");
	}

	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
		forward("onActivityResult", requestCode, resultCode, data);
	}

	public static void onNewIntent(Intent intent) {
		forward("onNewIntent", intent);
	}

	public static void onOthers(String method, Object[] args) {
		forward(method, args);
	}

	private static void forward(String method, Object... args) {
		for (Delegate delegate : sDelegates) {
			delegate.onCall(method, args);
		}
	}
}
