/*
 * Draws timed lyrics inside a TextView: the current entry is drawn in the larger highlight paint
 * at the vertical middle, earlier entries stack upward and later ones downward in the normal
 * paint, and each further line fades by 20 alpha. Lyric data lives in an LrcParser, which
 * startLoading and setLrcUrl feed while also setting the TextView text to the loading or failed
 * message. That text is drawn only while the parser is empty and showMsg is true. changeCurrent
 * maps a playback time to the highlighted index and redraws.
 */
package com.prisario.videoplayer.mode.lrc;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.FontMetrics;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.lb.library.DensityUtils;

import video.player.mediaplayer.hdvideoplayer.R;

/**
 * 解析LrcList后再展示出来的效果
 */
@SuppressLint("DrawAllocation")
public class LrcView extends TextView {

    protected LrcParser mHandler;
    /**
     * Overwritten by initViews: the Lrc attribute value (default 5), or 4 when no attributes are
     * given.
     */
    protected int mRows = 3;// number of visible rows
    protected float mNormalTextSize, mCurrentTextSize, mDividerHeight;
    protected TextPaint mNormalPaint, mCurrentPaint;
    protected int mLrcHeight, mViewWidth, mViewHeight;// lrc panel's height, View's width and height
    /**
     * Holds whatever getCurrentIndex returns, including -1, which changeCurrent checks before
     * redrawing.
     */
    protected int mCurrentLine = 0;// define the current line
    protected CharSequence mFailedMsg;
    protected CharSequence mLoadingMsg;
    /**
     * True from startLoading until the next setLrcUrl; setShowMsg uses it to pick the message.
     */
    protected boolean isStartLoading = false;

    /**
     * When false, onDraw skips the TextView's own drawing, so no message appears while there are
     * no lyrics.
     */
    private boolean showMsg = true;

    public LrcView(Context context) {
        super(context);
        initViews(null);
    }

