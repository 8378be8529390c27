/*
 * Desktop form of LrcView that adds a touch-driven edit mode: while it lasts, the view shades
 * itself and shows a cancel icon in its top-right corner. All touches go to a DeskLrcEventHandler,
 * which decides when edit mode starts and ends and reports cancel presses and drags to the
 * callback set here.
 */
package com.prisario.videoplayer.mode.lrc;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import video.player.mediaplayer.hdvideoplayer.R;

/**
 * 桌面歌词
 */
@SuppressLint("DrawAllocation")
public class DeskLrcView  extends LrcView{
    private DeskLrcEventHandler mEventHandler;
    private Drawable mCancel;

    public DeskLrcView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    public DeskLrcView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public DeskLrcView(Context context) {
        super(context);
        initViews();
    }

    public void setHandleEventResult(DeskLrcEventHandler.HandleEventResult callback) {
        mEventHandler.setHandleEventResult(callback);
    }

    private void initViews() {
        mEventHandler = new DeskLrcEventHandler(this);
        mCancel = getResources().getDrawable(R.drawable.desk_lrc_cancel);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Places the icon inside the padding at the top right; e.g. w 1080, icon width 48 and
        // right padding 16 give left 1016 and right 1064. The bounds must be set before they are
        // copied to the handler.
        mCancel.setBounds(w - mCancel.getIntrinsicWidth() - getPaddingRight(), getPaddingTop(), w - getPaddingRight(), getPaddingTop() + mCancel.getIntrinsicHeight());
        mEventHandler.setCancelRect(mCancel.getBounds());
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mEventHandler.isEditMode) {
            // The shade has alpha 0x80, about half opacity, and is drawn before the superclass so
            // the lyrics paint on top of it.
            canvas.drawColor(0x803B3B3B);
            mCancel.draw(canvas);
        }
        super.onDraw(canvas);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mEventHandler.handleEvent(event);
    }

    public int getViewHeight() {
        return mLrcHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0,
                heightMeasureSpec));
        // The superclass is measured with its height fixed at mLrcHeight, whatever height the
        // parent offered.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(mLrcHeight, MeasureSpec.EXACTLY));
    }

    @Override
    protected boolean isDeskLrcView() {
        return true;
    }
}
