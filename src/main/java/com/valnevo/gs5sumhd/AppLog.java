/*
 * Singleton logger that sends every message to Android's debug log under one fixed tag;
 * getInstance is synchronized because background threads also log.
 */
package com.valnevo.gs5sumhd;

import android.util.Log;

import java.util.Random;

public class AppLog {

	private static AppLog instance;

	private Random random = new Random();

	private Globals settings = Globals.getInstance();

	long lastTime = 0;

	long startTime = 0;

	private AppLog() {
	}

	public static synchronized AppLog getInstance() {
		if (instance == null)
			instance = new AppLog();
		return instance;
	}

	public void log(String line) {
		Log.d("###############", line);
	}

}
