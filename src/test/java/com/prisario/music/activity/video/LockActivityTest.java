/*
 * Walks the forgotten-password path of the lock screen. Tapping the forgot entry starts the
 * question screen for a result. A wrong answer keeps it open; the right one finishes it with
 * RESULT_OK. The lock screen then starts the reset screen, where a new password entered twice
 * replaces the old one and lets the lock screen finish with RESULT_OK. Results are fed back by
 * hand with receiveResult between the separately built screens.
 */
package com.prisario.music.activity.video;

import testsupport.FreshProcess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.lb.library.ApplicationHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import app.overlay.AppConstants;
import app.overlay.PlayerPrefs;
import video.player.mediaplayer.hdvideoplayer.R;

@RunWith(RobolectricTestRunner.class)
public class LockActivityTest {

    /** Clicks the view under root whose text is the given one. */
    private static boolean tap(View root, String text) {
        // Depth-first search: a shown TextView whose whole text equals the given one is clicked
        // and its performClick result returned; if that is false, the search goes on through the
        // remaining views.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString()) && root.isShown()) {
            return root.performClick();
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (tap(((ViewGroup) root).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        // No shown match under this view, or none whose click was handled.
        return false;
    }

    private static void enter(View lockView, String digits) {
        // Each digit must be found as a shown key, or the test fails at that digit; for "5678"
        // four keys are tapped in order.
        for (char digit : digits.toCharArray()) {
            assertTrue(tap(lockView, String.valueOf(digit)));
        }
    }

    @Test
    public void forgotPasswordAnswersTheQuestionThenSetsANewPassword() throws Exception {
        // Clears the preference singleton so values from an earlier test in this process don't
        // carry over.
        FreshProcess.reset(PlayerPrefs.class);
        ApplicationHolder.getInstance().init(RuntimeEnvironment.getApplication());
        PlayerPrefs.getInstance().setLockStyle(1);
        PlayerPrefs.getInstance().setHidePassword("1234");
        PlayerPrefs.getInstance().setSecurityQuestion("Favourite colour?");
        PlayerPrefs.getInstance().setSecurityAnswer("blue");

        // visible() makes the views shown, which tap requires before it clicks anything.
        LockActivity lockScreen = Robolectric.buildActivity(LockActivity.class).setup().visible().get();
        String forgot = lockScreen.getString(R.string.lock_forgot_password);
        assertTrue(tap(lockScreen.findViewById(R.id.lock_view), forgot));
        ShadowActivity.IntentForResult question = shadowOf(lockScreen).getNextStartedActivityForResult();
        assertEquals(QuestionActivity.class.getName(), question.intent.getComponent().getClassName());
        assertEquals(AppConstants.requestCodeResetVerify, question.requestCode);

        QuestionActivity questionScreen = Robolectric.buildActivity(QuestionActivity.class, question.intent).setup().get();
        assertEquals("Favourite colour?", ((EditText) questionScreen.findViewById(R.id.secrecy_eridtext_01)).getText().toString());
        ((EditText) questionScreen.findViewById(R.id.secrecy_eridtext_02)).setText("red");
        questionScreen.findViewById(R.id.secrecy_button).performClick();
        assertFalse(questionScreen.isFinishing());
        ((EditText) questionScreen.findViewById(R.id.secrecy_eridtext_02)).setText("blue");
        questionScreen.findViewById(R.id.secrecy_button).performClick();
        assertTrue(questionScreen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(questionScreen).getResultCode());

        // Delivering the OK result is what makes the lock screen start the reset screen next.
        shadowOf(lockScreen).receiveResult(question.intent, Activity.RESULT_OK, null);
        ShadowActivity.IntentForResult reset = shadowOf(lockScreen).getNextStartedActivityForResult();
        assertEquals(ResetPasswordActivity.class.getName(), reset.intent.getComponent().getClassName());
        ResetPasswordActivity resetScreen = Robolectric.buildActivity(ResetPasswordActivity.class, reset.intent).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        View resetLock = resetScreen.findViewById(R.id.lock_view);
        // The reset screen must offer no shown forgot-password entry.
        assertFalse(tap(resetLock, forgot));
        enter(resetLock, "5678");
        // The same four digits again; after this second entry the screen finishes and the stored
        // password is the new one.
        enter(resetLock, "5678");
        assertTrue(resetScreen.isFinishing());
        assertEquals("5678", PlayerPrefs.getInstance().getHidePassword());

        shadowOf(lockScreen).receiveResult(reset.intent, Activity.RESULT_OK, null);
        assertTrue(lockScreen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(lockScreen).getResultCode());
    }
}
