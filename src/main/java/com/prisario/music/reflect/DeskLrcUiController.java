/*
 * Shows a floating lyrics bar in its own overlay window above other apps, with buttons for play
 * mode, previous, play/pause, next, favorite, opening the app and closing the bar. attach builds
 * the window once and registers with the event bus. It then replays the player's current state
 * through the same @Subscribe handlers the bus calls later, and adds the view; detach unregisters
 * and removes it. Dragging moves the bar vertically within bounds computed after the view is
 * attached, and saves the position. A touch shows the top strip, bottom strip and background, and
 * run(), posted 5 seconds later, hides them.
 */
package com.prisario.music.reflect;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Keep;

import com.prisario.mediaplayer.lyric.view.LyricView;
import com.prisario.mediaplayer.player.module.DeskLrcManager;
import com.prisario.mediaplayer.player.module.MediaPlayerManager;
import com.prisario.music.activity.video.WelcomeActivity;
import com.lb.library.ApplicationHolder;
import com.lb.library.DensityUtils;
import com.lb.library.Logger;
import com.lb.library.ScreenUtils;
import com.lb.library.SdkUtil;

import com.squareup.otto.Subscribe;
import app.event.EventBus;
import common.media.music.event.item.LrcChangedEvent;
import common.media.music.event.item.MusicChangedEvent;
import common.media.music.event.player.ModeChangedEvent;
import common.media.music.event.player.MusicProgressEvent;
import common.media.music.event.player.MusicStateEvent;
import common.media.music.play.mode.PlayMode;
import common.media.music.play.queue.PlayQueueFactory;
import common.media.music.util.IntentUtil;
import common.media.music.util.PreferenceUtil;
import common.media.video.module.lyric.LyricPlayback;
import app.theme.ActionHandler;
import app.theme.Theme;
import app.theme.ThemeManager2;

import video.player.mediaplayer.hdvideoplayer.R;

@Keep
public class DeskLrcUiController implements DeskLrcManager.UiController, View.OnTouchListener, View.OnClickListener, Runnable, ActionHandler {
    private WindowManager mWindowManager;
    /**
     * Reused by every addView and updateViewLayout call; because gravity is TOP|LEFT, y is the
     * bar's offset in pixels from the top of the screen.
     */
    private WindowManager.LayoutParams mLayoutParams;
    private View mRootView;
    private ImageView mModelView;
    private ImageView mFavoriteView;
    private ImageView mPlayPauseView;
    private LyricView mLrcView;
    /**
     * Minimum vertical drag in pixels before the bar moves, taken from the platform touch slop for
     * this context.
     */
    private int mTouchSlop;
    /**
     * Raw screen Y of the ACTION_DOWN or of the last touch that actually moved the bar; drag
     * deltas are measured from it.
     */
    private float mLastTouchY;
    /**
     * mMinY and mMaxY bound mLayoutParams.y; they are set in the posted runnable in attach and
     * stay 0 until it runs.
     */
    private int mMinY;
    private int mMaxY;
    /**
     * Created lazily and then reused, so repeated tips change the text of one overlay view instead
     * of stacking new ones.
     */
    private TipToast mLauncherToast;

    /**
     * Toast-like text view added directly to the WindowManager; it stays until 3 seconds after the
     * latest show call, when the handler removes it.
     */
    private static class TipToast {

