/*
 * Stand-in for the mobile SDK's connectivity preferences, which no reachable registry serves. It
 * keeps the values a caller sets for the request manager built from it; a key must be named.
 */
package com.sap.mobile.lib.configuration;

import android.content.Context;

import com.sap.mobile.lib.supportability.Logger;

import java.util.HashMap;
import java.util.Map;

public class Preferences {

	private final Map<String, Object> values = new HashMap<String, Object>();

	public Preferences(Context context, Logger logger) {
	}

	public void setStringPreference(String key, String value) throws PreferencesException {
		put(key, value);
	}

	public void setIntPreference(String key, int value) throws PreferencesException {
		put(key, value);
	}

	public void setBooleanPreference(String key, boolean value) throws PreferencesException {
		put(key, value);
	}

	public String getStringPreference(String key) {
		Object value = values.get(key);
		return value == null ? null : value.toString();
	}

	public int getIntPreference(String key, int defaultValue) {
		Object value = values.get(key);
		return value instanceof Integer ? (Integer) value : defaultValue;
	}

	private void put(String key, Object value) throws PreferencesException {
		if (key == null || key.length() == 0) {
			throw new PreferencesException("A preference needs a key");
		}
		values.put(key, value);
	}
}
