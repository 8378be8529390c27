/*
 * Callback contract a LockView uses to report a finished lock or a passed password check.
 */
package com.prisario.mediaplayer.model.lock;

/**
 * Told by a LockView when a new password has been set and confirmed (onLock) and when the
 * stored password has been entered correctly (onReset).
 */
public interface LockActionListener {

    void onLock();

    void onReset();
}
