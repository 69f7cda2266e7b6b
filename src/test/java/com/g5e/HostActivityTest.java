/*
 * Checks the host activity's lifecycle wiring: starting it builds the kernel and every
 * feature-pack part and starts the native context once, activity results are passed on, and
 * destroy stops the context and clears both singletons.
 */
package com.g5e;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.content.Intent;

import com.dravaren.featurepack.FeaturePack;
import com.dravaren.spark.kernel.Kernel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HostActivityTest extends HostTestCase {

	@Test public void startRunsTheEngineAndDestroyStopsIt() {
		FeaturePack featurePack = FeaturePack.getInstance();
		assertNotNull(Kernel.getInstance());
		assertSame(activity, featurePack.getActivity());
		assertNotNull(featurePack.getUtilities());
		assertNotNull(featurePack.getGooglePlay());
		assertNotNull(featurePack.getSplashScreen());
		assertNotNull(featurePack.getInternalBrowser());
		assertEquals(1, calls("KDNativeContext.start").size());

		Intent data = new Intent("answer");
		// The result reaches the native context as request code, result code and the same intent.
		answer(7, Activity.RESULT_OK, data);
		assertEquals(java.util.Arrays.asList(7, Activity.RESULT_OK, data),
				java.util.Arrays.asList(calls("KDNativeContext.onActivityResult").get(0).args));

		// Only after destroy, following pause and stop, must both singletons be null.
		controller.pause().stop().destroy();
		assertEquals(1, calls("KDNativeContext.stop").size());
		assertNull(FeaturePack.getInstance());
		assertNull(Kernel.getInstance());
	}
}
