/*
 * Collects stateless static helpers used around media lists and playback screens: building display
 * names and folder sets from media items, querying MediaDatabase for the items of one or more
 * sets, counting recently added items, sizing grid thumbnails, classifying launch intents,
 * checking and requesting all-files storage access on newer Android, and restricting text typed
 * into rename fields. Several helpers read PlayerPrefs, so their results change with the user's
 * settings: getDisplayName follows the show-suffix switch and getVideoSizeLimit maps the stored
 * size choice to a byte limit. No state is kept between calls.
 */
package app.overlay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.music.activity.base.BaseActivity;
import com.lb.library.ToastUtil;
import com.lb.library.DensityUtils;
import com.lb.library.ApplicationHolder;
import com.lb.library.FileUtil;

import app.media.playlist.MediaDatabase;
import com.lb.library.permission.PermissionHelper;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import video.player.mediaplayer.hdvideoplayer.R;

public class MediaUtils {

    /**
     * Takes the extension from the extra path when the item is flagged and from the file path
     * otherwise, then adds or strips it according to PlayerPrefs.isShowSuffix; a null title yields
     * the literal "unKnow".
     */
    public static String getDisplayName(MediaItem mediaItem) {
        String title = mediaItem.getTitle();
        String suffix = FileUtil.getExtension(
                mediaItem.isFlagged() ? mediaItem.getExtraPath() : mediaItem.getFilePath(), true);
        if (title != null) {
            boolean containSuffix = title.endsWith(suffix);
            boolean isShowSuffix = PlayerPrefs.getInstance().isShowSuffix();
            if (isShowSuffix) {
                return containSuffix ? mediaItem.getTitle()
                        : mediaItem.getTitle() + suffix;
            } else {
                String title1 = mediaItem.getTitle();
                // String.replace removes every occurrence of the suffix, not only the trailing
                // one, so a title that also contains the suffix earlier loses that part too.
                return containSuffix ? title1.replace(suffix, "") : title1;
            }
        } else {
            return "unKnow";
        }
    }

    /**
     * Builds a MediaSet from the constant -6, the parent directory path of the item and 0;
     * getSameFolderItems passes it to MediaDatabase.queryItemsInSet with 1 as the set type.
     */
    public static MediaSet createFolderSet(MediaItem mediaItems) {
        return new MediaSet(-6, FileUtil.getParentPath(mediaItems.getFilePath()), 0);
    }

    public static List<MediaItem> getSameFolderItems(MediaItem mediaItem) {
        return MediaDatabase.queryItemsInSet(1, createFolderSet(mediaItem), true);
    }

    /**
     * Concatenates the results in the order of the given sets, querying each with its own type; an
     * item found in several sets appears once per set, and an empty list yields an empty result.
     */
    public static List<MediaItem> getItemsOfSets(ArrayList<MediaSet> mediaSets) {
        List<MediaItem> mediaItems = new ArrayList<>();
        for (MediaSet mediaSet : mediaSets) {
            mediaItems.addAll(MediaDatabase.queryItemsInSet(mediaSet.getType(), mediaSet, false));
        }
        return mediaItems;
    }

    public static int[] getThumbnailSize(BaseActivity activity) {
        // 平板或横屏时每行 3 列，否则 2 列
        int widthPixels = com.lb.library.ScreenUtils.isTablet(activity)
                || activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? 3
                : 2;
        // widthPixels actually holds the column count. Worked example for a 1080 px wide phone in
        // portrait at a density where 32 dp is 96 px: itemSize is 984, size[0] = 984*4/10 = 393
        // and size[1] = 984/4 = 246, all in integer division.
        int[] size = new int[2];
        int widthScreen = com.lb.library.ScreenUtils.getScreenWidth(activity);
        int itemSize = widthScreen - DensityUtils.dp2px(activity, 32f);
        size[0] = itemSize * 4 / (5 * widthPixels);
        size[1] = itemSize / (2 * widthPixels);
        return size;
    }

