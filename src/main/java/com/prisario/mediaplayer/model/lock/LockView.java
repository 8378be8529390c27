/*
 * Builds its own views in code: a hint, a masked digit line, a drawn pattern pad, a number keypad
 * and a forgot-password link. Only the controls for the current style are shown. start resets the
 * entry state for a mode, and finished entries from either pad go to onEntered. In verify mode
 * onEntered checks the entry. Otherwise it runs the new-then-confirm sequence and saves the
 * password and lock style once both entries match. Outcomes reach the owner through
 * LockActionListener, and style and passwords live in PlayerPrefs.
 */
package com.prisario.mediaplayer.model.lock;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.prisario.music.activity.video.QuestionActivity;

import app.overlay.AppConstants;
import app.overlay.PlayerPrefs;
import app.theme.Theme;
import app.theme.ThemeManager2;

import video.player.mediaplayer.hdvideoplayer.R;

/**
 * Pattern or number lock of the private folder. With no password stored for the lock style it
 * asks for a new one twice and stores it (pattern in the safe password, number in the hide
 * password); otherwise it checks what is entered against the stored password.
 */
public class LockView extends LinearLayout {

    /**
     * Lock styles as saved in PlayerPrefs; any stored style other than 1 is read as pattern.
     */
    private static final int STYLE_PATTERN = 0;
    private static final int STYLE_NUMBER = 1;
    /**
     * Verify checks the stored password, new takes the first entry, and confirm compares a second
     * entry with firstEntry.
     */
    private static final int MODE_VERIFY = 0;
    private static final int MODE_NEW = 1;
    private static final int MODE_CONFIRM = 2;
    /**
     * Both styles need at least four entries. The keypad submits exactly at four digits, so number
     * passwords are always four long.
     */
    private static final int MIN_LENGTH = 4;

    private final TextView hintView;
    private final TextView inputView;
    private final PatternPad patternPad;
    private final GridLayout numberPad;
    private final TextView forgotView;
    private final StringBuilder numberInput = new StringBuilder();
    private LockActionListener listener;
    private int style;
    private int mode;
    private boolean resetEnabled;
    /**
     * Holds the new-mode entry for comparison in confirm mode; start clears it.
     */
    private String firstEntry;
    /**
     * Theme colours cached by updateColors and read by the pattern pad when it draws.
     */
    private int themeColor;
    private int textColor;

