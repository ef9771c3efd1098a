/*
 * Wraps one SharedPreferences file, opened by name and private to the app. Its getters fall back
 * to the given default and its putters commit each value on its own; GameConfig keeps the saved
 * game in its "game" store.
 */
package cn.synelor.girls.diff;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * A named store of values that outlive the app, kept in SharedPreferences.
 */
public class KeepData {
	private SharedPreferences sp;

	public KeepData(Context context, String name) {
		sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	public int getInt(String key, int defValue) {
		return sp.getInt(key, defValue);
	}

	public long getLong(String key, long defValue) {
		return sp.getLong(key, defValue);
	}

	public String getString(String key, String defValue) {
		return sp.getString(key, defValue);
	}

	public void putInt(String key, int value) {
		// commit writes synchronously, so a value put just before the app leaves is already stored
		// when the call returns.
		sp.edit().putInt(key, value).commit();
	}

	public void putLong(String key, long value) {
		sp.edit().putLong(key, value).commit();
	}

	public void putString(String key, String value) {
		sp.edit().putString(key, value).commit();
	}
}
