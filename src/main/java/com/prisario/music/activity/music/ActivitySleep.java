/*
 * Lets the user choose a sleep timer length and what happens when it ends, then starts the timer
 * when the screen is left. Preset rows and a custom field set sleepMinutes and timerEnabled, and
 * refreshSelection or selectCustom marks the matching row. On back, confirmAndExit passes the
 * chosen minutes to SleepTimer. The end action lives in PlayerPreferences and is changed through a
 * dialog or a toggle. From initViews until release the activity listens to SleepTimer and resets
 * its rows when the timer reports a stage other than 1 or 2.
 */
package com.prisario.music.activity.music;

import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisario.mediaplayer.player.module.MediaPlayerManager;
import com.prisario.mediaplayer.player.module.SleepTimer;
import com.prisario.music.activity.base.BaseMediaActivity;
import com.prisario.music.view.CustomToolbarLayout;
import com.lb.library.AndroidUtil;
import com.lb.library.ToastUtil;
import com.lb.library.dialog.DialogUtils;

import app.media.core.prefs.PlayerPreferences;
import app.theme.Theme;
import app.theme.ThemeManager2;
import app.media.music.util.UiUtil;

import java.util.ArrayList;
import java.util.List;

import video.player.mediaplayer.hdvideoplayer.R;

public class ActivitySleep extends BaseMediaActivity implements View.OnClickListener, TextWatcher, View.OnFocusChangeListener, SleepTimer.Listener {

