/*
 * Implements an HSV color picker view with three areas. A large square maps saturation to x and
 * value to y for the current hue, a horizontal hue strip sits along the bottom right, and a small
 * square at the bottom left previews the current color. State is held as alpha, hue, saturation
 * and value. onSizeChanged derives the three rectangles from the padded content area and drops the
 * cached bitmaps, and onDraw renders from those rectangles. onTouchEvent maps touch positions back
 * into hue or saturation/value, notifies the listener and redraws, while setColor and
 * setColorNotify convert an ARGB int into the same HSV fields.
 */
package com.prisario.music.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.lb.library.DensityUtils;

public class ColorPickerView extends View {

    public static interface OnColorChangedListener {
        void onColorChanged(int color);
    }

    /**
     * Off-screen bitmap with a canvas that draws into it; lastHue records the hue the
     * saturation/value bitmap was last rendered for.
     */
    private static class CanvasBitmap {
        public Canvas canvas;
        public Bitmap bitmap;
        public float lastHue;
    }

    private int alpha = 0xFF;
    private float hue = 360;
    private float saturation = 1;
    private float value = 1;
    private int sliderTrackerColor = 0xFFBDBDBD;
    private int borderColor = 0xFF6E6E6E;

    private CanvasBitmap satValCache;
    private CanvasBitmap hueCache;
    private Paint shaderPaint;
    private Paint circlePaint;
    private Paint colorPaint;
    private Paint sliderPaint;
    private Paint textPaint;
    private Paint borderPaint;
    private Rect hueRect;
    private Rect alphaRect;
    private Rect satValRect;
    private Rect contentRect;
    private Shader hueShader;
    private Shader whiteBlackShader;
    /**
     * Where the current gesture started; it decides which area the whole gesture controls, and it
     * is null outside a gesture.
     */
    private Point touchPoint = null;

    private int sliderSize;
    private int gap;
    private int minPadding;
    private int thumbRadius;
    private int indicatorWidth;
    private int sliderThickness;
    private OnColorChangedListener listener;

