/*
 * Defines a base ViewPager transformer that first resets each page to a neutral state and then
 * lets subclasses add their own effect. transformPage always runs the base reset, then
 * applyTransform, then the optional applyExtraTransform. Subclasses therefore start from cleared
 * rotation, scale and pivot, and can override anything the reset set.
 */
package app.ui.transform;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

public abstract class BasePageTransformer implements  ViewPager.PageTransformer {

    @Override
    public void transformPage(View page, float position) {
        applyBaseTransform(page, position);
        applyTransform(page, position);
        applyExtraTransform(page, position);
    }

    protected abstract void applyTransform(View page, float position);


    protected void applyExtraTransform(View page, float position) {
        //可以设置额外动画
    }

    // 设置基础属性
    protected void applyBaseTransform(View view, final float position) {
        final float width = view.getWidth();
        view.setRotationX(0);
        view.setRotationY(0);
        view.setRotation(0);
        view.setScaleX(1);
        view.setScaleY(1);
        view.setPivotX(0);
        view.setPivotY(0);
        view.setTranslationY(0);
        // By default translationX = -width*position cancels the pager's own sliding. For example,
        // a 1080 px page at position 0.5 is shifted by -540 px and stays in place. A subclass that
        // returns true from keepsXTranslation keeps normal scrolling.
        view.setTranslationX(keepsXTranslation() ? 0 : -width * position);
        if (shouldDisableViews()) {
            // With the default true, pages at |position| >= 1 are made invisible, and every page
            // is disabled.
            view.setAlpha(position <= -1f || position >= 1f ? 0 : 1);
            view.setEnabled(false);
        } else {
            view.setEnabled(true);
            view.setAlpha(1);
        }
    }

    protected boolean shouldDisableViews() {
        return true;
    }

    protected boolean keepsXTranslation() {
        return false;
    }
}
