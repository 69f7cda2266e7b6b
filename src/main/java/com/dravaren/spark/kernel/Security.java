package com.dravaren.spark.kernel;

import android.content.Context;
import android.provider.Settings;

import java.util.UUID;

/**
 * Ids that stay the same for this device.
 */
public class Security {

	public static String getUniqueDeviceId( Context context )
	{
		return Settings.Secure.getString( context.getContentResolver(), Settings.Secure.ANDROID_ID );
	}

	/**
	 * A name-based UUID of the device's id and the app's name: stable for both, distinct per name,
	 * and 36 characters long.
	 */
	public static String getUniqueDeviceId( Context context, String appName )
	{
		String name = getUniqueDeviceId( context ) + "/" + appName;
		return UUID.nameUUIDFromBytes( name.getBytes() ).toString();
	}
}
