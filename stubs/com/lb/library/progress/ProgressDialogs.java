package com.lb.library.progress;

import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lb.library.dialog.CommenBaseDialog;
import com.lb.library.dialog.CommenBaseParams;
import com.lb.library.dialog.DialogUtils;

/**
 * Indeterminate loading dialog with a message; it is dismissed through DialogUtils like the other
 * dialogs.
 */
public class ProgressDialogs {

    public static void show(Context context, String message) {
        if (!(context instanceof Activity)) {
            return;
        }
        DialogUtils.Params params = DialogUtils.Params.create((Activity) context);
        params.message = message;
        params.cancelable = false;
        params.canceledOnTouchOutside = false;
        show((Activity) context, params);
    }

    public static void show(Activity activity, DialogUtils.Params params) {
        if (activity.isFinishing()) {
            return;
        }
        params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        new LoadingDialog(activity, params).show();
    }

    private static class LoadingDialog extends CommenBaseDialog {

        LoadingDialog(Activity activity, DialogUtils.Params params) {
            super(activity, params);
            setOnDismissListener(params.dismissListener);
            setOnKeyListener(params.onKeyListener);
        }

        @Override
        protected View onCreateView(Context context, CommenBaseParams baseParams) {
            DialogUtils.Params params = (DialogUtils.Params) baseParams;
            int padding = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20,
                    context.getResources().getDisplayMetrics()));
            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.HORIZONTAL);
            layout.setGravity(Gravity.CENTER_VERTICAL);
            layout.setBackground(params.background);
            layout.setPadding(padding, padding, padding, padding);
            layout.addView(new ProgressBar(context), new LinearLayout.LayoutParams(-2, -2));
            if (params.message != null) {
                TextView message = new TextView(context);
                message.setText(params.message);
                message.setTextColor(0xDE000000);
                message.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                message.setPadding(padding, 0, 0, 0);
                layout.addView(message, new LinearLayout.LayoutParams(-2, -2));
            }
            return layout;
        }
    }
}
