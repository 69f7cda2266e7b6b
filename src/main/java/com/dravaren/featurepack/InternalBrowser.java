package com.dravaren.featurepack;

import android.app.Activity;

/**
 * The game's in-app browser; FeaturePack builds it and hands it out through getInternalBrowser.
 */
public class InternalBrowser {

	public InternalBrowser(Activity activity)
	{
	}
}
