/*
 * Binds the playback section: three switches that write straight into AudioController or
 * ShakeDetector, a shake sensitivity row whose summary comes from MusicPreferences, and three rows
 * that open other activities. The controller registers as a PlayerListenerHub state listener. It
 * then replays the hub's current sleep state into onSleepStateChanged, so the sleep row's tip is
 * set before any callback. onEvent refreshes the shake summary when the sensitivity dialog reports
 * a change, and onStop removes the hub listener. onClick either opens the activity chosen for the
 * row or shows the sensitivity dialog.
 */
package app.settings.preference;

import android.app.Activity;
import android.view.View;

import com.prisario.mediaplayer.player.module.AudioController;
import com.prisario.mediaplayer.player.module.PlayerListenerHub;
import com.prisario.mediaplayer.player.module.ShakeDetector;
import com.prisario.music.activity.ActivitySleep;
import com.prisario.music.activity.ActivityWidget;
import com.prisario.music.activity.ScanMusicActivity;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.mediaplayer.service.MediaScanService;
import com.prisario.music.view.PreferenceItemView;
import com.lb.library.AndroidUtil;
import com.lb.library.TimeUtil;

import app.overlay.MusicPreferences;
import app.dialog.ShakeLevelDialog;

import video.player.mediaplayer.hdvideoplayer.R;

/**
 * 「播放」偏好设置模块控制器
 * <p>
 * 负责设置页中与播放相关的条目：音量渐变（{@code preference_volume_fade}）、
 * 无缝播放（{@code preference_gapless_playback}）、摇一摇切歌
 * （{@code preference_shake_change_music}）、摇一摇灵敏度
 * （{@code preference_shake_level}）、桌面小部件入口
 * （{@code preference_widget}）、媒体库扫描入口（{@code preference_scan}）
 * 以及睡眠定时入口（{@code preference_sleep}）
 * </p>
 *
 * <p>构造时为各开关/入口视图绑定监听；通过
 * {@link PlayerListenerHub} 注册状态回调以刷新
 * 睡眠定时描述；{@link #onEvent(Object)} 响应灵敏度变更事件，
 * {@link #onStop()} 中注销监听</p>
 */
