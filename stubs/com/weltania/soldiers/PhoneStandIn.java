// Stand-in for the Android phone, not a real Android build: a desktop window on the LWJGL3
// backend whose Application answers getType() with Android, so that GameScreen wires the touch
// controls (GestureDetector with TouchController) and the mouse acts as one finger.
package com.weltania.soldiers;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;

public class PhoneStandIn {
	public static void main(String[] arg) {
		Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
		config.setTitle("Soldiers (phone stand-in)");
		config.setWindowedMode(1280, 720);
		new Lwjgl3Application(new Soldiers(), config) {
			@Override
			public Application.ApplicationType getType() {
				return Application.ApplicationType.Android;
			}
		};
	}
}
