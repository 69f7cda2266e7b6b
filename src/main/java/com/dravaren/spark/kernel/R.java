package com.dravaren.spark.kernel;

public final class R {
	public static final class string {
		public static final int app_name;
		public static final int low_memory_warning;

		static {
			app_name = 0x7f050023;
			low_memory_warning = 0x7f050022;
		}
	}
}
