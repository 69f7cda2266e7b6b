/*
 * Checks the engine kernel's Android side on a Robolectric activity: orientation lock, immersive
 * mode, the low-memory warning, keep-screen-on, text input, permissions, UI-thread dispatch and
 * device ids. Native entry points are not run; calls(name) lists each recorded native call with
 * its arguments, and lastArgs takes the newest. restart rebuilds the activity, so settings changed
 * before it are read during startup.
 */
package com.dravaren.spark.kernel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import com.g5e.HostTestCase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class KernelTest extends HostTestCase {

	/**
	 * The three system UI flags of immersive mode; the decor's visibility is masked with them so
	 * that any other flags do not matter.
	 */
	private static final int IMMERSIVE = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

	private static Kernel kernel() {
		return Kernel.getInstance();
	}

	private static Object[] lastArgs(String name) {
		// The arguments of the latest call of that name; throws if there was none.
		return calls(name).get(calls(name).size() - 1).args;
	}

	@Test public void orientationFollowsTheAutoRotateSetting() {
		ContentResolver resolver = activity.getContentResolver();
		// With auto-rotate unset the lock is portrait, and with it set to 1 at start it becomes
		// sensor landscape.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
		Settings.System.putInt(resolver, Settings.System.ACCELEROMETER_ROTATION, 1);
		restart(null);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());

		Settings.System.putInt(resolver, Settings.System.ACCELEROMETER_ROTATION, 0);
		// With auto-rotate off and the display turned 180 degrees, the lock becomes reverse
		// portrait and the kernel reports the orientation as reversed.
		shadowOf(activity.getWindowManager().getDefaultDisplay()).setRotation(Surface.ROTATION_180);
		kernel().updateOrientationLock();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT, activity.getRequestedOrientation());
		assertTrue(kernel().isOrientationReversed());
	}

	@Test public void immersiveModeIsSetAtStartOnResumeAndOnRequest() {
		View decor = activity.getWindow().getDecorView();
		// The flags are set at start, set again on resume after being cleared, and again on a
		// direct request.
		assertEquals(IMMERSIVE, decor.getSystemUiVisibility() & IMMERSIVE);
		decor.setSystemUiVisibility(0);
		controller.pause().resume();
		assertEquals(IMMERSIVE, decor.getSystemUiVisibility() & IMMERSIVE);
		decor.setSystemUiVisibility(0);
		kernel().enterImmersiveMode();
		assertEquals(IMMERSIVE, decor.getSystemUiVisibility() & IMMERSIVE);
	}

	@Test public void lowMemoryDeviceShowsTheWarningAndOkFinishes() {
		assertFalse(kernel().isLowMemoryDevice());
		assertTrue(kernel().getTotalMemorySize() > 0);
		ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
		// 200 MB of total memory counts as a low-memory device, while the default memory info does
		// not.
		memoryInfo.totalMem = 200L * 1024 * 1024;
		shadowOf((ActivityManager)RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memoryInfo);
		restart(null);
		assertEquals(memoryInfo.totalMem, kernel().getTotalMemorySize());
		assertTrue(kernel().isLowMemoryDevice());

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The warning shows at start, and the activity only starts finishing once OK is pressed
		// and idle runs.
		assertEquals("Spark needs more memory than this device has and will now close.", shadowOf(dialog).getMessage().toString());
		assertFalse(activity.isFinishing());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(activity.isFinishing());
	}

	@Test public void keepScreenOnSetsAndClearsTheFlag() {
		kernel().setKeepScreenOn(true);
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		kernel().setKeepScreenOn(false);
		assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	@Test public void textInputShowsTheEditAndItsInputReachesTheEngine() {
		InputMethodManager inputMethodManager = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		assertFalse(kernel().isKeyboardVisible());
		// The edit is placed at margins 10 and 20 with size 300 by 40, focused, and the soft
		// keyboard is shown.
		kernel().showTextInput(10, 20, 300, 40);
		assertTrue(kernel().isKeyboardVisible());
		assertTrue(shadowOf(inputMethodManager).isSoftInputVisible());
		// The static edit is readable here because this test shares TextInput's package.
		DummyEdit edit = TextInput.mTextEdit;
		assertTrue(edit.hasFocus());
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)edit.getLayoutParams();
		assertEquals(Arrays.asList(10, 20, 300, 40), Arrays.asList(params.leftMargin, params.topMargin, params.width, params.height));

		// Input is driven through the edit's own input connection and key dispatch, the same path
		// the keyboard uses.
		InputConnection connection = edit.onCreateInputConnection(new EditorInfo());
		connection.setComposingText("u", 1);
		connection.commitText("hi", 1);
		// Key A reaches the engine as committed text "a", Enter as key-down and key-up codes, and
		// composing text with its cursor argument 1; Back before the input method reports focus
		// lost once.
		edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
		edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		edit.onKeyPreIme(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals(Arrays.asList("u", 1), Arrays.asList(lastArgs("nativeSetComposingText")));
		assertEquals(Arrays.asList("hi", "a"), Arrays.asList(calls("nativeCommitText").get(0).args[0], lastArgs("nativeCommitText")[0]));
		assertEquals(KeyEvent.KEYCODE_ENTER, lastArgs("onNativeKeyDown")[0]);
		assertEquals(KeyEvent.KEYCODE_ENTER, lastArgs("onNativeKeyUp")[0]);
		assertEquals(1, calls("onNativeKeyboardFocusLost").size());

		kernel().hideTextInput();
		assertFalse(kernel().isKeyboardVisible());
		assertFalse(shadowOf(inputMethodManager).isSoftInputVisible());
		// After the input is hidden, Back is no longer reported, so the count stays at 1.
		edit.onKeyPreIme(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals(1, calls("onNativeKeyboardFocusLost").size());
	}

	@Test public void deniedPermissionRequestReachesTheEngine() {
		String camera = Manifest.permission.CAMERA;
		// Without a grant both checks are false, and the request reaches the activity under code
		// 5.
		assertFalse(kernel().hasPermission(camera));
		assertFalse(kernel().shouldShowRequestPermissionRationale(camera));
		kernel().requestPermissions(5, new String[] { camera });
		assertEquals(5, shadowOf(activity).getLastRequestedPermission().requestCode);

		// The result reaches the engine unchanged: request code, permissions and grant results.
		activity.onRequestPermissionsResult(5, new String[] { camera }, new int[] { PackageManager.PERMISSION_DENIED });
		Object[] args = lastArgs("nativeOnPermissionsRequestResult");
		assertEquals(5, args[0]);
		assertEquals(camera, ((String[])args[1])[0]);
		assertEquals(PackageManager.PERMISSION_DENIED, ((int[])args[2])[0]);

		shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(camera, true);
		assertTrue(kernel().shouldShowRequestPermissionRationale(camera));
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(camera);
		assertTrue(kernel().hasPermission(camera));
	}

	@Test public void engineCommandsRunOnTheUiThread() throws InterruptedException {
		final boolean[] result = new boolean[1];
		Thread engine = new Thread(new Runnable() { public void run() {
			// runOnUiThread blocks this thread until the UI thread runs the native callback and
			// then returns true, so the loop keeps running idle while waiting for the thread to
			// end.
			result[0] = kernel().runOnUiThread(11L);
		}});
		engine.start();
		for (int i = 0; i < 500 && engine.isAlive(); ++i) {
			idle();
			engine.join(10);
		}
		assertTrue(result[0]);
		// The async form does not wait; its callback runs when idle runs, after the blocking one.
		kernel().runOnUiThreadAsync(12L);
		idle();
		assertEquals(Arrays.asList(11L, 12L), Arrays.asList(calls("nativeInvokeOnUIThread").get(0).args[0], lastArgs("nativeInvokeOnUIThread")[0]));
	}

	@Test public void uniqueDeviceIdIsStableAndDistinctPerAppName() {
		// The one-argument form returns the ANDROID_ID as it is; with an app name it becomes a
		// UUID that is equal for the same name and different for another.
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
		assertEquals("device-1", kernel().getUniqueDeviceId());
		String first = kernel().getUniqueDeviceId("first");
		assertEquals(first, kernel().getUniqueDeviceId("first"));
		assertNotEquals(first, kernel().getUniqueDeviceId("second"));
	}
}
