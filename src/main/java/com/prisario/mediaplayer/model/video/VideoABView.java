/*
 * Panel for A-B repeat. Tapping A stores the current player position as the range start. Tapping B
 * stores it as the range end and turns on AudioController's private mode. The close button turns
 * the overlay off through the activity. Both labels show the stored times while private mode is on
 * and are blank otherwise, and they refresh from bus events while the view is attached.
 */
package com.prisario.mediaplayer.model.video;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prisario.music.activity.video.VideoPlayActivity;
import com.prisario.mediaplayer.player.module.AudioController;
import com.lb.library.DensityUtils;
import com.lb.library.ToastUtil;
import com.squareup.otto.Subscribe;
import app.theme.ThemeManager2;
import app.event.EventBus;
import app.wrap.value.FlagHolder;
import app.overlay.FormatUtils;

import video.player.mediaplayer.hdvideoplayer.R;

public class VideoABView extends FrameLayout implements OnClickListener {

    private VideoPlayActivity activity;
    private TextView repeatAText;
    private TextView repeatBText;
    private ImageView repeatAImage;
    private ImageView repeatBImage;
    private LinearLayout rootLayout;

    public VideoABView(Context context, AttributeSet attrs) {
        super(context, attrs);
        activity = (VideoPlayActivity) context;
        // Inflating with this view as root attaches the layout's children to it, so the
        // findViewById calls below can find them.
        inflate(context, R.layout.layout_video_ab_view, this);

        repeatAText = (TextView) findViewById(R.id.text_repeat_a);
        repeatBText = (TextView) findViewById(R.id.text_repeat_b);

        findViewById(R.id.image_close).setOnClickListener(this);

        repeatAImage = (ImageView) findViewById(R.id.image_repeat_a);
        repeatAImage.setOnClickListener(this);

        repeatBImage = (ImageView) findViewById(R.id.image_repeat_b);
        repeatBImage.setOnClickListener(this);

        rootLayout = (LinearLayout) findViewById(R.id.display_root_layout);
        setLeftLayout(rootLayout);
        int colorPrimary = ThemeManager2.getInstance().getCurrentTheme().getThemeColor();
        // Both repeat buttons share one theme-coloured rounded rectangle; setCornerRadius takes
        // pixels, so 5 is not scaled for density.
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadius(5.0F);
        drawable.setColor(colorPrimary);
        repeatAImage.setBackground(drawable);
        repeatBImage.setBackground(drawable);

        // Fills the labels once at construction, before any bus event can arrive.
        onABRepeatStateChange(FlagHolder.of(AudioController.getInstance().isPrivateMode()));
    }

    @Subscribe
    public void onABRepeatStateChange(FlagHolder flagHolder) {
        // The flag alone decides whether times are shown; when it is false both labels are
        // cleared.
        repeatAText.setText(flagHolder.getFlag() ? FormatUtils.formatDuration(AudioController.getInstance().getRangeStart()) : "");
        repeatBText.setText(flagHolder.getFlag() ? FormatUtils.formatDuration(AudioController.getInstance().getRangeEnd()) : "");
    }

    @Override
    protected void onAttachedToWindow() {
        // Paired with unregister in onDetachedFromWindow, so the bus holds this view only while it
        // is attached.
        EventBus.getInstance().register(this);
        super.onAttachedToWindow();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_close:
                activity.setOverlayEnabled(false);
                break;
            case R.id.image_repeat_a:
                // Setting A is refused while a range is active and the position is already past B,
                // because the start would then come after the end.
                if (AudioController.getInstance().isPrivateMode() && AudioController.getInstance().getPlayerIndex() > AudioController.getInstance().getRangeEnd()) {
                    ToastUtil.show(activity, R.string.player_ab_repeat_error_msg1);
                    return;
                }
                // Setting A stores the start but does not turn on the range; only B does that.
                AudioController.getInstance().setRangeStart(AudioController.getInstance().getPlayerIndex());
                repeatAText.setText(FormatUtils.formatDuration(AudioController.getInstance().getPlayerIndex()));
                break;
            case R.id.image_repeat_b:
                // B earlier than A is refused with a toast; with A at 30000 and the position at
                // 20000, nothing is stored.
                if (AudioController.getInstance().getRangeStart() > AudioController.getInstance().getPlayerIndex()) {
                    ToastUtil.show(activity, R.string.player_ab_repeat_error_msg);
                } else {
                    repeatBText.setText(FormatUtils.formatDuration(AudioController.getInstance().getPlayerIndex()));
                    // The end is stored before private mode is turned on, so the range is complete
                    // once it becomes active.
                    AudioController.getInstance().setRangeEnd(AudioController.getInstance().getPlayerIndex());
                    AudioController.getInstance().setPrivateMode(true);
                }
                break;
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (rootLayout != null) {
            // Recomputes the right margin for the new orientation, because the panel is not
            // inflated again.
            setLeftLayout(rootLayout);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        EventBus.getInstance().unregister(this);
        super.onDetachedFromWindow();
    }

    public void setLeftLayout(LinearLayout linearLayout) {
        int orientation = activity.getResources().getConfiguration().orientation;
        boolean isPortraitOrientation = orientation == Configuration.ORIENTATION_PORTRAIT;
        LayoutParams layoutParams = (LayoutParams) linearLayout.getLayoutParams();
        // Portrait gets 36dp (12 + 24), any other orientation 100dp; setLayoutParams applies the
        // new margin to the layout.
        layoutParams.rightMargin = DensityUtils.dp2px(activity, isPortraitOrientation ? 12 + 24 : 100);
        linearLayout.setLayoutParams(layoutParams);
    }
}
