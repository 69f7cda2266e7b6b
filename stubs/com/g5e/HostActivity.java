/*
 * Stand-in for the game's Activity (the host program, not rebuilt here): it creates Kernel and
 * FeaturePack and forwards its lifecycle to them, and no more.
 */
package com.g5e;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dravaren.featurepack.FeaturePack;
import com.dravaren.spark.kernel.Kernel;

public class HostActivity extends Activity {

	private Kernel m_Kernel;
	private FeaturePack m_FeaturePack;

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		m_Kernel = new Kernel(this);
		m_FeaturePack = new FeaturePack(this, savedInstanceState);
	}

	@Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		m_FeaturePack.onActivityResult(requestCode, resultCode, data);
	}

	@Override protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		m_FeaturePack.onSaveInstanceState(outState);
	}

	@Override protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		m_FeaturePack.onNewIntent(intent);
	}

	@Override protected void onStart() {
		super.onStart();
		m_FeaturePack.start();
		m_Kernel.start();
	}

	@Override protected void onResume() {
		super.onResume();
		m_FeaturePack.resume();
		m_Kernel.resume();
	}

	@Override protected void onPause() {
		m_FeaturePack.pause();
		m_Kernel.pause();
		super.onPause();
	}

	@Override protected void onStop() {
		m_FeaturePack.stop();
		m_Kernel.stop();
		super.onStop();
	}

	@Override public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		m_Kernel.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override protected void onDestroy() {
		m_FeaturePack.destroy();
		m_Kernel.destroy();
		super.onDestroy();
	}
}
