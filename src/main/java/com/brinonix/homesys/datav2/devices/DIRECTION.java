/*
 * Names movement directions and home-position actions by short codes, with a lookup from code to
 * constant.
 */
package com.brinonix.homesys.datav2.devices;

public enum DIRECTION {

    RIGHT("R"),
    RIGHT_DOWN("RD"),
    DOWN("D"),
    LEFT_DOWN("LD"),
    LEFT("L"),
    LEFT_UP("LU"),
    UP("U"),
    RIGHT_UP("RU"),
    SET_HOME_POSITION("SH"),
    GO_HOME_POSITION("GH")
    ;

    private String value;
    public String getValue() {
        return value;
    }

    DIRECTION(String value) {
        this.value = value;
    }

    /**
     * Case-insensitive, so "rd" gives RIGHT_DOWN; null or an unknown code returns null.
     */
    public static DIRECTION fromString(String text) {
        if (text != null) {
            for (DIRECTION c : DIRECTION.values()) {
                if (text.equalsIgnoreCase(c.value)) {
                    return c;
                }
            }
        }
        return null;
    }

}
