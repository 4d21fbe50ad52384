package de.tordenex.androidhd.model;

import java.io.Serializable;

/**
 * Point of an overlay, in fractions of the page size.
 */
public class PointF implements Serializable {
	private static final long serialVersionUID = 4413985727640314771L;
	public float x, y;

	public PointF() {
	}

	public PointF(float x, float y) {
		this.x = x;
		this.y = y;
	}

	@Override
	public String toString() {
		return "PointF [x=" + x + ", y=" + y + "]";
	}
}
