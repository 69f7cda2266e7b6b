/*
 * Stand-in for Google Play services (Google Play Games, its sign-in and its server; not rebuilt
 * here): only what GooglePlay calls. The leaderboard calls, answered by the game's server stand-in.
 */
package com.google.android.gms.games.leaderboard;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.GamesServer;
import com.google.android.gms.games.GamesStatusCodes;

public class Leaderboards {

	public static final String ACTION_SHOW_LEADERBOARDS = "com.google.android.gms.games.SHOW_LEADERBOARDS";

	public static class SubmitScoreResult extends Status {
		public SubmitScoreResult(int statusCode) {
			super(statusCode);
		}
	}

	public PendingResult<SubmitScoreResult> submitScoreImmediate(GoogleApiClient client, String leaderboardId, long score) {
		GamesServer.submitScore(leaderboardId, score);
		return new PendingResult<SubmitScoreResult>(new SubmitScoreResult(GamesStatusCodes.STATUS_OK));
	}

	public Intent getAllLeaderboardsIntent(GoogleApiClient client) {
		return new Intent(ACTION_SHOW_LEADERBOARDS);
	}
}
