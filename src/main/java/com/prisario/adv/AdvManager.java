/*
 * Serves as a process-wide entry point that sets up the Mobile Ads SDK and RequestSettings from an
 * AdvConfig, then routes show requests to ads held in an AdRepository. init must run before
 * createNativeAd, since only init sets the application context that containers are built with.
 * preInitUmeng runs on the calling thread, while initUmeng hands the full Umeng setup to a
 * background executor. showAppWallOrAd chooses between the app wall and the caller's continuation,
 * using a counter, a mode and a stored state that it updates.
 */
package com.prisario.adv;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.prisario.adv.ad.AdShowCallback;
import com.prisario.adv.ad.BaseAd;
import com.prisario.adv.ad.FullScreenAd;
import com.prisario.adv.ad.NativeAd;
import com.prisario.adv.request.InterstitialRequest;
import com.prisario.adv.interstitial.InterstitialState;
import com.prisario.adv.repository.AdRepository;
import com.prisario.adv.request.AdmobIdGroup;
import com.prisario.adv.request.RequestBuilder;
import com.prisario.adv.request.RequestSettings;
import com.prisario.adv.util.AppWallCounter;
import com.prisario.appwall.AppWallManager;
import com.lb.library.Logger;
import com.lb.library.thread.TaskExecutor;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.util.Map;

public class AdvManager {

    private static AdvManager instance;
    private final AdRepository adRepository = new AdRepository();
    private Context appContext;
    private AdvConfig config;

    private AdvManager() {
    }

    /**
     * The second null check inside the lock stops two racing threads from both constructing an
     * instance.
     */
    public static AdvManager getInstance() {
        if (instance == null) {
            synchronized (AdvManager.class) {
                if (instance == null) {
                    instance = new AdvManager();
                }
            }
        }
        return instance;
    }


    /**
     * VIP users are never offered the app wall, whatever AppWallManager reports.
     */
    public boolean canShowAppWall() {
        return !RequestSettings.isVip() && AppWallManager.getInstance().canShow();
    }

    public boolean isNetworkConnected(Context context) {
        return app.intent.UiUtils.isNetworkConnected(context);
    }

    public AdRepository getAdRepository() {
        return this.adRepository;
    }

    public NativeAdsContainer createNativeAd(String str, int i) {
        NativeAdsContainer nativeAdsContainer;
        BaseAd ad = adRepository.getAd(str);
        if (ad == null) {
            return null;
        }
        // Type 4 gets a plain NativeAdsContainer and type 8 a FullNativeAdsContainer; any other
        // type yields null, as does an unknown group name, so callers must check the result.
        if (ad.getType() == 4) {
            nativeAdsContainer = new NativeAdsContainer(this.appContext);
        } else if (ad.getType() == 8) {
            nativeAdsContainer = new FullNativeAdsContainer(this.appContext);
        } else {
            nativeAdsContainer = null;
        }
        if (nativeAdsContainer != null) {
            nativeAdsContainer.setGroupName(str);
            nativeAdsContainer.setInflateLayoutId(i);
            NativeAd nativeAd = (NativeAd) ad;
            nativeAd.setAdsContainer(nativeAdsContainer);
            nativeAd.loadAd();
        } else if (Logger.DEBUG) {
            Log.e("AdvManager", str + "不是Native类型广告");
        }
        return nativeAdsContainer;
    }

