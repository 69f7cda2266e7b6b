/*
 * Stand-in for Facebook's Android SDK (a sign-in service, not rebuilt here): only what
 * FacebookWrapper calls. The SDK needs no set-up here.
 */
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
	public static void sdkInitialize(Context context) {
	}
}
