/*
 * Stand-in for Google Play services (Google Play Games, its sign-in and its server; not rebuilt
 * here): only what GooglePlay calls.
 */
package com.google.android.gms.plus;

import com.google.android.gms.common.api.GoogleApiClient;

public class Account {
	/** Forgets the client's account. */
	public void clearDefaultAccount(GoogleApiClient client) {
		client.clearAccountName();
	}
}
