package com.g5e;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.Profile;
import com.google.android.gms.games.GamesServer;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

/** Starts the host Activity through create, start and resume, with the stand-ins reset. */
public abstract class HostTestCase {

	protected ActivityController<HostActivity> controller;
	protected HostActivity activity;

	@Before public void startHost() {
		NativeEngine.reset();
		GamesServer.reset();
		AccessToken.setCurrentAccessToken(null);
		Profile.setCurrentProfile(null);
		restart(null);
	}

	/** Destroys the running host Activity, if any, and starts a new one from the saved state. */
	protected void restart(Bundle savedInstanceState) {
		if (controller != null && !activity.isDestroyed()) {
			controller.pause().stop().destroy();
		}
		controller = Robolectric.buildActivity(HostActivity.class);
		controller = savedInstanceState != null ? controller.setup(savedInstanceState) : controller.setup();
		activity = controller.get();
	}

	/** Hands a screen's answer to the host Activity, as the system does. */
	protected void answer(int requestCode, int resultCode, Intent data) {
		activity.onActivityResult(requestCode, resultCode, data);
		idle();
	}

	/** The screen started last for a result, taken off the list; null without one. */
	protected ShadowActivity.IntentForResult nextScreen() {
		return shadowOf(activity).getNextStartedActivityForResult();
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static List<NativeEngine.Call> calls(String name) {
		return NativeEngine.calls(name);
	}
}
