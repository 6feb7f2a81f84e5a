package com.ixritec.face.scanner.cat;

import android.content.Context;
import android.content.SharedPreferences;

/** The game's saved values, kept in the app's SharedPreferences; a key never set reads as "". */
public class SFun {
	private SharedPreferences prefs;

	public SFun(Context context) {
		prefs = context.getSharedPreferences("sfun", Context.MODE_PRIVATE);
	}

	public String getVar(String key) {
		return prefs.getString(key, "");
	}

	public void setVar(String key, String value) {
		prefs.edit().putString(key, value).apply();
	}
}
