/*
 * Stand-in for Google Play services (Google Play Games, its sign-in and its server; not rebuilt
 * here): only what GooglePlay calls.
 */
package com.google.android.gms.games;

import android.view.View;

import com.google.android.gms.common.Scopes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.leaderboard.Leaderboards;

public final class Games {

	public static final String API = "Games.API";
	public static final String SCOPE_GAMES = Scopes.GAMES;

	public static final Achievements Achievements = new Achievements();
	public static final Leaderboards Leaderboards = new Leaderboards();
	public static final Players Players = new Players();

	/** The stand-in shows no pop-ups. */
	public static void setViewForPopups(GoogleApiClient client, View view) {
	}

	public static String getCurrentAccountName(GoogleApiClient client) {
		return client.getAccountName();
	}

	public static PendingResult<Status> signOut(GoogleApiClient client) {
		return new PendingResult<Status>(new Status(GamesStatusCodes.STATUS_OK));
	}
}
