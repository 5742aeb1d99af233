/*
 * Stand-in for the Zego video kit's configuration (see ZegoAVKit): keeps the level it was given.
 */
package com.zego.zegoavkit2;

public class ZegoAvConfig {

    public enum Level {
        Low
    }

    private final Level level;

    public ZegoAvConfig(Level level) {
        this.level = level;
    }

    public Level getLevel() {
        return level;
    }
}