    public static void requestStorageAccess(Activity activity) {
        // Returns without prompting below API 30 or when the app still runs with legacy external
        // storage; otherwise asks PermissionHelper for all-files access with request code 111, the
        // code the activity receives back with the result.
        if (Build.VERSION.SDK_INT < 30 || Environment.isExternalStorageLegacy()) {
            return;
        }
        PermissionHelper.requestManageStorage(activity, 111);
    }

    public static int getVideoSizeLimit() {
        int selectSize = PlayerPrefs.getInstance().getVideoSize();
        // Values 1 to 4 give 5, 10, 20 or 30 MiB minus one byte, for example 1 gives 5*1024*1024-1
        // = 5242879; 0 and any other stored value give -1.
        if (selectSize == 1) {
            return 5 * 1024 * 1024 - 1;
        } else if (selectSize == 2) {
            return 10 * 1024 * 1024 - 1;
        } else if (selectSize == 3) {
            return 20 * 1024 * 1024 - 1;
        } else if (selectSize == 4) {
            return 30 * 1024 * 1024 - 1;
        } else {
            return -1;
        }
    }

    /**
     * Queries the set with type 1 regardless of the set's own type, then counts the items
     * isRecentItem accepts; an empty set returns 0.
     */
    public static int countRecentItems(MediaSet mediaSet) {
        int count = 0;
        for (MediaItem item :
                MediaDatabase.queryItemsInSet(1, mediaSet, false)) {
            if (isRecentItem(item)) {
                count++;
            }
        }
        return count;
    }

    public static String getSetTitle(MediaSet mediaSet, MediaItem mItem) {
        Context context = ApplicationHolder.getInstance().getApplication();
        // A null set falls back to the parent folder name of mItem's path, so mItem must be
        // non-null there; ids -1, -14 and -2 map to string resources, with -1 depending on
        // isSpecialBuild; positive ids use the set's name; 0 and other negative ids also fall back
        // to the parent folder name.
        if (mediaSet == null) {
            return FileUtil.getParentName(mItem.getFilePath());
        } else if (mediaSet.getId() == -1) {
            return context.getString(isSpecialBuild() ? R.string.player_queue_all_videos : R.string.player_queue_recent_added);
        } else if (mediaSet.getId() == -14) {
            return context.getString(R.string.player_queue_private_videos);
        } else if (mediaSet.getId() == -2) {
            return context.getString(R.string.player_queue_recent_played);
        } else if (mediaSet.getId() > 0) {
            return mediaSet.getName();
        } else {
            return FileUtil.getParentName(mItem.getFilePath());
        }
    }

    public static long sumSize(List<MediaItem> playingList) {
        long size = 0;
        for (MediaItem item : playingList) {
            // Sums the getSize values of the items, skipping zero or negative ones; an empty
            // list yields 0.
            if (item.getSize() > 0) {
                size += item.getSize();
            }
        }
        return size;
    }

    public static boolean isOpenIntent(Intent intent) {
        // True for a non-null intent whose action is VIEW, the music-player action string or SEND;
        // a null intent or any other action gives false.
        if (intent != null
                && (Intent.ACTION_VIEW.equals(intent.getAction())
                || "android.intent.action.MUSIC_PLAYER"
                .equals(intent.getAction()))) {
            return true;
        }
        return intent != null && Intent.ACTION_SEND.equals(intent.getAction());
    }

    public static boolean isRecentItem(MediaItem item) {
        // 86,400,000 ms fits in an int before widening to long; the item counts only if
        // getDateModified plus a day is still in the future and both play time and start time are 0.
        long TWENTY_FOUR_HOUR = 24 * 60 * 60 * 1000;
        return (item.getDateModified() + TWENTY_FOUR_HOUR) > System.currentTimeMillis() && item.getPlayTime() == 0 && item.getStartTime() == 0;
    }

