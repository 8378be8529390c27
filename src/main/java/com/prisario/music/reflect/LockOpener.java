/*
 * Opens the lock-screen activity when the lock-screen manager asks for it, by delegating to
 * LockScreenActivity.launch.
 */
package com.prisario.music.reflect;

import android.content.Context;

import androidx.annotation.Keep;

import com.prisario.mediaplayer.player.module.LockScreenManager;
import com.prisario.music.activity.music.LockScreenActivity;

@Keep
public class LockOpener implements LockScreenManager.Opener {
    @Override
    public void openLockActivity(Context context) {
        LockScreenActivity.launch(context);
    }
}
