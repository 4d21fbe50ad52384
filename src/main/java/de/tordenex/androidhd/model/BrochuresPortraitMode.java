/*
 * Portrait layout modes with int codes and a reverse lookup: fromInt(2) gives LIST_VERTICAL, and
 * any unknown code, such as 5, gives UNDEFINED.
 */
package de.tordenex.androidhd.model;

import java.util.HashMap;
import java.util.Map;

public enum BrochuresPortraitMode
{
	UNDEFINED(-1), TILES_HORIZONTAL(0), TILES_VERTICAL(1), LIST_VERTICAL(2);

	private static final Map<Integer, BrochuresPortraitMode> intToTypeMap = new HashMap<Integer, BrochuresPortraitMode>();

	/**
	 * Runs after all constants are built, so values() is complete when the map is filled.
	 */
	static
	{
		for (BrochuresPortraitMode type : BrochuresPortraitMode.values())
		{
			intToTypeMap.put(type.value, type);
		}
	}

	private final int value;

	private BrochuresPortraitMode(int value)
	{

		this.value = value;
	}

	public int getValue()
	{
		return value;
	}

	public static BrochuresPortraitMode fromInt(int i)
	{
		BrochuresPortraitMode type = intToTypeMap.get(i);

		if (type == null)
			return UNDEFINED;

		return type;
	}
}
