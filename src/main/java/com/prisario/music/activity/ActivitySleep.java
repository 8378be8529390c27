/*
 * Sleep-timer settings screen with preset rows for off, 10, 20, 30, 60 and 90 minutes, a custom
 * minute field, and a setting for what happens when the timer ends. sleepMinutes holds the chosen
 * value, and refreshSelection mirrors it onto the check images. customSelect records whether the
 * user changed anything. Leaving through back or the toolbar arrow calls applySleepTimer, which
 * starts the timer on PlayerListenerHub only when customSelect is set. The activity also listens
 * to PlayerListenerHub for sleep state changes; it registers at the end of initView and
 * unregisters in onDestroy.
 */
package com.prisario.music.activity;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.ImageViewCompat;

import com.prisario.mediaplayer.player.module.AudioController;
import com.prisario.mediaplayer.player.module.PlayerListenerHub;
import com.prisario.music.activity.base.BaseActivity;
import com.lb.library.AndroidUtil;
import com.lb.library.DensityUtils;
import com.lb.library.ToastUtil;
import com.lb.library.StatusBarUtil;
import com.lb.library.SelectorUtils;
import com.lb.library.EditTextUtil;
import com.lb.library.ViewUtils;
import com.lb.library.dialog.DialogUtils;

import app.theme.Theme;
import app.overlay.DialogBuilder;
import app.overlay.MusicPreferences;

import java.util.ArrayList;
import java.util.List;

import video.player.mediaplayer.hdvideoplayer.R;

public class ActivitySleep extends BaseActivity implements View.OnClickListener, TextWatcher, PlayerListenerHub.PlayerStateListener {

    private ImageView closeCheck, sleep10Check, sleep20Check, sleep30Check, sleep60Check, sleep90Check, customCheck;
    private EditText customEdit;
    private TextView operationText;
    private ImageView operationSelect;
    /**
     * Minutes currently chosen. Zero or below means off, and any value other than the five presets
     * selects the custom row.
     */
    private int sleepMinutes;
    /**
     * customSelect becomes true once the user taps a choice or types. ignore skips one
     * onSleepStateChanged call after the operation dialog notifies listeners.
     */
    private boolean customSelect, ignore;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_sleep;
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        StatusBarUtil.fitStatusBarSpace(rootView.findViewById(R.id.status_bar_space));

        Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setTitle(R.string.sleep_timer);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Starts from the timer's current minutes so the screen opens on the active choice.
        sleepMinutes = PlayerListenerHub.getInstance().getTimerMinutes();
        View closeItem = findViewById(R.id.sleep_item_close);
        closeCheck = closeItem.findViewById(R.id.sleep_item_close_check);
        closeItem.setOnClickListener(this);

        View sleep10Item = findViewById(R.id.sleep_item_10);
        sleep10Check = sleep10Item.findViewById(R.id.sleep_item_10_check);
        sleep10Item.setOnClickListener(this);


        View sleep20Item = findViewById(R.id.sleep_item_20);
        sleep20Check = sleep20Item.findViewById(R.id.sleep_item_20_check);
        sleep20Item.setOnClickListener(this);


        View sleep30Item = findViewById(R.id.sleep_item_30);
        sleep30Check = sleep30Item.findViewById(R.id.sleep_item_30_check);
        sleep30Item.setOnClickListener(this);


        View sleep60Item = findViewById(R.id.sleep_item_60);
        sleep60Check = sleep60Item.findViewById(R.id.sleep_item_60_check);
        sleep60Item.setOnClickListener(this);

        View sleep90Item = findViewById(R.id.sleep_item_90);
        sleep90Check = sleep90Item.findViewById(R.id.sleep_item_90_check);
        sleep90Item.setOnClickListener(this);

        View customItem = findViewById(R.id.sleep_item_custom);
        customCheck = customItem.findViewById(R.id.sleep_item_custom_check);
        customEdit = customItem.findViewById(R.id.sleep_item_custom_edit);
        customItem.setOnClickListener(this);
        refreshSelection();