    public void init(final Context context, AdvConfig advConfig) {
        final Context applicationContext = context.getApplicationContext();
        // A null application context, or one equal to the stored one, skips the whole setup, so
        // repeat calls from the same app do nothing; a null config falls back to defaults.
        if (applicationContext != null && applicationContext != this.appContext) {
            this.appContext = applicationContext;
            if (advConfig == null) {
                advConfig = new AdvConfig();
            }
            this.config = advConfig;
            com.lb.library.ApplicationHolder.getInstance().init((Application) applicationContext);

            com.lb.library.ApplicationHolder.getInstance().getApplication().registerActivityLifecycleCallbacks(new com.prisario.adv.ad.ActivityLifecycleTracker());
            // The repository's request interval comes from the config, 500 by default.
            this.adRepository.setRequestInterval(this.config.getRequestInterval());
            MobileAds.initialize(applicationContext, this.config.getInitListener());
            // Unmuted apps get half volume, 0.5 on the SDK's 0 to 1 scale.
            if (this.config.getMuted()) {
                MobileAds.setAppMuted(true);
            } else {
                MobileAds.setAppMuted(false);
                MobileAds.setAppVolume(0.5f);
            }
            // Debug builds and test mode register test devices, first the one RequestSettings
            // derives from the context when it is non-empty; the content rating cap is applied in
            // either branch when set.
            if (Logger.DEBUG || this.config.getTestMode()) {
                String testDeviceId = RequestSettings.getTestDeviceId(applicationContext);
                if (!TextUtils.isEmpty(testDeviceId)) {
                    this.config.addTestDevice(testDeviceId);
                }
                this.config.addTestDevice("YOUR_TEST_DEVICE_ID");
                RequestConfiguration.Builder builder = new RequestConfiguration.Builder();
                builder.setTestDeviceIds(this.config.getTestDeviceIds());
                if (this.config.getMaxAdContentRating() != null) {
                    builder.setMaxAdContentRating(this.config.getMaxAdContentRating());
                }
                MobileAds.setRequestConfiguration(builder.build());
            } else if (this.config.getMaxAdContentRating() != null) {
                MobileAds.setRequestConfiguration(new RequestConfiguration.Builder().setMaxAdContentRating(this.config.getMaxAdContentRating()).build());
            }
            // advConfig and this.config are the same object here, so these reads see the defaults
            // when null was passed in.
            RequestSettings.setEnabled(advConfig.getEnabled());
            RequestSettings.setTestMode(advConfig.getTestMode());
            RequestSettings.setPrimaryFlags(advConfig.getPrimaryFlags());
            RequestSettings.setSecondaryFlags(advConfig.getSecondaryFlags());
            RequestSettings.setIntParams(advConfig.getIntParams());
            RequestSettings.setCacheDuration(advConfig.getCacheDuration());
            RequestSettings.setAdsListener(advConfig.getAdsListener());
            RequestSettings.setAppWallListener(advConfig.getAppWallListener());
            com.prisario.test.TestManager.getInstance().init(applicationContext, advConfig);
        }
    }

