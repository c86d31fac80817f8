package com.calvatix.tv.plugin.util;

import android.content.Context;

/**
 * Values that outlive a restart, in the plugin's SharedPreferences.
 */
public class UPreference {
	private static final String NAME = "calvatix_plugin";

	public static int getInt(Context context, String key, int defValue) {
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getInt(key, defValue);
	}

	public static void putInt(Context context, String key, int value) {
		context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putInt(key, value).commit();
	}
}
