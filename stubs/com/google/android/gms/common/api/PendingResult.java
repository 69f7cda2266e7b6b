/*
 * Stand-in for Google Play services (Google Play Games, its sign-in and its server; not rebuilt
 * here): only what GooglePlay calls. The result is decided at the call and delivered to a callback on the main
 * looper, or returned by await.
 */
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

public class PendingResult<R extends Result> {

	private final R m_Result;

	public PendingResult(R result) {
		m_Result = result;
	}

	public void setResultCallback(final ResultCallback<R> callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() { @Override public void run() {
			callback.onResult(m_Result);
		}});
	}

	public R await() {
		return m_Result;
	}
}
