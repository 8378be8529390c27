package com.lb.library.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Dialog whose content comes from {@link #onCreateView}; while shown it is kept in
 * {@link #DIALOG_CACHE} under its params tag, so it can be found and dismissed by activity or by
 * params.
 */
public abstract class CommenBaseDialog extends Dialog {

    protected static final Map<String, CommenBaseDialog> DIALOG_CACHE = new LinkedHashMap<>();

    private final String tag;

    public CommenBaseDialog(Context context, CommenBaseParams params) {
        super(context);
        if (context instanceof Activity) {
            setOwnerActivity((Activity) context);
            tag = params.getTag((Activity) context);
        } else {
            tag = params.getTag(null);
        }
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(onCreateView(context, params));
        setCancelable(params.cancelable);
        setCanceledOnTouchOutside(params.canceledOnTouchOutside);
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = params.width;
            lp.height = params.height;
            lp.dimAmount = params.dimAmount;
            window.setAttributes(lp);
            if (params.dimAmount > 0f) {
                window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            } else {
                window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            }
        }
    }

    protected abstract View onCreateView(Context context, CommenBaseParams params);

    @Override
    public void show() {
        Activity activity = getOwnerActivity();
        if (activity != null && activity.isFinishing()) {
            return;
        }
        synchronized (DIALOG_CACHE) {
            DIALOG_CACHE.put(tag, this);
        }
        super.show();
    }

    @Override
    public void dismiss() {
        synchronized (DIALOG_CACHE) {
            if (DIALOG_CACHE.get(tag) == this) {
                DIALOG_CACHE.remove(tag);
            }
        }
        try {
            super.dismiss();
        } catch (IllegalArgumentException ignored) {
            // the window of a destroyed activity is already gone
        }
    }

    static void dismiss(String tag) {
        CommenBaseDialog dialog;
        synchronized (DIALOG_CACHE) {
            dialog = DIALOG_CACHE.get(tag);
        }
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /** Dismisses the shown dialogs of the activity, or all shown dialogs when it is null. */
    static void dismissOwnedBy(Activity activity) {
        List<CommenBaseDialog> dialogs;
        synchronized (DIALOG_CACHE) {
            dialogs = new ArrayList<>(DIALOG_CACHE.values());
        }
        for (CommenBaseDialog dialog : dialogs) {
            if (activity == null || dialog.getOwnerActivity() == activity) {
                dialog.dismiss();
            }
        }
    }
}
