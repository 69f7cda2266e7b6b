/*
 * Checks the feature pack's utilities against Robolectric shadows: message boxes, the network
 * check, the email chooser, the Nook shop intent and the store fallback's purchase flag.
 * Engine-bound callbacks are read back through calls, and idle lets queued UI work run before each
 * check.
 */
package com.dravaren.featurepack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.Button;

import com.g5e.HostTestCase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Method;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class UtilitiesTest extends HostTestCase {

	private static Utilities utilities() {
		return FeaturePack.getInstance().getUtilities();
	}

	/** Shows a message box, presses the button with the given text and returns the box's token. */
	private static Object showAndPress(String title, String message, String[] buttons, String pressed) {
		// createMessageBox returns a token and showMessageBox shows the dialog through queued UI
		// work, so idle must run before the latest dialog can be read.
		Object box = utilities().createMessageBox(title, message, buttons);
		utilities().showMessageBox(box);
		idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(message, shadowOf(dialog).getMessage().toString());
		int shown = 0;
		Button press = null;
		// The dialog's three standard button slots; only visible ones are counted, and the visible
		// button whose text matches is kept. If none matches, press stays null and performClick
		// throws.
		for (int id : new int[] { android.R.id.button1, android.R.id.button2, android.R.id.button3 }) {
			Button button = dialog.findViewById(id);
			if (button.getVisibility() == android.view.View.VISIBLE) {
				++shown;
				press = pressed.equals(button.getText().toString()) ? button : press;
			}
		}
		// Every label must have taken a slot, so a three-label box shows three buttons and a
		// one-label box shows one.
		assertEquals(buttons.length, shown);
		press.performClick();
		idle();
		return box;
	}

	@Test public void messageBoxReportsThePressedButtonsIndexAndTheDismissal() {
		Object three = showAndPress("Title", "Pick one", new String[] { "Yes", "Maybe", "No" }, "Maybe");
		// The index follows the labels array: "Maybe" sits at 1 in Yes, Maybe, No. Pressing also
		// dismisses the box, giving one dismissal per box.
		assertEquals(Arrays.asList(three, 1), Arrays.asList(calls("notifyMessageBoxButtonPressed").get(0).args));
		assertSame(three, calls("notifyMessageBoxDismiss").get(0).args[0]);

		// A null title is accepted; this box's calls are the second entries of each list.
		Object one = showAndPress(null, "Done", new String[] { "OK" }, "OK");
		assertEquals(Arrays.asList(one, 0), Arrays.asList(calls("notifyMessageBoxButtonPressed").get(1).args));
		assertSame(one, calls("notifyMessageBoxDismiss").get(1).args[0]);
	}

	@Test public void networkCheckFollowsTheActiveNetwork() {
		assertTrue(utilities().isNetworkConnected());
		// With no active network info the check returns false.
		shadowOf((ConnectivityManager)activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertFalse(utilities().isNetworkConnected());
	}

	@Test public void emailOpensAChooserOverMailtoAndFailsWithoutAnApp() {
		// sendEmail wraps an ACTION_SENDTO mailto intent in a chooser titled with its last
		// argument and returns true once the chooser starts.
		assertTrue(utilities().sendEmail("ann@example.com", "Hello", "Body", "Send with"));
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("Send with", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:ann@example.com", mail.getDataString());
		assertEquals("Hello", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Body", mail.getStringExtra(Intent.EXTRA_TEXT));

		// Makes starting an intent that no activity resolves fail, so sendEmail then returns
		// false.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		assertFalse(utilities().sendEmail("ann@example.com", "Hello", "Body", "Send with"));
	}

	@Test public void nookShopOpensTheDetailsOfTheEan() {
		// The EAN travels as an extra on a fixed action string, not as the intent's data.
		utilities().launchNookShopIntent("9781234567897");
		Intent details = shadowOf(activity).getNextStartedActivity();
		assertEquals("com.bn.sdk.shop.details", details.getAction());
		assertEquals("9781234567897", details.getStringExtra("product_details_ean"));
	}

	@Test public void purchaseCheckIsFalseUntilAPurchaseIsStored() throws Exception {
		// No stored entry means not purchased.
		assertFalse(utilities().GooglePlayStoreFallback_isPurchased("full_game"));

		// the test's own setup stores a purchase the way the store fallback keeps it
		Method encrypt = Utilities.class.getDeclaredMethod("GooglePlayStoreFallback_encryptText", String.class);
		// The private encrypt method is reached by reflection, so the product id is stored as a
		// key and "true" as its value, both in the encoded form.
		encrypt.setAccessible(true);
		activity.getSharedPreferences("GOOGLE_PLAY_STORE_PREFERENCES", 0).edit()
				.putString((String)encrypt.invoke(utilities(), "full_game"), (String)encrypt.invoke(utilities(), "true")).commit();
		assertTrue(utilities().GooglePlayStoreFallback_isPurchased("full_game"));
		// Only the stored product id matches; any other id is still false.
		assertFalse(utilities().GooglePlayStoreFallback_isPurchased("other_game"));
	}
}
