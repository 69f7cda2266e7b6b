/*
 * Stand-in for Google Play services (Google Play Games, its sign-in and its server; not rebuilt
 * here): only what GooglePlay calls. The achievement calls, answered by the game's server stand-in.
 */
package com.google.android.gms.games.achievement;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.GamesServer;
import com.google.android.gms.games.GamesStatusCodes;

/**
 * Answers the achievement calls at once from GamesServer, wrapping each result in a PendingResult
 * built from it.
 */
public class Achievements {

	public static final String ACTION_SHOW_ACHIEVEMENTS = "com.google.android.gms.games.SHOW_ACHIEVEMENTS";

	public static class UpdateAchievementResult extends Status {
		public UpdateAchievementResult(int statusCode) {
			super(statusCode);
		}
	}

	public static class LoadAchievementsResult extends Status {
		private final AchievementBuffer m_Achievements;

		public LoadAchievementsResult(int statusCode, AchievementBuffer achievements) {
			super(statusCode);
			m_Achievements = achievements;
		}

		public AchievementBuffer getAchievements() {
			return m_Achievements;
		}
	}

	/**
	 * Ignores client and forceReload and always reports STATUS_OK, unlike Google Play Games, whose
	 * load can fail.
	 */
	public PendingResult<LoadAchievementsResult> load(GoogleApiClient client, boolean forceReload) {
		return new PendingResult<LoadAchievementsResult>(new LoadAchievementsResult(GamesStatusCodes.STATUS_OK, new AchievementBuffer(GamesServer.achievements())));
	}

	public PendingResult<UpdateAchievementResult> unlockImmediate(GoogleApiClient client, String id) {
		return new PendingResult<UpdateAchievementResult>(new UpdateAchievementResult(GamesServer.unlock(id)));
	}

	public PendingResult<UpdateAchievementResult> setStepsImmediate(GoogleApiClient client, String id, int numSteps) {
		return new PendingResult<UpdateAchievementResult>(new UpdateAchievementResult(GamesServer.setSteps(id, numSteps)));
	}

	public Intent getAchievementsIntent(GoogleApiClient client) {
		return new Intent(ACTION_SHOW_ACHIEVEMENTS);
	}
}
