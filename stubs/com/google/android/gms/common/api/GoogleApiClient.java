/*
 * Stand-in for Google Play services (Google Play Games, its sign-in and its server; not rebuilt
 * here): only what GooglePlay calls. A connection is under way at once and made on the main looper, unless the
 * game's server stand-in was told to fail the next one.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.games.GamesServer;

public class GoogleApiClient {

	public interface ConnectionCallbacks {
		int CAUSE_SERVICE_DISCONNECTED = 1;
		int CAUSE_NETWORK_LOST = 2;

		void onConnected(Bundle connectionHint);

		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	public static class Builder {
		private ConnectionCallbacks m_Callbacks = null;
		private OnConnectionFailedListener m_FailedListener = null;
		private String m_AccountName = null;

		public Builder(Context context) {
		}

		public Builder addApi(String api) {
			return this;
		}

		public Builder addScope(String scope) {
			return this;
		}

		public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
			m_Callbacks = callbacks;
			return this;
		}

		public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
			m_FailedListener = listener;
			return this;
		}

		public Builder setAccountName(String accountName) {
			m_AccountName = accountName;
			return this;
		}

		public GoogleApiClient build() {
			return new GoogleApiClient(this);
		}
	}

	private final ConnectionCallbacks m_Callbacks;
	private final OnConnectionFailedListener m_FailedListener;
	private String m_AccountName;
	private boolean m_AccountCleared = false;
	private boolean m_Connecting = false;
	private boolean m_Connected = false;

	private GoogleApiClient(Builder builder) {
		m_Callbacks = builder.m_Callbacks;
		m_FailedListener = builder.m_FailedListener;
		m_AccountName = builder.m_AccountName;
	}

	public synchronized void connect() {
		if (m_Connecting || m_Connected) {
			return;
		}
		m_Connecting = true;
		new Handler(Looper.getMainLooper()).post(new Runnable() { @Override public void run() {
			finishConnecting();
		}});
	}

	private void finishConnecting() {
		synchronized (this) {
			// a disconnect in between ends the attempt
			if (!m_Connecting) {
				return;
			}
			m_Connecting = false;
		}
		ConnectionResult failure = GamesServer.takeConnectionFailure();
		if (failure != null) {
			m_FailedListener.onConnectionFailed(failure);
		} else {
			synchronized (this) {
				m_Connected = true;
			}
			m_Callbacks.onConnected(null);
		}
	}

	public synchronized void disconnect() {
		m_Connecting = false;
		m_Connected = false;
	}

	public synchronized void reconnect() {
		disconnect();
		connect();
	}

	public synchronized boolean isConnected() {
		return m_Connected;
	}

	public synchronized boolean isConnecting() {
		return m_Connecting;
	}

	/**
	 * The account named with setAccountName, else while connected the one that signed in on this
	 * device (the server stand-in's); null once cleared.
	 */
	public synchronized String getAccountName() {
		if (m_AccountCleared) {
			return null;
		}
		return m_AccountName != null || !m_Connected ? m_AccountName : GamesServer.account();
	}

	public synchronized void clearAccountName() {
		m_AccountCleared = true;
	}
}