        // The custom field is prefilled only for a non-preset value; for example, 45 minutes
        // selects the custom row and shows "45".
        if (customCheck.isSelected()) {
            customEdit.setText(String.valueOf(sleepMinutes));
        }
        // The watcher is added after the prefill, so setting that text does not count as a user
        // change.
        customEdit.addTextChangedListener(this);

        findViewById(R.id.sleep_item_operation_1).setOnClickListener(this);
        findViewById(R.id.sleep_item_operation_2).setOnClickListener(this);
        operationText = findViewById(R.id.sleep_item_operation_text);
        operationSelect = findViewById(R.id.sleep_item_operation_select);
        refreshOperationText();
        operationSelect.setSelected(MusicPreferences.getInstance().isSleepDelayed());
        PlayerListenerHub.getInstance().addListener(this);
    }

    private void clearSelection() {
        closeCheck.setSelected(false);
        sleep10Check.setSelected(false);
        sleep20Check.setSelected(false);
        sleep30Check.setSelected(false);
        sleep60Check.setSelected(false);
        sleep90Check.setSelected(false);
        customCheck.setSelected(false);
    }

    /**
     * Exactly one check is left selected. For example, 25 matches no preset and falls to the
     * custom row, while -1 selects off.
     */
    private void refreshSelection() {
        clearSelection();
        if (sleepMinutes <= 0) {
            closeCheck.setSelected(true);
        } else if (sleepMinutes == 10) {
            sleep10Check.setSelected(true);
        } else if (sleepMinutes == 20) {
            sleep20Check.setSelected(true);
        } else if (sleepMinutes == 30) {
            sleep30Check.setSelected(true);
        } else if (sleepMinutes == 60) {
            sleep60Check.setSelected(true);
        } else if (sleepMinutes == 90) {
            sleep90Check.setSelected(true);
        } else {
            customCheck.setSelected(true);
        }
    }

    @Override
    public void onBackPressed() {
        // Back does not call super; applySleepTimer either ends the activity or, on a rejected
        // custom entry, keeps it open.
        applySleepTimer();
    }

    private void applySleepTimer() {
        // Without a user change the timer is left as it was and the screen simply closes.
        if (customSelect) {
            int minute = sleepMinutes;
            // A preset uses sleepMinutes directly. The custom row reads the text field instead,
            // and an empty or non-numeric entry leaves minute at 0.
            if (customCheck.isSelected()) {
                minute = 0;
                try {
                    minute = Integer.parseInt(customEdit.getText().toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Only a zero result is rejected here: a toast appears and the screen stays open
                // so the entry can be corrected.
                if (minute == 0) {
                    ToastUtil.show(this, R.string.input_error);
                    return;
                }
            }
            // Also reached when the off row is chosen, in which case startTimer receives 0.
            PlayerListenerHub.getInstance().startTimer(this, minute);
        }
        AndroidUtil.end(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Each preset row sets the minutes and redraws the checks. The custom row only moves
            // the check, so applySleepTimer later replaces sleepMinutes with the typed number.
            case R.id.sleep_item_close: {
                customSelect = true;
                sleepMinutes = 0;
                refreshSelection();
                break;
            }
            case R.id.sleep_item_10: {
                customSelect = true;
                sleepMinutes = 10;
                refreshSelection();
                break;
            }
            case R.id.sleep_item_20: {
                customSelect = true;
                sleepMinutes = 20;
                refreshSelection();
                break;
            }
            case R.id.sleep_item_30: {
                customSelect = true;
                sleepMinutes = 30;
                refreshSelection();
                break;
            }
            case R.id.sleep_item_60: {
                customSelect = true;
                sleepMinutes = 60;
                refreshSelection();
                break;
            }
            case R.id.sleep_item_90: {
                customSelect = true;
                sleepMinutes = 90;
                refreshSelection();
                break;
            }
            case R.id.sleep_item_custom: {
                customSelect = true;
                selectCustom();
                break;
            }
            case R.id.sleep_item_operation_1: {
                showOperationDialog();
                break;
            }
            case R.id.sleep_item_operation_2: {
                // Flips the second option and stores the new value; turning it off also calls
                // fireSleepTimer on the AudioController.
                boolean select = !operationSelect.isSelected();
                operationSelect.setSelected(select);
                MusicPreferences.getInstance().setTimerAfterPlay(select);
                if (!select) {
                    AudioController.getInstance().fireSleepTimer();
                }
                break;
            }
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Any edit moves the check to the custom row and counts as a user change.
        selectCustom();
        if (!customSelect) {
            customSelect = true;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    private void selectCustom() {
        clearSelection();
        customCheck.setSelected(true);
    }

    @Override
    protected void onDestroy() {
        PlayerListenerHub.getInstance().removeListener(this);
        super.onDestroy();
    }

    @Override
    public boolean applyTheme(Theme theme, Object item, View view) {
        if ("background".equals(item)) {
            // Light themes get black at alpha 0x1A (26 of 255); dark themes get a fully
            // transparent background.
            view.setBackgroundColor(theme.isLightTheme() ? 0x1A000000 : 0);
            return true;
        }
        if ("settingLumpBackgroundColor".equals(item)) {
            GradientDrawable drawable = new GradientDrawable();
            drawable.setColor(theme.isLightTheme() ? 0xFFFFFFFF : 0x1A000000);
            // The 8 dp corner radius is converted to pixels for this device's density.
            drawable.setCornerRadius(DensityUtils.dp2px(view.getContext(), 8));
            ViewUtils.setBackground(view, drawable);
            return true;
        } else if ("editText".equals(item)) {
            if (view instanceof EditText) {
                EditTextUtil.applyColors((EditText) view, theme.getPrimaryTextColor(), theme.getThemeColor());
            }
            return true;
        } else if ("selectBox".equals(item)) {
            if (view instanceof ImageView) {
                int color = theme.isLightTheme() ? 0xFFBDBDBD : 0xFFFFFFFF;
                // The disabled tint keeps the RGB and halves the alpha. For example, 0xFFBDBDBD
                // has alpha 255, and 255 * 0.5 = 127.5 truncates to 127, giving 0x7FBDBDBD.
                int alpha = (int) (Color.alpha(color) * 0.5f);
                int disableColor = androidx.core.graphics.ColorUtils.setAlphaComponent(color, alpha);
                ImageViewCompat.setImageTintList((ImageView) view, SelectorUtils.createColorStateList(color, theme.getThemeColor(), disableColor));
            }
            return true;
        }
        return super.applyTheme(theme, item, view);
    }

    @Override
    public void onSleepStateChanged(int playMode, long playingId) {
        // Consumes the flag set by showOperationDialog, so the notification that dialog sends is
        // not treated as a timer change.
        if (ignore) {
            ignore = false;
            return;
        }
        // For playMode 2 the screen resets to off, puts 15 in the custom field and clears
        // customSelect, so backing out afterwards does not restart the timer.
        if (playMode == 2) {
            sleepMinutes = 0;
            // Setting the text fires onTextChanged, which selects the custom row and sets
            // customSelect. The two lines below undo both, so they must stay after this call.
            customEdit.setText(String.valueOf(15));
            customSelect = false;
            refreshSelection();
        }
    }

    private void showOperationDialog() {
        List<String> operationList = new ArrayList<>(2);
        operationList.add(getString(R.string.sleep_stop_playing));
        operationList.add(getString(R.string.sleep_exit_player));
        DialogUtils.Params params = DialogBuilder.createOptionBuilder(this, null, operationList);
        // Preselects the stored action. Its index follows the list order: 0 for stop playing and 1
        // for exit player, the same mapping refreshOperationText uses.
        params.checkedIndex = MusicPreferences.getInstance().getSleepAction();
        params.itemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DialogUtils.dismissAll();
                MusicPreferences.getInstance().setAfterTimerOperation(position);
                refreshOperationText();
                // Set before notifying so this activity's own listener call is skipped once.
                ignore = true;
                PlayerListenerHub.getInstance().notifyListeners();
            }
        };
        DialogUtils.show(this, params);
    }

    private void refreshOperationText() {
        // 0 shows stop playing; any other value shows exit player.
        if (MusicPreferences.getInstance().getSleepAction() == 0) {
            operationText.setText(R.string.sleep_stop_playing);
        } else {
            operationText.setText(R.string.sleep_exit_player);
        }
    }
}
