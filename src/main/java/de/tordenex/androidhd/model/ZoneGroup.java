/*
 * Gives each zone group a fixed integer code and converts codes back to constants through a lookup
 * table filled once in a static block.
 */
package de.tordenex.androidhd.model;

import java.util.HashMap;
import java.util.Map;

public enum ZoneGroup {
	UNDEFINED(-1),
	ANDROID_NOTABLE(0),
	ANDROID_TOP(1),
	ANDROID_ALL(2),
	ANDROID_NEAR(3),
	ANDROID_FAV(4),
	ANDROID_CATEGORIES(5),
	ANDROID_SEARCH(6),
	HOME_SCREEN(7),
	ANDROID_TOP_HL(8),
	ANDROID_TB_HOME_CUSTOM(9),
	ANDROID_TB_TOP(10),
	ANDROID_NEAR_NEW(11),
	ANDROID_WIDGET_CUSTOM(12),
	ANDROID_BROCHURE_HL(13),
	A_RELATED_CONTENT_01(14);
	
    private final int value;
    
    private static final Map<Integer, ZoneGroup> intToTypeMap = new HashMap<Integer, ZoneGroup>();
	static {
		for (ZoneGroup type : ZoneGroup.values()) {
	    	intToTypeMap.put(type.value, type);
		}
	}

    ZoneGroup(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Unknown codes such as -2 or 15 have no entry and yield UNDEFINED. The code -1 also reaches
     * UNDEFINED, but through its own table entry.
     */
    public static ZoneGroup fromInt(int i) {
    	ZoneGroup type = intToTypeMap.get(Integer.valueOf(i));
	    if (type == null) {
	    	return ZoneGroup.UNDEFINED;
	    }
	    return type;
    }

}
