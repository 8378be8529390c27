/*
 * Static entry points that wrap lyric or media sources in operation tasks, bundle them into an
 * OperationBatch, attach listeners and submit the batch to the shared OperationManager. loadLyric
 * submits one MediaItemTask and loadNamedLyric one RenameItemTask, each over a LyricFileSource,
 * while loadMediaLyrics builds one MediaItemTask per MediaItem. Every path goes through
 * getTaskManager, which styles the manager from the current theme on first use.
 */
package app.lyric.browse;

import android.app.Application;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.music.entity.LyricFile;
import com.lb.library.ApplicationHolder;
import com.lb.library.SelectorUtils;
import com.lb.library.ListUtil;

import java.util.List;

import app.common.file.operation.OperationData;
import app.common.file.operation.OperationManager;
import app.common.file.operation.MediaItemTask;
import app.common.file.operation.OperationBatch;
import app.common.file.operation.OperationResult;
import app.common.file.operation.RenameItemTask;
import app.common.file.operation.ItemOperationListener;
import app.common.file.operation.OperationListener;
import app.common.file.operation.RenameOperationListener;
import app.theme.Theme;
import app.theme.ThemeManager2;

public class LyricTasks {

    /**
     * Set after the first styling, so theme colors are applied to the manager only once and later
     * theme changes are not pushed to it.
     */
    private static boolean initialized;

    public static void loadLyric(LyricFile lyricFile, OperationBatch.OperationFinishedListener
            finishedListener) {
        Application application = ApplicationHolder.getInstance().getApplication();
        OperationBatch operationBatch = new OperationBatch(application, ListUtil.asList(new MediaItemTask<>(new LyricFileSource(lyricFile, ""))));
        operationBatch.setFinishedListener(finishedListener);
        operationBatch.setListener(new ItemOperationListener());
        // Listeners are attached before submit so they are in place when the manager runs the
        // batch.
        getTaskManager().submit(operationBatch);
    }

    public static void loadMediaLyrics(List<MediaItem> list, OperationListener operationListener, OperationBatch.OperationFinishedListener
            finishedListener) {
        Application application = ApplicationHolder.getInstance().getApplication();
        // Maps the list one-to-one, so three media items yield a batch of three MediaItemTasks
        // over MediaItemSource wrappers.
        OperationBatch operationBatch = new OperationBatch(application, ListUtil.map(list, new ListUtil.Mapper<MediaItem, OperationResult<? extends OperationData>>() {
            @Override
            public OperationResult<? extends OperationData> map(MediaItem mediaItem) {
                return new MediaItemTask<>(new MediaItemSource(mediaItem));
            }
        }));
        operationBatch.setFinishedListener(finishedListener);
        // Here the caller supplies the listener, unlike the single-file helpers, which use a fixed
        // listener class.
        operationBatch.setListener(operationListener);
        getTaskManager().submit(operationBatch);
    }

    public static OperationManager getTaskManager() {
        OperationManager operationManager = OperationManager.getInstance();
        if (!initialized) {
            Theme theme = ThemeManager2.getInstance().getCurrentTheme();
            // Colors come from the theme current at first call; the highlight is SelectorUtils.mix
            // of the secondary text color and the theme color.
            operationManager.setBackgroundColor(theme.getImageBackgroundColor()).setThemeColor(theme.getThemeColor()).setTextColor(theme.getPrimaryTextColor()).setHighlightColor(SelectorUtils.mix(theme.getSecondaryTextColor(), theme.getThemeColor(), 4)).setDialogStyle(theme.getDialogStyle());
            initialized = true;
        }
        return operationManager;
    }

    public static void loadNamedLyric(LyricFile lyricFile, String name, OperationBatch.OperationFinishedListener
            finishedListener) {
        Application application = ApplicationHolder.getInstance().getApplication();
        // The new name is passed as the source's display name.
        OperationBatch operationBatch = new OperationBatch(application, ListUtil.asList(new RenameItemTask<>(new LyricFileSource(lyricFile, name))));
        operationBatch.setFinishedListener(finishedListener);
        operationBatch.setListener(new RenameOperationListener());
        getTaskManager().submit(operationBatch);
    }
}
