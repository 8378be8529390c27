/*
 * Draws its image as a centre-cropped circle by painting the image bitmap through a BitmapShader
 * onto a circle whose radius is half the smaller side. Every image setter converts its input to a
 * bitmap and calls updateShader. updateShader sizes the draw area from the view, builds the shader
 * and refreshes the scale-and-translate matrix. Updates requested before the constructor finishes
 * are held by a pending flag and applied once the fields exist.
 */
package com.prisario.music.view;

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
     * RGB_565 stores no alpha, so drawables that are not bitmaps are rendered without
     * transparency.
     */
    private static final Bitmap.Config BITMAP_CONFIG = Bitmap.Config.RGB_565;
    private final RectF drawRect;
    private final Matrix shaderMatrix;
    private final Paint paint;
    private Bitmap bitmap;
    private BitmapShader shader;
    private int bitmapWidth;
    private int bitmapHeight;
    private float radius;
    /**
     * The superclass constructor can call the image setters before this class's fields are
     * assigned; ready stays false until then.
     */
    private boolean ready;
    /**
     * This field has no initializer, so a true value set during the superclass constructor
     * survives to be read in this constructor.
     */
    private boolean pendingUpdate;

    public CircleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        drawRect = new RectF();
        shaderMatrix = new Matrix();
        paint = new Paint();

        super.setScaleType(SCALE_TYPE);
        ready = true;

        if (pendingUpdate) {
            updateShader();
            pendingUpdate = false;
        }
    }

    private Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        } else if (drawable instanceof BitmapDrawable) {
            // A BitmapDrawable's own bitmap is used as is rather than drawn again.
            return ((BitmapDrawable) drawable).getBitmap();
        }

        try {
            Bitmap bitmap;

            if (drawable instanceof ColorDrawable || drawable.getIntrinsicWidth() <= 0
                    || drawable.getIntrinsicHeight() <= 0) {
                // A ColorDrawable, or a drawable with no intrinsic size, becomes a 1x1 bitmap that
                // the shader stretches to fill the circle.
                bitmap = Bitmap.createBitmap(1, 1, BITMAP_CONFIG);
            } else {
                // Other drawables are drawn at their intrinsic size; only out-of-memory errors
                // are caught.
                bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                        drawable.getIntrinsicHeight(), BITMAP_CONFIG);
            }

            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
            return bitmap;
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    private void updateShader() {
        // Before construction ends, the rect, matrix and paint may still be null, so the update is
        // deferred.
        if (!ready) {
            pendingUpdate = true;
            return;
        }

        // A null bitmap, from a null drawable or one that failed to render, leaves the shader and
        // matrix untouched.
        if (bitmap == null) {
            return;
        }

        shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setShader(shader);

        bitmapHeight = bitmap.getHeight();
        bitmapWidth = bitmap.getWidth();

        drawRect.set(0, 0, getWidth(), getHeight());

        // Half the smaller side: a 120 x 80 view gives radius 40.
        radius = Math.min(drawRect.height() / 2, drawRect.width() / 2);

        updateMatrix();
        invalidate();
    }

    private void updateMatrix() {
        shaderMatrix.set(null);

        float scale;
        float dx = 0, dy = 0;

        // Centre-crop: the bitmap is scaled so that it covers the whole view. A 200 x 100 bitmap
        // in a 100 x 100 view takes this branch, with scale 1 and dx = (100 - 200) / 2 = -50,
        // hiding 50 pixels on each side.
        if (bitmapWidth * drawRect.height() > drawRect.width() * bitmapHeight) {
            scale = drawRect.height() / (float) bitmapHeight;
            dx = (drawRect.width() - bitmapWidth * scale) * 0.5f;
        } else {
            scale = drawRect.width() / (float) bitmapWidth;
            dy = (drawRect.height() - bitmapHeight * scale) * 0.5f;
        }

        shaderMatrix.setScale(scale, scale);
        // Offsets are rounded to whole pixels before translating.
        shaderMatrix.postTranslate((int) (dx + 0.5f), (int) (dy + 0.5f));

        shader.setLocalMatrix(shaderMatrix);
    }

    @Override
    public ScaleType getScaleType() {
        return SCALE_TYPE;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Without a drawable nothing is drawn, not even an empty circle.
        if (getDrawable() == null) {
            return;
        }

        canvas.drawCircle(getWidth() / 2, getHeight() / 2, radius, paint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Size changes rebuild the draw rect, radius and matrix.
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
        bitmap = drawableToBitmap(drawable);
        updateShader();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        // setImageResource takes no drawable argument, so the drawable it loaded is read back with
        // getDrawable.
        bitmap = drawableToBitmap(getDrawable());
        updateShader();
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        // Only CENTER_CROP is accepted, and that call does nothing because the scale type is fixed
        // in the constructor.
        if (scaleType != SCALE_TYPE) {
            throw new IllegalArgumentException(String.format("ScaleType %s not supported.", scaleType));
        }
    }
}
