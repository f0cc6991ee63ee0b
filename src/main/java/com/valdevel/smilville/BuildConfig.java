package com.valdevel.smilville;

public final class BuildConfig {
	public final static boolean DEBUG = false;
}