        private final WindowManager wm;
        private TextView tv;
        /**
         * Message 0 removes the tip on the main looper; setting tv to null makes the next show add
         * a fresh view.
         */
        private final Handler h = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (tv != null) {
                    wm.removeView(tv);
                    tv = null;
                }
            }
        };

        private final Context context;

        @SuppressLint("WrongConstant")
        public TipToast(Context context) {
            wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            this.context = context;
        }

        /**
         * Each call cancels the pending removal and schedules a new one 3000 ms out, so rapid
         * calls keep a single tip on screen and only change its text. The view is added only when
         * tv is null, which means the first call or a call after the last tip was removed.
         */
        public void show(int resId) {
            h.removeMessages(0);
            h.sendEmptyMessageDelayed(0, 3000);
            if (tv == null) {
                int top = DensityUtils.dp2px(context, 48);
                tv = new TextView(context);
                tv.setBackgroundResource(R.drawable.shape_toast);
                tv.setTextColor(0xff000000);
                WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                // Same window type choice as the lyrics bar: TYPE_APPLICATION_OVERLAY from Oreo
                // on, TYPE_PHONE before it.
                lp.type = SdkUtil.isAtLeastOreo() ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
                lp.screenOrientation = Surface.ROTATION_270;
                lp.format = PixelFormat.RGBA_8888;
                lp.flags = android.R.drawable.ic_dialog_dialer;
                lp.gravity = Gravity.BOTTOM | Gravity.CENTER;
                lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                // With BOTTOM gravity, y is the distance up from the bottom edge, so the tip sits
                // 48 dp above it.
                lp.y = top;
                wm.addView(tv, lp);
            }
            tv.setText(resId);
        }
    }

    /**
     * Returns true after showing the unsupported-media tip when the player's current item is a
     * video; callers return early on true, so the player action is skipped.
     */
    private boolean currentMediaIsVideo() {
        if (MediaPlayerManager.getInstance().getCurrentItem().isVideo()) {
            Application application = ApplicationHolder.getInstance().getApplication();
            if (mLauncherToast == null) {
                mLauncherToast = new TipToast(application);
            }
            mLauncherToast.show(R.string.unsupport_media_file);
            return true;
        }
        return false;
    }

    // Moves the window vertically within [mMinY, mMaxY], optionally saving the new position
    private void moveBy(int dy, boolean needSave) {
        // Does nothing while the view is not in a window, so calls before attach or after detach
        // change neither the position nor the saved preference.
        if (isAttached()) {
            // Example clamp: with mMinY 0, mMaxY 1500 and y 1480, a dy of +60 gives min(1500,
            // max(0, 1540)) = 1500.
            mLayoutParams.y = Math.min(mMaxY, Math.max(mMinY, mLayoutParams.y + dy));
            mWindowManager.updateViewLayout(mRootView, mLayoutParams);
            if (needSave) {
                // The saved offset is read back by getDeskLrcY in attach, so the bar reappears
                // where it was left.
                PreferenceUtil.getInstance().setDeskLrcY(mLayoutParams.y);
            }
        }
    }

    /**
     * The strips are hidden with INVISIBLE rather than GONE, so they keep their space and the
     * bar's height, and the mMaxY computed from it, stay the same.
     */
    private void setShadowShown(boolean show) {
        if (show) {
            mRootView.findViewById(R.id.desk_lrc_top).setVisibility(View.VISIBLE);
            mRootView.findViewById(R.id.desk_lrc_bottom).setVisibility(View.VISIBLE);
            mRootView.findViewById(R.id.desk_lrc_content).setBackgroundResource(R.drawable.shape_desk_lrc);
        } else {
            mRootView.findViewById(R.id.desk_lrc_top).setVisibility(View.INVISIBLE);
            mRootView.findViewById(R.id.desk_lrc_bottom).setVisibility(View.INVISIBLE);
            mRootView.findViewById(R.id.desk_lrc_content).setBackgroundResource(R.color.transparent);
        }
    }

    @SuppressLint("WrongConstant")
    @Override
    public void attach(final Context context) {
        // One-time setup: the view, layout params and listeners are built on the first attach and
        // reused by later attach calls after a detach.
        if (mRootView == null) {
            mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
            mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            mLayoutParams = new WindowManager.LayoutParams();
            if (SdkUtil.isAtLeastOreo()) {
                mLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            } else {
                mLayoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
            }
            mLayoutParams.format = PixelFormat.RGBA_8888;
            // Not focusable, so key input stays with the window beneath; not touch modal, so
            // touches outside the bar reach other windows.
            mLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
            mLayoutParams.horizontalMargin = DensityUtils.dp2px(context, 10);
            mLayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            mLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            // TOP|LEFT makes x and y offsets from the top-left corner, which moveBy and the mMaxY
            // bound rely on.
            mLayoutParams.gravity = Gravity.TOP | Gravity.LEFT;
            // The theme wrapper sets the style used for inflation. The parent is null because the
            // window manager supplies the layout params in addView.
            mRootView = LayoutInflater.from(new ContextThemeWrapper(context, R.style.NoForceDarkActivityTheme)).inflate(R.layout.layout_desk_lrc, null);
            mLrcView = mRootView.findViewById(R.id.desk_lrc_view);
            mModelView = mRootView.findViewById(R.id.desk_lrc_mode);
            mFavoriteView = mRootView.findViewById(R.id.desk_lrc_favorite);
            mPlayPauseView = mRootView.findViewById(R.id.desk_lrc_play_pause);
            mRootView.findViewById(R.id.desk_lrc_previous).setOnClickListener(this);
            mRootView.findViewById(R.id.desk_lrc_next).setOnClickListener(this);
            mRootView.findViewById(R.id.desk_lrc_local).setOnClickListener(this);
            mRootView.findViewById(R.id.desk_lrc_cancel).setOnClickListener(this);
            mPlayPauseView.setOnClickListener(this);
            mFavoriteView.setOnClickListener(this);
            mModelView.setOnClickListener(this);
            // Posted so the height is read after the view has been attached, not here, where it is
            // still 0. mMaxY is screen height minus bar height, and the saved offset defaults to
            // half of that: 2000 - 200 = 1800 gives 900. moveBy(0, false) clamps a saved value
            // into the current range and applies it without saving.
            mRootView.post(new Runnable() {
                @Override
                public void run() {
                    mMinY = 0;
                    mMaxY = ScreenUtils.getScreenHeight(context) - mRootView.getHeight();
                    mLayoutParams.x = 0;
                    mLayoutParams.y = PreferenceUtil.getInstance().getDeskLrcY(mMaxY / 2);
                    moveBy(0, false);
                }
            });
            setShadowShown(true);
            // Hides the strips 5 seconds after the first attach unless a touch reschedules the
            // callback first.
            mRootView.postDelayed(this, 5000);
            mRootView.setOnTouchListener(this);
        }
        // Runs on every attach while the bar is off screen, so showing it again after detach
        // re-registers and refreshes all state.
        if (!isAttached()) {
            EventBus.getInstance().register(this);
            // Feeds the current play state, item, position, mode and theme through the subscriber
            // methods, so the bar is up to date before any bus event arrives.
            onMusicStateChanged(MusicStateEvent.of(MediaPlayerManager.getInstance().isPlaying()));
            onMusicChanged(MusicChangedEvent.of(MediaPlayerManager.getInstance().getCurrentItem()));
            onMusicProgressChanged(MusicProgressEvent.of(MediaPlayerManager.getInstance().getCurrentPosition()));
            onModeChanged(ModeChangedEvent.of(MediaPlayerManager.getInstance().getPlayMode()));
            onThemeChanged(ThemeManager2.getInstance().getCurrentTheme());
            // An addView failure is logged only in debug builds; the view then has no parent, so
            // isAttached stays false.
            try {
                mWindowManager.addView(mRootView, mLayoutParams);
            } catch (Exception e) {
                if (Logger.DEBUG) {
                    Log.e("DeskLrcUiController", e.getMessage());
                }
            }
        }
    }

    @Override
    public boolean isAttached() {
        // The window manager gives the root view a parent on a successful addView, so a parent is
        // taken to mean the bar is on screen.
        return mRootView != null && mRootView.getParent() != null;
    }

    @Override
    public void detach() {
        // Unregistering first stops bus events from updating the views of a window that is being
        // removed.
        if (isAttached()) {
            EventBus.getInstance().unregister(this);
            try {
                mWindowManager.removeView(mRootView);
            } catch (Exception e) {
                if (Logger.DEBUG) {
                    Log.e("DeskLrcUiController", e.getMessage());
                }
            } finally {
                // Detaches the view from any parent still left after removeView, including when
                // removeView threw.
                if (mRootView.getParent() != null) {
                    ((ViewGroup) mRootView.getParent()).removeView(mRootView);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Play/pause, next and previous are skipped for video items, while the mode button cycles
        // the play mode for any item.
        switch (v.getId()) {
            case R.id.desk_lrc_mode:
                MediaPlayerManager.getInstance().setPlayMode(PlayMode.getNextMode());
                break;
            case R.id.desk_lrc_play_pause:
                if (currentMediaIsVideo()) {
                    return;
                }
                MediaPlayerManager.getInstance().playPause();
                break;
            case R.id.desk_lrc_cancel:
                DeskLrcManager.getInstance().setShowDeskLrc(false);
                PreferenceUtil.getInstance().setDeskLrcShown(false);
                break;
            case R.id.desk_lrc_next:
                if (currentMediaIsVideo()) {
                    return;
                }
                MediaPlayerManager.getInstance().playNext();
                break;
            case R.id.desk_lrc_previous:
                if (currentMediaIsVideo()) {
                    return;
                }
                MediaPlayerManager.getInstance().playPrevious();
                break;
            case R.id.desk_lrc_favorite:
                // An item with favorites disabled shows an error tip and stops before the video
                // check; a video item skips the favorite change with no tip.
                if (MediaPlayerManager.getInstance().getCurrentItem().isFavoriteDisabled()) {
                    Application application = ApplicationHolder.getInstance().getApplication();
                    if (mLauncherToast == null) {
                        mLauncherToast = new TipToast(application);
                    }
                    mLauncherToast.show(R.string.add_favourite_error);
                    return;
                }
                if (currentMediaIsVideo()) {
                    break;
                }
                MediaPlayerManager.getInstance().changeFavorite(MediaPlayerManager.getInstance().getCurrentItem());
                break;
            case R.id.desk_lrc_local:
                // Launches the app's entry activity and shows a start-page tip; if a video is
                // playing, the play queue is first replaced with the default queue.
                Context context = ApplicationHolder.getInstance().getApplication();
                context.startActivity(IntentUtil.createLaunchIntent(context, WelcomeActivity.class));
                if (mLauncherToast == null) {
                    mLauncherToast = new TipToast(context);
                }
                if (MediaPlayerManager.getInstance().isPlaying() && MediaPlayerManager.getInstance().getCurrentItem().isVideo()) {
                    MediaPlayerManager.getInstance().setPlayQueue(PlayQueueFactory.createDefaultQueue());
                }
                mLauncherToast.show(R.string.start_page_tip);
                break;
            default:
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Any touch shows the strips and restarts the 5-second hide timer.
        setShadowShown(true);
        mRootView.removeCallbacks(this);
        mRootView.postDelayed(this, 5000);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastTouchY = event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Only vertical movement counts. mLastTouchY advances only when a move is applied,
                // so small steps add up until they reach the slop. With slop 8 and a DOWN at 100,
                // a move to 105 does nothing, and a move to 109 moves the bar by 9. UP and CANCEL
                // apply any remaining delta.
                float dy = event.getRawY() - mLastTouchY;
                if (Math.abs(dy) >= mTouchSlop) {
                    moveBy((int) dy, true);
                    mLastTouchY = event.getRawY();
                }
                break;
            default:
                break;
        }
        // Returning false leaves the event unconsumed, so the root view's own touch handling still
        // runs.
        return false;
    }

    @Override
    public void run() {
        setShadowShown(false);
    }

    @Override
    public boolean applyTheme(Theme theme, Object tag, View view) {
        // Only the view tagged playLyricView is changed: its current-line text color becomes the
        // theme color.
        if ("playLyricView".equals(tag)) {
            ((LyricView) view).setCurrentTextColor(theme.getThemeColor());
        }
        return false;
    }

    @Subscribe
    public void onThemeChanged(Theme theme) {
        // The Theme argument is not used; the manager's current theme is applied to the whole bar,
        // with this object handling tagged views.
        ThemeManager2.getInstance().applyTheme(mRootView, this);
    }

    @Subscribe
    public void onLrcChanged(LrcChangedEvent musicLrcChanged) {
        // Reloads lyrics for the player's current item; the event's contents are not read.
        LyricPlayback.loadLyric(mLrcView, MediaPlayerManager.getInstance().getCurrentItem());
    }

    @Subscribe
    public void onModeChanged(ModeChangedEvent modeChangedEvent) {
        // The icon comes from the player's current mode, not from the event.
        mModelView.setImageResource(PlayMode.getModeIcon(MediaPlayerManager.getInstance().getPlayMode()));
    }

    @Subscribe
    public void onMusicChanged(MusicChangedEvent musicPlayItemChangedEvent) {
        LyricPlayback.loadLyric(mLrcView, musicPlayItemChangedEvent.getMediaItem());
        mFavoriteView.setSelected(musicPlayItemChangedEvent.getMediaItem().isFavorite());
    }

    @Subscribe
    public void onMusicProgressChanged(MusicProgressEvent musicProgressEvent) {
        mLrcView.setCurrentTime(musicProgressEvent.getProgress());
    }

    @Subscribe
    public void onMusicStateChanged(MusicStateEvent musicStateEvent) {
        mPlayPauseView.setSelected(musicStateEvent.isPlaying());
    }
}
