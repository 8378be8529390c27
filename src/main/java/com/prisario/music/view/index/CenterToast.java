/*
 * Shows one inflated message view over the activity's content frame and removes it one second
 * after hideDelayed is called. show adds the view only when it is not already shown, and it
 * cancels any pending removal, so calling show after hideDelayed keeps the view up. The removal
 * task clears the shown flag, which stops repeated show calls from adding the same view twice.
 * setMessage and setTextColor2 both change the TextView with id android.R.id.message inside the
 * inflated layout.
 */
package com.prisario.music.view.index;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lb.library.MainHandler;

import app.theme.ThemeManager2;

import video.player.mediaplayer.hdvideoplayer.R;

public class CenterToast {

    private ViewGroup parent;
    private View view;
    private boolean shown = false;

    public CenterToast(Activity activity) {
        parent = (ViewGroup) activity.findViewById(android.R.id.content);
        view = activity.getLayoutInflater().inflate(R.layout.layout_center_toast, null);
    }

    /**
     * Any earlier removal is cancelled first, so the one-second countdown restarts from the latest
     * call.
     */
    public void hideDelayed() {
        MainHandler.getInstance().removeCallbacks(hideTask);
        MainHandler.getInstance().postDelayed(hideTask, 1000);
    }

    public void setMessage(String message) {
        TextView textView = (TextView) view.findViewById(android.R.id.message);
        textView.setText(message);
    }

    public void setTextColor2(int colorValue) {
        TextView textView = (TextView) view.findViewById(android.R.id.message);
        textView.setTextColor(colorValue);
    }

    private Runnable hideTask = new Runnable() {
        @Override
        public void run() {
            try {
                parent.removeView(view);
                shown = false;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    public void show() {
        MainHandler.getInstance().removeCallbacks(hideTask);
        if (!shown) {
            // The theme's primary text color is applied again each time the view is added, so a
            // theme change between two displays is picked up.
            setTextColor2(ThemeManager2.getInstance().getCurrentTheme().getPrimaryTextColor());
            parent.addView(view);
            shown = true;
        }
    }
}
