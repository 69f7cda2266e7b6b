/*
 * Stand-in for Facebook's Android SDK (a sign-in service, not rebuilt here): only what
 * FacebookWrapper calls. The logged-in user.
 */
package com.facebook;

public class Profile {

	private static Profile s_Current = null;

	private final String m_Id;
	private final String m_Name;

	public Profile(String id, String name) {
		m_Id = id;
		m_Name = name;
	}

	public static Profile getCurrentProfile() {
		return s_Current;
	}

	public static void setCurrentProfile(Profile profile) {
		s_Current = profile;
	}

	public String getId() {
		return m_Id;
	}

	public String getName() {
		return m_Name;
	}
}
