/*
 * Builds a dialog in code: a single-line name, a horizontal bar and a right-aligned count,
 * coloured from the manager's fields. OperationBatch creates it on the main thread and calls
 * setProgress after each item.
 */
package app.common.file.operation;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.ColorStateList;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;

/**
 * Progress of a running batch: the file last done, a bar and "done/total", in the manager's
 * colours.
 */
class OperationProgressDialog extends Dialog {

    private final TextView nameView;
    private final TextView countView;
    private final ProgressBar progressBar;
    private final int total;

    OperationProgressDialog(Activity activity, OperationManager manager, int total) {
        super(activity, manager.dialogStyle);
        this.total = total;
        // 24 dp in pixels: at density 2.0 that is 48.
        int padding = (int) (24 * activity.getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, padding, padding, padding);
        layout.setBackgroundColor(manager.backgroundColor);
        nameView = new TextView(activity);
        nameView.setTextColor(manager.textColor);
        nameView.setSingleLine(true);
        progressBar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
        // An empty batch still gets a maximum of 1 rather than 0.
        progressBar.setMax(Math.max(total, 1));
        progressBar.setProgressTintList(ColorStateList.valueOf(manager.themeColor));
        countView = new TextView(activity);
        countView.setTextColor(manager.highlightColor);
        countView.setGravity(Gravity.END);
        countView.setText("0/" + total);
        layout.addView(nameView);
        layout.addView(progressBar);
        layout.addView(countView);
        setContentView(layout);
        // Back presses and outside taps cannot close it; OperationBatch dismisses it after the
        // last item.
        setCancelable(false);
    }

    void setProgress(int done, String path) {
        // Shows only the last path segment; a null path clears the name.
        nameView.setText(path == null ? "" : new File(path).getName());
        progressBar.setProgress(done);
        countView.setText(done + "/" + total);
    }
}
