/*
 * Base for activity-bound popups that wrap a PopupWindow around a FrameLayout holding an inflated
 * layout. Every instance adds itself to a static registry on construction, so all popups can be
 * dismissed in bulk, either for one activity or everywhere. The content view is inflated either in
 * the constructor or later through initContentView. Overridable getters supply the window's size,
 * focus, background, animation, gravity and position, and are read once on the first show.
 * onDismiss removes the popup from the registry and then runs the onDismissed hook.
 */
package app.popup;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import com.prisario.music.activity.base.BaseActivity;
import com.lb.library.ListUtil;

import java.util.ArrayList;
import java.util.List;

import app.ResStyle;

public abstract class BasePopup<T extends BaseActivity> implements PopupWindow.OnDismissListener {
    /**
     * Registry of live popups; entries leave through dismissForActivity, dismissAll or onDismiss.
     */
    private static final List<BasePopup> instances = new ArrayList();
    protected T activity;
    protected FrameLayout container;
    /**
     * Set on the first show so that the window is configured only once.
     */
    protected boolean contentReady = false;
    protected PopupWindow popupWindow;

    // initContent: inflate the content view right away instead of leaving it to a subclass
    public BasePopup(T activity, boolean initContent) {
        this.activity = activity;
        this.popupWindow = new PopupWindow(activity);
        this.container = new FrameLayout(this.activity);
        if (initContent) {
            initContentView();
        }
        register(this);
    }

    /**
     * Inflates with attachToRoot false because initContentView adds the result to the container
     * itself.
     */
    protected View createContentView(LayoutInflater layoutInflater, ViewGroup viewGroup) {
        return layoutInflater.inflate(getLayoutId(), viewGroup, false);
    }

    /**
     * contains() keeps a popup from being listed twice when a subclass registers it again.
     */
    public static synchronized void register(BasePopup basePopup) {
        if (!instances.contains(basePopup)) {
            instances.add(basePopup);
        }
    }

    /**
     * Only popups whose activity is the same object as the argument are dismissed and removed; the
     * rest stay registered.
     */
    public static void dismissForActivity(final Activity activity) {
        ListUtil.removeIf(instances, new ListUtil.Filter<BasePopup>() {
            @Override
            public boolean accept(BasePopup basePopup) {
                if (basePopup == null || basePopup.activity != activity) {
                    return false;
                }
                try {
                    // Clearing the dismiss listener first means a listener such as onDismiss,
                    // which would edit the registry and call onDismissed, is not run by this
                    // dismiss.
                    basePopup.popupWindow.setOnDismissListener(null);
                    basePopup.popupWindow.dismiss();
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                    // The entry is removed even when dismiss throws, so a broken window does not
                    // stay registered.
                    return true;
                }
            }
        });
    }

    public static void dismissAll() {
        ListUtil.removeIf(instances, new ListUtil.Filter<BasePopup>() {
            @Override
            public boolean accept(BasePopup basePopup) {
                if (basePopup == null) {
                    // Null entries are dropped as well.
                    return true;
                }
                try {
                    basePopup.popupWindow.setOnDismissListener(null);
                    basePopup.popupWindow.dismiss();
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                    return true;
                }
            }
        });
    }

    /**
     * Any later call adds another child to the container. The onContentViewCreated hook sees the
     * view only after it is attached.
     */
    protected void initContentView() {
        View contentView = createContentView(this.activity.getLayoutInflater(), this.container);
        this.container.addView(contentView);
        onContentViewCreated(contentView);
    }

    protected void onContentViewCreated(View view) {
    }

    public void show(View view) {
        // Width, height and the other window settings are read only here, on the first show.
        // Values that change afterwards do not resize or restyle a window that has already been
        // shown.
        if (!this.contentReady) {
            this.contentReady = true;
            this.popupWindow.setContentView(this.container);
            this.popupWindow.setWidth(getWidth());
            this.popupWindow.setHeight(getHeight());
            this.popupWindow.setFocusable(isFocusable());
            this.popupWindow.setOutsideTouchable(isOutsideTouchable());
            this.popupWindow.setBackgroundDrawable(getBackground());
            this.popupWindow.setAnimationStyle(getAnimationStyle());
        }
        showAtLocation(view);
    }

    protected void showAtLocation(View view) {
        // The two entries are x and y offsets, read relative to getGravity().
        int[] location = getLocation(view);
        this.popupWindow.showAtLocation(view, getGravity(), location[0], location[1]);
    }

    public void dismiss() {
        this.popupWindow.dismiss();
    }

    protected abstract int getLayoutId();

    protected int getAnimationStyle() {
        return ResStyle.PopupAnim;
    }

    protected Drawable getBackground() {
        // Color 0 is fully transparent.
        return new ColorDrawable(0);
    }

    protected int getGravity() {
        // 51 is Gravity.TOP | Gravity.LEFT, so the offsets are measured from the top-left corner.
        return 51;
    }

    protected int getHeight() {
        // -2 is ViewGroup.LayoutParams.WRAP_CONTENT.
        return -2;
    }

    protected int[] getLocation(View view) {
        return new int[]{0, 0};
    }

    protected int getWidth() {
        return -2;
    }

    protected boolean isFocusable() {
        return true;
    }

    protected boolean isOutsideTouchable() {
        return true;
    }

    /**
     * Removes exactly this instance, compared by reference, before the hook runs.
     */
    @Override
    public final void onDismiss() {
        ListUtil.removeIf(instances, new ListUtil.Filter<BasePopup>() {
            @Override
            public boolean accept(BasePopup basePopup) {
                return basePopup == BasePopup.this;
            }
        });
        onDismissed();
    }

    protected void onDismissed() {
    }
}
