/*
 * Publishes the current audio session id to any thread. volatile makes a new id visible at once,
 * and only this package can change it.
 */
package com.prisario.mediaplayer.equalizer;

/**
 * The audio session the player shares with every effect; 0 until the player has opened one.
 */
public class AudioSessionHolder {
    private static volatile int sessionId;

    public static int getSessionId() {
        return sessionId;
    }

    static void setSessionId(int id) {
        sessionId = id;
    }
}
