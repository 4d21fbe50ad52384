package de.tordenex.androidhd.model;

import java.io.Serializable;

public class BrochureItem$PointFMP implements Serializable {
	private static final long serialVersionUID = 3128777116595163766L;
	public float x, y;

	/**
	 * This copy constructor is the only one, so every point is built from an existing point.
	 */
	public BrochureItem$PointFMP(BrochureItem$PointFMP point) {
		x = point.x;
		y = point.y;
	}

	@Override
	public String toString() {
		return "PointFMP [x=" + x + ", y=" + y + "]";
	}

}
