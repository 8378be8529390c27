/*
 * Wraps the shared ad and app-wall managers behind static calls for launch handling, setup and
 * showing interstitials. initAppWallAndAds configures both managers; the show methods then go
 * through AdvManager.getInstance() with a named ad unit and a request carrying the activity and a
 * completion callback. A static pending flag ties the interstitials to showPendingAd: the main and
 * exit interstitials clear it, and showPendingAd consumes it once.
 */
package app.intent;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.prisario.adv.AdvConfig;
import com.prisario.adv.AdvManager;
import com.prisario.adv.listener.AdvActivityFilter;
import com.prisario.adv.request.ExitInterstitialRequest;
import com.prisario.adv.request.FeatureInterstitialRequest;
import com.prisario.adv.request.InterstitialRequest;
import com.prisario.appwall.AppWallConfig;
import com.prisario.appwall.AppWallManager;
import com.prisario.appwall.listener.AppWallActivityFilter;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.activity.video.MainActivity;
import com.lb.library.Logger;

import app.theme.ThemeManager2;

public class AdHelper {

    /**
     * Set through setAdPending; cleared by the main and exit interstitials and by showPendingAd,
     * so at most one pending app-wall or ad is shown per set.
     */
    private static boolean adPending;

    /** 处理从外部打开播放时是否展示广告 */
    public static void handleLaunchIntent(Intent data) {
        // 如果外部打开播放，尝试是否展示广告
        if (data != null
                && (Intent.ACTION_VIEW.equals(data.getAction())
                        || "android.intent.action.MUSIC_PLAYER".equals(data.getAction()))
                && !AdvManager.getInstance().isVip()) {
            // Personalized ads are turned on only for a view or music-player launch by a non-VIP
            // user; any other intent leaves the setting as it was.
            AdvManager.getInstance().setPersonalizedAds(true);
        }
    }

    /** 处理启动 Activity 时携带的隐藏入口广告参数 */
    public static void handleHideAdExtra(Intent intent) {
        // ShortcutUtil.createShortcut writes this extra as true; a null intent or a missing extra
        // gives false, so the setting goes back to false.
        boolean hide = intent != null && intent.getBooleanExtra("hideEnterAd", false);
        AdvManager.getInstance().setChildDirected(hide);
    }

    /** 初始化广告 */
    public static void initAds(Context context) {
        AdvManager.getInstance().isNetworkConnected(context);
    }

    /** 开始广告会话 */
    public static void startAdSession(Context context) {
        AdvManager.getInstance().initUmeng(context);
    }

    /** 初始化 AppWall|AdvManager */
    public static void initAppWallAndAds(Context context) {
        AppWallManager appWallManager = AppWallManager.getInstance();
        AppWallConfig appWallConfig = new AppWallConfig();
        appWallConfig.setDebug(false);
        appWallManager.init(context, appWallConfig);

        AdvManager advManager = AdvManager.getInstance();
        AdvConfig advConfig = new AdvConfig();
        advConfig.setFlag(6, false);
        advConfig.setAdsListener(new AdvActivityFilter() {

            @Override
            public boolean accept(Activity activity) {
                // Ads are allowed only on activities derived from BaseActivity.
                return activity instanceof BaseActivity;
            }
        });
        advConfig.setAppWallListener(new AppWallActivityFilter() {

            @Override
            public boolean accept(Activity activity) {
                // The app wall is offered only on MainActivity.
                return activity instanceof MainActivity;
            }
        });
        advManager.init(context, advConfig);

        // Runs after advManager.init, so the listed units are removed from the configuration that
        // init has just applied.
        AdvManager.getInstance()
                .removeAdUnits(
                        "ADMOB_INTERSTITIAL_MAIN",
                        "ADMOB_BANNER",
                        "ADMOB_INTERSTITIAL_FEATURES",
                        "ADMOB_APP_OPEN",
                        "ADMOB_NATIVE");

        if (Logger.DEBUG) {
            AdvManager.getInstance().logAdmobIds();
        }
    }

    /** 初始化广告单元 */
    public static void showSplashAd(Context context) {
        AdvManager.getInstance().init(context, null);
    }

    public static void setAdPending(boolean adPending) {
        AdHelper.adPending = adPending;
    }

    /** 首页显示插屏广告 */
    public static void showMainInterstitial(Activity activity, Runnable runnable) {
        // Clearing the flag first means a later showPendingAd does nothing unless
        // setAdPending(true) is called again.
        setAdPending(false);
        AdvManager advManager = AdvManager.getInstance();
        InterstitialRequest request = new InterstitialRequest(activity);
        request.setShowLoading(true);
        request.setCallback(runnable);
        advManager.showInterstitialAd("ADMOB_INTERSTITIAL_MAIN", request);
    }

    /** 退出时展示插屏 */
    public static void showExitInterstitial(Activity activity, Runnable runnable) {
        setAdPending(false);
        AdvManager advManager = AdvManager.getInstance();
        ExitInterstitialRequest request = new ExitInterstitialRequest(activity);
        request.setShowLoading(true);
        // The exit interstitial cannot be cancelled, and its dark styling follows the current
        // theme.
        request.setCancelable(false);
        request.setDarkTheme(ThemeManager2.getInstance().getCurrentTheme().isDarkStyle());
        request.setCallback(runnable);
        advManager.showInterstitialAd("ADMOB_INTERSTITIAL_EXIT", request);

        // Personalized ads are switched off only after the exit request is handed to the manager,
        // undoing what handleLaunchIntent may have turned on.
        AdvManager.getInstance().setPersonalizedAds(false);
    }

    /** 展示功能插屏广告 */
    public static void showFeatureAd(Activity activity, boolean main) {
        showFeatureAd(activity, main, null);
    }

    /** 展示功能插屏广告 */
    public static void showFeatureAd(Activity activity, boolean main, Runnable runnable) {
        AdvManager advManager = AdvManager.getInstance();
        // The placement is "video" with the sub-key "main" or "extra", and main requests get
        // interval 3 while others get 2. setCallback returns the request, so the request can be
        // passed on in one expression.
        FeatureInterstitialRequest request = new FeatureInterstitialRequest(activity, "video", main ? "main" : "extra");
        request.setInterval(main ? 3 : 2);
        advManager.showInterstitialAd("ADMOB_INTERSTITIAL_FEATURES", request.setCallback(runnable));
    }

    public static void showPendingAd(Activity activity) {
        // The flag is consumed before showing, so repeated calls show at most once per
        // setAdPending(true).
        if (adPending) {
            adPending = false;
            AdvManager.getInstance().showAppWallOrAd(activity, null);
        }
    }
}
