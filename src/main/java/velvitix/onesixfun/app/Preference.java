package velvitix.onesixfun.app;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * A named SharedPreferences file. Every write is committed at once. The version is kept under a
 * reserved key; when the stored version differs from the one given, the file is cleared first.
 * Absent keys read as null, 0 or false (true for getBooleanDeftTrue).
 */
public class Preference {
	private static final String VERSION_KEY = "__pref_version";
	private SharedPreferences mPref;
	private int mVersion;

	public Preference(Context ctx, String name, int version, int mode) {
		mPref = ctx.getSharedPreferences(name, mode);
		mVersion = version;
		if (!mPref.contains(VERSION_KEY) || mPref.getInt(VERSION_KEY, 0) != version) {
			clear();
		}
	}

	public String getString(String key) {
		return mPref.getString(key, null);
	}

	public void setString(String key, String value) {
		mPref.edit().putString(key, value).commit();
	}

	public int getInt(String key) {
		return mPref.getInt(key, 0);
	}

	public void setInt(String key, int value) {
		mPref.edit().putInt(key, value).commit();
	}

	public long getLong(String key) {
		return mPref.getLong(key, 0);
	}

	public void setLong(String key, long value) {
		mPref.edit().putLong(key, value).commit();
	}

	public boolean getBoolean(String key) {
		return mPref.getBoolean(key, false);
	}

	public boolean getBooleanDeftTrue(String key) {
		return mPref.getBoolean(key, true);
	}

	public void setBoolean(String key, boolean value) {
		mPref.edit().putBoolean(key, value).commit();
	}

	public boolean contains(String key) {
		return mPref.contains(key);
	}

	public void remove(String key) {
		mPref.edit().remove(key).commit();
	}

	/**
	 * Removes every value; the version stays recorded.
	 */
	public void clear() {
		mPref.edit().clear().putInt(VERSION_KEY, mVersion).commit();
	}
}
