/*
 * Names the tracked operations; each constant carries a label and a numeric code from 1 to 6.
 */
package com.xm.logger_lib;

public enum LogType {
    Login("Login",1),
    Realplay("Realplay",2),
    Playback("Playback",3),
    AddDev("AddDev",4),
    Init("Init",5),
    CloudPlayback("CloudPlayback",6);


    LogType(String label, int code) {
        this.label = label;
        this.code = code;
    }

    public String label;
    public int code;
}
