/*
 * Only media-button broadcasts go further. handleIntent keeps the first key-down, maps its key
 * code to one of the play service's action strings and sends it through MusicPlayService.doAction,
 * which starts the service if needed.
 */
package com.prisario.mediaplayer.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.prisario.mediaplayer.player.module.AudioController;

/**
 * Turns headset and media keys into play service actions.
 */
public class MediaButtonReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null && Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
            handleIntent(context, intent);
        }
    }

    /**
     * Acts on the key press only, so a press and its release give one action.
     */
    public static void handleIntent(Context context, Intent intent) {
        KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        // A missing event, a key release or an auto-repeat from a held key gives no action.
        if (event == null || event.getAction() != KeyEvent.ACTION_DOWN || event.getRepeatCount() > 0) {
            return;
        }
        String action = null;
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_HEADSETHOOK:
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                action = "music_action_play_pause";
                break;
            case KeyEvent.KEYCODE_MEDIA_PLAY:
                // The service only has a toggle, so a play key sends it only when nothing plays,
                // and a pause key only while playing; otherwise the key would do the opposite.
                if (!AudioController.getInstance().isPlaying()) {
                    action = "music_action_play_pause";
                }
                break;
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
                if (AudioController.getInstance().isPlaying()) {
                    action = "music_action_play_pause";
                }
                break;
            case KeyEvent.KEYCODE_MEDIA_NEXT:
                action = "music_action_next";
                break;
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                action = "music_action_previous";
                break;
            case KeyEvent.KEYCODE_MEDIA_STOP:
                action = "music_action_stop";
                break;
        }
        if (action != null) {
            MusicPlayService.doAction(context, action);
        }
    }
}