    public LockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        int padding = dp(24);
        setPadding(padding, padding, padding, padding);
        hintView = new TextView(context);
        hintView.setGravity(Gravity.CENTER);
        hintView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        addView(hintView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        inputView = new TextView(context);
        inputView.setGravity(Gravity.CENTER);
        inputView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
        LayoutParams inputParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        inputParams.topMargin = dp(16);
        addView(inputView, inputParams);
        patternPad = new PatternPad(context);
        LayoutParams padParams = new LayoutParams(dp(280), dp(280));
        padParams.topMargin = dp(24);
        addView(patternPad, padParams);
        numberPad = new GridLayout(context);
        numberPad.setColumnCount(3);
        // Twelve keys in three columns make four rows. The empty string is a blank, unclickable
        // cell that keeps 0 in the middle column, and the last key erases.
        String[] keys = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "", "0", "\u232B"};
        for (final String key : keys) {
            TextView keyView = new TextView(context);
            keyView.setText(key);
            keyView.setGravity(Gravity.CENTER);
            keyView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
            if (!key.isEmpty()) {
                keyView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onNumberKey(key);
                    }
                });
            }
            GridLayout.LayoutParams keyParams = new GridLayout.LayoutParams();
            keyParams.width = dp(80);
            keyParams.height = dp(64);
            numberPad.addView(keyView, keyParams);
        }
        LayoutParams numberParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        numberParams.topMargin = dp(24);
        addView(numberPad, numberParams);
        // Forgot password: the security question is answered before a new password is set.
        forgotView = new TextView(context);
        forgotView.setText(R.string.lock_forgot_password);
        forgotView.setPadding(padding, padding / 2, padding, padding / 2);
        forgotView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The view's context must be an Activity; the outcome returns to that Activity's
                // onActivityResult under requestCodeResetVerify.
                Intent intent = new Intent(getContext(), QuestionActivity.class);
                intent.putExtra("key_operation_type", 1);
                ((Activity) getContext()).startActivityForResult(intent, AppConstants.requestCodeResetVerify);
            }
        });
        addView(forgotView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // Must run before start, because showHint paints the hint with textColor, which is 0 until
        // updateColors sets it.
        updateColors();
        style = PlayerPrefs.getInstance().getLockStyle() == STYLE_NUMBER ? STYLE_NUMBER : STYLE_PATTERN;
        // With nothing stored for the style the view asks for a new password; otherwise it
        // verifies.
        start(TextUtils.isEmpty(getStoredPassword()) ? MODE_NEW : MODE_VERIFY);
    }

    /**
     * Converts density-independent pixels to pixels, truncating; 24 dp at density 2 gives 48.
     */
    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public void setOnVerifyCompleteListener(LockActionListener listener) {
        this.listener = listener;
    }

    /**
     * Asks for the current password first, before a new one can be set.
     */
    public void enableReset() {
        // The flag stays set for the life of the view, so later verify prompts also ask for the
        // current password.
        resetEnabled = true;
        if (mode == MODE_VERIFY) {
            showHint(R.string.lock_enter_current, false);
        }
    }

    /**
     * Starts over, asking for a new password of the current lock style.
     */
    public void rebuildViews() {
        // Unlike the constructor this goes to new mode even when a password is stored, so a
        // confirmed entry overwrites it.
        style = PlayerPrefs.getInstance().getLockStyle() == STYLE_NUMBER ? STYLE_NUMBER : STYLE_PATTERN;
        start(MODE_NEW);
    }

    /**
     * Asks for a new password of the other lock style, which becomes the lock style once set.
     */
    public void rebuildForChange() {
        // The opposite style selects the other password slot in getStoredPassword; the saved style
        // changes only when the new password is confirmed.
        style = PlayerPrefs.getInstance().getLockStyle() == STYLE_NUMBER ? STYLE_PATTERN : STYLE_NUMBER;
        start(MODE_NEW);
    }

    public void updateColors() {
        Theme theme = ThemeManager2.getInstance().getCurrentTheme();
        themeColor = theme.getThemeColor();
        textColor = theme.getPrimaryTextColor();
        hintView.setTextColor(textColor);
        inputView.setTextColor(themeColor);
        forgotView.setTextColor(themeColor);
        // Every keypad child is a TextView, including the blank cell.
        for (int i = 0; i < numberPad.getChildCount(); i++) {
            ((TextView) numberPad.getChildAt(i)).setTextColor(textColor);
        }
        patternPad.invalidate();
    }

    private String getStoredPassword() {
        return style == STYLE_NUMBER ? PlayerPrefs.getInstance().getHidePassword() : PlayerPrefs.getInstance().getSafePassword();
    }

    private void start(int newMode) {
        mode = newMode;
        firstEntry = null;
        clearInput();
        patternPad.setVisibility(style == STYLE_PATTERN ? VISIBLE : GONE);
        numberPad.setVisibility(style == STYLE_NUMBER ? VISIBLE : GONE);
        inputView.setVisibility(style == STYLE_NUMBER ? VISIBLE : GONE);
        forgotView.setVisibility(mode == MODE_VERIFY ? VISIBLE : GONE);
        if (mode == MODE_VERIFY) {
            showHint(resetEnabled ? R.string.lock_enter_current : R.string.lock_enter_password, false);
        } else {
            showHint(R.string.lock_enter_new, false);
        }
    }

    private void showHint(int resId, boolean error) {
        hintView.setText(resId);
        // Error hints use a fixed colour; any other hint returns to the theme text colour.
        hintView.setTextColor(error ? 0xFFE53935 : textColor);
    }

    private void clearInput() {
        numberInput.setLength(0);
        inputView.setText("");
        patternPad.clear();
    }

    private void onNumberKey(String key) {
        // The erase key removes the last digit and does nothing on an empty entry.
        if ("\u232B".equals(key)) {
            if (numberInput.length() > 0) {
                numberInput.deleteCharAt(numberInput.length() - 1);
            }
        } else {
            numberInput.append(key);
        }
        // Shows one mask character per digit, never the digits themselves.
        inputView.setText(TextUtils.join("", Collections.nCopies(numberInput.length(), "\u25CF")));
        // Submits on the fourth digit. onEntered clears the input in every branch, so the entry
        // never grows past four.
        if (numberInput.length() == MIN_LENGTH) {
            onEntered(numberInput.toString());
        }
    }

    private void onEntered(String entry) {
        // Only a pattern can arrive short, e.g. three joined dots give "012". The pad is cleared
        // so the user can try again in the same mode.
        if (entry.length() < MIN_LENGTH) {
            showHint(R.string.lock_too_short, true);
            clearInput();
            return;
        }
        switch (mode) {
            case MODE_VERIFY:
                clearInput();
                // A wrong entry shows an error and waits for another try in verify mode.
                if (entry.equals(getStoredPassword())) {
                    if (listener != null) {
                        listener.onReset();
                    }
                } else {
                    showHint(R.string.lock_wrong_password, true);
                }
                break;
            case MODE_NEW:
                firstEntry = entry;
                mode = MODE_CONFIRM;
                clearInput();
                showHint(R.string.lock_confirm_new, false);
                break;
            default:
                if (entry.equals(firstEntry)) {
                    if (style == STYLE_NUMBER) {
                        PlayerPrefs.getInstance().setHidePassword(entry);
                    } else {
                        PlayerPrefs.getInstance().setSafePassword(entry);
                    }
                    // Saving the style here is what makes a style switched by rebuildForChange
                    // take effect.
                    PlayerPrefs.getInstance().setLockStyle(style);
                    clearInput();
                    // Moves to verify without start, so the hint and the forgot link keep their
                    // confirm-state settings until the next start.
                    mode = MODE_VERIFY;
                    if (listener != null) {
                        listener.onLock();
                    }
                } else {
                    // start resets to new mode with its usual hint first, and then the mismatch
                    // hint replaces it; swapping the two calls would hide the error.
                    start(MODE_NEW);
                    showHint(R.string.lock_not_match, true);
                }
                break;
        }
    }

    /**
     * Three by three dots joined by dragging; the pattern is the sequence of dot indexes.
     */
    private class PatternPad extends View {

        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        /**
         * Dot indexes in the order reached, each at most once.
         */
        private final List<Integer> path = new ArrayList<>();
        /**
         * -1 means no finger is down, which hides the trailing line in onDraw.
         */
        private float touchX = -1;
        private float touchY = -1;

        PatternPad(Context context) {
            super(context);
        }

        void clear() {
            path.clear();
            touchX = -1;
            touchY = -1;
            invalidate();
        }

        private float cellSize() {
            // Square cells from the shorter side, so the grid fills the top-left square of the
            // view; a view 840 px wide gets 280 px cells.
            return Math.min(getWidth(), getHeight()) / 3f;
        }

        private float centerX(int index) {
            // Indexes 0..8 run row by row: index 5 is column 2, row 1, centred at (2.5, 1.5)
            // cells.
            return (index % 3 + 0.5f) * cellSize();
        }

        private float centerY(int index) {
            return (index / 3 + 0.5f) * cellSize();
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Falls through to ACTION_MOVE so the touch-down point can already hit a dot.
                    path.clear();
                case MotionEvent.ACTION_MOVE:
                    touchX = event.getX();
                    touchY = event.getY();
                    for (int i = 0; i < 9; i++) {
                        float dx = touchX - centerX(i);
                        float dy = touchY - centerY(i);
                        // A dot is hit within a third of a cell of its centre, about 93 px for 280
                        // px cells, which is wider than the drawn dot of a tenth of a cell.
                        float radius = cellSize() / 3f;
                        if (dx * dx + dy * dy < radius * radius && !path.contains(i)) {
                            path.add(i);
                        }
                    }
                    invalidate();
                    return true;
                case MotionEvent.ACTION_UP:
                    // The pattern string is the indexes joined, so dots 0, 4, 8, 5 give "0485".
                    StringBuilder entry = new StringBuilder();
                    for (int index : path) {
                        entry.append(index);
                    }
                    touchX = -1;
                    touchY = -1;
                    // Lifting without touching any dot submits nothing.
                    if (path.isEmpty()) {
                        invalidate();
                    } else {
                        // onEntered clears the pad in every branch, so the drawn pattern
                        // disappears once it is submitted.
                        onEntered(entry.toString());
                    }
                    return true;
                default:
                    return super.onTouchEvent(event);
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float dotRadius = cellSize() / 10f;
            paint.setStyle(Paint.Style.FILL);
            for (int i = 0; i < 9; i++) {
                paint.setColor(path.contains(i) ? themeColor : textColor);
                canvas.drawCircle(centerX(i), centerY(i), dotRadius, paint);
            }
            paint.setColor(themeColor);
            paint.setStrokeWidth(dotRadius / 2f);
            for (int i = 1; i < path.size(); i++) {
                canvas.drawLine(centerX(path.get(i - 1)), centerY(path.get(i - 1)), centerX(path.get(i)), centerY(path.get(i)), paint);
            }
            // The trailing line from the last dot to the finger is drawn only while a finger is
            // down.
            if (!path.isEmpty() && touchX >= 0) {
                int last = path.get(path.size() - 1);
                canvas.drawLine(centerX(last), centerY(last), touchX, touchY, paint);
            }
        }
    }
}
