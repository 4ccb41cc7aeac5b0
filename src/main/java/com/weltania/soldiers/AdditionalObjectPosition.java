package com.weltania.soldiers;

/**
 * One possible place of an additional object: pixmap x, y and the shared position number n.
 */
public class AdditionalObjectPosition {
	int x, y, n;

	public AdditionalObjectPosition(int x, int y, int n) {
		this.x = x;
		this.y = y;
		this.n = n;
	}
}
