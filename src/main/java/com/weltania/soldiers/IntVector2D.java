package com.weltania.soldiers;

/**
 * Plain mutable int pair with no behavior of its own.
 */
public class IntVector2D {
	int x,y;

	public IntVector2D(int x, int y) {
		this.x = x;
		this.y = y;
	}
}
