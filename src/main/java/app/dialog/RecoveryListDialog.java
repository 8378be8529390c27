/*
 * Lists the stored backup files for one target kind and restores the one the user taps.
 * backupFiles and backupNames are filled together in onCreateContentView, so one list position
 * indexes both; each name is the list_backup label plus the file's modification time. The restore
 * runs on TaskExecutor behind a progress dialog. On success it plays, from the start, the items
 * queried for set -1; in every case it then closes all dialogs and reports the result.
 */
package app.dialog;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.mediaplayer.player.module.AudioController;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.activity.base.BaseDialog;
import app.media.playlist.MediaDatabase;
import app.theme.ThemeManager2;
import app.playlist.backup.BackupManager;
import com.lb.library.DensityUtils;
import com.lb.library.dialog.DialogUtils;
import com.lb.library.ScreenUtils;
import com.lb.library.thread.TaskExecutor;
import com.lb.library.TimeUtil;
import com.lb.library.ToastUtil;
import com.lb.library.progress.ProgressDialogs;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import video.player.mediaplayer.hdvideoplayer.R;

public class RecoveryListDialog extends BaseDialog implements AdapterView.OnItemClickListener {

    private final List<File> backupFiles = new ArrayList<>();
    private final List<String> backupNames = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    /**
     * Backup kind read from the "type" argument; it is passed to the listing, the restore and the
     * item query.
     */
    private int target;

    public static RecoveryListDialog newInstance(int target) {
        RecoveryListDialog dialog = new RecoveryListDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("type", target);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    protected int getDialogHeight(Configuration newConfig) {
        // Estimates the height as 44 dp per row plus two more rows, plus one pixel per row. It
        // reads adapter, so it must run after onCreateContentView.
        int height = DensityUtils.dp2px(activity, (adapter.getCount() + 2) * 44) + adapter.getCount();
        // The cap is two thirds of the screen width in portrait and half in landscape, so a 1080
        // px wide screen gives 720 px or 540 px. Below the cap, the base height is used.
        int maxHeight = ScreenUtils.getScreenWidth(activity) * 2 / (ScreenUtils.isLandscape(activity) ? 4 : 3);
        if (height >= maxHeight) {
            return maxHeight;
        }
        return super.getDialogHeight(newConfig);
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        target = getArguments().getInt("type", 0);
        View view = inflater.inflate(R.layout.dialog_recovery_list, null);
        TextView textView = (TextView) view.findViewById(R.id.music_add_empty);
        ListView listView = (ListView) view.findViewById(R.id.music_add_listview);
        adapter = new ArrayAdapter<String>(activity, R.layout.dialog_music_add_item, backupNames) {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                // The theme is applied on every getView, which covers recycled rows too.
                ThemeManager2.getInstance().applyTheme(view, RecoveryListDialog.this);
                return view;
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        // backupNames backs the adapter, so it is refilled in place and then followed by
        // notifyDataSetChanged.
        List<File> files = BackupManager.listBackupFiles(activity, target);

        backupFiles.clear();
        backupFiles.addAll(files);

        backupNames.clear();
        String prefix = activity.getString(R.string.list_backup) + " - ";
        String format = activity.getString(R.string.time_format);
        for (File file : files) {
            String name = prefix + TimeUtil.formatDate(file.lastModified(), format);
            backupNames.add(name);
        }
        adapter.notifyDataSetChanged();
        listView.setEmptyView(textView);
        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The dialog closes first; the file is read from the list afterwards, which this object
        // still holds.
        dismiss();
        File file = backupFiles.get(position);
        ProgressDialogs.show(activity, ((BaseActivity) activity).getString(R.string.list_recovering));
        TaskExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                boolean result = BackupManager.restore(activity, file, target);
                if (result) {
                    // Plays from index 0 the items MediaDatabase returns for this target and set
                    // -1.
                    AudioController.getInstance().playItems(MediaDatabase.queryItemsInSet(target, new MediaSet(-1),
                            false), 0);
                    AudioController.getInstance().notifyListChanged();
                }
                // Closes the progress dialog whether the restore succeeded or failed.
                DialogUtils.dismissAll();
                ToastUtil.show(activity, result ? R.string.list_recovery_succeed : R.string.list_recovery_failed);
            }
        });

    }
}
