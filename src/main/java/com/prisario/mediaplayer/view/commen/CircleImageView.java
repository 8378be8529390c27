/*
 * Draws its image cropped to a circle: the image is kept as a bitmap, wrapped in a clamped
 * BitmapShader, scaled to cover the view like center-crop and painted as one circle of the largest
 * radius that fits. Each image setter and each size change rebuilds the shader through
 * updateShader. Setters run by the superclass constructor see ready still false, so they only set
 * pendingSetup and the constructor finishes that setup afterwards.
 */
package com.prisario.mediaplayer.view.commen;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class CircleImageView extends AppCompatImageView {

    private static final ScaleType SCALE_TYPE = ScaleType.CENTER_CROP;

    /**
     * RGB_565 has no alpha channel, so bitmaps rendered from non-bitmap drawables are fully
     * opaque.
     */
    private static final Bitmap.Config BITMAP_CONFIG = Bitmap.Config.RGB_565;

    private final RectF drawableRect = new RectF();
    private final Matrix shaderMatrix = new Matrix();

    private final Paint bitmapPaint = new Paint();

    private Bitmap bitmap;
    private BitmapShader shader;
    private int bitmapWidth;
    private int bitmapHeight;
    private float radius;

    private boolean ready;
    private boolean pendingSetup;

    public CircleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The superclass setter is called directly because this class's override only checks the
        // value and does not pass it on.
        super.setScaleType(SCALE_TYPE);
        ready = true;
        if (pendingSetup) {
            updateShader();
            pendingSetup = false;
        }
    }

    /**
     * A BitmapDrawable's bitmap is reused as is. A ColorDrawable or a drawable without intrinsic size
     * becomes 1x1, and other drawables are rendered at their intrinsic size. Returns null on
     * OutOfMemoryError.
     */
    private Bitmap convertToBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        } else if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }

        try {
            Bitmap bitmap;
            if (drawable instanceof ColorDrawable || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
                bitmap = Bitmap.createBitmap(1, 1, BITMAP_CONFIG);
            } else {
                bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), BITMAP_CONFIG);
            }

            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
            return bitmap;
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    /**
     * Always CENTER_CROP, matching the crop that the shader matrix performs.
     */
    @Override
    public ScaleType getScaleType() {
        return SCALE_TYPE;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (getDrawable() == null) {
            return;
        }
        // radius comes from updateShader and is 0 while the view has no size.
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, radius, bitmapPaint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateShader();
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        bitmap = bm;
        updateShader();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        bitmap = convertToBitmap(drawable);
        updateShader();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        bitmap = convertToBitmap(getDrawable());
        updateShader();
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        // Passing CENTER_CROP again does nothing; any other type throws.
        if (scaleType != SCALE_TYPE) {
            throw new IllegalArgumentException(String.format("ScaleType %s not supported.", scaleType));
        }
    }

    private void updateShader() {
        if (!ready) {
            pendingSetup = true;
            return;
        }

        if (bitmap == null) {
            return;
        }

        shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

        bitmapPaint.setAntiAlias(true);
        bitmapPaint.setFilterBitmap(true);
        bitmapPaint.setShader(shader);

        bitmapHeight = bitmap.getHeight();
        bitmapWidth = bitmap.getWidth();

        drawableRect.set(0, 0, getWidth(), getHeight());
        // Half the shorter side, e.g. a 200x120 view gives 60.
        radius = Math.min(drawableRect.height() / 2, drawableRect.width() / 2);
        updateMatrix();
        invalidate();
    }

    private void updateMatrix() {
        float dx = 0;
        float dy = 0;

        float scale;
        shaderMatrix.set(null);
        // Compares aspect ratios without division: a bitmap relatively wider than the view is
        // scaled to the view height and centred horizontally, otherwise to the width and centred
        // vertically. E.g. a 400x200 bitmap in 100x100: scale 0.5, scaled width 200, dx = -50.
        if (bitmapWidth * drawableRect.height() > drawableRect.width() * bitmapHeight) {
            scale = drawableRect.height() / bitmapHeight;
            dx = (drawableRect.width() - bitmapWidth * scale) * 0.5f;
        } else {
            scale = drawableRect.width() / bitmapWidth;
            dy = (drawableRect.height() - bitmapHeight * scale) * 0.5f;
        }
        shaderMatrix.setScale(scale, scale);
        // The cast truncates toward zero, so the dx of -50 above becomes (int)(-49.5) = -49.
        shaderMatrix.postTranslate((int) (dx + 0.5f), (int) (dy + 0.5f));
        shader.setLocalMatrix(shaderMatrix);
    }
}
