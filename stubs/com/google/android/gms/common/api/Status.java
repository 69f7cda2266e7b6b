/*
 * Stand-in for Google Play services (Google Play Games, its sign-in and its server; not rebuilt
 * here): only what GooglePlay calls. A call's status; the results of calls extend it.
 */
package com.google.android.gms.common.api;

import com.google.android.gms.games.GamesStatusCodes;

public class Status implements Result {

	private final int m_StatusCode;

	public Status(int statusCode) {
		m_StatusCode = statusCode;
	}

	@Override public Status getStatus() {
		return this;
	}

	public int getStatusCode() {
		return m_StatusCode;
	}

	public boolean isSuccess() {
		return m_StatusCode == GamesStatusCodes.STATUS_OK;
	}

	public boolean isInterrupted() {
		return m_StatusCode == GamesStatusCodes.STATUS_INTERRUPTED;
	}
}
