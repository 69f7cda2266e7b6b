/*
 * Stand-in for the game engine's native side (the host program, not rebuilt here). Robolectric
 * shadows give bodies to the project's native methods; each call is recorded in one log, in order,
 * with the method's name and its arguments, and printed as a line.
 */
package com.g5e;

import com.dravaren.featurepack.FacebookWrapper;
import com.dravaren.featurepack.Utilities;
import com.dravaren.featurepack.google.GooglePlay;
import com.dravaren.spark.kernel.Kernel;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class NativeEngine {

	/** One call the engine received. */
	public static final class Call {
		public final String name;
		public final Object[] args;

		Call(String name, Object[] args) {
			this.name = name;
			this.args = args;
		}

		@Override public String toString() {
			return name + Arrays.deepToString(args);
		}
	}

	private static final List<Call> s_Log = new ArrayList<Call>();

	public static synchronized void record(String name, Object... args) {
		Call call = new Call(name, args);
		s_Log.add(call);
		System.out.println("engine: " + call);
	}

	/** The calls of one name, in order. */
	public static synchronized List<Call> calls(String name) {
		List<Call> result = new ArrayList<Call>();
		for (Call call : s_Log) {
			if (call.name.equals(name)) {
				result.add(call);
			}
		}
		return result;
	}

	public static synchronized void reset() {
		s_Log.clear();
	}

	@Implements(FacebookWrapper.class)
	public static class FacebookWrapperNatives {
		/**
		 * Whatever the game is configured with, this stub always gives the same fixed app id.
		 */
		@Implementation protected String nativeGetAppId() { record("nativeGetAppId"); return "spark-app"; }
		@Implementation protected void notifyLoginCancel(Object token) { record("notifyLoginCancel", token); }
		@Implementation protected void notifyLoginComplete(Object token) { record("notifyLoginComplete", token); }
		@Implementation protected void notifyLoginError(Object token, String error) { record("notifyLoginError", token, error); }
		@Implementation protected void notifyPostCancel(Object token) { record("notifyPostCancel", token); }
		@Implementation protected void notifyPostComplete(Object token, String postId) { record("notifyPostComplete", token, postId); }
		@Implementation protected void notifyPostError(Object token, String error) { record("notifyPostError", token, error); }
	}

	@Implements(Utilities.class)
	public static class UtilitiesNatives {
		@Implementation protected void notifyMessageBoxButtonPressed(Object token, int index) { record("notifyMessageBoxButtonPressed", token, index); }
		@Implementation protected void notifyMessageBoxDismiss(Object token) { record("notifyMessageBoxDismiss", token); }
	}

	@Implements(GooglePlay.class)
	public static class GooglePlayNatives {
		@Implementation protected void notifyServiceConnected() { record("notifyServiceConnected"); }
		@Implementation protected void notifyServiceConnectionCancel() { record("notifyServiceConnectionCancel"); }
		@Implementation protected void notifyServiceConnectionFailed(String reason) { record("notifyServiceConnectionFailed", reason); }
	}

	@Implements(Kernel.class)
	public static class KernelNatives {
		@Implementation protected static void nativeInvokeOnUIThread(long userDataAddress) { record("nativeInvokeOnUIThread", userDataAddress); }
		@Implementation protected static void nativeOnPermissionsRequestResult(int requestCode, String[] permissions, int[] grantResults) {
			record("nativeOnPermissionsRequestResult", requestCode, permissions, grantResults);
		}
		@Implementation protected static void onNativeKeyboardFocusLost() { record("onNativeKeyboardFocusLost"); }
		@Implementation protected static void onNativeKeyDown(int keycode) { record("onNativeKeyDown", keycode); }
		@Implementation protected static void onNativeKeyUp(int keycode) { record("onNativeKeyUp", keycode); }
		@Implementation protected static void nativeCommitText(String text, int newCursorPosition) { record("nativeCommitText", text, newCursorPosition); }
		@Implementation protected static void nativeSetComposingText(String text, int cursorPosition) { record("nativeSetComposingText", text, cursorPosition); }
	}
}
