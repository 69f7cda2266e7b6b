/*
 * Stand-in for Facebook's Android SDK (a sign-in service, not rebuilt here): only what
 * FacebookWrapper calls. Login opens the login screen for a result; its answer makes the user's token
 * and profile current.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.Profile;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class LoginManager {

	public static final int REQUEST_CODE = 0xFB01;
	public static final String ACTION_LOGIN = "com.facebook.LOGIN";
	// the login screen's request and answer
	public static final String EXTRA_PERMISSIONS = "permissions";
	public static final String EXTRA_USER_ID = "user_id";
	public static final String EXTRA_USER_NAME = "user_name";
	public static final String EXTRA_GRANTED = "granted_permissions";
	public static final String EXTRA_DECLINED = "declined_permissions";

	private static final LoginManager s_Instance = new LoginManager();

	public static LoginManager getInstance() {
		return s_Instance;
	}

	public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
		callbackManager.registerRoute(REQUEST_CODE, new CallbackManager.Route<LoginResult>(callback) {
			@Override protected LoginResult onSuccess(Intent data) {
				AccessToken.setCurrentAccessToken(new AccessToken(permissions(data, EXTRA_GRANTED), permissions(data, EXTRA_DECLINED)));
				Profile.setCurrentProfile(new Profile(data.getStringExtra(EXTRA_USER_ID), data.getStringExtra(EXTRA_USER_NAME)));
				return new LoginResult();
			}
		});
	}

	/**
	 * Unlike Facebook's SDK, which throws a FacebookException when a read permission is passed for
	 * publish authorization, this stub puts whatever permissions it is given into the login
	 * request unchecked.
	 */
	public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
		Intent intent = new Intent(ACTION_LOGIN);
		intent.putStringArrayListExtra(EXTRA_PERMISSIONS, new ArrayList<String>(permissions));
		activity.startActivityForResult(intent, REQUEST_CODE);
	}

	public void logOut() {
		AccessToken.setCurrentAccessToken(null);
		Profile.setCurrentProfile(null);
	}

	private static List<String> permissions(Intent data, String extra) {
		List<String> permissions = data.getStringArrayListExtra(extra);
		return permissions != null ? permissions : Collections.<String>emptyList();
	}
}
