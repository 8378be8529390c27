/*
 * Lets the user set or verify a security question and answer stored in PlayerPrefs. initView reads
 * the operation mode from the launching intent and prepares the fields. The picker opens a
 * drop-down built from a string array plus any saved custom question. The confirm button runs
 * confirm, which either checks the typed answer against the stored one (mode 1) or saves the new
 * pair (other modes). On success the activity sets RESULT_OK and ends, and a back press sets
 * RESULT_OK only when the launch extra says it did not come from settings.
 */
package com.prisario.music.activity.video;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.prisario.mediaplayer.view.commen.CustomToolbarLayout;
import com.prisario.music.activity.base.BaseActivity;
import com.lb.library.AndroidUtil;
import com.lb.library.KeyboardUtils;
import com.lb.library.ToastUtil;

import app.theme.ThemeManager2;
import com.lb.library.ScreenUtils;
import app.overlay.PlayerPrefs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import video.player.mediaplayer.hdvideoplayer.R;

public class QuestionActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Mode from the launch extra: 1 verifies the stored answer, while 0 and 2 set a new pair. Mode
     * 0 also prefills a default question and mode 2 leaves the question blank. Any other value
     * reaches the save path in confirm but gets no field setup in initView.
     */
    private int operationType;
    /**
     * When false, onBackPressed also sets RESULT_OK.
     */
    private boolean isFromSetting;
    private EditText editText_01;
    private EditText editText_02;
    private Button button;
    private LinearLayout confirmLayout;
    /**
     * Read once in initView and used for the confirm box border and the button text.
     */
    private int themeColor;
    /**
     * Created on the first picker open and reused afterwards, so the option list is built only
     * once per activity instance.
     */
    private PopupWindow popupWindow;
    /**
     * Backs the popup list; the click handler treats its last entry as the free-text choice.
     */
    private ArrayAdapter<String> adapter;

    /**
     * Builds the picker list from the string array, adding the saved question when it is not one
     * of the array's entries. For example, with entries A, B, Custom and a saved question X, the
     * result is A, B, X, Custom: X goes before the final entry so that entry stays last. With no
     * saved question the array is returned as is.
     */
    private List<String> getQuestionOptions() {
        String[] questions = getResources().getStringArray(R.array.secrecy_question_array);
        List<String> question = new ArrayList<>(Arrays.asList(questions));
        String temp = PlayerPrefs.getInstance().getSecurityQuestion();
        if (TextUtils.isEmpty(temp)) {
            return question;
        }
        boolean isExist = false;
        // Exact, case-sensitive match against the array entries.
        for(String i : questions) {
            if (i.equals(temp)) {
                isExist = true;
                break;
            }
        }
        if (!isExist) {
            question.add(questions.length - 1, temp);
        }
        return question;
    }

    private void showQuestionPopup() {
        // Hides the keyboard before the list drops over the field.
        KeyboardUtils.hideKeyboard(editText_01, this);
        if (popupWindow == null) {
            ListView listView = new ListView(getApplicationContext());
            adapter = new ArrayAdapter<>(this,
                    R.layout.video_item_safe_security_question, getQuestionOptions());
            listView.setAdapter(adapter);
            listView.setDividerHeight(0);
            // The width matches the question field as measured at first open. With the background
            // set below and outside touches enabled, a tap outside the list dismisses it.
            popupWindow = new PopupWindow(listView, editText_01.getMeasuredWidth(), WindowManager.LayoutParams.WRAP_CONTENT, true);
            popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.popup_menu_day_bg));
            popupWindow.setTouchable(true);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // Undoes the dimming applied when the popup is shown.
                    setWindowAlpha(1f);
                }
            });
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    popupWindow.dismiss();
                    // Any entry but the last copies its text into the question field; the last
                    // clears the field and opens the keyboard for a typed question.
                    if (position != adapter.getCount() - 1) {
                        editText_01.setText(adapter.getItem(position));
                    } else {
                        // 最后一项为自定义问题，需手动输入
                        editText_01.setText("");
                        editText_01.requestFocus();
                        KeyboardUtils.showKeyboard(editText_01, QuestionActivity.this);
                    }
                }
            });
        }
        // Dims the whole window to 80% opacity while the popup is up; the dismiss listener
        // restores it.
        setWindowAlpha(0.8f);
        popupWindow.showAsDropDown(editText_01);
    }

    /**
     * Reads the trimmed question and answer. In mode 1 only the answer is checked: an empty answer
     * shows input_error, a mismatch with the stored answer shows secrecy_failed, and either case
     * keeps the screen open. In other modes both fields must be non-empty before the pair is
     * stored. Every path that passes its checks sets RESULT_OK and ends the activity.
     */
    public void confirm() {
        String question = editText_01.getText().toString().trim();
        String answer = editText_02.getText().toString().trim();
        if (operationType == 1) {
            // String.equals is exact and case-sensitive, compared after trimming the input; if the
            // stored answer is null the comparison fails.
            String originalAnswer = PlayerPrefs.getInstance().getSecurityAnswer();
            // 回答为空检查
            if (TextUtils.isEmpty(answer)) {
                ToastUtil.show(this, R.string.input_error);
                return;
            }
            // 校验密保答案
            if (!answer.equals(originalAnswer)) {
                ToastUtil.show(this, R.string.secrecy_failed);
                return;
            }
        } else {
            // 问题为空检查
            if (TextUtils.isEmpty(question)) {
                ToastUtil.show(this, R.string.input_error);
                return;
            }
            // 回答为空检查
            if (TextUtils.isEmpty(answer)) {
                ToastUtil.show(this, R.string.input_error);
                return;
            }
            // Both values are saved only after both checks pass, replacing any earlier pair.
            ToastUtil.show(this, R.string.secrecy_successed);
            PlayerPrefs.getInstance().setSecurityQuestion(question);
            PlayerPrefs.getInstance().setSecurityAnswer(answer);
        }
        setResult(Activity.RESULT_OK);
        AndroidUtil.end(this);
    }

    /**
     * Sets the alpha of this activity's window attributes; 1 is fully opaque.
     */
    public void setWindowAlpha(float f) {
        Window localWindow = getWindow();
        WindowManager.LayoutParams localLayoutParams = localWindow.getAttributes();
        localLayoutParams.alpha = f;
        localWindow.setAttributes(localLayoutParams);
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        CustomToolbarLayout toolbarLayout = (CustomToolbarLayout) findViewById(R.id.custom_toolbar_layout);
        toolbarLayout.setupToolbar(this, getString(R.string.secrecy_setting), R.drawable.vector_menu_back,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AndroidUtil.end(QuestionActivity.this);
                    }
                });

        // Both extras have defaults when absent: mode 0 and not from settings.
        operationType = getIntent().getIntExtra("key_operation_type", 0);
        isFromSetting = getIntent().getBooleanExtra("key_is_from_setting", false);
        themeColor = ThemeManager2.getInstance().getCurrentTheme().getThemeColor();
        button = (Button) findViewById(R.id.secrecy_button);
        confirmLayout = (LinearLayout) findViewById(R.id.layout_confirm);
        // 设置背景框样式
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setStroke(2, themeColor);
        gradientDrawable.setCornerRadius(5);
        gradientDrawable.setColor(0x00000000);
        confirmLayout.setBackgroundDrawable(gradientDrawable);
        button.setTextColor(themeColor);
        button.setOnClickListener(this);

        TextView textView = (TextView) findViewById(R.id.secrecy_text);
        editText_01 = (EditText) findViewById(R.id.secrecy_eridtext_01);
        editText_02 = (EditText) findViewById(R.id.secrecy_eridtext_02);
        FrameLayout frameLayout = (FrameLayout) findViewById(R.id.secrecy_more);
        frameLayout.setOnClickListener(this);

        // Mode 1 shows the stored question read-only and hides the picker, so only the answer can
        // be typed.
        switch (operationType) {
            case 0:
                textView.setText(R.string.secrecy_tip_0);
                editText_01.setText(R.string.secrecy_0);
                editText_01.clearFocus();
                editText_02.requestFocus();
                break;
            case 1:
                textView.setText(R.string.secrecy_tip_1);
                editText_01.setText(PlayerPrefs.getInstance().getSecurityQuestion());
                editText_01.setEnabled(false);
                editText_01.setFocusable(false);
                frameLayout.setVisibility(View.GONE);
                toolbarLayout.setTitle(getString(R.string.verify_secrecy_setting));
                break;
            case 2:
                textView.setText(R.string.secrecy_tip_0);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // A back press counts as success for the caller unless the screen was opened from
        // settings.
        if (!isFromSetting) {
            setResult(Activity.RESULT_OK);
        }
        AndroidUtil.end(this);
    }

    @Override
    public void onClick(View v) {
        // Routes the confirm button and the picker frame; both listeners are set in initView.
        switch (v.getId()) {
            case R.id.secrecy_button:
                confirm();
                break;
            case R.id.secrecy_more:
                showQuestionPopup();
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        // Chosen when the content view is created: tablets in landscape get the alternate layout,
        // and everything else gets the default one.
        boolean isLandscape = getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE;
        return ScreenUtils.isTablet(this) && isLandscape ?
                R.layout.video_activity_safe_security_question_chorm_book :
                R.layout.video_activity_safe_security_question;
    }
}
