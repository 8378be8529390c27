/*
 * A rotary knob control. A ring image and a progress image are turned to match the current
 * progress across a 240-degree sweep, and a row of tick marks around the ring is colored up to
 * that point. Touch drags become angle changes in computeAngle, which updateProgressByTouch maps
 * onto progress and reports through OnRotateChangedListener; setProgress and setMax change the
 * value without notifying anyone. onMeasure makes the view square, and onSizeChanged lays out the
 * ring and tick rectangles that onDraw and the touch math both read.
 */
package com.prisario.mediaplayer.view.commen;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.lb.library.SelectorUtils;

import common.app.res.ResourceIds;
import video.player.mediaplayer.hdvideoplayer.R;

public class RotateCircleView extends View {
    /**
     * Receives progress only from touch handling, and only after a drag or release has actually
     * changed the value.
     */
    private OnRotateChangedListener onRotateListener;

    private Drawable thumbDrawable; //  拖动按钮图片
    private Drawable progressDrawable; // 进度图片
    private Drawable tickDrawable; // Tick 图

    private int progressColor; // 进度条颜色
    private int trackColor; // 进度条底色
    private int disabledColor; // 禁用颜色

    /**
     * Sized in layoutRects to half the tick drawable's intrinsic size and placed just left of the
     * ring; drawTicks reuses it for every tick under a rotated canvas.
     */
    private Rect thumbBounds; // Tick 图位置
    /**
     * Square box of the ring; its center is the pivot for every drawing rotation and for touch
     * angles.
     */
    private Rect ringBounds; // 进度条背景图位置

    private int max = 100; // 最大刻度
    private int progress = 0; // 当前刻度
    /**
     * Progress from touch and from setProgress is rounded to a multiple of this.
     */
    private int step = 1; // 步长
    private int ringMargin = 0; // 进度条背景图 margin
    private int tickCount = 17; // Tick 个数

    /**
     * Anchor of the current drag: set on ACTION_DOWN and moved only when a move changes progress,
     * so drags too small to reach the next value build up against the old anchor instead of being
     * lost.
     */
    private float touchX;
    private float touchY;
    /**
     * Scratch vectors overwritten on each computeAngle call; they carry nothing between calls.
     */
    private PointF startVector = new PointF();
    private PointF endVector = new PointF();
    /**
     * Backs the isPressed override; true from ACTION_DOWN until ACTION_UP or ACTION_CANCEL.
     */
    private boolean pressed;

