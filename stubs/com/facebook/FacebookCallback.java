/*
 * Stand-in for Facebook's Android SDK (a sign-in service, not rebuilt here): only what
 * FacebookWrapper calls.
 */
package com.facebook;

public interface FacebookCallback<RESULT> {
	void onSuccess(RESULT result);

	void onCancel();

	void onError(FacebookException error);
}
