/*
 * Shows a guide overlay that takes every touch, fills two sample labels with a zero song count,
 * and loops two sliding animations on its guide items for as long as the fragment is started. The
 * guide button closes it through the activity's back handling.
 */
package com.prisario.music.activity.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.prisario.music.activity.base.BaseFragment;
import app.intent.ClickThrottle;

import video.player.mediaplayer.hdvideoplayer.R;

public class PlayListGuideFragment extends BaseFragment implements View.OnClickListener {


    private View gideItem1;
    private View gideItem2;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_play_list_guide;
    }


    @Override
    protected void initViews(View view, LayoutInflater layoutInflater, Bundle savedInstanceState) {
        // Returning true consumes every touch, so views underneath the guide never react.
        view.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View touchedView, MotionEvent event) {
                return true;
            }
        });
        gideItem1 = view.findViewById(R.id.gide_item_1);
        gideItem2 = view.findViewById(R.id.gide_item_2);

        String songs = activity.getString(R.string.song);

        TextView textView = (TextView) view.findViewById(R.id.music_item_extra_1);
        // Both sample labels read 0 followed by the localized song word.
        textView.setText(0 + " "+songs);

        textView = (TextView) view.findViewById(R.id.music_item_artist);
        textView.setText(0 + " "+songs);
        view.findViewById(R.id.gide_button).setOnClickListener(this);
    }


    /**
     * Item 1 slides down and item 2 slides up, each by its own height, over 1500 ms after a 2000
     * ms offset, repeating without end.
     */
    protected void startAnimations() {
        TranslateAnimation animation2 = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF,
                0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0f, TranslateAnimation.RELATIVE_TO_SELF,
                -1.0f);
        animation2.setInterpolator(new AccelerateDecelerateInterpolator());
        animation2.setRepeatCount(Animation.INFINITE);
        animation2.setDuration((long) (1500));
        animation2.setStartOffset(2000);

        TranslateAnimation animation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF,
                0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0f, TranslateAnimation.RELATIVE_TO_SELF, 1f);
        animation.setInterpolator(new AccelerateDecelerateInterpolator());
        animation.setDuration((long) (1500));
        animation.setRepeatCount(Animation.INFINITE);
        animation.setStartOffset(2000);

        gideItem1.startAnimation(animation);
        gideItem2.startAnimation(animation2);
    }

    @Override
    public void onClick(View v) {
        // Throttled so a fast double tap cannot trigger back handling twice.
        if (ClickThrottle.shouldAcceptClick()) {
            activity.onBackPressed();
        }
    }


    @Override
    public void onStart() {
        super.onStart();
        // Clearing first means a restart does not stack a second pair of animations on the items.
        gideItem1.clearAnimation();
        gideItem2.clearAnimation();
        startAnimations();

    }

    @Override
    public void onStop() {
        // Stops the endless animations once the fragment is no longer started.
        gideItem1.clearAnimation();
        gideItem2.clearAnimation();
        super.onStop();
    }

}
