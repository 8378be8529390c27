/*
 * The lifecycle splits the work. onAttach keeps the host, onCreate drops the title, and
 * onCreateView delegates to onCreateContentView. onViewCreated joins AudioController and themes
 * the view, and onStart sizes and places the window from the hooks. onDestroyView leaves
 * AudioController again, so the dialog listens only while its view exists.
 */
package com.prisario.music.activity.base;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;

import com.prisario.mediaplayer.player.module.AudioController;

import app.theme.ActionHandler;
import app.theme.Theme;
import app.theme.ThemeManager2;

/**
 * Base of the app's dialogs: a title-less dialog fragment whose content comes from
 * onCreateContentView and whose window size, place, background and input mode come from the
 * hooks below. While shown it receives player events and theme changes; a dialog that
 * handles bus events registers itself.
 */
public abstract class BaseDialog extends DialogFragment implements ActivityPage, ActionHandler {

    /**
     * Set in onAttach by a cast, so the host must be a BaseActivity or attaching throws
     * ClassCastException.
     */
    protected BaseActivity activity;
    private boolean registered;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (BaseActivity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The default content is null; the framework then never calls onViewCreated, so such a
        // dialog is never registered.
        return onCreateContentView(inflater, container, savedInstanceState);
    }

    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        AudioController.getInstance().addListener(this);
        registered = true;
        onThemeChanged(ThemeManager2.getInstance().getCurrentTheme());
    }

    @Override
    public void onStart() {
        super.onStart();
        // getDialog() is null when the fragment is not shown as a dialog, and then the window is
        // left alone.
        Window window = getDialog() == null ? null : getDialog().getWindow();
        if (window == null) {
            return;
        }
        // The window exists by onStart, so its attributes are set here and again on every restart,
        // each time using the current configuration.
        Configuration configuration = getResources().getConfiguration();
        window.setBackgroundDrawable(getWindowBackground());
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = getDialogWidth(configuration);
        params.height = getDialogHeight(configuration);
        params.gravity = getLayoutMode(configuration);
        window.setAttributes(params);
        window.setSoftInputMode(getSoftInputMode());
    }

    protected Drawable getWindowBackground() {
        return ThemeManager2.getInstance().getCurrentTheme().getPopupBackgroundDrawable();
    }

    /**
     * Nine tenths of the shorter screen side.
     */
    protected int getDialogWidth(Configuration configuration) {
        float density = getResources().getDisplayMetrics().density;
        // Example: a 360 by 640 dp screen at density 3 gives 360 × 3 × 0.9 = 972 pixels, and
        // rotation keeps the same width.
        return (int) (Math.min(configuration.screenWidthDp, configuration.screenHeightDp) * density * 0.9f);
    }

    protected int getDialogHeight(Configuration configuration) {
        // Wrap content lets the layout decide the height; override this for a fixed or full
        // height.
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    /**
     * The window gravity.
     */
    protected int getLayoutMode(Configuration configuration) {
        return Gravity.CENTER;
    }

    protected int getSoftInputMode() {
        return WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED;
    }

    @Override
    public void onThemeChanged(Theme theme) {
        // getView() is the content returned by onCreateContentView, or null if there was none.
        ThemeManager2.getInstance().applyTheme(getView(), theme, this);
    }

    @Override
    public boolean applyTheme(Theme theme, Object tag, View view) {
        return false;
    }

    @Override
    public void onEvent(Object event) {
    }

    @Override
    public void onDestroyView() {
        if (registered) {
            registered = false;
            AudioController.getInstance().removeListener(this);
        }
        super.onDestroyView();
    }
}
