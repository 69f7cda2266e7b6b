package com.dravaren.featurepack;

import android.app.Activity;

/**
 * The game's splash screen; FeaturePack builds it and hands it out through getSplashScreen.
 */
public class SplashScreen {

	public SplashScreen(Activity activity)
	{
	}
}
