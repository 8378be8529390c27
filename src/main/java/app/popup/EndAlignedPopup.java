/*
 * Variant of ListPopup that drops the list just below its anchor and lines up its right edge with
 * the anchor's right edge. It does this by switching back to top-left gravity and computing an
 * absolute screen x from the anchor.
 */
package app.popup;

import android.view.View;

import com.prisario.music.activity.base.BaseActivity;
import com.lb.library.DensityUtils;

public abstract class EndAlignedPopup<T extends BaseActivity> extends ListPopup<T> {
    public EndAlignedPopup(T activity, boolean initContent) {
        super(activity, initContent);
    }

    @Override
    protected int getGravity() {
        // Top-left gravity, overriding ListPopup's top-right, so that getLocation's x is an
        // absolute left edge.
        return 51;
    }

    @Override
    protected int[] getLocation(View view) {
        // Example: the anchor is at x=900 with width 100, the window width is 500 and 12dp is
        // 36px, so x=900+100-500+36=536. The window width is already set at this point because
        // BasePopup.show sets it before positioning.
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        // Align the popup's right edge with the anchor's right edge, shifted by 12dp
        location[0] = ((location[0] + view.getWidth()) - this.popupWindow.getWidth()) + DensityUtils.dp2px(this.activity, 12.0f);
        location[1] = location[1] + view.getHeight();
        return location;
    }
}
