package com.prisario.mediaplayer.subtitle.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Html;
import android.text.Layout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.graphics.ColorUtils;

import com.prisario.mediaplayer.entity.MediaItem;

import subtitle.track.SubtitleCue;
import subtitle.track.SubtitleTrack;

/**
 * Shows the text of the subtitle cue at the current playback position. The item's album id holds
 * the subtitle offset in milliseconds; a positive offset shows each cue later.
 */
public class SubtitleView extends AppCompatTextView {

    private MediaItem mediaItem;
    private SubtitleTrack track;
    private SubtitleCue currentCue;
    private boolean playing;
    private long currentTime;
    private int outlineColor = Color.TRANSPARENT;
    private float outlineWidth;

    public SubtitleView(Context context) {
        this(context, null);
    }

    public SubtitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        setTextColor(Color.WHITE);
    }

    public void resetForMediaItem(MediaItem item) {
        mediaItem = item;
        track = null;
        showCue(null);
    }

    public void updateSubtitleTrack(MediaItem item, SubtitleTrack subtitleTrack) {
        if (mediaItem != null && item != null && !mediaItem.equals(item)) {
            return;
        }
        if (item != null) {
            mediaItem = item;
        }
        track = subtitleTrack;
        currentCue = null;
        setCurrentTime(currentTime);
    }

    public SubtitleTrack getSubtitleTrack() {
        return track;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setCurrentTime(long position) {
        currentTime = position;
        if (track == null) {
            showCue(null);
            return;
        }
        int offset = mediaItem != null ? mediaItem.getLyricOffset() : 0;
        showCue(track.findCue(position - offset));
    }

    private void showCue(SubtitleCue cue) {
        if (cue == currentCue && cue != null) {
            return;
        }
        currentCue = cue;
        String text = cue != null ? cue.getText() : null;
        if (TextUtils.isEmpty(text)) {
            setText("");
        } else if (text.indexOf('<') >= 0) {
            setText(Html.fromHtml(text.replace("\n", "<br>")));
        } else {
            setText(text);
        }
    }

    public void setTextColorWithAlpha(int color, float alpha) {
        setTextColor(ColorUtils.setAlphaComponent(color, Math.round(Math.max(0f, Math.min(1f, alpha)) * 255)));
    }

    /**
     * The alignment is the subtitle panel's choice: 0 left, 1 centre, 2 right.
     */
    public void setAlignment(int alignment) {
        setGravity(toGravity(alignment) | Gravity.BOTTOM);
    }

    static int toGravity(int alignment) {
        return alignment == 0 ? Gravity.LEFT : alignment == 2 ? Gravity.RIGHT : Gravity.CENTER_HORIZONTAL;
    }

    /**
     * Colour drawn behind the text.
     */
    public void setShadowStyle(int color, float alpha) {
        setBackgroundColor(ColorUtils.setAlphaComponent(color, Math.round(Math.max(0f, Math.min(1f, alpha)) * Color.alpha(color))));
    }

    /**
     * Outline round each letter; the size is in tenths of a dp.
     */
    public void setOutline(int color, int size) {
        outlineColor = color;
        outlineWidth = size * getResources().getDisplayMetrics().density / 10f;
        invalidate();
    }

    public void applyShadow(boolean enable, int size) {
        float radius = size * getResources().getDisplayMetrics().density / 10f;
        if (enable && radius > 0) {
            setShadowLayer(radius, radius / 2, radius / 2, Color.BLACK);
        } else {
            setShadowLayer(0, 0, 0, Color.TRANSPARENT);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Layout layout = getLayout();
        if (layout != null && outlineWidth > 0 && Color.alpha(outlineColor) != 0 && getText().length() > 0) {
            TextPaint paint = getPaint();
            Paint.Style style = paint.getStyle();
            float strokeWidth = paint.getStrokeWidth();
            int color = paint.getColor();
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(outlineWidth);
            paint.setColor(outlineColor);
            int top = getExtendedPaddingTop();
            if ((getGravity() & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM) {
                top += Math.max(0, getHeight() - getExtendedPaddingTop() - getExtendedPaddingBottom() - layout.getHeight());
            }
            canvas.save();
            canvas.translate(getCompoundPaddingLeft(), top);
            layout.draw(canvas);
            canvas.restore();
            paint.setStyle(style);
            paint.setStrokeWidth(strokeWidth);
            paint.setColor(color);
        }
        super.onDraw(canvas);
    }
}
