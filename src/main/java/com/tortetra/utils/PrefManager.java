package com.tortetra.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefManager {

	// Shared Preferences
	SharedPreferences pref;

	// Editor for Shared preferences
	SharedPreferences.Editor editor;

	// Context
	Context _context;

	// Shared pref mode
	int PRIVATE_MODE = Context.MODE_PRIVATE;

	// Sharedpref file name
	private static final String PREF_NAME = "downloader-welcome";

	// All Shared Preferences Keys
	private static final String IS_FIRST_TIME_LAUNCH = "IsFirstTimeLaunch";

	
	// Constructor
	public PrefManager(Context context) {
		this._context = context;
		pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
		editor = pref.edit();
	}

	public void setFirstTimeLaunch(boolean isFirstTime) {
		editor.putBoolean(IS_FIRST_TIME_LAUNCH, isFirstTime);
		// commit blocks until the value is written to storage.
		editor.commit();
	}

	public boolean isFirstTimeLaunch() {
		// A missing key counts as a first launch until setFirstTimeLaunch(false) stores the flag.
		return pref.getBoolean(IS_FIRST_TIME_LAUNCH, true);
	}
}
