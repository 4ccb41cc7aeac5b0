/*
 * Stores an image name together with a growing list of (x, y, p) positions that addPosition
 * appends one entry at a time.
 */
package com.weltania.soldiers;

import com.badlogic.gdx.utils.Array;

public class AdditionalObject {
	String image;
	Array<AdditionalObjectPosition> positions = new Array<AdditionalObjectPosition>(20);
	
	public void setImage(String img) {
		image = img;
	}
	
	public void addPosition(int x, int y, int p) {
		AdditionalObjectPosition obj = new AdditionalObjectPosition(x, y, p);
		positions.add(obj);
	}
}
