package com.sollelia.speeddial.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * String settings kept in the app's shared preferences.
 */
public class PreferenceManager {

	private static final String PREFERENCE_NAME = "speeddial";

	private static PreferenceManager instance;

	private SharedPreferences preferences;

	public static PreferenceManager getInstance(Context context) {
		if (instance == null)
			instance = new PreferenceManager(context);
		return instance;
	}

	private PreferenceManager(Context context) {
		preferences = context.getApplicationContext().getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * @return the stored value, or null when the key is unset
	 */
	public String getData(String key) {
		return preferences.getString(key, null);
	}

	/**
	 * Stores the value; null removes the key.
	 */
	public void setData(String key, String value) {
		if (value == null) {
			preferences.edit().remove(key).commit();
		} else {
			preferences.edit().putString(key, value).commit();
		}
	}
}
