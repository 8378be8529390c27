/*
 * Scales pages around their centre down to no less than 85% and adds a sideways shift. This runs
 * after the base reset, so it overrides the reset's pivot, scale and translationX.
 */
package app.ui.transform;

import android.view.View;

public class ZoomOutPageTransformer extends BasePageTransformer {

    @Override
    protected void applyTransform(View view, float position) {
        if (position >= -1 || position <= 1) {
            float height = view.getHeight();
            float width = view.getWidth();
            // scale = max(0.85, 1-|position|), so position 0.1 gives 0.9 and from 0.15 onward it
            // stays 0.85. For a 1080x1920 page at scale 0.85, horzMargin is 81 and vertMargin is
            // 144, so a page at position -0.5 gets translationX 81-72 = 9 px.
            float scale = Math.max(0.85f, 1 - Math.abs(position));
            float vertMargin = height * (1 - scale) / 2;
            float horzMargin = width * (1 - scale) / 2;
            view.setPivotY(0.5f * height);
            view.setPivotX(0.5f * width);
            if (position < 0) {
                view.setTranslationX(horzMargin - vertMargin / 2);
            } else {
                view.setTranslationX(-horzMargin + vertMargin / 2);
            }

            view.setScaleX(scale);
            view.setScaleY(scale);
            view.setAlpha(1);
        }
    }
}
