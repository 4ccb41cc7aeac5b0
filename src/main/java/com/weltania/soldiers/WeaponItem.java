/*
 * Bundles a weapon's count, bullet type, thumbnail image and a flag for whether a slider is shown.
 */
package com.weltania.soldiers;

import com.badlogic.gdx.graphics.g2d.TextureRegion;

public class WeaponItem {
	int count;
	BulletType type;
	TextureRegion thumbnail;
	boolean showSlider;

	public WeaponItem(int count, BulletType type,
			TextureRegion thumbnail, boolean showSlider) {
		this.count = count;
		this.type = type;
		this.thumbnail = thumbnail;
		this.showSlider = showSlider;
	}
}