public class PlaybackPreferenceController extends BasePreferenceController
        implements View.OnClickListener, PreferenceItemView.PreferenceChangedListener,
        PlayerListenerHub.PlayerStateListener {

    /**
     * 摇一摇灵敏度选项行视图
     */
    private PreferenceItemView shakeLevelItem;
    /**
     * 睡眠定时选项行视图，显示定时状态的剩余时间或结束行为说明
     */
    private PreferenceItemView sleepItem;

    public PlaybackPreferenceController(BaseActivity activity) {
        super(activity);

        // 音量渐变开关，选中状态的切换即时写入 AudioController
        PreferenceItemView volumeFadeItem = activity.findViewById(R.id.preference_volume_fade);
        volumeFadeItem.setOnPreferenceChangedListener(this);

        // 无缝播放开关，选中状态的切换即时写入 AudioController
        PreferenceItemView gaplessItem = activity.findViewById(R.id.preference_gapless_playback);
        gaplessItem.setOnPreferenceChangedListener(this);

        // 摇一摇切歌开关，选中状态的切换即时写入 ShakeDetector
        PreferenceItemView shakeItem = activity.findViewById(R.id.preference_shake_change_music);
        shakeItem.setOnPreferenceChangedListener(this);

        // 摇一摇灵敏度行点击时展示 ShakeLevelDialog 调整档位
        shakeLevelItem = activity.findViewById(R.id.preference_shake_level);
        shakeLevelItem.setOnClickListener(this);
        // Must run after shakeLevelItem is assigned, because updateShakeSummary writes into it.
        updateShakeSummary();

        // 桌面小部件入口，跳转至 ActivityWidget
        activity.findViewById(R.id.preference_widget).setOnClickListener(this);

        // 媒体库扫描入口，跳转至 ScanMusicActivity
        activity.findViewById(R.id.preference_scan).setOnClickListener(this);

        // 睡眠定时入口，跳转至 ActivitySleep
        sleepItem = activity.findViewById(R.id.preference_sleep);
        sleepItem.setOnClickListener(this);

        // 注册状态监听并以当前定时状态初始化睡眠项描述
        PlayerListenerHub.getInstance().addListener(this);
        // Passes the hub's current state and remaining time through the same callback that later
        // updates use.
        onSleepStateChanged(PlayerListenerHub.getInstance().getSleepState(), PlayerListenerHub.getInstance().getSleepRemaining());
    }

    /**
     * 开关切换回调，将新状态写入对应模块
     */
    @Override
    public void onPreferenceChanged(PreferenceItemView p, boolean newState) {
        // Switch rows are told apart by view id; a change from any other row does nothing.
        if (p.getId() == R.id.preference_volume_fade) {
            // 音量渐变开关变更
            AudioController.getInstance().setVolumeFade(newState);
        } else if (p.getId() == R.id.preference_gapless_playback) {
            // 无缝播放开关变更
            AudioController.getInstance().setGaplessPlayback(newState);
        } else if (p.getId() == R.id.preference_shake_change_music) {
            // 摇一摇切歌开关变更时更新 ShakeDetector
            ShakeDetector.getInstance().setEnabled(newState);
        }
    }

    /**
     * 响应事件，摇一摇灵敏度变更后更新摘要文案
     */
    @Override
    public void onEvent(Object event) {
        super.onEvent(event);
        if (event instanceof ShakeLevelDialog.ShakeLevelEvent) {
            // 灵敏度发生变更时重新展示档位数值
            updateShakeSummary();
        }
    }

    @Override
    public void onStop() {
        // Pairs with the addListener call in the constructor.
        super.onStop();
        // 取消状态监听
        PlayerListenerHub.getInstance().removeListener(this);
    }

    /**
     * 将灵敏度进度（0~1）换算为 1~16 档数值展示在摘要位置
     */
    public void updateShakeSummary() {
        // Example: a stored level of 0 gives 1, 0.5 gives 8.5, which the int cast truncates to 8,
        // and 1 gives 16.
        int mLevel = (int) (MusicPreferences.getInstance().getShakeLevel() * 15 + 1);
        shakeLevelItem.setSummeryOn(String.valueOf(mLevel));
    }

    @Override
    public void onSleepStateChanged(int state, long remain) {
        // Any state other than 0, 1 and 2 leaves the current tip unchanged.
        switch (state) {
            case 0:
                // State 0 shows the remaining time as formatted by TimeUtil.
                sleepItem.setTips(TimeUtil.formatDuration(remain));
                break;
            case 1:
                // State 1 picks the tip from the stored sleep action: 0 gives the stop text and
                // any other value gives the exit text.
                if (MusicPreferences.getInstance().getSleepAction() == 0) {
                    sleepItem.setTips(R.string.sleep_end_stop);
                } else {
                    sleepItem.setTips(R.string.sleep_end_exit);
                }
                break;
            case 2:
                sleepItem.setTips("");
                break;
        }
    }

    /**
     * 行点击事件分发，跳转对应子页或展示灵敏度调整弹窗
     */
    @Override
    public void onClick(View v) {
        // Stays null for the shake level row, which shows a dialog instead of starting an
        // activity.
        Class<? extends Activity> cls = null;
        if (v.getId() == R.id.preference_sleep) {
            // 睡眠定时入口
            cls = ActivitySleep.class;
        } else if (v.getId() == R.id.preference_scan) {
            // 媒体库扫描入口，先通知扫描服务再跳转扫描页
            MediaScanService.clearScanState();
            // The scan state is cleared before AndroidUtil.start runs at the end of this method.
            cls = ScanMusicActivity.class;
        } else if (v.getId() == R.id.preference_widget) {
            // 桌面小部件入口
            cls = ActivityWidget.class;
        } else if (v.getId() == R.id.preference_shake_level) {
            // 摇一摇灵敏度入口，展示档位调整弹窗
            ShakeLevelDialog.newInstance().show(activity.getSupportFragmentManager(), null);
        }
        if (cls != null) {
            AndroidUtil.start(activity, cls);
        }
    }
}