    public RotateCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public RotateCircleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(context, attrs);
    }

    /**
     * 由两个连接起点向量的向量夹角计算旋转的角度
     *
     * @param cx 起点坐标
     * @param cy 起点坐标
     * @param ox 初始位置坐标
     * @param oy 初始位置坐标
     * @param px 旋转后位置坐标
     * @param py 旋转后位置坐标
     */
    private float computeAngle(float cx, float cy, float ox, float oy, float px, float py) {
        // Vectors a and b run from the ring center to the previous and the current touch point.
        float ax = ox - cx;
        float bx = px - cx;
        float ay = oy - cy;
        float by = py - cy;
        // Product of both lengths; it is 0 when either point sits exactly on the center, and the
        // -180 returned then makes updateProgressByTouch subtract a full max, which clamps
        // progress to 0.
        float length = (float) Math.sqrt(ax * ax + ay * ay) * (float) Math.sqrt(bx * bx + by * by);
        if (length == 0) {
            return -180;
        }
        // 由两个向量夹角余弦计算旋转角度
        float angle = (float) Math.toDegrees((float) Math.acos((ax * bx + ay * by) / length));

        startVector.set(ax, ay);
        endVector.set(bx, by);
        // acos only gives 0 to 180, so the sign comes from the cross product, and with screen y
        // pointing down a positive value means a clockwise drag. Example: center (0,0), from
        // (10,0) to (0,10) gives dot 0, length product 100, acos 0 = 90 degrees, cross 100, so
        // +90.
        if (startVector.x * endVector.y - startVector.y * endVector.x < 0) {
            angle = -angle;
        }

        return angle;
    }

    /**
     * 绘制 Tick 图
     */
    private void drawTicks(Canvas canvas, boolean enabled) {
        if (tickDrawable == null) return;

        final float cx = ringBounds.centerX();
        final float cy = ringBounds.centerY();

        // Ticks are spread evenly over 240 degrees; the default 17 ticks are 15 degrees apart, at
        // 0, 15, ..., 240.
        final float base = 240.0f / (tickCount - 1);
        // Sweep reached by the current progress, e.g. progress 50 of max 100 gives 120 degrees, so
        // the ticks at 0 to 120 count as reached.
        final float position = 240.0f * progress / max;

        for (int i = 0; i < tickCount; i++) {
            float degrees = i * base;

            canvas.save();
            // The tick box sits left of the ring at its center height, so the -30 offset starts
            // the arc 30 degrees below that point and the sweep runs clockwise over the top.
            canvas.rotate(degrees - 30, cx, cy); // 绕图片中心点旋转

            // A reached tick on a disabled view takes disabledColor, an unreached tick or any tick
            // at zero progress takes trackColor, and a reached tick on an enabled view takes
            // progressColor; a GradientDrawable is recolored directly, other drawables through a
            // color filter.
            if (!enabled && degrees <= position && position != 0) {
                tickDrawable.setState(SelectorUtils.STATE_DISABLED);
                if (tickDrawable instanceof GradientDrawable) {
                    ((GradientDrawable) tickDrawable).setColor(disabledColor);
                } else {
                    tickDrawable.setColorFilter(disabledColor, PorterDuff.Mode.SRC_ATOP);
                }
            } else if (position == 0 || degrees > position) {
                tickDrawable.setState(SelectorUtils.STATE_ENABLED);
                if (tickDrawable instanceof GradientDrawable) {
                    ((GradientDrawable) tickDrawable).setColor(trackColor);
                } else {
                    tickDrawable.setColorFilter(trackColor, PorterDuff.Mode.SRC_ATOP);
                }
            } else {
                tickDrawable.setState(SelectorUtils.STATE_SELECTED);
                if (tickDrawable instanceof GradientDrawable) {
                    ((GradientDrawable) tickDrawable).setColor(progressColor);
                } else {
                    tickDrawable.setColorFilter(progressColor, PorterDuff.Mode.SRC_ATOP);
                }
            }

            // One drawable serves every tick, so its state, color and bounds are set again for
            // each one, and save/restore keeps each rotation from adding onto the next.
            tickDrawable.setBounds(thumbBounds);
            tickDrawable.draw(canvas);
            canvas.restore();
        }
    }

    /**
     * 绘制拖动按钮和进度条
     */
    private void drawThumb(Canvas canvas, boolean enabled) {
        // Same progress-to-sweep mapping as drawTicks; subtracting 120 centers it, so progress 0
        // turns the ring images by -120 degrees, half of max leaves them unrotated and max turns
        // them by +120.
        float degrees = 240.0f * progress / max;
        final float cx = ringBounds.centerX();
        final float cy = ringBounds.centerY();
        canvas.save();

        // 旋转一定角度，再绘制
        canvas.rotate(degrees - 120, cx, cy);

        // 拖动按钮
        if (thumbDrawable != null) {
            thumbDrawable.setState(enabled ? SelectorUtils.STATE_ENABLED : SelectorUtils.STATE_DISABLED);
            thumbDrawable.setBounds(ringBounds);
            thumbDrawable.draw(canvas);
        }

        // 进度条
        if (progressDrawable != null) {
            progressDrawable.setColorFilter(enabled ? progressColor : disabledColor, PorterDuff.Mode.SRC_ATOP);
            progressDrawable.setBounds(ringBounds);
            progressDrawable.draw(canvas);
        }

        canvas.restore();
    }

    /**
     * 初始化控件，获取各属性值
     */
    private void initAttributes(Context context, AttributeSet attrs) {
        thumbBounds = new Rect();
        ringBounds = new Rect();

        // Defaults used when no attribute set is given or an attribute is absent.
        progressColor = context.getResources().getColor(R.color.equalizer_theme_color);
        trackColor = Color.BLACK;
        disabledColor = 0xFF4D4D4D;

        if (attrs != null) {
            // Attributes are read by position in the ResourceIds.RotateCircleView array, each
            // falling back to the value already in its field.
            TypedArray array = context.obtainStyledAttributes(attrs, ResourceIds.RotateCircleView);
            thumbDrawable = array.getDrawable(2);
            progressDrawable = array.getDrawable(3);
            tickDrawable = array.getDrawable(0);
            progressColor = array.getColor(8, progressColor);
            trackColor = array.getColor(7, trackColor);
            disabledColor = array.getColor(9, disabledColor);
            ringMargin = (int) array.getDimension(5, ringMargin);
            tickCount = array.getInt(1, tickCount);
            max = array.getInt(4, max);
            progress = array.getInt(6, progress);
            step = array.getInt(10, step);
        }
        // Without a tick drawable from the layout, a 12dp oval is created, so tickDrawable is
        // never null afterwards; measureSpecs and layoutRects read its intrinsic size without
        // checking.
        if (tickDrawable == null) {
            GradientDrawable tick = new GradientDrawable();
            tick.setShape(GradientDrawable.OVAL);
            int tickSize = (int) (12 * context.getResources().getDisplayMetrics().density);
            tick.setSize(tickSize, tickSize);
            tickDrawable = tick;
        }
    }

    /**
     * Under AT_MOST with a knob image, asks for the knob width plus half a tick and ringMargin on
     * each side plus padding, capped at the offered size; e.g. tick 24, margin 4, knob 200 and no
     * padding give 2*(12+4)+200 = 232. Both returned specs carry the width as EXACTLY, so the view
     * always comes out square, sized by its width.
     */
    private int[] measureSpecs(int widthMeasureSpec, int heightMeasureSpec, int paddingLeft, int paddingTop, int paddingRight, int paddingBottom) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        if (widthMode == MeasureSpec.AT_MOST) {
            if (thumbDrawable != null) {
                int width = tickDrawable.getIntrinsicWidth() / 2 + ringMargin;
                width = 2 * width + thumbDrawable.getIntrinsicWidth() + paddingLeft + paddingRight;

                int max = MeasureSpec.getSize(widthMeasureSpec);
                if (max > 0 && width > max) width = max;

                widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            }
        }

        if (heightMode == MeasureSpec.AT_MOST) {
            if (thumbDrawable != null) {
                int height = tickDrawable.getIntrinsicWidth() / 2 + ringMargin;
                height += thumbDrawable.getIntrinsicHeight();
                height += paddingTop + paddingBottom;

                int max = MeasureSpec.getSize(heightMeasureSpec);
                if (max > 0 && height > max) height = max;

                heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
            }
        }

        int width = MeasureSpec.getSize(widthMeasureSpec);
        int measureWidth = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        return new int[]{measureWidth, measureWidth};
    }

    /**
     * Example: a 300x300 view without padding, a 24px tick (12px box) and ringMargin 4 give a
     * horizontal room of 300-32 = 268 and a vertical room of 300-16 = 284, so the ring is 268 wide
     * at left 16, top 16, and the tick box starts at x 0.
     */
    private void layoutRects(int w, int h, int paddingLeft, int paddingTop, int paddingRight, int paddingBottom) {
        // Tick 图大小为其原始尺寸的一半
        thumbBounds.set(0, 0, tickDrawable.getIntrinsicWidth() / 2, tickDrawable.getIntrinsicHeight() / 2);

        // 直径取水平方向与垂直方向可用空间的较小者
        final int diameter = Math.min(
                w - paddingLeft - paddingRight - (thumbBounds.width() + ringMargin) * 2, // 水平方向
                h - paddingTop - paddingBottom - (thumbBounds.width() + ringMargin) // 垂直方向
        );

        // 图片正式大小，是完整的圆形
        ringBounds.set(0, 0, diameter, diameter);

        // 图片实际显示位置，水平方向居中，顶部留出 Tick 图和 ringMargin 的空间
        int left = w / 2 - diameter / 2;
        int top = paddingTop + thumbBounds.width() + ringMargin;
        ringBounds.offsetTo(left, top);

        // Tick 图位于圆环左侧，间隔 ringMargin 像素，垂直方向与圆环中心对齐
        thumbBounds.offsetTo(ringBounds.left - ringMargin - thumbBounds.width(), ringBounds.centerY() - thumbBounds.height() / 2);
    }

    public int getMax() {
        return max;
    }

    /**
     * 更新按钮的点击状态，无论点击还是离开，都需要更新
     *
     * @param pressed 是否点击
     */
    public void updateThumbState(boolean pressed) {
        if (thumbDrawable != null) {
            if (!isEnabled()) {
                thumbDrawable.setState(SelectorUtils.STATE_DISABLED);
            } else {
                thumbDrawable.setState(pressed ? SelectorUtils.STATE_PRESSED : SelectorUtils.STATE_DEFAULT);
            }

            // postInvalidate allows this to run off the UI thread; it is called from setEnabled
            // and at both ends of a touch.
            postInvalidate();
        }
    }

    /**
     * Reports the touch flag kept by onTouchEvent rather than View's own pressed state.
     */
    @Override
    public boolean isPressed() {
        return pressed;
    }

    /**
     * Ring images are drawn first, so the ticks are painted on top of them.
     */
    @Override
    public void onDraw(Canvas canvas) {
        // 绘制拖动按钮、进度条和 Tick 图
        boolean enabled = isEnabled();
        drawThumb(canvas, enabled);
        drawTicks(canvas, enabled);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int measureSpecs[] = measureSpecs(widthMeasureSpec, heightMeasureSpec, getPaddingLeft(), getPaddingTop(), getPaddingRight(), getPaddingBottom());
        super.onMeasure(measureSpecs[0], measureSpecs[1]);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The ring and tick rectangles are rebuilt only here, after each size change, from the
        // current padding and tick drawable.
        try {
            layoutRects(w, h, getPaddingLeft(), getPaddingTop(), getPaddingRight(), getPaddingBottom());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false lets the gesture go to other views while disabled.
        if (!isEnabled()) {
            return false;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                pressed = true;
                touchX = event.getX();
                touchY = event.getY();
                updateThumbState(true);
                // Keeps scrolling parents from taking over the drag; released again on up or
                // cancel.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                // 进度未变化 则不重新渲染和不通知监听器
                if (updateProgressByTouch(event.getX(), event.getY())) {
                    touchX = event.getX();
                    touchY = event.getY();
                    postInvalidate();
                    if (onRotateListener != null) {
                        onRotateListener.onRotateChanged(this, progress);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Cancel is handled like a release, so the position of the cancelling event is
                // still applied and reported.
                pressed = false;
                // The final position is applied on release, and the listener is notified of
                // that change.
                if (updateProgressByTouch(event.getX(), event.getY()) && onRotateListener != null) {
                    onRotateListener.onRotateChanged(this, progress);
                }
                updateThumbState(false);
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
        }

        // Returning true for every action keeps the rest of the gesture coming to this view.
        return true;
    }

    /**
     * 由手指位置计算当前对应的进度
     */
    private boolean updateProgressByTouch(float x, float y) {
        // 圆环中心位置
        final float cX = ringBounds.centerX();
        final float cY = ringBounds.centerY();
        // Angle from the anchor to the finger around the ring center, positive clockwise.
        final float degrees = computeAngle(cX, cY, touchX, touchY, x, y);
        // A 180-degree turn is worth a full max, e.g. 9 degrees with max 100 adds 5; the int cast
        // truncates toward zero, so with max 100 turns under 1.8 degrees change nothing.
        int newProgress = progress + (int) ((degrees / 180.0f) * max);

        // 刷新进度
        newProgress = Math.max(0, newProgress);
        newProgress = Math.min(max, newProgress);
        // Clamp first, then snap to step with half-up rounding: 25 with step 10 gives round(2.5) =
        // 3, so 30.
        int round = Math.round((float) newProgress / step);
        newProgress = round * step;

        // The result lets onTouchEvent skip the redraw, anchor move and listener call when nothing
        // changed.
        boolean changed = false;
        if (newProgress != progress) {
            progress = newProgress;
            changed = true;
        }

        return changed;
    }

    /**
     * 控件禁用状态变化时 更新拖动按钮状态
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        updateThumbState(false);
    }

    /**
     * 设置最大进度
     */
    public void setMax(int max) {
        // Redraws with the new max; progress is left as is, so the drawn sweep follows the new
        // ratio.
        if (this.max != max) {
            this.max = max;
            invalidate();
        }
    }

    /**
     * 设置进度监听器
     */
    public void setOnRotateChangedListener(OnRotateChangedListener listener) {
        this.onRotateListener = listener;
    }

    /**
     * 设置当前进度
     */
    public void setProgress(int progress) {
        // Snaps to step with half-up rounding, e.g. step 5 turns 12 into 10 and 13 into 15; the
        // listener is not called.
        int newProgress = Math.round((float) progress / step) * step;
        if (newProgress != this.progress) {
            this.progress = newProgress;
            invalidate();
        }
    }

    /**
     * The knob image, turned with the progress.
     */
    public void setIndicatorDrawable(Drawable drawable) {
        // Layout is requested because measureSpecs sizes an AT_MOST view from this drawable's
        // intrinsic size; drawThumb draws it over ringBounds.
        thumbDrawable = drawable;
        requestLayout();
        invalidate();
    }

    /**
     * Applies to the tinted progress image and reached ticks on the next draw; postInvalidate
     * allows calls off the UI thread.
     */
    public void setProgressColor(int progressColor) {
        this.progressColor = progressColor;
        postInvalidate();
    }

    /**
     * Called with the view and the new progress after a touch moves or releases the knob onto a
     * different value.
     */
    public interface OnRotateChangedListener {
        void onRotateChanged(RotateCircleView circle, int progress);
    }
}
