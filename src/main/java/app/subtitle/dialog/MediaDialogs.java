/*
 * Static helpers that build and show the app's modal dialogs: single-choice video settings,
 * confirmations for deleting duplicates, hiding, locking and unhiding media, a playback-display
 * checklist, and folder and video rename forms. All but the playback-display dialog fill a
 * DialogUtils.Params from DialogBuilder (an option builder for lists, an alert builder for
 * confirmations) and pass it to DialogUtils.show. Settings dialogs save the chosen row index in
 * the PlayerPrefs singleton and then ask the VideoSettingsActivity to refresh its summary text.
 * Confirmation dialogs do nothing until the positive button is pressed, and then hand the work to
 * MediaDatabase, AudioController or MediaHider. The class holds no state of its own; shared state
 * lives in PlayerPrefs and the other singletons.
 */
package app.subtitle.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Selection;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaItemGroup;
import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.mediaplayer.player.module.AudioController;
import com.prisario.mediaplayer.player.module.MusicUtil;
import com.prisario.music.activity.ActivityMusicSelect;
import com.prisario.music.activity.video.ActivityAddVideoToPlayList;
import com.prisario.music.activity.video.ActivityFilterDuplicate;
import com.prisario.music.activity.video.VideoFolderEditActivity;
import com.prisario.music.activity.video.VideoSettingsActivity;
import com.lb.library.AndroidUtil;
import com.lb.library.FileUtil;
import com.lb.library.KeyboardUtils;
import com.lb.library.ScreenUtils;
import com.lb.library.ToastUtil;
import com.lb.library.dialog.DialogUtils;

import app.event.EventBus;
import app.media.playlist.MediaDatabase;
import app.wrap.value.IntValueHolder;
import app.overlay.DialogBuilder;
import app.permission.adapter.FloatWindowPermissionHelper;
import app.overlay.MediaUtils;
import app.overlay.PlayerPrefs;
import app.theme.ActionHandler;
import app.theme.Theme;
import app.theme.ThemeManager2;
import app.video.hide.MediaHider;
import app.theme.color.ThemeStyler;
import app.intent.UiUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import video.player.mediaplayer.hdvideoplayer.R;

public class MediaDialogs {

