package app.settings.preference;

import com.prisario.music.activity.base.BaseActivity;

import app.theme.Theme;

/**
 * 设置界面模块控制器基类
 * <p>
 * 各 PreferenceController 的公共父类，统一提供 activity 引用以及设置界面需要响应的回调：
 * <ul>
 *   <li>{@link #onEvent(Object)}：响应事件，更新对应模块的 UI</li>
 *   <li>{@link #onStateChanged(Theme)}：主题切换时刷新模块视图</li>
 *   <li>{@link #onStart()} / {@link #onResume()} / {@link #onStop()}：控制器生命周期同步</li>
 * </ul>
 * 设置页面按功能拆分为多个 Controller（显示、播放、锁屏、通知...），每个 Controller 各自维护
 * 一块 UI
 */
public abstract class BasePreferenceController {
    protected final BaseActivity activity;

    public BasePreferenceController(BaseActivity activity) {
        this.activity = activity;
    }

    /**
     * Empty default hooks, so the host can call every callback on every controller and each
     * subclass overrides only the ones it needs.
     */
    public void onEvent(Object event) {
    }

    public void onStateChanged(Theme theme) {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onStop() {
    }
}