    /**
     * Check marks for the close, preset and custom rows; after refreshSelection or selectCustom
     * exactly one is selected and tinted.
     */
    private ImageView closeCheck, check10, check20, check30, check60, check90, customCheck, operationSelect;
    private EditText customEdit;
    /**
     * Set by any row tap or edit of the custom field; while false, leaving the screen does not
     * touch the timer.
     */
    private boolean timerEnabled;
    /**
     * Minutes of the chosen preset, starting from the timer's current value; 0 or less stands for
     * the close row, and the value is not used when the custom row is marked.
     */
    private int sleepMinutes;
    private TextView operationText;
    private Theme theme;
    /**
     * One-shot flag: when set, the next timer callback is consumed and the flag cleared without
     * changing the screen.
     */
    private boolean ignoreCallback;

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }


    @Override
    protected void initViews(View rootView, Bundle savedInstanceState) {
        theme = ThemeManager2.getInstance().getCurrentTheme();
        // Starting from the running timer's minutes makes refreshSelection mark its row; a value
        // such as 45 matches no preset, so it marks the custom row and is copied into the field.
        sleepMinutes = SleepTimer.getInstance().getMinutes();
        CustomToolbarLayout toolbarLayout = (CustomToolbarLayout) findViewById(R.id.custom_toolbar_layout);
        toolbarLayout.setupToolbar(this, R.string.slidingmenu_sleep);

        View closeView = findViewById(R.id.sleep_item_close);
        closeCheck = closeView.findViewById(R.id.sleep_item_close_check);
        closeView.setOnClickListener(this);

        View _10View = findViewById(R.id.sleep_item_10);
        check10 = _10View.findViewById(R.id.sleep_item_10_check);
        _10View.setOnClickListener(this);

        View _20View = findViewById(R.id.sleep_item_20);
        check20 = _20View.findViewById(R.id.sleep_item_20_check);
        _20View.setOnClickListener(this);

        View _30View = findViewById(R.id.sleep_item_30);
        check30 = _30View.findViewById(R.id.sleep_item_30_check);
        _30View.setOnClickListener(this);

        View _60View = findViewById(R.id.sleep_item_60);
        check60 = _60View.findViewById(R.id.sleep_item_60_check);
        _60View.setOnClickListener(this);

        View _90View = findViewById(R.id.sleep_item_90);
        check90 = _90View.findViewById(R.id.sleep_item_90_check);
        _90View.setOnClickListener(this);

        View customView = findViewById(R.id.sleep_item_custom);
        customCheck = customView.findViewById(R.id.sleep_item_custom_check);
        customEdit = customView.findViewById(R.id.sleep_item_custom_edit);
        customView.setOnClickListener(this);
        customEdit.setOnFocusChangeListener(this);

        refreshSelection();
        // The field is filled before the watcher is attached, so showing the current custom value
        // does not count as an edit that enables the timer.
        if (customCheck.isSelected()) {
            customEdit.setText(String.valueOf(sleepMinutes));
        }
        customEdit.addTextChangedListener(this);

        findViewById(R.id.sleep_item_operation_1).setOnClickListener(this);
        findViewById(R.id.sleep_item_operation_2).setOnClickListener(this);
        operationText = (TextView) findViewById(R.id.sleep_item_operation_text);
        operationSelect = (ImageView) findViewById(R.id.sleep_item_operation_select);
        refreshOperationText();
        operationSelect.setSelected(PlayerPreferences.getInstance().isSleepFinishSong());
        // Registered last, once every view the callback touches exists; release removes it.
        SleepTimer.getInstance().addListener(this);
    }

    @Override
    public void onTimerStateChanged(final int stage, final long finishTime) {
        if (ignoreCallback) {
            ignoreCallback = false;
            return;
        }
        // Stages 1 and 2 leave the screen as it is; any other stage clears the choice back to the
        // close row.
        if (stage == 1 || stage == 2) return;

        sleepMinutes = 0;
        // setText fires onTextChanged, which marks the custom row and enables the timer; the next
        // two lines undo both, leaving 15 in the field but the close row marked.
        customEdit.setText(String.valueOf(15));
        timerEnabled = false;
        refreshSelection();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_sleep;
    }

    @Override
    public void onBackPressed() {
        confirmAndExit();
    }

    /**
     * Nothing is started unless a row or the field was changed. With the custom row marked the
     * field is parsed, and empty, non-numeric or "0" input shows an error and keeps the screen
     * open. Otherwise the preset minutes are used, so the close row passes 0 to start.
     */
    private void confirmAndExit() {
        if (timerEnabled) {
            int minutes;
            if (customCheck.isSelected()) {
                minutes = 0;
                try {
                    minutes = Integer.parseInt(customEdit.getText().toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (minutes == 0) {
                    ToastUtil.show(this, R.string.input_error);
                    return;
                }
            } else {
                minutes = this.sleepMinutes;
            }
            SleepTimer.getInstance().start(this, minutes);
        }
        AndroidUtil.end(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Each preset stores its minutes and enables the timer; the close row stores 0.
            case R.id.sleep_item_close:
                sleepMinutes = 0;
                timerEnabled = true;
                refreshSelection();
                break;
            case R.id.sleep_item_10:
                sleepMinutes = 10;
                timerEnabled = true;
                refreshSelection();
                break;
            case R.id.sleep_item_20:
                sleepMinutes = 20;
                timerEnabled = true;
                refreshSelection();
                break;
            case R.id.sleep_item_30:
                sleepMinutes = 30;
                timerEnabled = true;
                refreshSelection();
                break;
            case R.id.sleep_item_60:
                sleepMinutes = 60;
                timerEnabled = true;
                refreshSelection();
                break;
            case R.id.sleep_item_90:
                sleepMinutes = 90;
                timerEnabled = true;
                refreshSelection();
                break;
            // The custom row leaves sleepMinutes as it is; the field is read only when leaving.
            case R.id.sleep_item_custom:
                timerEnabled = true;
                selectCustom();
                break;
            case R.id.sleep_item_operation_1:
                showOperationDialog();
                break;
            case R.id.sleep_item_operation_2:
                // Toggles the finish-song preference; turning it off also stops the player at
                // once.
                boolean select = !operationSelect.isSelected();
                operationSelect.setSelected(select);
                PlayerPreferences.getInstance().setSleepFinishSong(select);
                if (!select) {
                    MediaPlayerManager.getInstance().stop();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Clears every mark first, then tints only the chosen one with the theme color.
     */
    private void refreshSelection() {
        resetCheckmarks();
        int color = theme.getThemeColor();
        ImageView view;
        // The row matching the minutes is marked; any other value marks the custom row.
        if (sleepMinutes <= 0) {
            closeCheck.setSelected(true);
            view = closeCheck;
        } else if (sleepMinutes == 10) {
            check10.setSelected(true);
            view = check10;
        } else if (sleepMinutes == 20) {
            check20.setSelected(true);
            view = check20;
        } else if (sleepMinutes == 30) {
            check30.setSelected(true);
            view = check30;
        } else if (sleepMinutes == 60) {
            check60.setSelected(true);
            view = check60;
        } else if (sleepMinutes == 90) {
            check90.setSelected(true);
            view = check90;
        } else {
            customCheck.setSelected(true);
            view = customCheck;
        }
        view.setColorFilter(color);
    }

    private void refreshOperationText() {
        // Operation 0 shows the stop-playing label and any other value the exit label, matching
        // the two-item order in showOperationDialog.
        if (PlayerPreferences.getInstance().getSleepOperation() == 0) {
            operationText.setText(R.string.sleep_stop_playing);
        } else {
            operationText.setText(R.string.sleep_exit_player);
        }
    }

    /**
     * Marks the custom row without touching sleepMinutes, so a preset value may still be held
     * while custom is marked.
     */
    private void selectCustom() {
        resetCheckmarks();
        customCheck.setSelected(true);
        customCheck.setColorFilter(theme.getThemeColor());
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        int color = theme.getThemeColor();
        Drawable draw = getResources().getDrawable(R.drawable.dialog_edit_selector);
        // While the field has focus, its background is multiplied by the theme color with an add
        // of 1; losing focus removes the filter.
        draw.setColorFilter(hasFocus ? new LightingColorFilter(color, 1) : null);
        customEdit.setBackgroundDrawable(draw);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Any edit, including one made by setText, selects the custom row and enables the timer.
        selectCustom();
        if (!timerEnabled) {
            timerEnabled = true;
        }
    }

    private void showOperationDialog() {
        List<String> items = new ArrayList<String>(2);
        items.add(getString(R.string.sleep_stop_playing));
        items.add(getString(R.string.sleep_exit_player));

        DialogUtils.Params builder = UiUtil.createSelectDialog(this);
        builder.items = items;
        // The dialog's item positions double as the stored operation values, 0 and 1.
        builder.checkedIndex = PlayerPreferences.getInstance().getSleepOperation();
        builder.itemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DialogUtils.dismissAll();
                PlayerPreferences.getInstance().setSleepOperation(position);
                refreshOperationText();
                // Set just before update so that the next timer callback, whatever its stage, is
                // skipped instead of resetting the rows.
                ignoreCallback = true;
                SleepTimer.getInstance().update();
            }
        };
        DialogUtils.show(this, builder);
    }

    private void resetCheckmarks() {
        closeCheck.setSelected(false);
        check10.setSelected(false);
        check20.setSelected(false);
        check30.setSelected(false);
        check60.setSelected(false);
        check90.setSelected(false);
        customCheck.setSelected(false);

        // Light themes tint unselected marks with one fixed color value; other themes show them
        // untinted.
        if (ThemeManager2.getInstance().getCurrentTheme().isLightTheme()) {
            closeCheck.setColorFilter(-10066330);
            check10.setColorFilter(-10066330);
            check20.setColorFilter(-10066330);
            check30.setColorFilter(-10066330);
            check60.setColorFilter(-10066330);
            check90.setColorFilter(-10066330);
            customCheck.setColorFilter(-10066330);
        } else {
            closeCheck.clearColorFilter();
            check10.clearColorFilter();
            check20.clearColorFilter();
            check30.clearColorFilter();
            check60.clearColorFilter();
            check90.clearColorFilter();
            customCheck.clearColorFilter();
        }
    }

    @Override
    protected void release() {
        super.release();
        // Unregistering stops the timer from calling into a finished activity.
        SleepTimer.getInstance().removeListener(this);
    }

}
