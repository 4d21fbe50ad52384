package de.tordenex.androidhd.model;

import java.io.Serializable;

/**
 * Area of an overlay, in fractions of the page size.
 */
public class RectF implements Serializable {
	private static final long serialVersionUID = -2580432816950294367L;
	public float x1, y1, x2, y2;

	public RectF() {
	}

	public RectF(float x1, float y1, float x2, float y2) {
		this.x1 = x1;
		this.y1 = y1;
		this.x2 = x2;
		this.y2 = y2;
	}

	@Override
	public String toString() {
		return "RectF [x1=" + x1 + ", y1=" + y1 + ", x2=" + x2 + ", y2=" + y2 + "]";
	}
}
