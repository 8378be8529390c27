/*
 * Draws a welcome screen: a drawable centred in the view, and an upper-cased string resource
 * centred horizontally beneath it. onSizeChanged does all the layout, scaling the drawable and
 * storing the text position. onDraw only paints with those stored values, so nothing is placed
 * until a size with positive width and height arrives.
 */
package com.prisario.videoplayer.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.lb.library.DensityUtils;
import com.lb.library.ScreenUtils;

import video.player.mediaplayer.hdvideoplayer.R;

public class WelcomeView extends View {

    private RectF mArcRectF;
    private String mText;
    private TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private int mImageWidth, mImageHeight;
    private Drawable mDrawable;
    private float mTextY;

    public WelcomeView(Context context, AttributeSet attrs) {
        super(context, attrs);

        textPaint.setTextSize(DensityUtils.sp2px(getContext(), 30));
        textPaint.setColor(getResources().getColor(R.color.white));
        textPaint.setTextAlign(Paint.Align.CENTER);

        mArcRectF = new RectF();
        mDrawable = getResources().getDrawable(R.drawable.welcome_icon);
        mText = getResources().getString(R.string.welcome).toUpperCase();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mDrawable.draw(canvas);
        canvas.drawText(mText, getWidth() / 2, DensityUtils.getTextBaseline(textPaint, mTextY), textPaint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w > 0 && h > 0) {
            if (!ScreenUtils.isLandscape(getContext())) {
                // Portrait: the width is at most a third of the view width and never more than the
                // intrinsic width, and the height keeps the aspect ratio. With w 1080 and a
                // 400x200 drawable this gives min(360, 400) = 360 wide and 360*200/400 = 180 high.
                mImageWidth = Math.min(w / 3, mDrawable.getIntrinsicWidth());
                mImageHeight = (int) (mImageWidth * mDrawable.getIntrinsicHeight() / (float) mDrawable.getIntrinsicWidth());

                mArcRectF.set(0, 0, h * 2, h * 2);
                mArcRectF.offset(w / 2 - h, mImageHeight / 2 + (h - mImageHeight) / 2f);
            } else {
                // Landscape caps the height instead, also at a third of the view width, and
                // derives the width from the aspect ratio.
                mImageHeight = Math.min(w / 3, mDrawable.getIntrinsicHeight());
                mImageWidth = (int) (mImageHeight * mDrawable.getIntrinsicWidth() / ((float) mDrawable.getIntrinsicHeight()));

                mArcRectF.set(-w / 2, mImageHeight / 2 + (h - mImageHeight) / 2f, w * 3 / 2, h * 2);
            }
            mDrawable.setBounds((w - mImageWidth) / 2, (h - mImageHeight) / 2, (w + mImageWidth) / 2, (h + mImageHeight) / 2);
            // The text goes halfway between the image bottom and the view bottom, using integer
            // division. With h 1920 and a 180-high image, the bottom is (1920+180)/2 = 1050 and
            // the text Y is (1050+1920)/2 = 1485.
            mTextY = (mDrawable.getBounds().bottom + h) / 2;
        }
    }

}
