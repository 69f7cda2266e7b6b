/*
 * Stand-in for Google Play services (Google Play Games, its sign-in and its server; not rebuilt
 * here): only what GooglePlay calls. A failed connection: its error code and an optional resolution screen.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;

public class ConnectionResult {

	public static final int SUCCESS = 1;
	public static final int SIGN_IN_REQUIRED = 4;
	public static final int NETWORK_ERROR = 7;

	private final int m_ErrorCode;
	private final Intent m_Resolution;

	public ConnectionResult(int errorCode, Intent resolution) {
		m_ErrorCode = errorCode;
		m_Resolution = resolution;
	}

	public int getErrorCode() {
		return m_ErrorCode;
	}

	public boolean hasResolution() {
		return m_Resolution != null;
	}

	public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
		activity.startActivityForResult(m_Resolution, requestCode);
	}
}
