package com.welravio.core;

/**
 * The screen size, recorded by the scanner when it starts.
 */
public final class ScreenInfo {

	private static final ScreenInfo INSTANCE = new ScreenInfo();

	public int screenWidth;
	public int screenHeight;

	private ScreenInfo() {
	}

	public static ScreenInfo getInstance() {
		return INSTANCE;
	}
}
