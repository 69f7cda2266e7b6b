/*
 * Stand-in for Google Play services (Google Play Games, its sign-in and its server; not rebuilt
 * here): only what GooglePlay calls.
 */
package com.google.android.gms.common;

public final class Scopes {
	public static final String GAMES = "https://www.googleapis.com/auth/games";
}
