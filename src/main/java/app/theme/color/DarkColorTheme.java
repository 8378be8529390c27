/*
 * Night variant of the color theme. It keeps the colors inherited from ColorThemeData but reports
 * itself as dark, non-white and non-inverted, and it uses a solid background and the night popup
 * drawables. Because isWhiteTheme is forced to false, every inherited getter that branches on it
 * takes its non-white value whatever leftBottomColor holds.
 */
package app.theme.color;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import androidx.appcompat.content.res.AppCompatResources;

import com.lb.library.ApplicationHolder;

import video.player.mediaplayer.hdvideoplayer.R;

public class DarkColorTheme extends ColorThemeData {
    @Override
    public boolean isDarkBackground(Context context) {
        return true;
    }

    @Override
    public boolean isLightTheme() {
        return false;
    }

    @Override
    public Drawable createBackgroundDrawable() {
        return new ColorDrawable(-14540254);
    }

    @Override
    public boolean isDarkStyle() {
        return true;
    }

    @Override
    public Drawable getPopupBackgroundDrawable() {
        return AppCompatResources.getDrawable(ApplicationHolder.getInstance().getContext(), R.drawable.popup_menu_night_bg);
    }

    @Override
    public boolean isNightPreset() {
        return true;
    }

    @Override
    public int getType() {
        return 99;
    }

    @Override
    public Drawable getMenuDrawable() {
        return AppCompatResources.getDrawable(ApplicationHolder.getInstance().getContext(), R.drawable.popup_menu_night_bg);
    }

    @Override
    public boolean isInverted() {
        // Returning false makes the inherited getPrimaryTextColor return -1 and getTabColor return
        // -1275068417.
        return false;
    }

    @Override
    public boolean isTextWhite() {
        return false;
    }

    @Override
    public boolean isWhiteTheme() {
        return false;
    }
}
