/*
 * Stand-in for Google Play services (Google Play Games, its sign-in and its server; not rebuilt
 * here): only what GooglePlay calls.
 */
package com.google.android.gms.games.achievement;

import java.util.List;

public class AchievementBuffer {

	private final List<Achievement> m_Achievements;

	public AchievementBuffer(List<Achievement> achievements) {
		m_Achievements = achievements;
	}

	public int getCount() {
		return m_Achievements.size();
	}

	public Achievement get(int index) {
		return m_Achievements.get(index);
	}
}
