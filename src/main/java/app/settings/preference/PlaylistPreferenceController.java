/*
 * Handles two playlist options: a track limit row edited in PlaylistLimitDialog and an
 * add-position row chosen from a two-item option dialog. Each row's tip comes from a stored value:
 * the add position from MusicPreferences and the limit text from PlaylistLimits. The constructor
 * fills both tips. It fills the limit tip by passing a new LimitChangeListener object to its own
 * onEvent, the same path that later limit events take. onClick opens either the limit dialog or
 * the position dialog.
 */
package app.settings.preference;

import android.view.View;
import android.widget.AdapterView;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.view.PreferenceItemView;
import com.lb.library.dialog.DialogUtils;

import app.media.playlist.PlaylistLimits;
import app.overlay.DialogBuilder;
import app.overlay.MusicPreferences;
import app.dialog.PlaylistLimitDialog;

import java.util.ArrayList;
import java.util.List;

import video.player.mediaplayer.hdvideoplayer.R;

/**
 * 「播放列表」偏好设置模块控制器
 * <p>
 * 负责设置页中播放列表相关条目：播放列表曲目上限
 * （{@link #trackLimitItem}）、新歌添加位置
 * （{@link #addPositionItem}）。前者以 {@link PlaylistLimitDialog} 设置；
 * 后者以选项弹窗选择"置顶/置尾"
 * </p>
 *
 * <p>构造时以当前值初始化两个选项行摘要；{@link #onEvent(Object)} 收到
 * {@link PlaylistLimits.LimitChangeListener} 事件时刷新上限摘要。
 * 点击分发由 {@link #onClick(View)} 完成</p>
 */
public class PlaylistPreferenceController extends BasePreferenceController implements View.OnClickListener {

    /**
     * 播放列表曲目上限选项行视图，打开上限设置弹窗
     */
    private PreferenceItemView trackLimitItem;
    /**
     * 新歌添加位置选项行视图，切换置顶/置尾
     */
    private PreferenceItemView addPositionItem;

    public PlaylistPreferenceController(BaseActivity activity) {
        super(activity);

        // 添加位置选项行，点击后选择置顶/置尾
        addPositionItem = activity.findViewById(R.id.preference_playlist_add_position);
        addPositionItem.setOnClickListener(this);
        // Must run after addPositionItem is assigned, because the tip update writes into it.
        updateAddPositionTips();

        // 播放列表曲目上限选项行，以当前上限文案作为摘要
        trackLimitItem = activity.findViewById(R.id.preference_playlist_track_limit);
        // trackLimitItem must be set before the onEvent call below, because that call writes its
        // tip.
        trackLimitItem.setOnClickListener(this);
        // 立即派发一次上限变更事件以初始化摘要
        onEvent(new PlaylistLimits.LimitChangeListener());
    }

    /**
     * 把添加位置选项的摘要切换到当前已保存的位置
     */
    private void updateAddPositionTips() {
        // Only positions 0 and 1 change the tip; any other stored value leaves whatever tip the
        // row already has.
        switch (MusicPreferences.getInstance().getPlaylistAddPosition()) {
            case 0:
                addPositionItem.setTips(R.string.add_music_position_top);
                break;
            case 1:
                addPositionItem.setTips(R.string.add_music_position_end);
                break;
        }
    }

    /**
     * 弹出新歌添加位置选项对话框，供用户选择"置顶/置尾"
     */
    private void showAddPositionDialog() {
        List<String> list = new ArrayList<>(2);
        list.add(activity.getString(R.string.add_music_position_top));
        list.add(activity.getString(R.string.add_music_position_end));
        DialogUtils.Params builder = DialogBuilder.createOptionBuilder(activity);
        builder.items = list;
        // Preselects the stored position. List positions 0 and 1 match the top and end texts added
        // above, the same mapping that updateAddPositionTips reads back.
        builder.checkedIndex = MusicPreferences.getInstance().getPlaylistAddPosition();

        builder.itemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 持久化新的添加位置并刷新摘要
                DialogUtils.dismissAll();
                // The list position is stored as is, so the order of items in the list defines the
                // saved values.
                MusicPreferences.getInstance().setPlaylistAddPosition(position);
                updateAddPositionTips();
            }
        };
        DialogUtils.show(activity, builder);
    }

    /**
     * 响应事件，上限变更后刷新摘要
     */
    @Override
    public void onEvent(Object event) {
        super.onEvent(event);
        // The event's contents are not read; its type alone causes the limit text to be read again
        // from PlaylistLimits.
        if (event instanceof PlaylistLimits.LimitChangeListener) {
            trackLimitItem.setTips(PlaylistLimits.getLimitText(activity));
        }
    }

    /**
     * 行点击事件分发，打开对应对话框
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.preference_playlist_track_limit) {
            // 曲目上限入口，弹出上限设置弹窗
            PlaylistLimitDialog.newInstance().show(activity.getSupportFragmentManager(), null);
        } else if (v.getId() == R.id.preference_playlist_add_position) {
            // 添加位置入口，弹出置顶/置尾选择弹窗
            showAddPositionDialog();
        }
    }
}
