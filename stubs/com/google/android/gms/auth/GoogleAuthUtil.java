/*
 * Stand-in for Google Play services (Google Play Games, its sign-in and its server; not rebuilt
 * here): only what GooglePlay calls. Tokens for a named account; the web API stand-in accepts only the tokens given here.
 */
package com.google.android.gms.auth;

import android.content.Context;
import android.os.Bundle;

import java.io.IOException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public final class GoogleAuthUtil {

	private static final Set<String> s_Tokens = Collections.synchronizedSet(new HashSet<String>());

	public static String getToken(Context context, String accountName, String scope, Bundle extras) throws IOException {
		if (accountName == null) {
			throw new IOException("No account to give a token for.");
		}
		String token = UUID.randomUUID().toString();
		s_Tokens.add(token);
		return token;
	}

	public static boolean isTokenGiven(String token) {
		return token != null && s_Tokens.contains(token);
	}
}
