/*
 * Singleton that hands each submitted batch to one daemon worker thread named FileOperation, so
 * batches run one after another in submit order and never at the same time. It also keeps the
 * progress dialog's colours and style, which OperationProgressDialog reads directly through
 * package access. The setters return the manager so calls can be chained.
 */
package app.common.file.operation;

import android.graphics.Color;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Runs submitted batches one at a time on its own thread, and holds the colours and style of the
 * progress dialog that batches show.
 */
public class OperationManager {

    private static final OperationManager INSTANCE = new OperationManager();

    /**
     * A daemon thread does not keep the JVM from exiting while a batch is pending.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "FileOperation");
            thread.setDaemon(true);
            return thread;
        }
    });
    /**
     * These defaults apply until a setter is called. They are read when a dialog is built, so a
     * change affects only dialogs created afterwards.
     */
    int backgroundColor = Color.WHITE;
    int themeColor = Color.BLUE;
    int textColor = Color.BLACK;
    int highlightColor = Color.GRAY;
    /**
     * Left at 0, it makes Dialog use its default theme.
     */
    int dialogStyle;

    private OperationManager() {
    }

    public static OperationManager getInstance() {
        return INSTANCE;
    }

    public void submit(final OperationBatch batch) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // The manager passes itself so the batch can build its progress dialog from these
                // colours.
                batch.run(OperationManager.this);
            }
        });
    }

    public OperationManager setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
        return this;
    }

    public OperationManager setThemeColor(int themeColor) {
        this.themeColor = themeColor;
        return this;
    }

    public OperationManager setTextColor(int textColor) {
        this.textColor = textColor;
        return this;
    }

    public OperationManager setHighlightColor(int highlightColor) {
        this.highlightColor = highlightColor;
        return this;
    }

    public OperationManager setDialogStyle(int dialogStyle) {
        this.dialogStyle = dialogStyle;
        return this;
    }
}
