/*
 * Mutable pair of float coordinates with no other behaviour.
 */
package com.weltania.soldiers;

public class FloatVector2D {
	float x,y;

	public FloatVector2D(float x, float y) {
		this.x = x;
		this.y = y;
	}
}
