/*
 * Stand-in for Facebook's Android SDK (a sign-in service, not rebuilt here): only what
 * FacebookWrapper calls. Routes the answer of each screen started for a result, by its request code, to
 * the route registered for it.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public class CallbackManager {

	/** The extra of an answer that carries an error. */
	public static final String EXTRA_ERROR = "error";

	public static class Factory {
		public static CallbackManager create() {
			return new CallbackManager();
		}
	}

	/** Hands a screen's answer to a callback: an error fails it, RESULT_OK succeeds, else it is cancelled. */
	public abstract static class Route<T> {
		private final FacebookCallback<T> m_Callback;

		protected Route(FacebookCallback<T> callback) {
			m_Callback = callback;
		}

		protected abstract T onSuccess(Intent data);

		void deliver(int resultCode, Intent data) {
			String error = data != null ? data.getStringExtra(EXTRA_ERROR) : null;
			if (error != null) {
				m_Callback.onError(new FacebookException(error));
			} else if (resultCode == Activity.RESULT_OK) {
				m_Callback.onSuccess(onSuccess(data));
			} else {
				m_Callback.onCancel();
			}
		}
	}

	private final Map<Integer, Route<?>> m_Routes = new HashMap<Integer, Route<?>>();

	public void registerRoute(int requestCode, Route<?> route) {
		m_Routes.put(requestCode, route);
	}

	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		Route<?> route = m_Routes.get(requestCode);
		if (route == null) {
			return false;
		}
		route.deliver(resultCode, data);
		return true;
	}
}
