/*
 * Stand-in for Google Play services (Google Play Games, its sign-in and its server; not rebuilt
 * here): only what GooglePlay calls. The services are always available here.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

public final class GooglePlayServicesUtil {

	public static int isGooglePlayServicesAvailable(Context context) {
		return ConnectionResult.SUCCESS;
	}

	public static String getErrorString(int errorCode) {
		switch (errorCode) {
			case ConnectionResult.SUCCESS: return "SUCCESS";
			case ConnectionResult.SIGN_IN_REQUIRED: return "SIGN_IN_REQUIRED";
			case ConnectionResult.NETWORK_ERROR: return "NETWORK_ERROR";
		}
		return "UNKNOWN_ERROR_CODE(" + errorCode + ")";
	}

	/** A dialog naming the error; cancelling it calls the cancel listener. */
	public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode, DialogInterface.OnCancelListener cancelListener) {
		return new AlertDialog.Builder(activity).setMessage(getErrorString(errorCode)).setOnCancelListener(cancelListener).create();
	}
}