    public ColorPickerView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorPickerView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }


    private void drawHue(Canvas canvas) {
        Rect hueRect = this.hueRect;
        borderPaint.setColor(borderColor);
        // The border is drawn 1 px larger on every side, so it shows as a frame once the strip is
        // painted over it.
        canvas.drawRect(hueRect.left - 1, hueRect.top - 1, hueRect.right + 1, hueRect.bottom + 1, borderPaint);
        if (hueCache == null) {
            hueCache = new CanvasBitmap();
            hueCache.bitmap = Bitmap.createBitmap(hueRect.width(), hueRect.height(), Bitmap.Config.ARGB_8888);
            hueCache.canvas = new Canvas(hueCache.bitmap);

            // The strip is built once per size, one vertical line per pixel column, with hue
            // falling from 360 at the left to 0 at the right; for w = 300, column 0 gets 360 and
            // column 150 gets 180.
            int w = (int) (hueRect.width() + 0.5f);
            int hues[] = new int[w];

            float h = 360f;
            for (int x = 0; x < w; ++x) {
                hues[x] = Color.HSVToColor(new float[]{h, 1f, 1f});
                h -= 360f / w;
            }

            Paint p = new Paint();
            p.setStrokeWidth(0);
            for (int x = 0; x < w; ++x) {
                p.setColor(hues[x]);
                hueCache.canvas.drawLine(x, 0, x, hueCache.bitmap.getHeight(), p);
            }
        }

        // The bitmap was created at hueRect's size, so this draws it 1:1.
        canvas.drawBitmap(hueCache.bitmap, null, hueRect, null);

        Point p = hueToPoint(hue);
        RectF r = new RectF();
        // The indicator is indicatorWidth wide and centered on the hue's x. It is inset by half
        // the stroke thickness at the top and bottom so its stroke stays inside the strip.
        r.left = p.x - indicatorWidth / (float) 2;
        r.right = p.x + indicatorWidth / (float) 2;
        r.top = hueRect.top + sliderThickness / (float) 2;
        r.bottom = hueRect.bottom - sliderThickness / (float) 2;
        canvas.drawRoundRect(r, 2, 2, sliderPaint);
    }

    private void drawAlpha(Canvas canvas) {
        Rect alphaRect = this.alphaRect;

        borderPaint.setColor(borderColor);
        canvas.drawRect(alphaRect.left - 1, alphaRect.top - 1, alphaRect.right + 1, alphaRect.bottom + 1, borderPaint);
        // Fills the preview square with the full current ARGB color.
        colorPaint.setColor(this.getColor());
        canvas.drawRect(this.alphaRect, colorPaint);
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        // Skips drawing when padding leaves no room; otherwise the caches would ask
        // Bitmap.createBitmap for a zero-size bitmap, which it rejects.
        if (contentRect.width() <= 0 || contentRect.height() <= 0) {
            return;
        }
        drawSatVal(canvas);
        drawHue(canvas);
        drawAlpha(canvas);
    }

    private void drawSatVal(Canvas canvas) {
        Rect rect = this.satValRect;
        borderPaint.setColor(borderColor);
        // The frame runs from the content corner to 1 px past the square, and the square starts 1
        // px inside the content area, so a 1 px border surrounds it.
        canvas.drawRect(contentRect.left, contentRect.top, rect.right + 1, rect.bottom + 1, borderPaint);

        // The white-to-black vertical gradient does not depend on hue, so it is made once per
        // size; onSizeChanged clears it.
        if (null == whiteBlackShader) {
            whiteBlackShader = new LinearGradient(rect.left, rect.top,
                    rect.left, rect.bottom, 0xffffffff, 0xff000000, Shader.TileMode.CLAMP);
        }
        // The square is re-rendered only when the cache was dropped or the hue changed since the
        // last render; saturation/value drags reuse the bitmap.
        if (satValCache == null || satValCache.lastHue != hue) {
            if (satValCache == null) {
                satValCache = new CanvasBitmap();
            }
            if (satValCache.bitmap == null) {
                satValCache.bitmap = Bitmap.createBitmap(rect.width(), rect.height(), Bitmap.Config.ARGB_8888);
            }
            if (satValCache.canvas == null) {
                satValCache.canvas = new Canvas(satValCache.bitmap);
            }

            int rgb = Color.HSVToColor(new float[]{hue, 1f, 1f});

            hueShader = new LinearGradient(rect.left, rect.top,
                    rect.right, rect.top, 0xffffffff, rgb, Shader.TileMode.CLAMP);

            // Multiplying a vertical white-to-black gradient by a horizontal white-to-hue gradient
            // gives white at the top left, the pure hue at the top right and black along the
            // bottom. This matches saturation = x and value = 1 - y.
            ComposeShader mShader = new ComposeShader(whiteBlackShader, hueShader, PorterDuff.Mode.MULTIPLY);

            shaderPaint.setShader(mShader);
            satValCache.canvas.drawRect(0, 0, satValCache.bitmap.getWidth(),
                    satValCache.bitmap.getHeight(), shaderPaint);

            satValCache.lastHue = hue;
        }

        canvas.drawBitmap(satValCache.bitmap, null, rect, null);

        Point p = satValToPoint(saturation, value);

        // Two concentric rings, dark inside light, keep the thumb visible on both bright and dark
        // parts of the square.
        circlePaint.setColor(0xff000000);
        canvas.drawCircle(p.x, p.y, thumbRadius - DensityUtils.dp2px(getContext(), 1f),
                circlePaint);

        circlePaint.setColor(0xffdddddd);
        canvas.drawCircle(p.x, p.y, thumbRadius, circlePaint);
    }

    private Point hueToPoint(float hue) {
        Rect r = this.hueRect;
        final float width = r.width();
        Point p = new Point();
        // Inverse of xToHue. With left = 100 and width = 300, hue 90 gives x = 100 + 300 - 75 =
        // 325.
        p.x = (int) (r.left + width - ((hue * width) / 360));
        p.y = r.top;

        return p;
    }

    private void init(Context context, AttributeSet attrs) {
        // These override the field defaults, so the slider indicator starts white.
        sliderTrackerColor = Color.WHITE;
        borderColor = 0xff6E6E6E;

        // Sizes are given in dp and converted to pixels once, here.
        sliderSize = DensityUtils.dp2px(context, 30f);
        gap = DensityUtils.dp2px(context, 10f);
        thumbRadius = DensityUtils.dp2px(context, 5f);
        indicatorWidth = DensityUtils.dp2px(context, 4f);
        sliderThickness = DensityUtils.dp2px(context, 2f);
        minPadding = DensityUtils.dp2px(context, 6f);

        initPaints();

        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    private void initPaints() {
        shaderPaint = new Paint();
        circlePaint = new Paint();
        colorPaint = new Paint();
        sliderPaint = new Paint();
        textPaint = new Paint();
        borderPaint = new Paint();

        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setStrokeWidth(DensityUtils.dp2px(getContext(), 2f));
        circlePaint.setAntiAlias(true);

        sliderPaint.setColor(sliderTrackerColor);
        sliderPaint.setStyle(Paint.Style.STROKE);
        sliderPaint.setStrokeWidth(DensityUtils.dp2px(getContext(), 2f));
        sliderPaint.setAntiAlias(true);

        textPaint.setColor(0xff1c1c1c);
        textPaint.setTextSize(DensityUtils.dp2px(getContext(), 14f));
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setFakeBoldText(true);

        colorPaint.setStyle(Paint.Style.FILL);
        colorPaint.setAntiAlias(true);
    }

    /**
     * Uses the gesture's start point, not the current one, to pick the area, so a drag that leaves
     * the strip keeps adjusting hue, clamped at the edges. Returns false when there is no gesture
     * or it began elsewhere, such as on the preview square.
     */
    private boolean handleTouch(MotionEvent me) {
        if (touchPoint == null) {
            return false;
        }

        boolean update = false;
        int startX = touchPoint.x;
        int startY = touchPoint.y;

        if (hueRect.contains(startX, startY)) {
            this.hue = xToHue(me.getX());
            update = true;
        } else if (satValRect.contains(startX, startY)) {
            float[] result = pointToSatVal(me.getX(), me.getY());
            this.saturation = result[0];
            this.value = result[1];
            update = true;
        }
        return update;
    }

    private float xToHue(float x) {
        Rect r = this.hueRect;
        final float width = r.width();
        float p = x;

        if (p < r.left) {
            p = 0f;
        } else if (p > r.right) {
            p = width;
        } else {
            p = p - r.left;
        }
        // Positions outside the strip clamp to hue 360 or 0. With left = 100, width = 300 and x =
        // 175: p = 75, so hue = 360 - 90 = 270.
        return 360f - (p * 360f / width);
    }

    private float[] pointToSatVal(float x, float y) {
        Rect r = this.satValRect;
        float[] result = new float[2];
        final float width = r.width();
        final float height = r.height();

        float xx = x;
        float yy = y;

        if (xx < r.left) {
            xx = 0;
        } else if (xx > r.right) {
            xx = width;
        } else {
            xx = xx - r.left;
        }

        if (yy < r.top) {
            yy = 0;
        } else if (yy > r.bottom) {
            yy = height;
        } else {
            yy = yy - r.top;
        }
        // Saturation is the fraction across and value is one minus the fraction down. With width
        // 200 and height 100, a touch 50 px right and 25 px below the top-left corner gives
        // saturation 0.25 and value 0.75.
        result[0] = 1.f / width * xx;
        result[1] = 1.f - (1.f / height * yy);
        return result;
    }

    private Point satValToPoint(float sat, float val) {
        Rect r = this.satValRect;
        float height = r.height();
        float width = r.width();
        Point p = new Point();
        // Inverse of pointToSatVal, so the thumb lands where a touch would have produced these
        // values.
        p.x = (int) (r.left + sat * width);
        p.y = (int) (r.top + (1.f - val) * height);
        return p;
    }

    private void initHueRect() {
        Rect rect = this.contentRect;
        int left = rect.left + 1;
        // The hue strip is the bottom band, sliderSize tall and inset 1 px, starting right of the
        // preview square plus the gap.
        int top = rect.bottom - 1 - sliderSize;
        int right = rect.right - 1;
        int bottom = rect.bottom - 1;
        left = left + sliderSize + gap;
        this.hueRect = new Rect(left, top, right, bottom);
    }

    private void initAlphaRect() {
        Rect rect = this.contentRect;
        int left = rect.left;
        int top = rect.bottom - 1 - sliderSize;
        // The preview square is sliderSize wide at the bottom left of the content, in the same
        // band as the hue strip.
        int right = rect.left + 1 + sliderSize;
        int bottom = rect.bottom - 1;
        this.alphaRect = new Rect(left + 1, top, right, bottom);
    }

    private void initSatValRect() {
        Rect rect = this.contentRect;
        int left = rect.left + 1;
        int top = rect.top + 1;
        // The square fills the content above the bottom band and the gap.
        int bottom = rect.bottom - 1 - gap - sliderSize;
        int right = rect.right - 1;
        this.satValRect = new Rect(left, top, right, bottom);
    }

    public int getBorderColor() {
        return borderColor;
    }

    public int getColor() {
        // Alpha only comes from setColorNotify or restored state; touches change hue, saturation
        // and value.
        return Color.HSVToColor(alpha, new float[]{hue, saturation, value});
    }

    @Override
    public int getPaddingBottom() {
        // All four padding getters have a minPadding floor, which leaves room for the thumb ring
        // and border at the edges; onMeasure and onSizeChanged read these values.
        return Math.max(super.getPaddingBottom(), minPadding);
    }

    @Override
    public int getPaddingLeft() {
        return Math.max(super.getPaddingLeft(), minPadding);
    }

    @Override
    public int getPaddingRight() {
        return Math.max(super.getPaddingRight(), minPadding);
    }

    @Override
    public int getPaddingTop() {
        return Math.max(super.getPaddingTop(), minPadding);
    }

    public void setColorNotify(final int color, final boolean notify) {
        final int alpha = Color.alpha(color);
        final int red = Color.red(color);
        final int blue = Color.blue(color);
        final int green = Color.green(color);

        final float[] hsv = new float[3];
        // The color is split into alpha plus HSV, because the view keeps its state in those
        // fields.
        Color.RGBToHSV(red, green, blue, hsv);

        this.alpha = alpha;
        this.hue = hsv[0];
        this.saturation = hsv[1];
        this.value = hsv[2];

        // Only notifies when asked to; setColor passes false, so programmatic changes stay silent.
        if (notify && this.listener != null) {
            this.listener.onColorChanged(Color.HSVToColor(alpha, new float[]{hue, saturation, value}));
        }

        this.invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int mode_w = MeasureSpec.getMode(widthMeasureSpec);
        int mode_h = MeasureSpec.getMode(heightMeasureSpec);

        int wp = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int hp = MeasureSpec.getSize(heightMeasureSpec) - getPaddingBottom() - getPaddingTop();

        // Aims for a content height that is gap + sliderSize less than the content width,
        // shrinking whichever side is free. For example, with wp = 400, hp = 1000 and gap +
        // sliderSize = 120, h = 280 fits, so hp becomes 280. When neither candidate fits, both
        // sizes stay as offered.
        if (mode_w != MeasureSpec.EXACTLY && mode_h != MeasureSpec.EXACTLY) {
            int w = hp + gap + sliderSize;
            int h = wp - gap - sliderSize;

            boolean fits0 = w <= wp;
            boolean fits1 = h <= hp;

            if (fits0 && fits1) {
                hp = h;
            } else if (!fits0 && fits1) {
                hp = h;
            } else if (fits0 && !fits1) {
                wp = w;
            }
        } else if (mode_w == MeasureSpec.EXACTLY && mode_h != MeasureSpec.EXACTLY) {
            int h = wp - gap - sliderSize;
            if (h <= hp) {
                hp = h;
            }
        } else if (mode_h == MeasureSpec.EXACTLY && mode_w != MeasureSpec.EXACTLY) {
            int w = hp + gap + sliderSize;
            if (w <= wp) {
                wp = w;
            }
        }

        // Padding is added back because wp and hp were content sizes.
        setMeasuredDimension(wp + getPaddingLeft() + getPaddingRight(), hp + getPaddingTop() + getPaddingBottom());
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // Reads the Bundle written by onSaveInstanceState, so the keys must match; the nested
        // superclass state is passed on, and any other Parcelable goes to the superclass
        // unchanged.
        if (state instanceof Bundle) {
            final Bundle bundle = (Bundle) state;
            alpha = bundle.getInt("alpha");
            hue = bundle.getFloat("hue");
            saturation = bundle.getFloat("sat");
            value = bundle.getFloat("val");
            state = bundle.getParcelable("instanceState");
        }
        super.onRestoreInstanceState(state);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        final Bundle bundle = new Bundle();
        bundle.putParcelable("instanceState", super.onSaveInstanceState());
        bundle.putInt("alpha", alpha);
        bundle.putFloat("hue", hue);
        bundle.putFloat("sat", saturation);
        bundle.putFloat("val", value);
        return bundle;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // The content area is recomputed from the new size and the effective padding.
        contentRect = new Rect();
        contentRect.left = getPaddingLeft();
        contentRect.right = w - getPaddingRight();
        contentRect.top = getPaddingTop();
        contentRect.bottom = h - getPaddingBottom();

        // The cached bitmaps and shaders were sized for the old rectangles, so they are dropped
        // and rebuilt lazily on the next draw.
        whiteBlackShader = null;
        hueShader = null;
        satValCache = null;
        hueCache = null;

        // Built after contentRect, which all three read.
        initSatValRect();
        initHueRect();
        initAlphaRect();
    }


    @Override
    public boolean onTouchEvent(MotionEvent me) {
        boolean handled = false;


        switch (me.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The down event records the start point that handleTouch uses for the whole
                // gesture.
                touchPoint = new Point((int) me.getX(), (int) me.getY());
                handled = handleTouch(me);
                break;

            case MotionEvent.ACTION_MOVE:
                handled = handleTouch(me);
                break;


            case MotionEvent.ACTION_UP:
                // touchPoint is cleared before handleTouch, so the up event returns false and the
                // last applied value is the one from the final move.
                touchPoint = null;
                handled = handleTouch(me);
                break;
        }

        // The listener hears every handled down and move, and the view redraws with the new color.
        if (handled) {
            if (listener != null) {
                listener.onColorChanged(Color.HSVToColor(alpha, new float[]{hue, saturation, value}));
            }
            invalidate();
            return true;
        }
        return super.onTouchEvent(me);
    }

    public void setBorderColor(final int borderColor) {
        this.borderColor = borderColor;
        invalidate();
    }

    public void setColor(final int color) {
        setColorNotify(color, false);
    }

    public void setOnColorChangedListener(final OnColorChangedListener listener) {
        this.listener = listener;
    }

    public void setSliderTrackerColor(final int sliderTrackerColor) {
        this.sliderTrackerColor = sliderTrackerColor;
        // The paint is created once in initPaints, so it is updated directly.
        sliderPaint.setColor(sliderTrackerColor);
        invalidate();
    }

}
