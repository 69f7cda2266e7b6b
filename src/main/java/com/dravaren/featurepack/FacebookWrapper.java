/*
 * Connects Facebook login and feed sharing to native code: results go out through the native
 * notify methods, each with an opaque token object. A call to post stores a single pending feed
 * item, and doSharePendingContent then either starts a login that asks for publish_actions or
 * shows a feed share dialog. Every login outcome runs doSharePendingContent again, so a post that
 * needed a login carries on once the login ends. User id and name are cached in shared
 * preferences, loaded at construction and saved after login and logout. Login and share callbacks
 * only fire if the host forwards activity results to authorizeCallback.
 */
package com.dravaren.featurepack;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.internal.ShareFeedContent;
import com.facebook.share.model.ShareContent;
import com.facebook.share.widget.ShareDialog;

import java.util.Arrays;
import java.util.List;

public class FacebookWrapper {

	/**
	 * Shared by the login callback and every share dialog; it hears of results only through
	 * authorizeCallback.
	 */
	private final CallbackManager m_CallbackManager;
	/**
	 * Holds at most one post at a time. While non-null, post refuses new content, and the share
	 * dialog callbacks set it back to null. The same object is the token handed to the native post
	 * notifications.
	 */
	private ShareContent<?, ?> m_PendingContent = null;
	private final String m_AppId;
	private Activity m_Activity = null;
	private String m_UserId = null;
	private String m_UserName = null;
	/**
	 * Identity of the login in progress, or null when none is running; the native login
	 * notifications receive it and then it is cleared.
	 */
	private Object m_LoginToken = null;
	private PermissionListener m_PermissionListener = null;
	private String[] m_RequestedPermissions = null;
	
	private static final String USER_DETAILS_KEY = "FACEBOOK_USER_DETAILS";
	private static final String USER_ID_KEY = "FACEBOOK_USER_ID";
	private static final String USER_NAME_KEY = "FACEBOOK_USER_NAME";
	
	public FacebookWrapper(Activity activity)
	{
		m_Activity = activity;
    	m_AppId = nativeGetAppId();
    	
    	// Initializes the SDK before the callback manager and LoginManager are used below.
    	FacebookSdk.sdkInitialize(m_Activity);
    	loadUserDetails();
    	
        m_CallbackManager = CallbackManager.Factory.create();
        
        // Each outcome clears the login token, tells native code, and only then retries any
        // pending post, so a post that started this login goes on.
        LoginManager.getInstance().registerCallback(m_CallbackManager, new FacebookCallback<LoginResult>() {
			@Override
			public void onCancel() {
				invokeLoginCancel(m_LoginToken);
				doSharePendingContent();
			}

			@Override
			public void onError(FacebookException error) {
				invokeLoginError(m_LoginToken, error.toString());
				doSharePendingContent();
			}

			@Override
			public void onSuccess(LoginResult loginResult) {
				onLoginComplete(loginResult, m_LoginToken);
				doSharePendingContent();
			}	        	
        });
	}
	
