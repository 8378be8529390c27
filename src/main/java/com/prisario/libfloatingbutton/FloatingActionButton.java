/*
 * Draws a circular floating button with a shadowed fill, a centered icon and an optional ripple on
 * top, and slides it out of view and back along the vertical axis. The constructor reads defaults
 * and XML attributes. onMeasure sizes the view as a square plus room for the shadow, onSizeChanged
 * derives circleBounds and iconBounds, and onDraw paints from those bounds. show and hide post
 * runnables that call animateVisibility, which keeps currentVisibility as the target state so that
 * repeated requests are ignored. attachToRecyclerView wires an inner scroll listener that hides
 * the button on downward scrolls past a threshold and shows it on upward ones.
 */
package com.prisario.libfloatingbutton;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.TranslateAnimation;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.recyclerview.widget.RecyclerView;

import com.lb.library.SimpleAnimationListener;
import com.lb.library.DensityUtils;
import com.lb.library.DrawableUtils;

public class FloatingActionButton extends View {

    private Drawable iconDrawable; // icon drawn in the middle of the circle
    private final Rect iconBounds = new Rect();
    private int iconSize; //Icon size in pixels, 0 means default

    private Paint paint;
    private int normalColor; //background color
    private int pressedColor;
    private int shadowColor; //shadow color
    private int shadowRadius;
    private int shadowDx;
    private int shadowDy;

    private final Interpolator interpolator = new AccelerateDecelerateInterpolator();
    /**
     * Target visibility of the latest show or hide request. It is set before any animation runs;
     * animateVisibility compares against it and onAnimationEnd applies it.
     */
    private int currentVisibility;
    /**
     * Layer type in use before an animation switched to software rendering, restored when the
     * animation ends.
     */
    private int savedLayerType = View.LAYER_TYPE_NONE;

    private final Rect circleBounds = new Rect();
    private Drawable rippleDrawable; // ripple drawn over the circle
    private final int scrollThreshold; // scroll distance that shows or hides the button in a RecyclerView


