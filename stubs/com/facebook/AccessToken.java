/*
 * Stand-in for Facebook's Android SDK (a sign-in service, not rebuilt here): only what
 * FacebookWrapper calls. The token of the logged-in user, with the permissions granted and declined.
 */
package com.facebook;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class AccessToken {

	private static AccessToken s_Current = null;

	private final Set<String> m_Permissions;
	private final Set<String> m_DeclinedPermissions;

	public AccessToken(Collection<String> permissions, Collection<String> declinedPermissions) {
		m_Permissions = new HashSet<String>(permissions);
		m_DeclinedPermissions = new HashSet<String>(declinedPermissions);
	}

	public static AccessToken getCurrentAccessToken() {
		return s_Current;
	}

	public static void setCurrentAccessToken(AccessToken accessToken) {
		s_Current = accessToken;
	}

	public Set<String> getPermissions() {
		return m_Permissions;
	}

	public Set<String> getDeclinedPermissions() {
		return m_DeclinedPermissions;
	}
}
