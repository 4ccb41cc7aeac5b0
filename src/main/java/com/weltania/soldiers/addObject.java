package com.weltania.soldiers;

import com.badlogic.gdx.utils.Array;

/**
 * An image name plus its list of x, y and p positions.
 */
public class addObject {
	String image;
	Array<addObjectPosition> positions = new Array<addObjectPosition>(20);
	
	public void setImage(String img) {
		image = img;
	}
	
	public void addPosition(int x, int y, int p) {
		addObjectPosition obj = new addObjectPosition(x, y, p);
		positions.add(obj);
	}
}
