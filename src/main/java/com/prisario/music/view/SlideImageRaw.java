/*
 * Image view that cycles through three drawable resources every 500 ms while attached to a window.
 * The drawables are loaded once in the constructor, and a self-reposting runnable advances the
 * index. Detaching removes the runnable, which ends the loop.
 */
package com.prisario.music.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import video.player.mediaplayer.hdvideoplayer.R;

public class SlideImageRaw extends ImageView {

    private Drawable[] drawables = new Drawable[3];

    /**
     * This array must hold at least as many ids as drawables has slots.
     */
    private int[] drawableIds = {R.drawable.raw_1,R.drawable.raw_2,R.drawable.raw_3};

    private int index;

    public SlideImageRaw(Context context, AttributeSet attr) {
        super(context, attr);
        loadDrawables();
    }

    public SlideImageRaw(Context context, AttributeSet attr, int defStyleAttr) {
        super(context, attr, defStyleAttr);
        loadDrawables();
    }

    private void loadDrawables() {
        for (int i = 0; i < drawables.length; i++) {
            Drawable drawable = getResources().getDrawable(drawableIds[i]);
            drawables[i] = drawable;
        }
    }

    private Runnable slideRunnable=new Runnable() {
        @Override
        public void run() {
            // Reposting first keeps the cycle going on the view's message queue until
            // removeCallbacks runs in onDetachedFromWindow.
            postDelayed(this,500);

            // The index runs 1, 2, 0, 1 and so on, so the first frame shown after the first attach
            // is the second drawable.
            index++;
            if (index>2){
                index=0;
            }
            setImageDrawable(drawables[index]);
        }
    };

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        post(slideRunnable);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks(slideRunnable);
    }
}
