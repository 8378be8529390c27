/*
 * Collects a playlist name and acts on it according to the target argument. It either renames an
 * existing set, or resolves the set for the typed name and hands it on: adding pending items
 * (target 2), returning it to ActivityPlaylistSelect or opening a selection screen (target 0), or
 * passing it to the video playlist fragment (target 3). onCreateView reads the arguments and
 * pre-fills the field; onClick validates the name against MediaDatabase before acting. The pending
 * items are read from SharedPrefs under "DialogNewPlayList" in onCreateView and written back in
 * onSaveInstanceState, so a recreated dialog still has them.
 */
package app.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Selection;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.mediaplayer.player.module.AudioController;
import com.prisario.music.activity.ActivityMusicSelect;
import com.prisario.music.activity.ActivityPlaylistSelect;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.activity.base.BaseDialog;
import com.prisario.music.activity.fragment2.VideoPlayListFragment;
import com.prisario.music.activity.video.ActivityAddVideoToPlayList;
import com.prisario.music.activity.video.VideoPlayListActivity;
import app.equalizer.model.MediaSetPair;
import app.media.playlist.MediaDatabase;
import app.overlay.MediaUtils;
import com.lb.library.KeyboardUtils;
import com.lb.library.SharedPrefs;
import com.lb.library.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import video.player.mediaplayer.hdvideoplayer.R;

public class NewPlaylistDialog extends BaseDialog implements View.OnClickListener {

    /**
     * Chooses the action in onClick; 1 is rename, which also switches the title and the pre-filled
     * text in onCreateView.
     */
    private int target;
    private EditText editText;
    /**
     * Items to add for target 2; may be null, which the video branch guards against.
     */
    private List<MediaItem> items;
    /**
     * Set kind passed to every MediaDatabase call; 0 selects the music branches and any other
     * value the video ones.
     */
    private int listType;

    /**
     * Set being renamed; only newInstanceWithSet supplies it, and it is required when target is 1
     * because onCreateView reads its name.
     */
    private MediaSet mediaSet;

    public static NewPlaylistDialog newInstance(int target, int listType) {
        NewPlaylistDialog dialog = new NewPlaylistDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("listType", listType);
        bundle.putInt("target", target);
        dialog.setArguments(bundle);
        return dialog;
    }

