/*
 * Stand-in for Google Play services (Google Play Games, its sign-in and its server; not rebuilt
 * here): only what GooglePlay calls.
 */
package com.google.android.gms.games;

import com.google.android.gms.common.api.GoogleApiClient;

public class Players {
	/** The server's player while the client is connected, else null. */
	public Player getCurrentPlayer(GoogleApiClient client) {
		return client != null && client.isConnected() ? GamesServer.player() : null;
	}
}
