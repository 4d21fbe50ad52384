/*
 * Pairs each start screen choice with a fixed integer code and converts codes back to constants.
 */
package de.tordenex.androidhd.model;

import java.util.HashMap;
import java.util.Map;

public enum StartScreen {
	UNDEFINED(-1),
	NOTABLE(0), 
	FAVORITES(1),
	ALLE(2),
	NEAR(3);
	
    private final int value;
    
    private static final Map<Integer, StartScreen> intToTypeMap = new HashMap<Integer, StartScreen>();
	static {
		for (StartScreen type : StartScreen.values()) {
	    	intToTypeMap.put(type.value, type);
		}
	}

    StartScreen(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Looks the code up in the table filled when the class loads. For example, fromInt(2) gives
     * ALLE, while fromInt(7) finds nothing and returns UNDEFINED.
     */
    public static StartScreen fromInt(int i) {
    	StartScreen type = intToTypeMap.get(Integer.valueOf(i));
	    if (type == null) {
	    	return StartScreen.UNDEFINED;
	    }
	    return type;
    }
}
