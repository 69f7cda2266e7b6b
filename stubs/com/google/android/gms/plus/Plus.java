/*
 * Stand-in for Google Play services (Google Play Games, its sign-in and its server; not rebuilt
 * here): only what GooglePlay calls.
 */
package com.google.android.gms.plus;

public final class Plus {
	public static final String API = "Plus.API";
	public static final Account AccountApi = new Account();
}