    /**
     * Start the showFab Animation
     */
    private final Runnable showRunnable = new Runnable() {
        @Override
        public void run() {
            // Slides up from an offset of the view's height plus its bottom margin to 0, ending in
            // its laid-out place.
            animateVisibility(getHeight() + getMarginBottom(), 0, VISIBLE);
        }
    };
    /**
     * Start the hideFab Animation
     */
    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            // Slides from 0 down by the view's height plus its bottom margin, so the button moves
            // past its own bottom edge before it becomes invisible.
            animateVisibility(0, getHeight() + getMarginBottom(), INVISIBLE);
        }
    };

    public FloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Defaults in pixels; each one can be replaced by an XML attribute below.
        shadowRadius = DensityUtils.dp2px(context, 2f);
        shadowDx = DensityUtils.dp2px(context, 0f);
        shadowDy = DensityUtils.dp2px(context, 1f);
        scrollThreshold = DensityUtils.dp2px(context, 4f);

        shadowColor = 0x33000000;
        normalColor = 0xff5677fc;
        int rippleColor = 0x33ffffff;
        // Without attributes the defaults stay: no icon, iconSize 0 (the default size) and
        // pressedColor 0, which onDraw treats as no pressed color.
        if (null != attrs) {
            TypedArray buffer = context.obtainStyledAttributes(attrs, FabStyleable.FloatingActionButton);
            try {
                shadowRadius = buffer.getDimensionPixelSize(FabStyleable.FloatingActionButton_fabShadowRadius, shadowRadius);
                shadowDx = buffer.getDimensionPixelSize(FabStyleable.FloatingActionButton_fabShadowX, shadowDx);
                shadowDy = buffer.getDimensionPixelSize(FabStyleable.FloatingActionButton_fabShadowY, shadowDy);
                shadowColor = buffer.getColor(FabStyleable.FloatingActionButton_fabShadowColor, shadowColor);
                normalColor = buffer.getColor(FabStyleable.FloatingActionButton_fabNormalColor, normalColor);
                pressedColor = buffer.getColor(FabStyleable.FloatingActionButton_fabPressedColor, pressedColor);
                rippleColor = buffer.getColor(FabStyleable.FloatingActionButton_fabRipperColor, 0x33ffffff);
                iconSize = buffer.getDimensionPixelSize(FabStyleable.FloatingActionButton_fabDrawableSize, iconSize);
                int iconId = buffer.getResourceId(FabStyleable.FloatingActionButton_fabDrawable, 0);
                if (0 != iconId) {
                    iconDrawable = AppCompatResources.getDrawable(context, iconId);
                }
            } finally {
                // Recycling in finally returns the TypedArray even if reading an attribute throws.
                buffer.recycle();
            }
        }

        //  paint
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // just fill color
        paint.setStyle(Paint.Style.FILL);
        //shadow
        paint.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);
        //ripple drawable
        setRippleColor(rippleColor);
        // Starts from the real visibility so that the first show or hide is compared against it in
        // animateVisibility.
        currentVisibility = getVisibility();
    }

    /**
     * Returns the bottom margin only when the layout params carry margins; otherwise, including
     * when there are no layout params yet, it returns 0.
     */
    private int getMarginBottom() {
        int MarginBottom = 0;
        final ViewGroup.LayoutParams layoutParams = getLayoutParams();
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            MarginBottom = ((ViewGroup.MarginLayoutParams) layoutParams).bottomMargin;
        }
        return MarginBottom;
    }

    /**
     * invoke whenever the view’s size has been changed.
     */
    private void updateBounds(int width, int height) {
        // Sizes of zero or less leave the previous bounds. Example: a 60 x 60 px view with no
        // padding, shadowRadius 2, shadowDx 0, shadowDy 1 and iconSize 36 px. The rect starts at
        // (0,0,60,60), the offset gives (0,-1,60,59) and the inset gives a 56 px circle at
        // (2,1,58,57). The icon padding is then (56-36)/2 = 10, so iconBounds is (12,11,48,47).
        if (width > 0 && height > 0) {
            //left,top,right,bottom;
            circleBounds.set(getPaddingLeft(),
                    getPaddingTop(),
                    width - getPaddingRight(),
                    height - getPaddingBottom());
            // Shifting against the shadow offset and shrinking by the blur radius keeps the drawn
            // shadow inside the view.
            circleBounds.offset(-shadowDx, -shadowDy);
            circleBounds.inset(shadowRadius, shadowRadius);

            iconBounds.set(circleBounds);
            int realIconSize = iconSize == 0 ? DensityUtils.dp2px(getContext(), 36) : iconSize;
            // An icon larger than the circle gives a negative padding, and the inset then grows
            // iconBounds beyond the circle.
            int padding = (iconBounds.width() - realIconSize) / 2;
            iconBounds.inset(padding, padding);
        }
    }

    private void animateVisibility(int from, int to, final int visibility) {
        // If the view is already heading to this visibility, returning here keeps repeated calls
        // from restarting a running animation.
        if (currentVisibility == visibility) {
            return;
        }
        currentVisibility = visibility;
        clearAnimation();

        // The Y values are offsets from the laid-out position. With setFillAfter(false) the offset
        // is dropped after the end, and the visibility set in onAnimationEnd then decides whether
        // the button shows.
        TranslateAnimation animation = new TranslateAnimation(getTranslationX(), getTranslationX(), from, to);
        animation.setDuration(200);
        animation.setFillAfter(false);
        animation.setInterpolator(interpolator);
        animation.setAnimationListener(new SimpleAnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                savedLayerType = getLayerType();
                setLayerType(LAYER_TYPE_SOFTWARE, null);
                // Made visible at the start so that a hide animation is seen sliding out.
                setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Applies currentVisibility, the target of the latest request.
                setVisibility(currentVisibility);
                setLayerType(savedLayerType, null);
            }
        });
        startAnimation(animation);
    }

    private void setRippleColor(int color) {
        // Registering this view as the callback lets the ripple request redraws, which
        // verifyDrawable accepts.
        rippleDrawable = DrawableUtils.createRippleDrawable(0, color);
        if (rippleDrawable != null) {
            rippleDrawable.setCallback(this);
        }
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        // Accepting the ripple here lets its invalidation requests redraw this view, since it is
        // neither background nor foreground.
        return who == rippleDrawable || super.verifyDrawable(who);
    }

    /**
     * On LOLLIPOP and above, moves the ripple's hotspot to the touch point.
     */
    @Override
    public void drawableHotspotChanged(float x, float y) {
        // Drawable.setHotspot exists only from LOLLIPOP on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (rippleDrawable != null) {
                rippleDrawable.setHotspot(x, y);
            }
        }
        super.drawableHotspotChanged(x, y);
    }

    @Override
    protected void drawableStateChanged() {
        if (rippleDrawable != null) {
            // Passes pressed and other states on so that the ripple and the icon react to touches.
            rippleDrawable.setState(getDrawableState());
        }
        if (iconDrawable != null) {
            iconDrawable.setState(getDrawableState());
        }

        super.drawableStateChanged();
    }


    /**
     * attach to recyclerView
     */
    public void attachToRecyclerView(RecyclerView recyclerView, ScrollDirectionListener scrollDirectionListener, RecyclerView.OnScrollListener scrollListener) {
        // Each call adds a new listener, so calling it twice on the same list attaches two.
        FabRecyclerScrollListener listener = new FabRecyclerScrollListener();
        listener.setActionListener(scrollDirectionListener);
        listener.setScrollDelegate(scrollListener);
        // Movement in one scroll event must exceed this pixel threshold to count as a direction
        // change.
        listener.setScrollThreshold(scrollThreshold);
        recyclerView.addOnScrollListener(listener);
    }

    /**
     * Hides this button with an animation.
     */
    public void hide() {
        hide(true);
    }

    /**
     * Hides this button, animated or at once.
     */
    public void hide(boolean animate) {
        // Dropping both pending runnables leaves only the latest request to run.
        removeCallbacks(showRunnable);
        removeCallbacks(hideRunnable);

        if (animate) {
            // Posting defers the animation to a later pass of the view's message queue.
            post(hideRunnable);
        } else {
            // Updating currentVisibility keeps later animated calls in step with the state set
            // here.
            currentVisibility = INVISIBLE;
            clearAnimation();
            setVisibility(currentVisibility);
        }
    }

    /**
     * Shows this button with an animation.
     */
    public void show() {
        show(true);
    }

    /**
     * Shows this button, animated or at once.
     *
     * @param animate boolean
     */
    public void show(boolean animate) {
        removeCallbacks(showRunnable);
        removeCallbacks(hideRunnable);

        if (animate) {
            post(showRunnable);
        } else {
            currentVisibility = VISIBLE;
            clearAnimation();
            setVisibility(currentVisibility);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A pressedColor of 0 means none was set, so a pressed button falls back to normalColor.
        if (isPressed() && pressedColor != 0) {
            paint.setColor(pressedColor);
        } else {
            paint.setColor(normalColor);
        }

        // Drawn in the order circle, icon, ripple, so the ripple overlays the icon; bounds are
        // reapplied on each draw.
        canvas.drawCircle(circleBounds.centerX(), circleBounds.centerY(), circleBounds.width() / 2f, paint);
        if (null != iconDrawable) {
            iconDrawable.setBounds(iconBounds);
            iconDrawable.draw(canvas);
        }
        if (null != rippleDrawable) {
            rippleDrawable.setBounds(circleBounds);
            rippleDrawable.draw(canvas);
        }
    }

    /**
     * called to determine the size requirements for this view and all of its children.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // AT_MOST gets a 56dp default; EXACTLY and UNSPECIFIED use the size in the spec.
        int desiredWidth = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.AT_MOST ? DensityUtils.dp2px(getContext(), 56) : MeasureSpec.getSize(widthMeasureSpec);
        int desiredHeight = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST ? DensityUtils.dp2px(getContext(), 56) : MeasureSpec.getSize(heightMeasureSpec);
        // The smaller side makes a square, then 2 * shadowRadius is added. Example: with EXACTLY
        // 100 and 80 px and shadowRadius 4 px, min gives 80, so the view measures 88 x 88 px.
        int desired = Math.min(desiredWidth, desiredHeight);
        if (shadowRadius > 0) {
            desired = desired + shadowRadius * 2;
        }
        super.onMeasure(MeasureSpec.makeMeasureSpec(desired, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(desired, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Bounds follow every size change, so onDraw always uses the current size.
        updateBounds(w, h);
    }

    /**
     * Implement this method to handle touch screen motion events.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // super still handles clicks and reports whether the event was consumed; the code below
        // only tracks the pressed look.
        boolean result = super.onTouchEvent(event);
        if (isEnabled() && getVisibility() == VISIBLE) {
            switch (event.getAction()) {
                // Pressed is set on down and cleared on up or cancel, then invalidate makes onDraw
                // switch between pressedColor and normalColor. Moves and other actions return
                // without a redraw.
                case MotionEvent.ACTION_DOWN:
                    setPressed(true);
                    break;

                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    setPressed(false);
                    break;

                default:
                    return result;
            }

            invalidate();
        }

        return result;
    }

    public void setImageDrawable(Drawable drawable) {
        this.iconDrawable = drawable;
        // The new icon is placed in iconBounds at draw time.
        invalidate();
    }

    public void setImageResource(int resISource) {
        setImageDrawable(AppCompatResources.getDrawable(getContext(), resISource));
    }

    public void setNormalColor(int color) {
        normalColor = color;
        invalidate();
    }

    public void setPressedColor(int color) {
        pressedColor = color;
    }

    public void setShadowColor(int shadowColor) {
        this.shadowColor = shadowColor;
        // The shadow lives on the shared paint, so it is rebuilt with the stored radius and
        // offsets.
        paint.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);
        invalidate();
    }

    /**
     * Bridges RecyclerView scrolling to this button. Upward scrolls past the threshold call show
     * and downward ones call hide, then notify the optional direction listener. The optional
     * delegate receives every raw scroll callback first.
     */
    private class FabRecyclerScrollListener extends ThresholdScrollListener {

        private RecyclerView.OnScrollListener scrollDelegate;
        private ScrollDirectionListener actionListener;

        private FabRecyclerScrollListener() {
        }

        private void setActionListener(ScrollDirectionListener actionListener) {
            this.actionListener = actionListener;
        }

        void onScrollUp() {
            show();
            if (actionListener == null) {
                return;
            }

            actionListener.onScrollUp();
        }

        void onScrollDown() {
            hide();
            if (actionListener == null) {
                return;
            }

            actionListener.onScrollDown();
        }

        public void setScrollDelegate(RecyclerView.OnScrollListener scrollDelegate) {
            this.scrollDelegate = scrollDelegate;
        }

        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            if (scrollDelegate != null) {
                scrollDelegate.onScrollStateChanged(recyclerView, newState);
            }
            // Delegate first, then the threshold logic in super.
            super.onScrollStateChanged(recyclerView, newState);
        }

        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            if (scrollDelegate != null) {
                scrollDelegate.onScrolled(recyclerView, dx, dy);
            }
            super.onScrolled(recyclerView, dx, dy);
        }
    }

}