    private boolean hasPublishPermission() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        return accessToken != null && accessToken.getPermissions().contains("publish_actions");
    }

	private void invokeLoginCancel(Object token)
	{
		m_LoginToken = null;
		notifyLoginCancel(token);
	}

	private synchronized void invokeLoginComplete(Object token)
	{
		m_LoginToken = null;
		notifyLoginComplete(token);
	}

	private void invokeLoginError(Object token, String error)
	{
		m_LoginToken = null;
		notifyLoginError(token, error);
	}

	private void invokePostCancel(Object token)
	{
		notifyPostCancel(token);
	}

	private void invokePostComplete(Object token, String postId)
	{
		notifyPostComplete(token, postId);
	}

	private void invokePostError(Object token, String error)
	{
		notifyPostError(token, error);
	}
	
	/**
	 * Lets isLoggedIn and the getters report the last known user across app restarts, before any
	 * login in this session.
	 */
	private void loadUserDetails()
	{
		SharedPreferences preferences = m_Activity.getSharedPreferences(USER_DETAILS_KEY, Context.MODE_PRIVATE);
		m_UserId = preferences.getString(USER_ID_KEY, null);
		m_UserName = preferences.getString(USER_NAME_KEY, null);
	}
	
	/**
	 * If the SDK has no current profile yet, the cached id and name keep their old values, but
	 * completion is still reported.
	 */
	private void onLoginComplete(LoginResult loginResult, Object token) {
		Profile profile = Profile.getCurrentProfile();
		if(profile != null)
		{
			m_UserId = profile.getId();
			m_UserName = profile.getName();
			
			saveUserDetails();
		}

		invokeLoginComplete(token);
	}
	
	private void saveUserDetails()
	{
		SharedPreferences preferences = m_Activity.getSharedPreferences(USER_DETAILS_KEY, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(USER_ID_KEY, m_UserId);
		editor.putString(USER_NAME_KEY, m_UserName);
		// commit writes synchronously, so the values are stored before login or logout reports
		// back.
		editor.commit();
	}

    /**
     * Must be called from the host's activity result handling; the callback manager routes the
     * result to the login or share callback that is waiting for it.
     */
    public void authorizeCallback(int requestCode, int resultCode, Intent data) {
        if(m_CallbackManager != null) {
            m_CallbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * With no post pending it does nothing. Without a token it logs in. With publish_actions it
     * shows the feed dialog. If publish_actions was declined it asks again. In any other state
     * nothing happens.
     */
    void doSharePendingContent()
    {
        if(m_PendingContent == null) {
            return;
        }
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if(accessToken == null) {
            login(m_Activity);
        } else if(accessToken.getPermissions().contains("publish_actions")) {
            ShareDialog shareDialog = new ShareDialog(m_Activity);
            // A new dialog is built on each share and registered on the shared callback manager,
            // so authorizeCallback also delivers its result.
            shareDialog.registerCallback(m_CallbackManager, new FacebookCallback<Sharer.Result>() {
                @Override
                public void onSuccess(Sharer.Result result) {
                    // The content is passed as the token before it is cleared, so native code can
                    // match it to the object post returned.
                    invokePostComplete(m_PendingContent, result.getPostId());
                    m_PendingContent = null;
                }

                @Override
                public void onCancel() {
                    invokePostCancel(m_PendingContent);
                    m_PendingContent = null;
                }

                @Override
                public void onError(FacebookException error) {
                    invokePostError(m_PendingContent, error.toString());
                    m_PendingContent = null;
                }
            });
            shareDialog.show(m_PendingContent, ShareDialog.Mode.FEED);
        } else if(accessToken.getDeclinedPermissions().contains("publish_actions")) {
            login(m_Activity);
        }

    }

	public String getUserId()
	{
		return m_UserId;
	}

	public String getUserName()
	{
		return m_UserName;
	}
	
	/**
	 * Based on the cached user id, not on the current access token, so it stays true after a
	 * restart until logout.
	 */
	public boolean isLoggedIn()
	{
		return m_UserId != null;
	}
	
    /**
     * While a login is running, repeated calls return the same token instead of starting another.
     * If starting the login throws, the token is reset and null is returned.
     */
    public synchronized Object login(Activity activity) {
        if(m_LoginToken != null) {
            return m_LoginToken;
        }

        m_LoginToken = new Object();
        List<String> publishPermission = Arrays.asList("publish_actions");

        try {
            LoginManager.getInstance().logInWithPublishPermissions(m_Activity, publishPermission);
        } catch (Exception exc) {
            exc.printStackTrace();
            m_LoginToken = null;
        }

        return m_LoginToken;
    }
	
	public synchronized void logout()
	{
		// putString with null removes the key, so after this the next loadUserDetails reads null
		// for both.
		m_UserId = null;
		m_UserName = null;
		saveUserDetails();
        LoginManager.getInstance().logOut();
	}
	
	native String nativeGetAppId();
	
	/**
	 * Each token passed out is an object returned earlier by login or post, so native code can
	 * tell which request finished.
	 */
	native void notifyLoginCancel(Object token);
	native void notifyLoginComplete(Object token);
	native void notifyLoginError(Object token, String error);
					
	native void notifyPostCancel(Object token);
	native void notifyPostComplete(Object token, String postId);
	native void notifyPostError(Object token, String error);
	
	/**
	 * Reads name, picture, caption, description and link from params; a missing key gives null for
	 * that field. It returns null while another post is pending. Otherwise it returns the new
	 * content, which is the token later seen in notifyPostComplete, notifyPostCancel or
	 * notifyPostError.
	 */
	public synchronized Object post(Bundle params) {
        if(m_PendingContent != null) {
            return null;
        }

        String name = params.getString("name");
        String picture = params.getString("picture");
        String caption = params.getString("caption");
        String description = params.getString("description");
        String link = params.getString("link");

        m_PendingContent = new ShareFeedContent.Builder()
                .setLinkName(name)
                .setLinkCaption(caption)
                .setLinkDescription(description)
                .setLink(link)
                .setPicture(picture)
                .build();

        doSharePendingContent();

        return m_PendingContent;
	}

    /**
     * Callback shape for a permission request: an error with its text, a cancel, or a grant.
     */
    interface PermissionListener {
        void onError(String error);

        void onCancel();

        void onGranted();
    }
}
