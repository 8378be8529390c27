/*
 * Keeps the single process-wide current theme: it loads the theme lazily from the preference
 * store, then saves and broadcasts each change. On first use, getTheme prefers a single JSON
 * entry, then the four separate preference keys, and finally row 0 of PRESET_THEMES. If the
 * player's night mode flag is on, it wraps the result in the dark variant. setNightMode and
 * setAccentColor both end in setTheme, which stores the four colors and notifies AudioController's
 * listeners. Themes passed in must be ColorThemeData or a subclass, because they are cast.
 */
package app.theme.color;

import android.util.Log;

import com.prisario.music.activity.base.ActivityPage;
import com.prisario.mediaplayer.player.module.AudioController;
import com.lb.library.Logger;
import com.lb.library.prefs.PreferenceStore;

import app.theme.ActionHandler;
import app.theme.Theme;
import app.theme.ThemeManager;
import app.overlay.PlayerPrefs;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ColorThemeFactory implements ThemeManager {
    public static final int[] ACCENT_COLORS = new int[]{-13055676, -13528577, -408005, -12863773, -1345350, -9696, -1469953, -1349839, -29952, -13117697, -7579649, -977344, -12918359, -4908404, -30841};
    /**
     * loadDefaultTheme indexes each row as {leftBottomColor, rightTopColor, themeColor} and uses
     * row 0 as the fallback. Its first entry of -1 makes that fallback the white theme.
     */
    public static final int[][] PRESET_THEMES = new int[][]{new int[]{-1, -1, -14695313}, new int[]{-12810571, -15711895, -12467}, new int[]{-5750127, -3984538, -15943217}, new int[]{-14445477, -14923182, -12467}, new int[]{-11118153, -7256389, -2539795}, new int[]{-3188620, -1537380, -12467}, new int[]{-14008717, -15458483, -21205}, new int[]{-3254208, -1922747, -17571}, new int[]{-1394386, -3370230, -565172}};
    private static ColorThemeFactory instance;
    private Theme currentTheme;
    /**
     * Used only by the first load inside getTheme.
     */
    private final Object themeLock = new Object();

    private final ViewThemeApplier viewThemer = new ViewThemeApplier();
    private final PreferenceStore preferences = new PreferenceStore("preference_theme");

    private ColorThemeFactory() {
    }

    public static ColorThemeFactory getInstance() {
        if (instance == null) {
            synchronized (ColorThemeFactory.class) {
                if (instance == null) {
                    instance = new ColorThemeFactory();
                }
            }
        }
        return instance;
    }

    private Theme loadDefaultTheme() {
        // The JSON form wins whenever it is present. The next saveToPreferences deletes it, and
        // after that the separate keys are read.
        Theme loadedTheme = loadFromPreferences();
        if (loadedTheme != null) {
            return loadedTheme;
        }
        // Read the stored colors, falling back to the first preset
        int defaultLB = preferences.getInt("theme_left_bottom_Color", PRESET_THEMES[0][0]);
        int defaultRT = preferences.getInt("theme_right_top_Color", PRESET_THEMES[0][1]);
        int defaultTheme = preferences.getInt("theme_color", PRESET_THEMES[0][2]);
        // With nothing stored, themeColor and presetColor both start from the same preset accent,
        // so getPresetColor equals getThemeColor until an accent is chosen.
        int defaultPreset = preferences.getInt("theme_preset_color", PRESET_THEMES[0][2]);

        ColorThemeData data = new ColorThemeData();
        data.setLeftBottomColor(defaultLB);
        data.setRightTopColor(defaultRT);
        data.setThemeColor(defaultTheme);
        data.setPresetColor(defaultPreset);

        return data;
    }

    @Deprecated
    private Theme loadFromPreferences() {
        String str = preferences.getString("preference_color_theme", null);
        if (Logger.DEBUG) {
            Log.i("ColorThemeFactory", "loadFromSharedPreference:" + str);
        }
        if (str != null) {
            try {
                JSONObject jSONObject = new JSONObject(str);
                ColorThemeData colorThemeData = new ColorThemeData();
                colorThemeData.setLeftBottomColor(jSONObject.getInt("leftBottomColor"));
                colorThemeData.setRightTopColor(jSONObject.getInt("rightTopColor"));
                colorThemeData.setThemeColor(jSONObject.getInt("themeColor"));
                // The JSON form has no preset entry, so the preset is set to the stored theme
                // color.
                colorThemeData.setPresetColor(colorThemeData.getThemeColor());
                return colorThemeData;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    private void saveToPreferences(ColorThemeData colorThemeData) {
        Map<String, Object> hashMap = new HashMap<>();
        hashMap.put("theme_color", colorThemeData.getThemeColor());
        // getPresetColor falls back to themeColor when presetColor is 0, so a nonzero preset is
        // stored even if none was ever set.
        hashMap.put("theme_preset_color", colorThemeData.getPresetColor());
        hashMap.put("theme_left_bottom_Color", colorThemeData.getLeftBottomColor());
        hashMap.put("theme_right_top_Color", colorThemeData.getRightTopColor());
        preferences.putAll(hashMap);
        // Drop the legacy JSON entry once the values are stored separately
        if (preferences.contains("preference_color_theme")) {
            preferences.remove("preference_color_theme");
        }
    }

    @Override
    public ActionHandler getViewThemer() {
        return viewThemer;
    }

    @Override
    public Theme getTheme() {
        // Only the first call loads anything. Later calls return the cached object, which changes
        // only through setTheme or in-place edits by setAccentColor.
        if (this.currentTheme == null) {
            synchronized (this.themeLock) {
                if (this.currentTheme == null) {
                    Theme loadDefaultTheme = loadDefaultTheme();
                    this.currentTheme = loadDefaultTheme;
                    // The stored colors carry no night mode, so it is reapplied here from
                    // PlayerPrefs by converting the theme to type 99.
                    if (PlayerPrefs.getInstance().isPlayingNightMode()) {
                        this.currentTheme = ((ColorThemeData) this.currentTheme).withType(99);
                    }
                }
            }
        }
        return this.currentTheme;
    }

    public void setTheme(Theme theme) {
        this.currentTheme = theme;
        theme.isDarkStyle();
        if (theme instanceof Theme) {
            // The cast requires a ColorThemeData. Only the four colors are saved, so whether the
            // theme is the dark or light type is not written here.
            saveToPreferences((ColorThemeData) theme);
        }
        // Listeners are called on the calling thread after the save, and null entries are skipped.
        for (ActivityPage baseListener : AudioController.getInstance().getListeners()) {
            if (baseListener != null) {
                baseListener.onThemeChanged(theme);
            }
        }
    }

    public void setNightMode(boolean z) {
        // withType builds a fresh object from the current colors, so listeners receive a new
        // instance and the previous one is left as it was.
        setTheme(((ColorThemeData) getTheme()).withType(z ? 99 : 1));
    }

    public void setAccentColor(int i) {
        ColorThemeData colorThemeData = (ColorThemeData) getTheme();
        // This is computed before setThemeColor because getPresetColor falls back to themeColor
        // when presetColor is 0. For example, preset -14695313 with choice -13055676 stores true,
        // and choosing the preset again stores false.
        preferences.putBoolean("use_accent_color", i != colorThemeData.getPresetColor());
        // Changes the cached theme object in place before setTheme saves it and notifies
        // listeners.
        colorThemeData.setThemeColor(i);
        setTheme(colorThemeData);
    }
}