    public static NewPlaylistDialog newInstanceWithSet(MediaSet mediaSet, int target, int listType) {
        NewPlaylistDialog dialog = new NewPlaylistDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("target", target);
        bundle.putInt("listType", listType);
        bundle.putParcelable("set", mediaSet);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    protected int getSoftInputMode() {
        return 37;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_button_ok:
                // The name is trimmed, so whitespace-only input counts as empty and leading or
                // trailing spaces never reach the database.
                String name = editText.getText().toString().trim();
                if (name.isEmpty()) {
                    ToastUtil.show(activity, R.string.equalizer_edit_input_error);
                    return;
                }
                // Duplicates are checked only within the same listType, so a music set and a video
                // set may share a name.
                if (MediaDatabase.isSetPresent(name, listType)) {
                    ToastUtil.show(activity, R.string.name_exist);
                    return;
                }
                // target 1 renames the given set, the other targets create a new set first
                if (1 == target) {
                    // The copy is taken before the update so the dispatched MediaSetPair carries
                    // the old name next to the renamed set.
                    MediaSet oldSet = new MediaSet();
                    oldSet.copyFrom(mediaSet);
                    MediaDatabase.updateMediaSetName(listType, mediaSet, name);
                    mediaSet.setName(name);
                    ToastUtil.show(activity, R.string.rename_success);
                    AudioController.getInstance().dispatchEvent(new MediaSetPair(oldSet, mediaSet));
                } else {
                    // The set is looked up by the name that just passed the duplicate check; every
                    // branch below works on this instance.
                    MediaSet mediaSet1 = MediaDatabase.findSetByName(name, listType);
                    if (target == 2) {
                        if (listType == 0) {
                            boolean success = MediaDatabase.addItemsToSetObject(items, mediaSet1);
                            ToastUtil.show(activity, success ? R.string.succeed : R.string.list_contains_music);
                        } else {
                            // Stays 0 when items is null, which shows the already-in-list message.
                            // Example: a count of 3 picks the plural text formatted with 3, and a
                            // count of 1 the singular one.
                            int addCount = 0;
                            if (items != null) {
                                addCount = MediaDatabase.countItemsInSet(mediaSet1.getId(), items);
                            }
                            ToastUtil.show(activity, addCount != 0
                                    ? getResources().getString(
                                    addCount > 1 ? R.string.multy_video_add_to_list : R.string.single_video_add_to_list,
                                    addCount)
                                    : getResources().getString(R.string.list_contains_video));
                        }
                    } else if (target == 0) {
                        KeyboardUtils.hideKeyboard(editText, activity);
                        if (activity instanceof ActivityPlaylistSelect) {
                            ((ActivityPlaylistSelect) activity).selectPlaylist(mediaSet1);
                        } else {
                            // The selection screen starts 100 ms later, after the keyboard hide
                            // request above and the dismiss that follows this switch.
                            v.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (listType == 0) {
                                        ActivityMusicSelect.start2(activity, mediaSet1);
                                    } else {
                                        ActivityAddVideoToPlayList.start3(activity, mediaSet1);
                                    }
                                }
                            }, 100);
                        }
                    } else if (3 == target) {
                        KeyboardUtils.hideKeyboard(editText, activity);
                        if (activity instanceof VideoPlayListActivity) {
                            // The fragment is found by its class name used as tag; if it is absent
                            // nothing is added, but the dialog still closes.
                            VideoPlayListFragment playListFragment = (VideoPlayListFragment) ((BaseActivity) activity)
                                    .getSupportFragmentManager()
                                    .findFragmentByTag(VideoPlayListFragment.class.getName());
                            if (playListFragment != null) {
                                playListFragment.addVideosToSet(mediaSet1);
                            }
                        }
                    }
                }
                // Every successful OK path reaches this line. With no break, control then falls
                // into the cancel case and dismisses the dialog. The early returns on bad input
                // skip both, so the dialog stays open.
                AudioController.getInstance().notifyListChanged();
            case R.id.dialog_button_cancel:
                dismiss();
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without arguments both target and listType stay at 0.
        if (getArguments() != null) {
            target = getArguments().getInt("target", 0);
            listType = getArguments().getInt("listType", 0);
            mediaSet = getArguments().getParcelable("set");
        }
        // Reads the items stored under the same key that onSaveInstanceState writes to.
        items = (List<MediaItem>) SharedPrefs.get("DialogNewPlayList", true);
        View view = inflater.inflate(R.layout.dialog_new_playlist, null);
        view.findViewById(R.id.dialog_button_ok).setOnClickListener(this);
        view.findViewById(R.id.dialog_button_cancel).setOnClickListener(this);
        editText = (EditText) view.findViewById(R.id.new_playlist_edittext);
        MediaUtils.limitFileNameInput(editText, activity);
        KeyboardUtils.showKeyboard(editText, activity);
        if (1 == target) {
            ((TextView) view.findViewById(R.id.new_playlist_title)).setText(R.string.list_rename);
            editText.setText(mediaSet.getName());
        } else {
            List<MediaSet> list = MediaDatabase.queryPlaylists(listType, true, false);
            List<String> nameList = new ArrayList<>(list.size());
            for (MediaSet m : list) {
                nameList.add(m.getName());
            }
            // Proposes the first free default name: with existing names "<new_list> 1" and
            // "<new_list> 2", the loop stops at 3. Only exact matches among the playlists
            // queryPlaylists returns for this listType are compared.
            String newList = activity.getString(R.string.new_list) + " ";
            int number = 1;
            while (nameList.contains(newList + number)) {
                number++;
            }
            newList += number;
            editText.setText(newList);
        }
        // Selecting the whole pre-filled text lets the first keystroke replace it.
        Selection.selectAll(editText.getText());
        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The keyboard is hidden here so that it closes together with the dialog, whichever way
        // the dialog was dismissed.
        KeyboardUtils.hideKeyboard(editText, activity);
        super.onDismiss(dialog);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        SharedPrefs.put("DialogNewPlayList", items);
    }

}
