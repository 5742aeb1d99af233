/*
 * Stand-in for the Zego video kit's configuration (see ZegoAVKit).
 */
package com.zego.zegoavkit2;

public class ZegoAvConfig {

    public enum Level {
        Low
    }

    public ZegoAvConfig(Level level) {
    }
}
