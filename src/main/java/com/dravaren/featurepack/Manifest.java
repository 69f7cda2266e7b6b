/*
 * Holds the C2D message permission name as a constant.
 */
package com.dravaren.featurepack;

public final class Manifest {

	public static final class permission {
		public static final String C2D_MESSAGE = "com.g5e.nightmares2.android.permission.C2D_MESSAGE"; 
	}
}