    /**
     * Shows a three-row list for what playback does in the background, with the saved PlayerPrefs
     * index pre-checked, so row positions 0 to 2 are exactly the stored values.
     */
    public static void showBackgroundPlayDialog(final VideoSettingsActivity activity) {
        DialogUtils.Params builder = DialogBuilder.createOptionBuilder(activity);
        builder.title = activity.getString(R.string.background_play_title);
        List<String> optionItems = new ArrayList<>(3);
        optionItems.add(activity.getString(R.string.background_stop));
        optionItems.add(activity.getString(R.string.background_to_float));
        optionItems.add(activity.getString(R.string.background_to_audio));
        builder.checkedIndex = PlayerPrefs.getInstance().getBackgroundPlay();
        builder.items = optionItems;
        builder.itemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // playing in a floating window needs the overlay permission first
                if (position == 1 && !FloatWindowPermissionHelper.hasFloatWindowPermission(activity)) {
                    // In this branch nothing is saved and the dialog is left open; the preference
                    // changes only in the else branch.
                    activity.restartActivity();
                } else {
                    // The save happens before updateBackgroundText so the activity reads the new
                    // value when it redraws.
                    PlayerPrefs.getInstance().setBackgroundPlay(position);
                    activity.updateBackgroundText();
                    DialogUtils.dismissAll();
                }
            }
        };
        DialogUtils.show(activity, builder);
    }

    /**
     * Asks for confirmation and then removes every item in the given list. It clears each item's
     * favourite flag in the database, drops the items from the AudioController, and tells list
     * observers the list changed.
     */
    public static void showDeleteDuplicateDialog(Activity activity, List<MediaItem> items) {
        DialogUtils.Params builder = DialogBuilder.createAlertBuilder(activity);
        builder.title = activity.getString(R.string.delete_duplicate_files_dialog_title);
        builder.message = activity.getString(R.string.delete_duplicate_mul_dialog_msg);
        builder.positiveText = activity.getString(R.string.ok);
        builder.negativeText = activity.getString(R.string.cancel);
        builder.positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                MediaDatabase.setItemsFavorite(items, false);
                AudioController.getInstance().removeItems(items);
                // Listeners are notified only after the database and controller updates, so they
                // see the final list.
                AudioController.getInstance().notifyListChanged();
                // Only the duplicate-filter screen is told to update its own list; the null item
                // together with true is the form this screen uses for a bulk removal.
                if (activity instanceof ActivityFilterDuplicate) {
                    ((ActivityFilterDuplicate) activity).removeItem(null, true);
                }
                dialog.dismiss();
            }
        };
        DialogUtils.show(activity, builder);
    }

    /**
     * Confirms removing every copy in a duplicate group except its first item.
     */
    public static void showDeleteSingleDuplicateDialog(Activity activity, MediaItemGroup group) {
        DialogUtils.Params builder = DialogBuilder.createAlertBuilder(activity);
        builder.title = activity.getString(R.string.delete_duplicate_files_dialog_title);
        builder.message = activity.getString(R.string.delete_duplicate_single_files_dialog_msg);
        builder.positiveText = activity.getString(R.string.ok);
        builder.negativeText = activity.getString(R.string.cancel);
        builder.positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                List<MediaItem> removeItems = new ArrayList<>();
                // The first item is taken out of the group's own list, and whatever remains
                // becomes the removal set. For example, a group [A, B, C] loses A from its list
                // and removeItems becomes [B, C], so A stays favourited and in the player. An
                // empty group skips this step and passes an empty list on.
                if (!group.getItems().isEmpty()) {
                    group.getItems().remove(0);
                    removeItems.addAll(group.getItems());
                }
                MediaDatabase.setItemsFavorite(removeItems, false);
                AudioController.getInstance().removeItems(removeItems);
                AudioController.getInstance().notifyListChanged();
                // Passes the group's head item with false, the single-group form of removeItem, in
                // contrast to the bulk call in showDeleteDuplicateDialog.
                if (activity instanceof ActivityFilterDuplicate) {
                    ((ActivityFilterDuplicate) activity).removeItem(group.getHeadItem(), false);
                }
                dialog.dismiss();
            }
        };
        DialogUtils.show(activity, builder);
    }


    /**
     * Builds a plain AlertDialog from a custom layout. It has three toggles (remaining time,
     * clock, battery) and a top/bottom position pair, all seeded from PlayerPrefs. Clicks change
     * only the views' selected state; nothing is written to PlayerPrefs until OK is pressed.
     */
    public static void showPlaybackDisplayDialog(Activity activity) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        final View view = activity.getLayoutInflater().inflate(R.layout.layout_playback_display_dialog, null);
        View backView = view.findViewById(R.id.layout_display_root);
        builder.setView(view);
        builder.setCancelable(true);
        final AlertDialog dialog = builder.create();

        final ImageView viewRemaining = (ImageView) view.findViewById(R.id.image_remaining);
        final ImageView viewClock = (ImageView) view.findViewById(R.id.image_clock);
        final ImageView viewBattery = (ImageView) view.findViewById(R.id.image_battery);
        final ImageView viewTop = (ImageView) view.findViewById(R.id.image_top);
        final ImageView viewBottom = (ImageView) view.findViewById(R.id.image_bottom);
        viewRemaining.setSelected(PlayerPrefs.getInstance().isShowRemaining());
        viewClock.setSelected(PlayerPrefs.getInstance().isShowCurrentTime());
        viewBattery.setSelected(PlayerPrefs.getInstance().isShowBattery());
        viewTop.setSelected(PlayerPrefs.getInstance().isShowTop());
        // Bottom is seeded as the inverse of top because only one boolean, isShowTop, is stored
        // for the pair.
        viewBottom.setSelected(!PlayerPrefs.getInstance().isShowTop());

        // Top and bottom act as a radio pair. Each click selects one and clears the other, so
        // exactly one is selected at any moment.
        viewTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewTop.setSelected(true);
                viewBottom.setSelected(false);
            }
        });

        viewBottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewTop.setSelected(false);
                viewBottom.setSelected(true);
            }
        });

        // These three are independent toggles. Each click flips the view's own selected state.
        viewRemaining.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewRemaining.setSelected(!viewRemaining.isSelected());
            }
        });
        viewClock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewClock.setSelected(!viewClock.isSelected());
            }
        });
        viewBattery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewBattery.setSelected(!viewBattery.isSelected());
            }
        });

        // Every image gets the theme's checkbox drawable under the dialogCheckBox key, so its
        // selected state is drawn as checked or unchecked.
        UiUtils.applyCheckBoxDrawable(ThemeManager2.getInstance().getCurrentTheme(), "dialogCheckBox",
                viewRemaining);
        UiUtils.applyCheckBoxDrawable(ThemeManager2.getInstance().getCurrentTheme(), "dialogCheckBox",
                viewClock);
        UiUtils.applyCheckBoxDrawable(ThemeManager2.getInstance().getCurrentTheme(), "dialogCheckBox",
                viewBattery);
        UiUtils.applyCheckBoxDrawable(ThemeManager2.getInstance().getCurrentTheme(), "dialogCheckBox",
                viewTop);
        UiUtils.applyCheckBoxDrawable(ThemeManager2.getInstance().getCurrentTheme(), "dialogCheckBox",
                viewBottom);
        // The handler only claims views keyed dialogView and returns false for any other key.
        // Among those, TextViews get the theme's primary text colour; other view types are claimed
        // but left unchanged.
        ThemeManager2.getInstance().applyTheme(view, new ActionHandler() {
            @Override
            public boolean applyTheme(Theme theme, Object key, View v) {
                if ("dialogView".equals(key)) {
                    if (v instanceof TextView) {
                        ((TextView) v).setTextColor(theme.getPrimaryTextColor());
                    }
                    return true;
                }
                return false;
            }
        });

        view.findViewById(R.id.text_dialog_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the views' selected states at the moment OK is pressed. Only viewTop's
                // state is saved, because bottom is always its inverse.
                PlayerPrefs.getInstance().setShowBattery(viewBattery.isSelected());
                PlayerPrefs.getInstance().setShowCurrentTime(viewClock.isSelected());
                PlayerPrefs.getInstance().setShowRemaining(viewRemaining.isSelected());
                PlayerPrefs.getInstance().setShowTop(viewTop.isSelected());
                dialog.dismiss();
            }
        });

        // Cancel just dismisses, which discards every toggle made since the dialog opened.
        view.findViewById(R.id.text_dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        // The width is set after show(), because the window's layout is applied when the dialog is
        // shown and could replace an earlier value. The width is 9/10 of the screen; for example,
        // a 1080 px screen gives 1080 * 9 / 10 = 972 px.
        dialog.show();
        dialog.getWindow().setLayout((int) (ScreenUtils.getScreenWidth(activity) * 9 / 10), WindowManager.LayoutParams.WRAP_CONTENT);

        // On API 21 and newer, the root is cleared and the window gets the theme's popup drawable.
        // On older versions, the root is painted solid black for dark themes or white otherwise.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            backView.setBackgroundColor(Color.TRANSPARENT);
            dialog.getWindow().setBackgroundDrawable(ThemeManager2.getInstance().getCurrentTheme().getPopupBackgroundDrawable());
        } else {
            backView.setBackgroundColor(ThemeManager2.getInstance().getCurrentTheme().isDarkStyle() ? Color.BLACK : Color.WHITE);
        }

        // Set after show() as well, so tapping outside the window cancels just like the back key
        // allowed by setCancelable(true).
        dialog.setCanceledOnTouchOutside(true);
    }

    /**
     * Offers seek-step choices from 5s to 60s. The stored value is the row index, not seconds, so
     * the string order must match what readers of getFastForwardTime expect.
     */
    public static void showFastForwardDialog(final VideoSettingsActivity activity) {

        DialogUtils.Params builder = DialogBuilder.createOptionBuilder(activity);
        List<String> optionItems = new ArrayList<>(5);
        optionItems.add(activity.getString(R.string.fast_5s));
        optionItems.add(activity.getString(R.string.fast_10s));
        optionItems.add(activity.getString(R.string.fast_15s));
        optionItems.add(activity.getString(R.string.fast_20s));
        optionItems.add(activity.getString(R.string.fast_30s));
        optionItems.add(activity.getString(R.string.fast_60s));
        builder.checkIcon = R.drawable.vector_single_check_selector;
        builder.checkedIndex = PlayerPrefs.getInstance().getFastForwardTime();
        builder.items = optionItems;
        builder.itemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The dialog is dismissed first, then the index is saved, the settings text is
                // refreshed, and the new index is posted on the EventBus as an IntValueHolder for
                // any registered subscribers.
                DialogUtils.dismissAll();
                PlayerPrefs.getInstance().setFastForwardTime(position);
                activity.updateFastTimeText(position);
                EventBus.getInstance().post(new IntValueHolder(position));
            }
        };
        DialogUtils.show(activity, builder);
    }


    /**
     * Confirms hiding whole media sets. On OK, the sets are flattened into their items and passed
     * to MediaHider.hideWithLock with type 1 and justDel false.
     */
    public static void showHideMediaDialog(Activity activity, ArrayList<MediaSet> mediaSets) {
        DialogUtils.Params builder = DialogBuilder.createAlertBuilder(activity);
        builder.title = activity.getString(R.string.hide_media_dialog_title);
        builder.message = activity.getString(R.string.hide_media_dialog_msg);
        builder.positiveText = activity.getString(R.string.ok);
        builder.negativeText = activity.getString(R.string.cancel);
        builder.positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                List<MediaItem> mediaItems = MediaUtils.getItemsOfSets(mediaSets);
                // The folder screen's selection is cleared only when hideWithLock reports success.
                // The confirmation is dismissed in both cases.
                if (MediaHider.hideWithLock(activity, mediaItems, 1, false)) {
                    if (activity instanceof VideoFolderEditActivity) {
                        ((VideoFolderEditActivity) activity).clearSelection();
                    }
                }
                dialog.dismiss();
            }
        };
        DialogUtils.show(activity, builder);
    }

    /**
     * Information-only dialog with a single OK button that just dismisses; shown after a set has
     * been hidden from the list.
     */
    public static void showHideListSuccessDialog(Activity activity) {
        DialogUtils.Params builder = DialogBuilder.createAlertBuilder(activity);
        builder.title = activity.getString(R.string.hide_video_list_success);
        builder.message = activity.getString(R.string.hide_video_list_success_msg);
        builder.positiveText = activity.getString(R.string.ok);
        builder.positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        };
        DialogUtils.show(activity, builder);
    }

    /**
     * Confirms hiding one set from the list by writing its show flag as false, keyed by the set's
     * name, through MediaDatabase.updateSetShow.
     */
    public static void showHideVideoListDialog(Activity activity, MediaSet mediaSet) {
        DialogUtils.Params builder = DialogBuilder.createAlertBuilder(activity);
        builder.title = activity.getString(R.string.hide_video_list_title);
        builder.message = activity.getString(R.string.hide_video_list_msg);
        builder.positiveText = activity.getString(R.string.ok);
        builder.negativeText = activity.getString(R.string.cancel);
        builder.positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only on a true result are observers notified and the success dialog opened. It
                // opens before this confirmation is dismissed.
                if (MediaDatabase.updateSetShow(false, mediaSet.getName())) {
                    AudioController.getInstance().notifyListChanged();
                    showHideListSuccessDialog(activity);
                }
                dialog.dismiss();
            }
        };
        DialogUtils.show(activity, builder);
    }

    /**
     * Confirmation that passes the whole item list and the caller's list_type to
     * MediaHider.hideMedia; the type value is not interpreted here.
     */
    public static void showUnhideMediaDialog(Activity activity, ArrayList<MediaItem> items, int list_type) {
        DialogUtils.Params builder = DialogBuilder.createAlertBuilder(activity);
        builder.title = activity.getString(R.string.unhide_media_dialog_title);
        builder.message = activity.getString(R.string.unhide_media_dialog_msg);
        builder.positiveText = activity.getString(R.string.ok);
        builder.negativeText = activity.getString(R.string.cancel);
        builder.positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                MediaHider.hideMedia(activity, items, list_type);
                dialog.dismiss();
            }
        };
        DialogUtils.show(activity, builder);
    }

    /**
     * The title picks song strings when mediaType is 0 and video strings otherwise, using the
     * singular form only when exactly one item is given. The count is passed as the format
     * argument, so two videos give the lock_videos string formatted with 2. The message picks
     * video text only when mediaType is 1.
     */
    public static void showLockMediaDialog(Activity activity, List<MediaItem> mediaItems, int mediaType) {
        DialogUtils.Params builder = DialogBuilder.createAlertBuilder(activity);
        builder.title = mediaType == 0 ? activity.getString(mediaItems.size() == 1 ? R.string.lock_song : R.string.lock_songs, mediaItems.size()) : activity.getString(mediaItems.size() == 1 ? R.string.lock_video : R.string.lock_videos, mediaItems.size());
        builder.message = activity.getString(mediaType == 1 ? R.string.hide_video_dialog_msg : R.string.hide_music_dialog_msg);
        builder.positiveText = activity.getString(R.string.ok);
        builder.negativeText = activity.getString(R.string.cancel);
        builder.positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                MediaHider.hideWithLock(activity, mediaItems, mediaType, false);
                dialog.dismiss();
                // After the lock request, the two picker screens are closed through
                // AndroidUtil.end; other activities stay open.
                if (activity instanceof ActivityAddVideoToPlayList || activity instanceof ActivityMusicSelect) {
                    AndroidUtil.end(activity);
                }
            }
        };
        DialogUtils.show(activity, builder);
    }

    /**
     * Renames the folder behind a media set. The text field starts with the set's getDes() value,
     * while the actual path comes from getName(). The keyboard is requested before the dialog is
     * shown so the field opens ready for typing.
     */
    public static void showRenameFolderDialog(Activity activity, MediaSet mediaSet) {
        final View dialogView = LayoutInflater.from(activity).inflate(R.layout.video_layout_rename_folder, null);
        DialogUtils.Params builder = DialogBuilder.createAlertBuilder(activity);
        builder.flags = 37;
        builder.contentView = dialogView;
        builder.title = activity.getString(R.string.rename);
        builder.positiveText = activity.getString(R.string.ok);
        builder.negativeText = activity.getString(R.string.cancel);

        final AppCompatEditText nameEdit = (AppCompatEditText) dialogView.findViewById(R.id.create_folder_et);
        ThemeManager2.getInstance().applyTheme(nameEdit, ThemeStyler.INSTANCE, "TAG_DIALOG_EDIT_TEXT");

        nameEdit.setText(mediaSet.getDes());
        Drawable drawable = activity.getResources().getDrawable(R.drawable.dialog_edit_selector);
        // LightingColorFilter multiplies each colour channel of the selector by the theme colour,
        // so the underline takes the theme's hue.
        drawable.setColorFilter(new LightingColorFilter(ThemeManager2.getInstance().getCurrentTheme().getThemeColor(), 1));
        nameEdit.setBackgroundDrawable(drawable);
        MediaUtils.limitFileNameInput(nameEdit, activity);

        nameEdit.setSelectAllOnFocus(true);

        KeyboardUtils.showKeyboard(nameEdit, activity);

        // An empty name or an existing target returns before dismiss, with a toast, so no rename
        // is attempted.
        builder.positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                final String newName = nameEdit.getText().toString();
                if (TextUtils.isEmpty(newName)) {
                    ToastUtil.show(activity, R.string.video_folder_name_null);
                    return;
                }
                // The new path keeps the old parent and swaps only the last segment. For example,
                // oldDir /sdcard/Movies/Trip with the name Holiday gives /sdcard/Movies/Holiday.
                // The name is not trimmed here, unlike in the video rename.
                String oldDir = mediaSet.getName();
                File oldFile = new File(oldDir);
                String parent = oldFile.getParent();
                String newDir = parent + File.separator + newName;
                File newFile = new File(newDir);
                if (newFile.exists()) {
                    ToastUtil.show(activity, R.string.name_exist);
                    return;
                }
                // The set's items are looked up before the rename so MediaHider receives the items
                // that still carry the old paths, together with both directory strings.
                List<MediaItem> mediaItems = MediaDatabase.queryItemsInSet(1, mediaSet, false);
                MediaHider.renameFolder(activity, mediaItems, oldDir, newDir);
                dialog.dismiss();
            }
        };

        DialogUtils.show(activity, builder);
    }

    /**
     * Three-row resume-playback choice; the row index is stored directly through
     * setResumePlayVideo.
     */
    public static void showResumePlayDialog(final VideoSettingsActivity activity) {
        DialogUtils.Params builder = DialogBuilder.createOptionBuilder(activity);
        builder.title = activity.getString(R.string.video_setting_resume_play);
        List<String> optionItems = new ArrayList<>(3);
        optionItems.add(activity.getString(R.string.video_setting_resume_play_sub1));
        optionItems.add(activity.getString(R.string.video_setting_resume_play_sub2));
        optionItems.add(activity.getString(R.string.video_setting_resume_play_sub3));
        builder.checkedIndex = PlayerPrefs.getInstance().getResumePlayVideo();
        builder.items = optionItems;
        builder.itemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DialogUtils.dismissAll();
                PlayerPrefs.getInstance().setResumePlayVideo(position);
                activity.updateResumePlayText();
            }
        };
        DialogUtils.show(activity, builder);
    }

    /**
     * Three-row orientation choice. It is read through getScreenOrientation and written through
     * setOrientationMode, so both must refer to the same stored index.
     */
    public static void showScreenOrientationDialog(final VideoSettingsActivity activity) {
        DialogUtils.Params builder = DialogBuilder.createOptionBuilder(activity);
        builder.title = activity.getString(R.string.video_settings_screen_orientation);
        List<String> optionItems = new ArrayList<>(3);
        optionItems.add(activity.getString(R.string.video_settings_screen_orientation_case1));
        optionItems.add(activity.getString(R.string.video_settings_screen_orientation_case2));
        optionItems.add(activity.getString(R.string.video_settings_screen_orientation_case3));
        builder.checkedIndex = PlayerPrefs.getInstance().getScreenOrientation();
        builder.items = optionItems;
        builder.itemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DialogUtils.dismissAll();
                PlayerPrefs.getInstance().setOrientationMode(position);
                activity.updateScreenText();
            }
        };
        DialogUtils.show(activity, builder);
    }

    /**
     * Five-row video-size choice. After saving the index, a toast describes it: row 0 uses its own
     * string, and rows 1 to 4 format one shared string with 5M, 10M, 20M and 30M.
     */
    public static void showVideoSizeDialog(final VideoSettingsActivity activity) {
        DialogUtils.Params builder = DialogBuilder.createOptionBuilder(activity);
        builder.title = activity.getString(R.string.video_settings_video_size);
        List<String> optionItems = new ArrayList<>(5);
        optionItems.add(activity.getString(R.string.video_settings_video_size_case1));
        optionItems.add(activity.getString(R.string.video_settings_video_size_case2));
        optionItems.add(activity.getString(R.string.video_settings_video_size_case3));
        optionItems.add(activity.getString(R.string.video_settings_video_size_case4));
        optionItems.add(activity.getString(R.string.video_settings_video_size_case5));
        builder.checkedIndex = PlayerPrefs.getInstance().getVideoSize();
        builder.items = optionItems;
        builder.itemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DialogUtils.dismissAll();
                PlayerPrefs.getInstance().setVideoSize(position);
                activity.updateVideoSizeText(false);
                // Only rows 0 to 4 have a toast; any other position would save silently.
                if (position == 0) {
                    ToastUtil.show(activity, R.string.video_settings_video_size_toast0);
                } else if (position == 1) {
                    ToastUtil.show(activity, activity.getString(R.string.video_settings_video_size_toast1, "5M"));
                } else if (position == 2) {
                    ToastUtil.show(activity, activity.getString(R.string.video_settings_video_size_toast1, "10M"));
                } else if (position == 3) {
                    ToastUtil.show(activity, activity.getString(R.string.video_settings_video_size_toast1, "20M"));
                } else if (position == 4) {
                    ToastUtil.show(activity, activity.getString(R.string.video_settings_video_size_toast1, "30M"));
                }
            }
        };
        DialogUtils.show(activity, builder);
    }

    /**
     * Single-item form of showUnhideMediaDialog. The item is wrapped with MusicUtil.singletonList
     * and passed to hideMedia with the caller's type.
     */
    public static void showUnhideSingleDialog(final Activity activity, final MediaItem mediaItem, final int type) {
        DialogUtils.Params builder = DialogBuilder.createAlertBuilder(activity);
        builder.title = activity.getString(R.string.unhide_media_dialog_title);
        builder.message = activity.getString(R.string.unhide_media_dialog_msg);
        builder.positiveText = activity.getString(R.string.ok);
        builder.negativeText = activity.getString(R.string.cancel);
        builder.positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                MediaHider.hideMedia(activity, MusicUtil.singletonList(mediaItem), type);
                dialog.dismiss();
            }
        };
        DialogUtils.show(activity, builder);
    }

    /**
     * Single-item lock. Type 0 selects the song title and music message with a count of 1; any
     * other type selects the video strings. The caller's justDel flag is passed straight to
     * hideWithLock.
     */
    public static void showLockSingleDialog(final Activity activity, final MediaItem mediaItem, final int type, final boolean justDel) {
        DialogUtils.Params builder = DialogBuilder.createAlertBuilder(activity);
        if (type == 0) {
            builder.title = activity.getString(R.string.lock_song, 1);
            builder.message = activity.getString(R.string.hide_music_dialog_msg);
        } else {
            builder.title = activity.getString(R.string.lock_video, 1);
            builder.message = activity.getString(R.string.hide_video_dialog_msg);
        }

        builder.positiveText = activity.getString(R.string.ok);
        builder.negativeText = activity.getString(R.string.cancel);
        builder.positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                MediaHider.hideWithLock(activity, MusicUtil.singletonList(mediaItem), type, justDel);
                dialog.dismiss();
            }
        };
        DialogUtils.show(activity, builder);
    }


    /**
     * Renames one video file in place. The field is prefilled with the file name without its
     * extension and fully selected, so typing replaces it. The extension is kept aside and
     * re-appended on confirm.
     */
    public static void showRenameVideoDialog(Activity activity, MediaItem item) {
        View view = LayoutInflater.from(activity).inflate(R.layout.layout_dialog_video_rename, null);

        EditText editText = (EditText) view.findViewById(R.id.video_rename_edit);
        ThemeManager2.getInstance().applyTheme(editText, ThemeStyler.INSTANCE, "TAG_DIALOG_EDIT_TEXT");

        DialogUtils.Params builder = DialogBuilder.createAlertBuilder(activity);
        builder.flags = 37;
        builder.title = activity.getString(R.string.rename);

        editText.setText(FileUtil.getNameWithoutExtension(item.getFilePath()));
        Selection.selectAll(editText.getText());

        MediaUtils.limitFileNameInput(editText, activity);
        KeyboardUtils.showKeyboard(editText, activity);

        builder.contentView = view;
        builder.positiveText = activity.getString(R.string.ok);
        builder.negativeText = activity.getString(R.string.cancel);

        // For a path like /sdcard/DCIM/clip.mp4, dirPath is /sdcard/DCIM, oldFileName is clip, and
        // suffix is the extension from getExtension(filePath, true), which is appended unchanged
        // to the new name.
        String filePath = item.getFilePath();
        final String dirPath = new File(filePath).getParent();
        final String oldFileName = FileUtil.getNameWithoutExtension(filePath);
        final String suffix = FileUtil.getExtension(filePath, true);

        builder.positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The input is trimmed, so a name of only spaces counts as empty and is refused
                // with an input-error toast.
                String newFileName = editText.getText().toString().trim();
                if (TextUtils.isEmpty(newFileName)) {
                    ToastUtil.show(activity, R.string.input_error);
                    return;
                }

                String newFilePath = dirPath + File.separator + newFileName + suffix;
                File newFile = new File(newFilePath);

                // The same-name case is checked before the existence check. Otherwise an unchanged
                // name would find its own file and show name_exist; here it reports success
                // without touching the file.
                if (oldFileName.equals(newFileName)) {
                    KeyboardUtils.hideKeyboard(editText, activity);
                    ToastUtil.show(activity, R.string.rename_success);
                    dialog.dismiss();
                    return;
                }

                if (newFile.exists()) {
                    ToastUtil.show(activity, R.string.name_exist);
                    return;
                }

                // The keyboard is hidden before the rename so it does not stay up once the dialog
                // closes. MediaHider.renameMedia receives the full new path, including the
                // original extension.
                KeyboardUtils.hideKeyboard(editText, activity);
                MediaHider.renameMedia(activity, item, newFilePath);
                dialog.dismiss();
            }
        };

        DialogUtils.show(activity, builder);
    }

}
