package app.overlay;

import android.app.Activity;

import com.lb.library.dialog.DialogUtils;

import java.util.List;

/**
 * Starting parameters of the app's message dialogs and option-list dialogs; callers fill in the
 * title, text, items and buttons and show them with DialogUtils.
 */
public class DialogBuilder {

    public static DialogUtils.Params createAlertBuilder(Activity activity) {
        return DialogUtils.Params.create(activity);
    }

    public static DialogUtils.Params create(Activity activity) {
        return createAlertBuilder(activity);
    }

    public static DialogUtils.Params createOptionBuilder(Activity activity) {
        DialogUtils.Params params = DialogUtils.Params.create(activity);
        params.paddingBottom = params.paddingTop;
        return params;
    }

    public static DialogUtils.Params createOptionBuilder(Activity activity, String title, List<String> items) {
        DialogUtils.Params params = createOptionBuilder(activity);
        params.title = title;
        params.items = items;
        return params;
    }
}
