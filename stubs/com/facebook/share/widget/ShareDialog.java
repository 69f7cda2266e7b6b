/*
 * Stand-in for Facebook's Android SDK (a sign-in service, not rebuilt here): only what
 * FacebookWrapper calls. Showing content opens the share screen for a result; its answer gives the post's id.
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.internal.ShareFeedContent;
import com.facebook.share.model.ShareContent;

public class ShareDialog {

	public enum Mode { FEED }

	public static final int REQUEST_CODE = 0xFB02;
	public static final String ACTION_SHARE = "com.facebook.SHARE";
	// the share screen's request and answer
	public static final String EXTRA_MODE = "mode";
	public static final String EXTRA_LINK = "link";
	public static final String EXTRA_NAME = "name";
	public static final String EXTRA_CAPTION = "caption";
	public static final String EXTRA_DESCRIPTION = "description";
	public static final String EXTRA_PICTURE = "picture";
	public static final String EXTRA_POST_ID = "post_id";

	private final Activity m_Activity;

	public ShareDialog(Activity activity) {
		m_Activity = activity;
	}

	public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
		callbackManager.registerRoute(REQUEST_CODE, new CallbackManager.Route<Sharer.Result>(callback) {
			@Override protected Sharer.Result onSuccess(Intent data) {
				return new Sharer.Result(data.getStringExtra(EXTRA_POST_ID));
			}
		});
	}

	/** With no content there is nothing to show. */
	public void show(ShareContent<?, ?> content, Mode mode) {
		if (content == null) {
			return;
		}
		ShareFeedContent feed = (ShareFeedContent)content;
		Intent intent = new Intent(ACTION_SHARE);
		intent.putExtra(EXTRA_MODE, mode.name());
		intent.putExtra(EXTRA_LINK, feed.getLink());
		intent.putExtra(EXTRA_NAME, feed.getLinkName());
		intent.putExtra(EXTRA_CAPTION, feed.getLinkCaption());
		intent.putExtra(EXTRA_DESCRIPTION, feed.getLinkDescription());
		intent.putExtra(EXTRA_PICTURE, feed.getPicture());
		m_Activity.startActivityForResult(intent, REQUEST_CODE);
	}
}
