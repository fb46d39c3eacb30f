/*
 * Lists device commands with the string each is sent or received as, and maps a string back to its
 * constant.
 */
package com.brinonix.homesys.datav2.devices;

public enum DEVICECOMMAND {

    SHUTTER_SWITCH_UP("up"),
    SHUTTER_SWITCH_DOWN("down"),
    SHUTTER_SWITCH_STOP("stop"),

    //PLUG_SWITCH
    PLUG_ON("on"),
    PLUG_OFF("off"),
    PLUG_RESET("resetcumulatedpower"),

    //DIMMER_SWITCH
    DIMMER_SWITCH_ON("on"),
    DIMMER_SWITCH_OFF("off"),
    DIMMER_SWITCH_LEVEL("level"),

    //CAMERA
    CAMERA_SNAPSHOT("snapshot"),
    CAMERA_P2P("p2p"),
    CAMERA_RTSP("rtsp"),
    CAMERA_TS("ts"),
    CAMERA_FLV("flv"),
    CAMERA_PAN("pan"),
    CAMERA_ZOOM("zoom"),
    CAMERA_PLAYVOICE("playvoice"),
    CAMERA_RECORDSTART("recordstart"),
    CAMERA_RECORDSTOP("recordstop"),
    CAMERA_TTS("tts"),
    CAMERA_STREAM("mplay"),
    CAMERA_HLV("hlv")
    ;

    private String value;

    public String getValue() {
        return value;
    }

    DEVICECOMMAND(String value) {
        this.value = value;
    }

    /**
     * Matches case-insensitively in declaration order and returns null for null or unknown text;
     * since PLUG_ON and DIMMER_SWITCH_ON both use "on" (likewise "off"), those strings always
     * resolve to the plug constant.
     */
    public static DEVICECOMMAND fromString(String text) {
        if (text != null) {
            for (DEVICECOMMAND v : DEVICECOMMAND.values()) {
                if (text.equalsIgnoreCase(v.value)) {
                    return v;
                }
            }
        }
        return null;
    }

}
