/*
 * Drives the feature pack's Facebook wrapper through login, posting and logout on a Robolectric
 * activity, answering each screen it starts with a crafted result and checking which engine
 * notifications arrive with which token. login and post hand back a token at once, and the outcome
 * reaches the engine later as a notify call carrying that same token. nextScreen takes the next
 * activity started for a result and answer feeds a result back under its request code, so each
 * test must take the screens in the order the wrapper opens them. restart rebuilds the activity to
 * check what is kept.
 */
package com.dravaren.featurepack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.login.LoginManager;
import com.facebook.share.widget.ShareDialog;
import com.g5e.HostTestCase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class FacebookWrapperTest extends HostTestCase {

	/**
	 * Looks the wrapper up through the singleton on every call, so a call made after restart
	 * reaches whatever instance FeaturePack holds at that point.
	 */
	private static FacebookWrapper facebook() {
		return FeaturePack.getInstance().getFacebookWrapper();
	}

	/**
	 * The result the login screen returns: a fixed user id and user name, plus one granted and one
	 * declined permission, each as a one-element list; which permission is granted decides whether
	 * publishing is allowed.
	 */
	private static Intent loginAnswer(String granted, String declined) {
		Intent data = new Intent().putExtra(LoginManager.EXTRA_USER_ID, "42").putExtra(LoginManager.EXTRA_USER_NAME, "Ann");
		data.putStringArrayListExtra(LoginManager.EXTRA_GRANTED, new ArrayList<String>(Arrays.asList(granted)));
		return data.putStringArrayListExtra(LoginManager.EXTRA_DECLINED, new ArrayList<String>(Arrays.asList(declined)));
	}

	/**
	 * Five share fields, each valued as its key plus "-value", so the share test can match every
	 * extra of the dialog to its source key, for example "link" to "link-value".
	 */
	private static Bundle postParams() {
		Bundle params = new Bundle();
		for (String key : new String[] { "name", "picture", "caption", "description", "link" }) {
			params.putString(key, key + "-value");
		}
		return params;
	}

	/** Answers the login screen, which must be the next screen started. */
	private void answerLogin(int resultCode, Intent data) {
		// Fails if some other screen, such as the share dialog, was started first.
		IntentForResult screen = nextScreen();
		assertEquals(LoginManager.ACTION_LOGIN, screen.intent.getAction());
		answer(screen.requestCode, resultCode, data);
	}

	@Test public void loginCompletesWithItsTokenAndTheUserStaysForTheNextStart() {
		Object token = facebook().login(activity);
		assertNotNull(token);
		// A second login before any answer yields the same token, and only one login screen is
		// queued, asking for publish_actions alone.
		assertSame(token, facebook().login(activity));
		IntentForResult screen = nextScreen();
		assertEquals(Arrays.asList("publish_actions"), screen.intent.getStringArrayListExtra(LoginManager.EXTRA_PERMISSIONS));
		assertNull(nextScreen());

		// The granted list holds publish_actions, so login completes with the first token and no
		// further screen opens.
		answer(screen.requestCode, Activity.RESULT_OK, loginAnswer("publish_actions", "user_friends"));
		assertSame(token, calls("notifyLoginComplete").get(0).args[0]);
		assertNull(nextScreen());

		// The user id and name still match the login answer after restart, so they are kept across
		// starts.
		restart(null);
		assertTrue(facebook().isLoggedIn());
		assertEquals("42", facebook().getUserId());
		assertEquals("Ann", facebook().getUserName());
	}

	@Test public void loginCancelledAndFailedReachTheEngineWithTheirTokens() {
		Object token = facebook().login(activity);
		answerLogin(Activity.RESULT_CANCELED, null);
		assertSame(token, calls("notifyLoginCancel").get(0).args[0]);
		// with no post pending, no login screen opens again by itself
		assertNull(nextScreen());

		Object retry = facebook().login(activity);
		// An OK result that carries an error extra counts as a failure; the engine gets the
		// retry's token and the exception's string.
		answerLogin(Activity.RESULT_OK, new Intent().putExtra(CallbackManager.EXTRA_ERROR, "denied"));
		assertEquals(Arrays.asList(retry, "com.facebook.FacebookException: denied"), Arrays.asList(calls("notifyLoginError").get(0).args));
		assertNull(nextScreen());
		assertFalse(facebook().isLoggedIn());
		assertTrue(calls("notifyLoginComplete").isEmpty());
	}

	@Test public void postWhileLoggedOutLogsInThenSharesTheBundle() {
		// A post while logged out returns a token and opens login first; a second post while one
		// is pending returns null.
		Object post = facebook().post(postParams());
		assertNotNull(post);
		assertNull(facebook().post(postParams()));
		// Once login grants publishing, the wrapper opens the share dialog by itself in feed mode,
		// carrying every field of the bundle.
		answerLogin(Activity.RESULT_OK, loginAnswer("publish_actions", "user_friends"));

		IntentForResult share = nextScreen();
		assertEquals(ShareDialog.ACTION_SHARE, share.intent.getAction());
		assertEquals("FEED", share.intent.getStringExtra(ShareDialog.EXTRA_MODE));
		assertEquals("link-value", share.intent.getStringExtra(ShareDialog.EXTRA_LINK));
		assertEquals("name-value", share.intent.getStringExtra(ShareDialog.EXTRA_NAME));
		assertEquals("caption-value", share.intent.getStringExtra(ShareDialog.EXTRA_CAPTION));
		assertEquals("description-value", share.intent.getStringExtra(ShareDialog.EXTRA_DESCRIPTION));
		assertEquals("picture-value", share.intent.getStringExtra(ShareDialog.EXTRA_PICTURE));

		// The post id from the share result goes to the engine together with the post's token.
		answer(share.requestCode, Activity.RESULT_OK, new Intent().putExtra(ShareDialog.EXTRA_POST_ID, "post-1"));
		assertEquals(Arrays.asList(post, "post-1"), Arrays.asList(calls("notifyPostComplete").get(0).args));
	}

	@Test public void declinedPublishAsksAgainAndACancelledPostFreesTheNext() {
		Object post = facebook().post(postParams());
		// The first answer declines publish_actions, so login opens a second time; the second
		// answer grants it and the share dialog follows.
		answerLogin(Activity.RESULT_OK, loginAnswer("public_profile", "publish_actions"));
		answerLogin(Activity.RESULT_OK, loginAnswer("publish_actions", "user_friends"));

		IntentForResult share = nextScreen();
		// Cancelling the share reports a cancel rather than a completion, and frees the pending
		// slot, so the next post gets a token again.
		answer(share.requestCode, Activity.RESULT_CANCELED, null);
		assertSame(post, calls("notifyPostCancel").get(0).args[0]);
		assertTrue(calls("notifyPostComplete").isEmpty());
		assertNotNull(facebook().post(postParams()));
	}

	@Test public void logoutForgetsTheUserForTheNextStart() {
		facebook().login(activity);
		answerLogin(Activity.RESULT_OK, loginAnswer("publish_actions", "user_friends"));
		// Logout clears both the wrapper's state and the SDK's current token, and after restart no
		// user name is restored.
		facebook().logout();
		assertFalse(facebook().isLoggedIn());
		assertNull(AccessToken.getCurrentAccessToken());

		restart(null);
		assertFalse(facebook().isLoggedIn());
		assertNull(facebook().getUserName());
	}
}
