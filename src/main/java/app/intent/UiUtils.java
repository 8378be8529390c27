/*
 * Collects static UI helpers for the player: themed progress and checkbox drawables, formatting of
 * times and search highlights, share intents for the app and media files, network and call-state
 * checks, and checks of whether an item or folder matches the player's current item. Each method
 * is independent and reads shared state only through singletons such as PlayerPrefs,
 * AudioController and ThemeManager2. isCurrentItem and isCurrentSet share one fallback: when
 * nothing has played, they use the first stored item.
 */
package app.intent;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.FileProvider;
import androidx.core.graphics.drawable.DrawableCompat;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.mediaplayer.player.module.AudioController;
import com.prisario.music.activity.video.WelcomeActivity;
import com.lb.library.SdkUtil;
import com.lb.library.FileUtil;
import com.lb.library.ListUtil;
import com.lb.library.SelectorUtils;
import com.lb.library.ToastUtil;

import app.media.playlist.MediaDatabase;
import app.overlay.PlayerPrefs;
import app.overlay.ServiceIntents;

import app.theme.Theme;
import app.theme.ThemeManager2;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import video.player.mediaplayer.hdvideoplayer.R;

public class UiUtils {
    /** 创建播放进度条的样式 */
    public static Drawable createProgressDrawable(int bgColor, int progressColor, int roundRadius) {
        GradientDrawable bgGd =
                new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {bgColor, bgColor});
        bgGd.setCornerRadius(roundRadius);
        GradientDrawable fgGd =
                new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {progressColor, progressColor});
        fgGd.setCornerRadius(roundRadius);

        // The foreground is clipped vertically from the bottom, so raising the level fills it
        // upward: level 0 shows only the background, and level 5000 fills the lower half.
        ClipDrawable progressDrawable = new ClipDrawable(fgGd, Gravity.BOTTOM, ClipDrawable.VERTICAL);
        Drawable[] drawables = new Drawable[] {bgGd, progressDrawable};
        LayerDrawable layerDrawable = new LayerDrawable(drawables);
        // The background and progress ids let a ProgressBar find the two layers and drive the clip
        // layer's level.
        layerDrawable.setId(0, android.R.id.background);
        layerDrawable.setId(1, android.R.id.progress);

        return layerDrawable;
    }

    public static String formatTime(int milliSecond) {
        // 秒
        final int seconds = milliSecond / 1000;
        // 毫秒的前两位
        int mss = (milliSecond % 1000) / 10;
        // Gives seconds plus two digits of hundredths, with no minute rollover. 12345 gives 12 and
        // 34, so "12.34"; 5070 gives 5 and 7, padded to "5.07"; 75000 gives "75.00".
        return seconds + ((mss < 10) ? ".0" : ".") + mss;
    }

    /** 取消播放队列获取播放列表名 */
    public static String getClearLabel(Context context, MediaSet folder) {
        // Only sets with ids 1, -2 and -11 get a label; any other set returns an empty string.
        if (folder.getId() == 1
                || folder.getId() == -2
                || folder.getId() == -11) {
            String clear = context.getString(R.string.clear);
            if (SdkUtil.isChinese(context)) {
                // In Chinese the name is appended directly. Otherwise a space and the lower-cased
                // name follow, so a name "Recent" adds " recent" to the label.
                clear += folder.getName();
            } else {
                clear += " " + ListUtil.toLowerCase(folder.getName());
            }
            return clear;
        }
        return "";
    }

    /** 高亮展示搜索块内容 */
    public static CharSequence highlightMatch(String text, String match, int color) {
        // Null text returns null, and an empty match returns the text unchanged.
        if (text == null || ListUtil.isEmpty(match)) {
            return text;
        }
        // Only the text is lower-cased, so the match must already be lower case to be found. For
        // "Hello World" and "world" the span covers 6 to 11, and only the first occurrence is
        // marked.
        int start = text.toLowerCase().indexOf(match);
        if (start < 0) {
            return text;
        }
        int end = start + match.length();
        SpannableStringBuilder result = new SpannableStringBuilder(text);
        result.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return result;
    }

    public static Intent createActivityIntent(Context context, String action) {
        return ServiceIntents.createServiceIntent(context, action);
    }

    public static Intent createWelcomeIntent(Context context) {
        return ServiceIntents.createLauncherIntent(context, WelcomeActivity.class);
    }

    public static CharSequence highlightMatchRange(String query, String queryTrim, int color) {
        if (ListUtil.isEmpty(queryTrim)) {
            return query;
        }
        String lowerCaseQuery = query.toLowerCase();
        int start = lowerCaseQuery.indexOf(queryTrim);
        int end = start + queryTrim.length();
        int length = query.length();
        // For query " Abc " and queryTrim "abc", start is 1 and end is 4, inside length 5. A miss
        // gives start -1 and returns the plain query.
        if (start >= 0 && start < end && end <= length) {
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(query);
            spannableStringBuilder.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            return spannableStringBuilder;
        }
        return query;
    }

    public static PendingIntent createPendingService(Context context, int requestCode, Intent intent, int flag) {
        return ServiceIntents.getServicePendingIntent(context, requestCode, intent, flag);
    }

    public static int getCallState(Context context) {
        // 0 is TelephonyManager.CALL_STATE_IDLE, so a missing service or any exception reports the
        // phone as idle.
        int phoneState = 0;
        try {
            android.telephony.TelephonyManager telephonyManager = (android.telephony.TelephonyManager)
                    context.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null) {
                phoneState = telephonyManager.getCallState();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return phoneState;
    }

    public static boolean hasOnlineInfo() {
        // True when either the safe password or the hide password is stored.
        return !TextUtils.isEmpty(PlayerPrefs.getInstance().getSafePassword())
                || !TextUtils.isEmpty(PlayerPrefs.getInstance().getHidePassword());
    }

    /** 安全问题是否已经设置 */
    public static boolean hasDownloadInfo() {
        String question = PlayerPrefs.getInstance().getSecurityQuestion();
        String answer = PlayerPrefs.getInstance().getSecurityAnswer();
        // Both the question and the answer must be non-empty.
        return !TextUtils.isEmpty(question) && !TextUtils.isEmpty(answer);
    }

    public static boolean isNetworkConnected(Context context) {
        boolean isConnected = false;
        ConnectivityManager mConnectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (mConnectivityManager != null) {
            NetworkInfo[] allNetInfo = mConnectivityManager.getAllNetworkInfo();

            if (allNetInfo != null) {
                // Returns true at the first network in the CONNECTED state; a missing service or a
                // null array gives false.
                for (int i = 0; i < allNetInfo.length; i++) {
                    if (allNetInfo[i].getState() == NetworkInfo.State.CONNECTED) {
                        isConnected = true;
                        break;
                    }
                }
            }
        }
        return isConnected;
    }

    public static boolean isCurrentItem(MediaItem item) {
        MediaItem currentItem;
        // A media id of -1 means nothing has played yet, so the first item returned for
        // MediaSet(-2) is used instead; an empty result means no item matches.
        if (AudioController.getInstance().getCurrentItem().getMediaId() == -1) { // 没播放过，取列表第一首
            List<MediaItem> items =
                    MediaDatabase.queryItemsInSet(1, new MediaSet(-2), false);
            if (items.isEmpty()) {
                return false;
            }
            currentItem = items.get(0);
        } else {
            currentItem = AudioController.getInstance().getCurrentItem();
        }
        String filePath = currentItem.getFilePath();
        // Items match by exact file path, not by media id.
        return item.getFilePath().equals(filePath);
    }

    public static boolean isCurrentSet(MediaSet set) {
        MediaItem currentItem;
        if (AudioController.getInstance().getCurrentItem().getMediaId() == -1) { // 没播放过，取列表第一首
            List<MediaItem> items =
                    MediaDatabase.queryItemsInSet(1, new MediaSet(-2), false);
            if (items.isEmpty()) {
                return false;
            }
            currentItem = items.get(0);
        } else {
            currentItem = AudioController.getInstance().getCurrentItem();
        }
        // The set matches when its name equals the parent path of the current item's file, so only
        // sets whose names are folder paths can match.
        String folder = FileUtil.getParentPath(currentItem.getFilePath());
        return set.getName().equals(folder);
    }

    /** 设置对话框复选框的状态选择 */
    public static void applyCheckBoxDrawable(Theme theme, Object tag, View view) {
        // Acts only on views tagged "dialogCheckBox"; the view must be an ImageView because of the
        // cast below.
        if ("dialogCheckBox".equals(tag)) {
            // The unchecked look comes from the global current theme, while the checked tint below
            // uses the theme passed in.
            Drawable unChecked = AppCompatResources.getDrawable(
                    view.getContext(),
                    ThemeManager2.getInstance().getCurrentTheme().isDarkStyle()
                            ? R.drawable.vector_checked_none
                            : R.drawable.vector_video_folder_unchecked);
            Drawable mChecked = AppCompatResources.getDrawable(view.getContext(), R.drawable.vector_checked_bg);
            if (mChecked != null) {
                // Wrapping lets the tint list apply on older platform versions; the tinted
                // background is then stacked under the check mark.
                mChecked = DrawableCompat.wrap(mChecked);
                DrawableCompat.setTintList(mChecked, ColorStateList.valueOf(theme.getThemeColor()));
            }
            Drawable mCheckDrawable = AppCompatResources.getDrawable(view.getContext(), R.drawable.vector_checked);
            mChecked = new LayerDrawable(new Drawable[] {mChecked, mCheckDrawable});

            StateListDrawable stateListDrawable = new StateListDrawable();
            // The checked entry is added before the default one because a StateListDrawable uses
            // the first entry whose states match.
            stateListDrawable.addState(SelectorUtils.STATE_CHECKED, mChecked);
            stateListDrawable.addState(SelectorUtils.STATE_DEFAULT, unChecked);
            ((ImageView) view).setImageDrawable(stateListDrawable);
        }
    }

    public static void applyTitleCheckBoxDrawable(Theme theme, Object tag, View view) {
        // Same construction for "titlevideoCheckBox", but the choice turns on the white theme: the
        // white theme uses the title unchecked icon, and every other theme uses the plain none
        // icon.
        if ("titlevideoCheckBox".equals(tag)) {
            Drawable unChecked = AppCompatResources.getDrawable(
                    view.getContext(),
                    ThemeManager2.getInstance().getCurrentTheme().isWhiteTheme()
                            ? R.drawable.vector_title_video_folder_unchecked
                            : R.drawable.vector_checked_none);
            Drawable mChecked = AppCompatResources.getDrawable(view.getContext(), R.drawable.vector_checked_bg);
            if (mChecked != null) {
                mChecked = DrawableCompat.wrap(mChecked);
                DrawableCompat.setTintList(mChecked, ColorStateList.valueOf(theme.getThemeColor()));
            }
            Drawable mCheckDrawable = AppCompatResources.getDrawable(view.getContext(), R.drawable.vector_checked);
            mChecked = new LayerDrawable(new Drawable[] {mChecked, mCheckDrawable});

            StateListDrawable stateListDrawable = new StateListDrawable();
            stateListDrawable.addState(SelectorUtils.STATE_CHECKED, mChecked);
            stateListDrawable.addState(SelectorUtils.STATE_DEFAULT, unChecked);
            ((ImageView) view).setImageDrawable(stateListDrawable);
        }
    }

    /** 设置是否保持屏幕常亮 */
    public static void setKeepScreenOn(Activity activity, boolean on) {
        Window window = activity.getWindow();
        // A null window leaves the flag untouched.
        if (window != null) {
            if (on) {
                window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            } else {
                window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        }
    }

    /** 设置复选框的状态选择 */
    public static void applyVideoCheckBoxDrawable(Theme theme, Object tag, View view) {
        // Same construction for "videoCheckBox": dark themes use the plain none icon, and others
        // use the gray one.
        if ("videoCheckBox".equals(tag)) {
            Drawable unChecked = AppCompatResources.getDrawable(
                    view.getContext(),
                    ThemeManager2.getInstance().getCurrentTheme().isDarkStyle()
                            ? R.drawable.vector_checked_none
                            : R.drawable.vector_checked_none_gray);
            Drawable mChecked = AppCompatResources.getDrawable(view.getContext(), R.drawable.vector_checked_bg);
            if (mChecked != null) {
                mChecked = DrawableCompat.wrap(mChecked);
                DrawableCompat.setTintList(mChecked, ColorStateList.valueOf(theme.getThemeColor()));
            }
            Drawable mCheckDrawable = AppCompatResources.getDrawable(view.getContext(), R.drawable.vector_checked);
            mChecked = new LayerDrawable(new Drawable[] {mChecked, mCheckDrawable});

            StateListDrawable stateListDrawable = new StateListDrawable();
            stateListDrawable.addState(SelectorUtils.STATE_CHECKED, mChecked);
            stateListDrawable.addState(SelectorUtils.STATE_DEFAULT, unChecked);
            ((ImageView) view).setImageDrawable(stateListDrawable);
        }
    }

    public static void shareApp(Context context) {
        String share = context.getString(R.string.common_share_title);
        // The message is the share text followed directly by the store listing address for this
        // package name, with no separator.
        String info = context.getString(R.string.share_message)
                + "https://play.google.com/store/apps/details?id="
                + context.getPackageName();
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, share);
        intent.putExtra(Intent.EXTRA_TEXT, info);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(Intent.createChooser(intent, share));
    }

    public static void shareItem(Context context, MediaItem musicItem) {
        // A null item or an empty path returns without any message.
        if (musicItem == null) {
            return;
        }
        String filePath = musicItem.getFilePath();
        if (TextUtils.isEmpty(filePath)) {
            return;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            Uri uri = null;
            // On API 24 and later the file goes through the FileProvider authority named in
            // resources, because plain file URIs are refused there; earlier versions use a file
            // URI.
            if (SdkUtil.isAtLeast(24)) {
                File file = new File(musicItem.getFilePath());
                uri = FileProvider.getUriForFile(
                        context, context.getString(R.string.file_provider_name), file);
            }
            intent.putExtra(Intent.EXTRA_STREAM, uri == null ? Uri.fromFile(new File(musicItem.getFilePath())) : uri);
            intent.setType(musicItem.isMusic() ? "audio/*" : "video/*");
            context.startActivity(Intent.createChooser(intent, context.getString(R.string.dlg_share_music)));
        } catch (Exception e) {
            // Any failure, including a path outside the provider's configured roots, shows the
            // share-failed toast.
            ToastUtil.show(context, R.string.share_failed);
            e.printStackTrace();
        }
    }

    public static void shareItems(Context context, List<MediaItem> items) {
        try {
            Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);

            boolean isAudio = true;
            ArrayList<Uri> imageUris = new ArrayList<>();
            for (MediaItem item : items) {
                if (isAudio && item.isVideo()) {
                    isAudio = false;
                }
                Uri uri = null;
                if (SdkUtil.isAtLeast(24)) {
                    File file = new File(item.getFilePath());
                    uri = FileProvider.getUriForFile(context, context.getString(R.string.file_provider_name), file);
                }
                if (uri == null) {
                    uri = Uri.fromFile(new File(item.getFilePath()));
                }
                imageUris.add(uri);
                // The check follows the add, so at most 9 files are shared; items after the ninth,
                // videos included, do not affect the type.
                if (imageUris.size() >= 9) {
                    break;
                }
            }
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
            intent.setType(isAudio ? "audio/*" : "video/*");
            context.startActivity(Intent.createChooser(intent, context.getString(R.string.dlg_share_music)));
        } catch (Exception e) {
            ToastUtil.show(context, R.string.share_failed);
            e.printStackTrace();
        }
    }

    public static void shareAllItems(Context context, List<MediaItem> items) {
        try {
            Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);

            boolean isAudio = true;
            ArrayList<Uri> imageUris = new ArrayList<>();
            for (MediaItem item : items) {
                if (isAudio && item.isVideo()) {
                    isAudio = false;
                }
                Uri uri = null;
                if (SdkUtil.isAtLeast(24)) {
                    File file = new File(item.getFilePath());
                    uri = FileProvider.getUriForFile(context, context.getString(R.string.file_provider_name), file);
                }
                if (uri == null) {
                    uri = Uri.fromFile(new File(item.getFilePath()));
                }
                imageUris.add(uri);
            }
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
            intent.setType(isAudio ? "audio/*" : "video/*");
            context.startActivity(Intent.createChooser(intent, context.getString(R.string.dlg_share_music)));
        } catch (Exception e) {
            ToastUtil.show(context, R.string.share_failed);
            e.printStackTrace();
        }
    }

}
