package app.overlay;

import android.app.Activity;

import com.lb.library.dialog.DialogUtils;

/**
 * Starting parameters of the app's message dialogs and option-list dialogs; callers fill in the
 * title, text, items and buttons and show them with DialogUtils.
 */
public class DialogBuilder {

    public static DialogUtils.Params createAlertBuilder(Activity activity) {
        return DialogUtils.Params.create(activity);
    }

    public static DialogUtils.Params createOptionBuilder(Activity activity) {
        DialogUtils.Params params = DialogUtils.Params.create(activity);
        params.paddingBottom = params.paddingTop;
        return params;
    }
}
