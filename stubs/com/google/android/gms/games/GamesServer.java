/*
 * Stand-in for the Google Play Games server (a game's server, not rebuilt here): the achievements,
 * the leaderboards' scores, the signed-in player and the account that signs in on this device, in
 * memory. A test or the start defines what it holds; reset() empties it.
 */
package com.google.android.gms.games;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.games.achievement.Achievement;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public final class GamesServer {

	private static final Map<String, Achievement> s_Achievements = new LinkedHashMap<String, Achievement>();
	private static final Map<String, List<Long>> s_Scores = new TreeMap<String, List<Long>>();
	private static Player s_Player = null;
	private static String s_Account = null;
	private static ConnectionResult s_ConnectionFailure = null;

	public static synchronized void reset() {
		s_Achievements.clear();
		s_Scores.clear();
		s_Player = null;
		s_Account = null;
		s_ConnectionFailure = null;
	}

	/** Defines a locked achievement: one-shot for 0 total steps, else incremental. */
	public static synchronized void defineAchievement(String id, int totalSteps, boolean hidden) {
		int type = totalSteps > 0 ? Achievement.TYPE_INCREMENTAL : Achievement.TYPE_STANDARD;
		s_Achievements.put(id, new Achievement(id, type, totalSteps, 0, hidden ? Achievement.STATE_HIDDEN : Achievement.STATE_REVEALED));
	}

	public static synchronized Achievement achievement(String id) {
		return s_Achievements.get(id);
	}

	public static synchronized List<Achievement> achievements() {
		return new ArrayList<Achievement>(s_Achievements.values());
	}

	public static synchronized int unlock(String id) {
		Achievement achievement = s_Achievements.get(id);
		if (achievement == null) {
			return GamesStatusCodes.STATUS_ACHIEVEMENT_UNKNOWN;
		}
		s_Achievements.put(id, new Achievement(id, achievement.getType(), achievement.getTotalSteps(), achievement.getTotalSteps(), Achievement.STATE_UNLOCKED));
		return GamesStatusCodes.STATUS_OK;
	}

	/** Sets an incremental achievement's steps; at the total it is unlocked. */
	public static synchronized int setSteps(String id, int steps) {
		Achievement achievement = s_Achievements.get(id);
		if (achievement == null) {
			return GamesStatusCodes.STATUS_ACHIEVEMENT_UNKNOWN;
		}
		if (achievement.getType() != Achievement.TYPE_INCREMENTAL) {
			return GamesStatusCodes.STATUS_ACHIEVEMENT_NOT_INCREMENTAL;
		}
		int total = achievement.getTotalSteps();
		int state = steps >= total ? Achievement.STATE_UNLOCKED : achievement.getState();
		s_Achievements.put(id, new Achievement(id, achievement.getType(), total, Math.min(steps, total), state));
		return GamesStatusCodes.STATUS_OK;
	}

	/** Every achievement back to no progress, locked and revealed. */
	public static synchronized void resetAchievements() {
		for (Achievement achievement : achievements()) {
			String id = achievement.getAchievementId();
			s_Achievements.put(id, new Achievement(id, achievement.getType(), achievement.getTotalSteps(), 0, Achievement.STATE_REVEALED));
		}
	}

	public static synchronized void submitScore(String leaderboardId, long score) {
		if (!s_Scores.containsKey(leaderboardId)) {
			s_Scores.put(leaderboardId, new ArrayList<Long>());
		}
		s_Scores.get(leaderboardId).add(score);
	}

	/** A leaderboard's scores, in the order they came; empty for an unknown leaderboard. */
	public static synchronized List<Long> scores(String leaderboardId) {
		List<Long> scores = s_Scores.get(leaderboardId);
		return scores != null ? new ArrayList<Long>(scores) : new ArrayList<Long>();
	}

	public static synchronized void resetScores(String leaderboardId) {
		if (s_Scores.containsKey(leaderboardId)) {
			s_Scores.get(leaderboardId).clear();
		}
	}

	/** The leaderboards' ids, sorted. */
	public static synchronized List<String> leaderboardIds() {
		return new ArrayList<String>(s_Scores.keySet());
	}

	public static synchronized Player player() {
		return s_Player;
	}

	public static synchronized void setPlayer(Player player) {
		s_Player = player;
	}

	public static synchronized String account() {
		return s_Account;
	}

	public static synchronized void setAccount(String account) {
		s_Account = account;
	}

	/** The next connection fails with this result. */
	public static synchronized void failNextConnection(ConnectionResult result) {
		s_ConnectionFailure = result;
	}

	public static synchronized ConnectionResult takeConnectionFailure() {
		ConnectionResult failure = s_ConnectionFailure;
		s_ConnectionFailure = null;
		return failure;
	}
}