    public void initUmeng(final Context context) {
        com.prisario.test.TestManager.getInstance().onInitUmeng();
        // Runs off the calling thread, using the context as passed rather than the application
        // context.
        TaskExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                UMConfigure.init(context, context.getString(R.string.umeng_app_key), context.getString(R.string.umeng_channel), 1, null);
            }
        });
    }

    public boolean hasAd(String str) {
        return this.adRepository.hasAd(str);
    }

    public boolean isAdsEnabled() {
        return RequestSettings.isAdsEnabled();
    }

    public boolean isVip() {
        return RequestSettings.isVip();
    }

    public void logAdmobIds() {
        // Lists each id group followed by its ids, one tab-indented id per line, and logs the
        // block at error level.
        Map<String, AdmobIdGroup> idGroups = RequestBuilder.getIdGroups();
        StringBuilder sb = new StringBuilder();
        sb.append("AdmobIdGroup:\n-----------------------------------------------\n");
        for (Map.Entry<String, AdmobIdGroup> entry : idGroups.entrySet()) {
            sb.append("\n");
            sb.append(entry.getKey());
            sb.append(":\n");
            for (String str : entry.getValue().getItems()) {
                sb.append("\t");
                sb.append(str);
                sb.append("\n");
            }
        }
        sb.append("\n-----------------------------------------------");
        Log.e("AdvManager", sb.toString());
    }

    public void preInitUmeng(final Context context) {
        com.prisario.test.TestManager.getInstance().onPreInitUmeng();
        // Pre-initialization runs synchronously, and page tracking is switched to automatic
        // collection.
        UMConfigure.preInit(context, context.getString(R.string.umeng_app_key), context.getString(R.string.umeng_channel));
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
    }

    public void removeAdUnits(String... strArr) {
        // A null array is ignored entirely; otherwise each unit is removed and TestManager is
        // notified once with the whole array.
        if (strArr != null) {
            for (String str : strArr) {
                this.adRepository.remove(str);
            }
            com.prisario.test.TestManager.getInstance().onRemoveAdUnits(strArr);
        }
    }

    public void setRequestAllowed(Context context, boolean z) {
        RequestSettings.setRequestAllowed(z);
    }

    public void setPersonalizedAds(boolean z) {
        RequestSettings.setPersonalizedAds(z);
    }

    public void setChildDirected(boolean z) {
        RequestSettings.setChildDirected(z);
    }

    public void showAppOpenAd(Activity activity, AdShowCallback callback) {
        // The app open ad is looked up under a fixed key; the callback is set on the ad only when
        // non-null, and with no ad a non-null callback is told false at once.
        BaseAd ad = this.adRepository.getAd("ADMOB_APP_OPEN");
        if (ad != null) {
            if (callback != null) {
                ad.setShowCallback(callback);
            }
            ad.show(activity);
        } else if (callback != null) {
            callback.onAdShowResult(false);
        }
    }

    public void showInterstitialAd(String str, InterstitialRequest request) {
        com.prisario.test.TestManager.getInstance().onShowInterstitial(str, request);
        boolean allowed = request.isRequestAllowed();
        if (Logger.DEBUG) {
            Log.v("AdvManager", "showInterstitialAdv isRequestAllowed:" + allowed);
        }
        FullScreenAd fullScreenAd = null;
        // fullScreenAd stays null when showing is not allowed, the group is unknown, or its type
        // is not 2; allowed is passed alongside so the request can tell refusal from absence.
        if (allowed) {
            BaseAd ad = this.adRepository.getAd(str);
            if (ad != null) {
                if (ad.getType() != 2) {
                    if (Logger.DEBUG) {
                        Log.e("AdvManager", str + "不是全屏广告类型!");
                    }
                } else {
                    fullScreenAd = (FullScreenAd) ad;
                }
            }
        }
        // The request gets exactly one result call, whichever way the checks went.
        request.onRequestResult(fullScreenAd, allowed);
    }

    public void showAppWallOrAd(Activity activity, Runnable runnable) {
        // The wall is considered only when it is not disabled or paused, no requests are pending,
        // canShowAppWall holds and the counter is odd: a count of 3 passes since 3 % 2 is 1, 4
        // fails, and a negative count fails too since Java's remainder keeps the sign.
        if (!RequestSettings.isAppWallDisabled() && !RequestSettings.isAppWallPaused() && com.prisario.adv.request.RequestSettings.getPendingCount() <= 0 && canShowAppWall() && AppWallCounter.getCount() % 2 == 1) {
            int mode = AppWallCounter.getMode();
            // Mode 1 shows the wall on every eligible call, bypassing the stored state.
            if (mode == 1) {
                AppWallManager.getInstance().show(activity, runnable);
                return;
            }
            boolean stateUnset = false;
            // Other modes step through the stored state: -1 shows the wall and stores 1, a
            // positive value shows it and stores 0, and 0 falls through to the runnable; starting
            // from -1, eligible calls go wall, wall, then runnable.
            boolean statePositive = InterstitialState.getAppWallState() > 0;
            if (InterstitialState.getAppWallState() == -1) {
                stateUnset = true;
            }
            if (statePositive || stateUnset) {
                // The runnable is passed to the wall rather than run here.
                AppWallManager.getInstance().show(activity, runnable);
                if (statePositive) {
                    InterstitialState.setAppWallState(0);
                } else {
                    InterstitialState.setAppWallState(1);
                }
                return;
            }
        }
        // Every path that does not show the wall runs the runnable directly, when one is given.
        if (runnable != null) {
            runnable.run();
        }
    }
}
