/*
 * Single process-wide flag, public and mutable, starting true so the first visit must unlock.
 */
package com.prisario.mediaplayer.model.lock;

/**
 * Whether the private section must be unlocked again before it is shown: set when the app starts
 * and when the lock lapses, cleared once the lock screen is passed.
 */
public class LockTimeoutWatcher {

    public static boolean lockExpired = true;
}
