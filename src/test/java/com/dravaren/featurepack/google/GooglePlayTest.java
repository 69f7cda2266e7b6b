/*
 * Exercises the Google Play Games wrapper against in-process fakes: GamesServer holds
 * achievements, scores, the player and queued connection failures, and GamesWebApi serves the
 * reset calls from a local HTTP server. connect starts a connection that idle completes, and
 * answer feeds results under the request codes the wrapper uses: 1001 for resolving a failed
 * connection, 1002 for the account choice, 1 and 2 for the achievements and leaderboards screens.
 * Progress and scores reported while offline are kept across restarts and sent once connected, and
 * the stored request queue is read back through shared preferences.
 */
package com.dravaren.featurepack.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;

import com.dravaren.featurepack.FeaturePack;
import com.g5e.HostTestCase;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.google.android.gms.games.GamesServer;
import com.google.android.gms.games.GamesWebApi;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.leaderboard.Leaderboards;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class GooglePlayTest extends HostTestCase {

	private static GooglePlay play() {
		return FeaturePack.getInstance().getGooglePlay();
	}

	/**
	 * Connecting is asynchronous: right after the call the wrapper reports connecting, and only
	 * once idle has run the queued work does it report connected.
	 */
	private static void connect() {
		play().connect();
		assertTrue(play().isConnecting());
		idle();
		assertTrue(play().isConnected());
	}

	/** The account of the client GooglePlay holds, read as the engine would reach it. */
	private static String clientAccount() throws Exception {
		// Reads the private client field by reflection; a null account, as after disconnect, means
		// the client was built without one.
		Field client = GooglePlay.class.getDeclaredField("m_ApiClient");
		client.setAccessible(true);
		return Games.getCurrentAccountName((GoogleApiClient)client.get(play()));
	}

	private static String storedRequests() {
		// The stored request queue, or an empty string when nothing is stored.
		return FeaturePack.getInstance().getActivity().getSharedPreferences("GOOGLEPLAYGAMES_PREFERENCES", 0).getString("GOOGLEPLAYGAMES_REQUESTS", "");
	}

	private void chooseAccount(String account) {
		// The result of the account-picker request, code 1002, with the chosen account under the
		// "authAccount" extra.
		answer(1002, Activity.RESULT_OK, new Intent().putExtra("authAccount", account));
	}

	@Test public void connectLoadsAchievementsAndNotifiesTheEngine() {
		assertTrue(play().isServiceAvailable());
		GamesServer.defineAchievement("steps", 10, false);
		GamesServer.defineAchievement("first", 0, false);
		GamesServer.defineAchievement("secret", 0, true);
		Games.Achievements.setStepsImmediate(null, "steps", 3);
		Games.Achievements.unlockImmediate(null, "first");
		connect();
		assertEquals(1, calls("notifyServiceConnected").size());
		// Progress is steps over the total, so 3 of 10 gives 0.3; an unlocked plain achievement
		// gives 1 and an id that was never defined gives 0.
		assertEquals(0.3f, play().getAchievementProgress("steps"), 1e-6);
		assertEquals(1f, play().getAchievementProgress("first"), 0);
		assertTrue(play().isAchievementCompleted("first"));
		assertFalse(play().isAchievementCompleted("steps"));
		assertTrue(play().isAchievementHidden("secret"));
		assertFalse(play().isAchievementHidden("first"));
		assertEquals(0f, play().getAchievementProgress("unknown"), 0);
	}

	@Test public void resolutionScreenOpensAndItsAnswerConnects() {
		// SIGN_IN_REQUIRED with an intent can be resolved: the wrapper starts that intent under
		// 1001, and an OK answer connects without reporting a failure.
		GamesServer.failNextConnection(new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED, new Intent("sign-in")));
		play().connect();
		idle();
		IntentForResult resolution = nextScreen();
		assertEquals(Arrays.asList("sign-in", 1001), Arrays.asList(resolution.intent.getAction(), resolution.requestCode));
		answer(1001, Activity.RESULT_OK, null);
		assertTrue(play().isConnected());
		assertEquals(1, calls("notifyServiceConnected").size());
		assertTrue(calls("notifyServiceConnectionFailed").isEmpty());
	}

	@Test public void failureWithoutResolutionShowsTheErrorDialog() {
		// NETWORK_ERROR carries no intent, so no screen starts; an error dialog shows the code's
		// name and the engine gets the same name.
		GamesServer.failNextConnection(new ConnectionResult(ConnectionResult.NETWORK_ERROR, null));
		play().connect();
		idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("NETWORK_ERROR", shadowOf(dialog).getMessage().toString());
		assertEquals("NETWORK_ERROR", calls("notifyServiceConnectionFailed").get(0).args[0]);
		assertNull(nextScreen());

		// once the dialog is cancelled, a failed answer to the resolve request is reported by name
		dialog.cancel();
		idle();
		// A non-OK answer under 1001 is reported to the engine by the name of its result code.
		answer(1001, GamesActivityResultCodes.RESULT_LICENSE_FAILED, null);
		assertEquals("RESULT_LICENSE_FAILED", calls("notifyServiceConnectionFailed").get(1).args[0]);
	}

	@Test public void cancelledSignInIsReportedAndKept() {
		// Cancelling the account choice is reported, and the cancelled flag survives restart until
		// a successful connect clears it.
		answer(1002, Activity.RESULT_CANCELED, null);
		assertEquals(1, calls("notifyServiceConnectionCancel").size());
		assertTrue(play().wasSignInCancelled());
		restart(null);
		assertTrue(play().wasSignInCancelled());
		connect();
		assertFalse(play().wasSignInCancelled());
	}

	@Test public void chosenAccountConnectsAndIsKeptForTheNextConnect() throws Exception {
		// Choosing an account connects without idle, and the account is kept, so a connect after
		// restart builds its client with it again.
		chooseAccount("ann@example.com");
		assertTrue(play().isConnected());
		assertEquals("ann@example.com", clientAccount());
		restart(null);
		connect();
		assertEquals("ann@example.com", clientAccount());
	}

	@Test public void disconnectSignsOutAndForgetsTheAccount() throws Exception {
		chooseAccount("ann@example.com");
		// Disconnect also sets the sign-in-cancelled flag, and a later connect builds its client
		// without the account.
		play().disconnect();
		assertFalse(play().isConnected());
		assertFalse(play().isConnecting());
		assertTrue(play().wasSignInCancelled());
		connect();
		assertNull(clientAccount());
	}

	@Test public void achievementProgressOnlyGrowsIsKeptOfflineAndSentOnceConnected() {
		GamesServer.defineAchievement("steps", 10, false);
		GamesServer.defineAchievement("first", 0, false);
		// Progress is a fraction of the step total: 0.5 of 10 steps gives 5, and the later 0.3 is
		// lower, so it stays at 5. A plain achievement below 1 is only revealed, and the unknown
		// id ends up leaving no request in the queue.
		play().reportAchievementProgress("steps", 0.5f);
		play().reportAchievementProgress("steps", 0.3f);
		play().reportAchievementProgress("first", 0.5f);
		play().reportAchievementProgress("unknown", 1f);
		// All four reports come before any connection, so they must survive restart to be sent on
		// connect.
		restart(null);
		connect();
		assertEquals(5, GamesServer.achievement("steps").getCurrentSteps());
		assertEquals(Achievement.STATE_REVEALED, GamesServer.achievement("first").getState());

		// Once connected, each report is sent when idle runs it: 1 unlocks "first" and brings
		// "steps" to its full total.
		play().reportAchievementProgress("first", 1f);
		idle();
		assertEquals(Achievement.STATE_UNLOCKED, GamesServer.achievement("first").getState());
		play().reportAchievementProgress("steps", 1f);
		idle();
		assertTrue(GamesServer.achievement("steps").getState() == Achievement.STATE_UNLOCKED);
		// sent, settled and failed requests leave the queue
		play().submitScore("board", 1);
		idle();
		play().submitScore("board", 2);
		assertFalse(storedRequests(), storedRequests().contains("steps"));
		assertFalse(storedRequests(), storedRequests().contains("first"));
		assertFalse(storedRequests(), storedRequests().contains("unknown"));
	}

	@Test public void latestScoreReplacesAQueuedOne() {
		// Two scores for one board before connecting leave only the later one, 50, even though it
		// is lower.
		play().submitScore("board", 100);
		play().submitScore("board", 50);
		connect();
		assertEquals(Collections.singletonList(50L), GamesServer.scores("board"));
	}

	@Test public void screensOpenWhenConnectedAndReopenAfterAReconnect() {
		// Both screens return false while disconnected.
		assertFalse(play().showAchievements());
		assertFalse(play().showLeaderboards());
		connect();
		assertTrue(play().showLeaderboards());
		IntentForResult leaderboards = nextScreen();
		// Leaderboards open under request code 2 and achievements under 1.
		assertEquals(Arrays.asList(Leaderboards.ACTION_SHOW_LEADERBOARDS, 2), Arrays.asList(leaderboards.intent.getAction(), leaderboards.requestCode));
		assertTrue(play().showAchievements());
		IntentForResult achievements = nextScreen();
		assertEquals(Arrays.asList(Achievements.ACTION_SHOW_ACHIEVEMENTS, 1), Arrays.asList(achievements.intent.getAction(), achievements.requestCode));

		// RESULT_RECONNECT_REQUIRED from the achievements screen reconnects and reopens that
		// screen under code 1, without a second connected notification.
		answer(1, GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED, null);
		assertTrue(play().isConnected());
		assertEquals(1, nextScreen().requestCode);
		assertEquals(1, calls("notifyServiceConnected").size());
	}

	@Test public void playerIsTheServersWhileConnected() {
		GamesServer.setPlayer(new Player("p1", "Ann"));
		// The player id is an empty string, not null, before connecting.
		assertEquals("", play().getPlayerID());
		connect();
		assertEquals("p1", play().getPlayerID());
		assertEquals("Ann", play().getPlayerName());
	}

	@Test public void stopDisconnectsResumeReconnectsAndSavedStateKeepsResolving() {
		connect();
		// Stopping disconnects; start and resume connect again once idle runs.
		controller.pause().stop();
		assertFalse(play().isConnected());
		controller.start().resume();
		idle();
		assertTrue(play().isConnected());

		GamesServer.failNextConnection(new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED, new Intent("sign-in")));
		play().disconnect();
		play().connect();
		idle();
		assertTrue(nextScreen() != null);
		// Saved while the resolution screen is open; restoring from this bundle keeps the
		// resolving state, so the next failure starts no second screen and goes to the engine
		// instead.
		Bundle state = new Bundle();
		controller.saveInstanceState(state);
		restart(state);
		// still resolving: a new failure opens no second resolution and is reported
		GamesServer.failNextConnection(new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED, new Intent("sign-in")));
		play().connect();
		idle();
		assertNull(nextScreen());
		assertEquals("SIGN_IN_REQUIRED", calls("notifyServiceConnectionFailed").get(0).args[0]);
	}

	/** Waits up to ten seconds for the resets' tasks to bring the condition about. */
	private static void await(Callable<Boolean> condition) throws Exception {
		// Polls with idle plus a 20 ms sleep per round, since the resets finish off the test
		// thread; the final check fails the test if the condition never held.
		for (int i = 0; i < 500 && !condition.call(); ++i) {
			idle();
			Thread.sleep(20);
		}
		assertTrue(condition.call());
	}

	@Test public void resetsClearAchievementsAndLeaderboardsThroughTheWebApi() throws Exception {
		HttpServer webApi = GamesWebApi.start();
		// The property gives the local server's address for the web API calls; the finally block
		// stops the server and clears the property so later tests start without them.
		System.setProperty("googleplay.webapi", "http://127.0.0.1:" + webApi.getAddress().getPort());
		try {
			GamesServer.defineAchievement("steps", 10, false);
			GamesServer.defineAchievement("first", 0, false);
			Games.Achievements.setStepsImmediate(null, "steps", 4);
			Games.Achievements.unlockImmediate(null, "first");
			for (String board : new String[] { "a", "b", "c" }) {
				Games.Leaderboards.submitScoreImmediate(null, board, 10);
			}
			// an ordinary sign-in: the sign-in screen's answer connects a client built without an account
			GamesServer.setAccount("ann@example.com");
			GamesServer.failNextConnection(new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED, new Intent("sign-in")));
			play().connect();
			idle();
			assertEquals(1001, nextScreen().requestCode);
			answer(1001, Activity.RESULT_OK, null);
			assertTrue(play().isConnected());

			// Resetting one leaderboard clears only "b"; "a" keeps its score of 10.
			play().resetLeaderboard("b");
			await(() -> GamesServer.scores("b").isEmpty());
			assertEquals(Arrays.asList(10L), GamesServer.scores("a"));

			// Resetting achievements also clears the remaining boards "a" and "c", and brings
			// achievements back to revealed with zero steps.
			play().resetAchievements();
			await(() -> GamesServer.scores("a").isEmpty() && GamesServer.scores("c").isEmpty()
					&& GamesServer.achievement("first").getState() == Achievement.STATE_REVEALED
					&& GamesServer.achievement("steps").getCurrentSteps() == 0);
		} finally {
			webApi.stop(0);
			System.clearProperty("googleplay.webapi");
		}
	}
}
