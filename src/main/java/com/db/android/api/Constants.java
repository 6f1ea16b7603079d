/*
 * Holds private build constants; its static block parses a string and keeps nothing.
 */
package com.db.android.api;

public final class Constants {

	private static String packageName = "com.db.android.api";
	private static boolean DEBUG;
	private static String buildMode = "debug";
	private static String suffix = "";
	private static int versionCode = 1;
	private static String versionName = "1.0";

	static {
		Boolean.parseBoolean("true");
	}
}
