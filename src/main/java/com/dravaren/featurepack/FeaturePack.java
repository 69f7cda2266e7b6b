/*
 * Builds the app's feature helpers for one activity and makes the latest instance reachable
 * through a static getter. The host activity forwards lifecycle and result events: results go to
 * the native context, then Facebook, then Google Play, while start, stop, pause, resume and state
 * saving go only to Google Play.
 */
package com.dravaren.featurepack;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dravaren.featurepack.google.GooglePlay;
import com.g5e.KDNativeContext;

public class FeaturePack {

	/**
	 * Set by each constructor and cleared by destroy, so getInstance returns null before
	 * construction and after destroy.
	 */
	private static FeaturePack m_Instance = null;
	
	private final Activity m_Activity;
	
	private final GooglePlay m_GooglePlay;
	
	private final FacebookWrapper m_FacebookWrapper;

	private final KDNativeContext m_NativeContext;
	
	private final SplashScreen m_SplashScreen;
	
	private final Utilities m_Utilities;
	
	private final InternalBrowser m_InternalBrowser;

	public FeaturePack(Activity activity, Bundle savedInstanceState)
	{
		// Assigned before any helper is built, so getInstance already returns this object while
		// they are being constructed.
		m_Instance = this;

		m_Activity = activity;
		
		m_Utilities = new Utilities(m_Activity);

		m_GooglePlay = new GooglePlay(m_Activity, savedInstanceState);
		
		m_FacebookWrapper = new FacebookWrapper(m_Activity);

		m_NativeContext = new KDNativeContext(m_Activity);
		m_NativeContext.start();
		
		m_SplashScreen = new SplashScreen(m_Activity);
		
		m_InternalBrowser = new InternalBrowser(m_Activity);
	}
	
	public static FeaturePack getInstance()
	{
		return m_Instance;
	}

	/**
	 * Stops Google Play and the native context; the getters of this object still return its
	 * helpers afterwards.
	 */
	public void destroy()
	{
		m_GooglePlay.destroy();
		m_NativeContext.stop();

		m_Instance = null;
	}
	
	public Activity getActivity()
	{
		return m_Activity;
	}
	
	public FacebookWrapper getFacebookWrapper()
	{
		return m_FacebookWrapper;
	}
	
	public GooglePlay getGooglePlay()
	{
		return m_GooglePlay;
	}
	
	public InternalBrowser getInternalBrowser()
	{
		return m_InternalBrowser;
	}
	
	public SplashScreen getSplashScreen()
	{
		return m_SplashScreen;
	}
	
	public Utilities getUtilities()
	{
		return m_Utilities;
	}	
	
	/**
	 * Every result is passed to all three receivers in turn, whatever its request code.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		m_NativeContext.onActivityResult(requestCode, resultCode, data);
		m_FacebookWrapper.authorizeCallback(requestCode, resultCode, data);
		m_GooglePlay.onActivityResult(requestCode, resultCode, data);
	}

	public void onNewIntent(Intent intent) {
	}

	public void onSaveInstanceState(Bundle outState) {
		m_GooglePlay.onSaveInstanceState(outState);
	}
	
	public void pause() {
		m_GooglePlay.pause();
	}

	public void resume() {
		m_GooglePlay.resume();
	}

	public void start() {
		m_GooglePlay.start();
	}

	public void stop() {
		m_GooglePlay.stop();
	}
}
