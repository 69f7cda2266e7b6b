/*
 * Stand-in for the game engine's native context (the host program, not rebuilt here): it records
 * each call FeaturePack makes in the engine's log.
 */
package com.g5e;

import android.app.Activity;
import android.content.Intent;

public class KDNativeContext {

	public KDNativeContext(Activity activity) {
		NativeEngine.record("KDNativeContext", activity);
	}

	public void start() {
		NativeEngine.record("KDNativeContext.start");
	}

	public void stop() {
		NativeEngine.record("KDNativeContext.stop");
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		NativeEngine.record("KDNativeContext.onActivityResult", requestCode, resultCode, data);
	}
}
