/*
 * Wraps the "TelmeLix" SharedPreferences file behind a singleton created on first use and tied to
 * the application context.
 */
package com.telmeLix.helpers;

import android.content.Context;
import android.content.SharedPreferences;

/** The app's saved choices (aspect, font, blender, background) in its SharedPreferences. */
public class PreferencesManager {

	private static PreferencesManager instance;
	private final Context context;
	private final SharedPreferences preferences;

	private PreferencesManager(Context context) {
		this.context = context;
		preferences = context.getSharedPreferences("TelmeLix", Context.MODE_PRIVATE);
	}

	public static synchronized PreferencesManager getInstance(Context context) {
		// A new instance is built only when the application context differs from the stored one;
		// calls from any Activity of the same app share one instance.
		if (instance == null || instance.context != context.getApplicationContext())
			instance = new PreferencesManager(context.getApplicationContext());
		return instance;
	}

	public void setStringValue(String key, String value) {
		// apply writes in the background, so getStringValue sees the value at once while the disk
		// write may finish later.
		preferences.edit().putString(key, value).apply();
	}

	public String getStringValue(String key, String defaultValue) {
		return preferences.getString(key, defaultValue);
	}

	public boolean isContain(String key) {
		return preferences.contains(key);
	}
}