    /**
     * Same check as isOpenIntent without the music-player action.
     */
    public static boolean isViewOrSendIntent(Intent intent) {
        return intent != null
                && (Intent.ACTION_VIEW.equals(intent.getAction())
                || Intent.ACTION_SEND.equals(intent.getAction()));
    }

    public static boolean needsManageStorage() {
        // True only on API 30 or later when legacy storage is off and all-files access has not yet
        // been granted.
        return Build.VERSION.SDK_INT >= 30 && !Environment.isExternalStorageLegacy() && !Environment.isExternalStorageManager();
    }

    public static boolean isSpecialBuild() {
        String type = ApplicationHolder.getInstance().getApplication().getPackageName();
        // Returns false only for the two package names listed; every other package returns true.
        switch (type) {
            case "video.player.hd.videoplayer":
            case "com.elift.hdplayer":
                return false;
        }
        return true;
    }

    public static void scanMediaFile(Context context, String file) {
        // Broadcasts a media-scanner request carrying a file URI for the given path so the system
        // media store picks up the file.
        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        scanIntent.setData(Uri.fromFile(new File(file)));
        context.sendBroadcast(scanIntent);
    }

    public static void setCursorColor(EditText editText, int color) {
        // Reaches the private TextView editor and its cursor drawable array through reflection and
        // tints the first drawable; if a field is absent or access fails, the exception is printed
        // and the cursor keeps its color.
        try {
            Field f = TextView.class.getDeclaredField("mEditor");
            f.setAccessible(true);
            Object editor = f.get(editText);

            f = TextView.class.getClassLoader().loadClass("android.widget.Editor")
                    .getDeclaredField("mCursorDrawable");
            f.setAccessible(true);
            Drawable[] drawables = (Drawable[]) f.get(editor);
            if (drawables == null || drawables[0] == null) {
                return;
            }
            drawables[0].setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void limitFileNameInput(EditText input, Context context) {
        int MAX_FILE_NAME_LENGTH = 120;
        // The LengthFilter truncates input beyond 120 characters; the second filter rejects an
        // insertion by returning "" and keeps it by returning null.
        input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(MAX_FILE_NAME_LENGTH),
                (source, start, end, dest, dstart, dend) -> {
                    String speChat = "[\\\\/:*?\"\\.<>|\\n]";
                    Pattern pattern = Pattern.compile(speChat);
                    Matcher matcher = pattern.matcher(source.toString());
                    // matches() needs the whole inserted text to be exactly one of the listed
                    // characters, so a single typed special character is dropped and a toast shows
                    // the pattern, while longer pasted text passes through.
                    if (matcher.matches()) {
                        ToastUtil.show(context,
                                String.format(context.getString(R.string.rename_input_fliter), speChat));
                        return "";
                    }
                    return null;
                }
        });

        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Uses >=, so the warning also appears when the text reaches exactly the maximum,
                // not only beyond it.
                if (s.length() >= MAX_FILE_NAME_LENGTH) {
                    ToastUtil.show(context,
                            context.getResources().getString(R.string.video_input_so_long_tips, MAX_FILE_NAME_LENGTH));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Applies the same character filter and length warning as limitFileNameInput but with a
     * caller-supplied maximum, which also drives the LengthFilter.
     */
    public static void limitInput(EditText input, Context context, int MAX_FILE_NAME_LENGTH) {
        input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(MAX_FILE_NAME_LENGTH),
                new InputFilter() {
                    @Override
                    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                        String speChat = "[\\\\/:*?\"\\.<>|\\n]";
                        Pattern pattern = Pattern.compile(speChat);
                        Matcher matcher = pattern.matcher(source.toString());
                        if (matcher.matches()) {
                            ToastUtil.show(context,
                                    String.format(context.getString(R.string.rename_input_fliter), speChat));
                            return "";
                        }
                        return null;
                    }
                }
        });

        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() >= MAX_FILE_NAME_LENGTH) {
                    ToastUtil.show(context,
                            context.getResources().getString(R.string.video_input_so_long_tips, MAX_FILE_NAME_LENGTH));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }
}