    public LrcView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(attrs);
    }

    public LrcView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(attrs);
    }

    /**
     * Must run before any drawing, since onDraw relies on both paints and the parser created here.
     */
    private void initViews(AttributeSet attrs) {
        // get attributes
        int normal = Color.WHITE;
        int current = Color.rgb(249, 239, 124);
        if (attrs != null) {

            // Values are read by index into the Lrc attribute array, which is recycled once read.
            TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.Lrc);
            // get the text size
            mNormalTextSize = array.getDimension(0, 20.0f);
            mCurrentTextSize = array.getDimension(1, 30.0f);

            // show how many rows
            mRows = array.getInteger(5, 5);

            // the divider height
            mDividerHeight = array.getDimension(4, 10.0f);

            // -1 as an int color is Color.WHITE, matching the no-attribute default.
            normal = array.getColor(2, -1);
            current = array.getColor(3, Color.rgb(249, 239, 124));

            array.recycle();
        } else {
            mNormalTextSize = DensityUtils.sp2px(getContext(), 18);
            mCurrentTextSize = DensityUtils.sp2px(getContext(), 20);
            // With these defaults mLrcHeight is 4 current-text heights plus 5 dividers; with the
            // attribute defaults (30, 5 rows, 10) it is 30*5 + 10*6 = 210 px.
            mRows = 4;
            mDividerHeight = DensityUtils.dp2px(getContext(), 6);
        }

        // caculate the height
        mLrcHeight = (int) (mCurrentTextSize * mRows + mDividerHeight * (mRows + 1));

        // init paints
        mNormalPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        mCurrentPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);

        mNormalPaint.setTextSize(mNormalTextSize);
        mNormalPaint.setTextAlign(Align.CENTER);
        mNormalPaint.setColor(normal);
        mNormalPaint.setTypeface(Typeface.DEFAULT);

        mCurrentPaint.setTextSize(mCurrentTextSize);
        mCurrentPaint.setTextAlign(Align.CENTER);
        mCurrentPaint.setColor(current);
        mCurrentPaint.setTypeface(Typeface.DEFAULT);

        // init
        mHandler = new LrcParser();
        // The message text uses the normal size and color so it matches normal lyric lines; the
        // unit is pixels because mNormalTextSize already is.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, mNormalTextSize);
        setTextColor(normal);
        setGravity(Gravity.CENTER);

        mLoadingMsg = getResources().getString(R.string.get_lrc_from_net);

        // When isDeskLrcView returns true the failed message is plain text; otherwise the %s
        // placeholder is covered by a 20dp search icon.
        if (isDeskLrcView()) {
            mFailedMsg = getResources().getString(R.string.no_lrc);
        } else {
            String content = getResources().getString(R.string.no_lrc_2);
            SpannableString spanString = new SpannableString(content);
            Drawable drawable = getContext().getResources().getDrawable(R.drawable.musicplay_lrc_search);
            int lenth = DensityUtils.dp2px(getContext(), 20);
            drawable.setBounds(0, 0, lenth, lenth);
            ImageSpan span = new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM);
            // The no_lrc_2 string must contain "%s": the span covers exactly those two characters,
            // and an indexOf result of -1 would give an invalid span range.
            int start = content.indexOf("%s");
            spanString.setSpan(span, start, start + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            mFailedMsg = spanString;
        }
    }

    /**
     * postInvalidate, unlike invalidate, may be called from a non-UI thread.
     */
    public void startLoading() {
        isStartLoading = true;
        mHandler.readData(null);
        setText(mLoadingMsg);
        postInvalidate();
    }

    /**
     * The failed message set here is drawn only if the parser is still empty after reading the
     * result.
     */
    public void setLrcUrl(LrcLoader.LrcResult s) {
        isStartLoading = false;
        mHandler.readData(s);
        setText(mFailedMsg);
        postInvalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int ow, int oh) {
        // Uses the measured size rather than w and h; onDraw positions everything from these two
        // fields.
        mViewWidth = getMeasuredWidth();
        mViewHeight = getMeasuredHeight();
        super.onSizeChanged(w, h, ow, oh);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // The first time, the parser measures entries against the view width with the highlight
        // paint; each entry is then split on \n into lines.
        if (!mHandler.isEmpty()) {
            if (!mHandler.hasMeasured)
                mHandler.measure(mCurrentPaint, mViewWidth);

            // draw current line
            String currentLine = mHandler.getLrcStringAtIndex(mCurrentLine);
            String[] currentLrcs = currentLine.split("\n");
            // Returns the current block's height, so neighboring lines start just outside it.
            float centerHeight = drawCenterText(canvas, currentLrcs, mCurrentPaint);

            // Alpha for faded lines: lowered by 20 before each drawn line and floored at 0, giving
            // 235, 215, ... 15 for the first 12 lines, then 0 from the 13th.
            int white = 255;

            int x = mViewWidth / 2;

            float height = mNormalTextSize + mDividerHeight;

            // draw above lines
            float y = (mViewHeight - centerHeight) / 2 - mDividerHeight - mNormalTextSize / 2;
            // y starts at the center of the row just above the current block and moves up; lines
            // are walked last to first so the nearest one is brightest, and lines within half a
            // text height of the top are skipped without moving y.
            for (int i = mCurrentLine - 1; i >= 0; i--) {
                String lrc = mHandler.getLrcStringAtIndex(i);
                String[] lrcs = lrc.split("\n");
                for (int j = lrcs.length - 1; j >= 0; j--) {
                    if (y > mNormalTextSize / 2) {
                        if (white < 20)
                            white = 0;
                        else
                            white -= 20;

                        mNormalPaint.setAlpha(white);
                        String text = lrcs[j];
                        // drawText needs a baseline, so the row center is converted first.
                        canvas.drawText(text, x, getTextBaseLine(mNormalPaint, y), mNormalPaint);
                        y -= height;
                    }
                }
            }

            // Reset so lines below fade from full again.
            white = 255;

            // draw below lines
            y = (mViewHeight + centerHeight) / 2 + mDividerHeight + mNormalTextSize / 2;
            // Mirrors the loop above: y starts below the current block and grows downward,
            // skipping lines too near the bottom edge.
            for (int i = mCurrentLine + 1; i < mHandler.getCeilCount(); i++) {
                String lrc = mHandler.getLrcStringAtIndex(i);
                String[] lrcs = lrc.split("\n");
                for (int j = 0; j < lrcs.length; j++) {
                    if (y < mViewHeight - mNormalTextSize / 2) {
                        if (white < 20)
                            white = 0;
                        else
                            white -= 20;

                        mNormalPaint.setAlpha(white);
                        canvas.drawText(lrcs[j], x, getTextBaseLine(mNormalPaint, y), mNormalPaint);
                        y += height;
                    }
                }
            }
        } else {
            // draw the loading / failed message
            if (showMsg) {
                super.onDraw(canvas);
            }
        }
    }

    /**
     * Centers the lines as one block and returns its height, 0 for null or empty input; e.g. two
     * lines at size 30 with divider 10 give 70, the first center at (height - 70)/2 + 15 and the
     * next 40 lower.
     */
    public float drawCenterText(Canvas canvas, String[] texts, Paint paint) {
        if (texts == null || texts.length == 0)
            return 0;

        float totalHeight = texts.length * paint.getTextSize() + mDividerHeight * (texts.length - 1);
        float startY = (getHeight() - totalHeight) / 2 + paint.getTextSize() / 2;
        for (String text : texts) {
            canvas.drawText(text, getWidth() / 2, getTextBaseLine(paint, startY), paint);
            startY += paint.getTextSize() + mDividerHeight;
        }

        return totalHeight;
    }

    /**
     * get the fonts base line
     */
    private float getTextBaseLine(Paint p, float centerY) {
        FontMetrics fm = p.getFontMetrics();
        // Baseline = center - descent + half the full font height (bottom - top).
        return centerY - fm.descent + (fm.bottom - fm.top) / 2;
    }

    /**
     * Update the current line and invalidate the view
     */
    public synchronized void changeCurrent(long currentTime) {
        // mCurrentLine keeps a -1 result, but no redraw is posted for it.
        mCurrentLine = mHandler.getCurrentIndex(currentTime);
        if (mCurrentLine != -1)
            postInvalidate();
    }

    /**
     * Has the data
     */
    public boolean hasData() {
        return !mHandler.isEmpty();
    }

    /**
     * Reapplies the message matching the loading state, so switching back to true shows the right
     * one.
     */
    public void setShowMsg(boolean show) {
        this.showMsg = show;
        setText(isStartLoading ? mLoadingMsg : mFailedMsg);
    }

    /**
     * 是否是桌面歌词展示
     */
    protected boolean isDeskLrcView() {
        // Returning true makes initViews use the plain failed message without the icon.
        return false;
    }
}
