/*
 * Wires the about section of the settings screen: a language switch, a share row, a rate row and a
 * hot-app row that carries a round count badge. The constructor binds each row, registers this
 * object with AppWallManager and calls onDataChanged once so the badge is right before any data
 * callback arrives. Switch changes reach onPreferenceChanged and row clicks reach onClick, and
 * both tell rows apart by view id. onStop removes the data listener that the constructor added.
 */
package app.settings.preference;

import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.TextView;

import com.prisario.appwall.AppWallManager;
import com.prisario.appwall.util.BrowserUtils;
import com.prisario.appwall.data.listener.AppWallDataListener;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.view.PreferenceItemView;
import app.intent.UiUtils;
import com.lb.library.ViewUtils;

import app.locale.LanguageHelper;
import app.overlay.PlayerPrefs;
import app.intent.AdHelper;

import video.player.mediaplayer.hdvideoplayer.R;

/**
 * 「关于」偏好设置模块控制器
 * <p>
 * 负责设置页中关于/分享相关条目：使用英语开关
 * （{@code preference_use_english}）、分享条目
 * （{@code preference_share}）、热门应用条目
 * （{@code preference_hot_app}）以及好评条目
 * （{@code preference_rate_for_us}）。热门应用条目显示应用数量角标，
 * 数据变化时由 {@link #onDataChanged()} 刷新
 * </p>
 *
 * <p>构造时为各条目绑定监听，并向 {@link AppWallManager} 注册应用墙数据监听；角标背景通过
 * {@link GradientDrawable} 绘制；{@link #onStop()} 取消应用墙数据监听</p>
 */
public class AboutPreferenceController extends BasePreferenceController
        implements PreferenceItemView.PreferenceChangedListener, View.OnClickListener, AppWallDataListener {

    /**
     * 热门应用条目计数角标视图
     */
    private TextView hotAppCountView;

    public AboutPreferenceController(BaseActivity activity) {
        super(activity);

        // 使用英语开关行
        PreferenceItemView englishItem = activity.findViewById(R.id.preference_use_english);
        // The switch starts from the stored language flag, so the row matches PlayerPrefs before
        // the user touches it.
        englishItem.setDefaultValue(PlayerPrefs.getInstance().isLanguageSwitchOn());
        englishItem.setOnPreferenceChangedListener(this);

        // 分享入口行
        activity.findViewById(R.id.preference_share).setOnClickListener(this);

        // 热门应用入口行，点击唤起应用墙
        activity.findViewById(R.id.preference_hot_app).setOnClickListener(this);

        // 好评入口行
        activity.findViewById(R.id.preference_rate_for_us).setOnClickListener(this);

        // 热门应用数量角标以圆形色块作为背景
        hotAppCountView = (TextView) activity.findViewById(R.id.preference_hot_app_count);
        // The badge background is an oval filled with one fixed opaque color, applied through
        // ViewUtils.
        GradientDrawable gd = new GradientDrawable();
        gd.setShape(GradientDrawable.OVAL);
        gd.setColor(0xfffe2626);
        ViewUtils.setBackground(hotAppCountView, gd);

        // 注册应用墙数据监听，数据更新时刷新角标
        AppWallManager.getInstance().addDataListener(this);
        // Run once here so the badge shows the current count at once, instead of waiting for the
        // first data callback.
        onDataChanged();
    }

    /**
     * 开关切换回调，目前仅处理"使用英语"开关
     */
    @Override
    public void onPreferenceChanged(PreferenceItemView p, boolean newState) {
        if (p.getId() == R.id.preference_use_english) {
            // 切换界面语言
            PlayerPrefs.getInstance().setLanguageSwitchOn(newState);
            // The new flag is saved before the reset check runs, so any language that the helper
            // reads from preferences already reflects the toggle.
            LanguageHelper.resetActivityIfLanguageChanged(activity);
        }
    }

    @Override
    public void onStop() {
        // 取消应用墙数据监听
        AppWallManager.getInstance().removeDataListener(this);
        // Pairs with the addDataListener call in the constructor.
        super.onStop();
    }

    /**
     * 行点击事件分发，分别唤起应用墙、评分或分享
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.preference_hot_app) {
            // 热门应用入口，唤起应用墙
            AppWallManager.getInstance().showAppWall(activity);
        } else if (v.getId() == R.id.preference_rate_for_us) {
            // 好评入口
            AdHelper.initAds(activity.getApplicationContext());
            // Opens the store details page for this app in a browser through BrowserUtils; the
            // page address is built from activity.getPackageName().
            BrowserUtils.openUrl(activity, "https://play.google.com/store/apps/details?id=" + activity.getPackageName());
        } else if (v.getId() == R.id.preference_share) {
            // 分享入口
            UiUtils.shareApp(activity);
        }
    }

    /**
     * 应用墙数据更新回调，刷新热门应用角标数字与可见性
     */
    @Override
    public void onDataChanged() {
        // Example: a count of 3 shows "3" and the badge stays visible; a count of 0 still sets the
        // text "0" but hides the badge.
        int count = AppWallManager.getInstance().getGiftCount();
        hotAppCountView.setText(String.valueOf(count));
        // 数量为 0 时隐藏角标
        ViewUtils.setGone(hotAppCountView, count == 0);
    }
}
