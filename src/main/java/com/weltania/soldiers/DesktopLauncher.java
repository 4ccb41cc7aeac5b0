/*
 * Entry point for the desktop build: it opens an LWJGL3 window titled Soldiers at 1280 by 720 and
 * runs the Soldiers game in it.
 */
package com.weltania.soldiers;

import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;

/**
 * Starts the game in a 1280 x 720 desktop window.
 */
public class DesktopLauncher {
	public static void main(String[] arg) {
		Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
		config.setTitle("Soldiers");
		config.setWindowedMode(1280, 720);
		new Lwjgl3Application(new Soldiers(), config);
	}
}
