/*
 * Keeps application and activity resources in either English or the remembered default locale,
 * choosing between them through the registered EnglishProvider. Lifecycle hooks call
 * resetConfiguration, which rewrites the resources' locale when needsLocaleChange reports a
 * language mismatch and then records the current choice in contextStates. On every resume after
 * the first, resetActivityIfLanguageChanged checks that record and the live configuration against
 * the current preference, and recreates the activity when they differ. onActivityDestroyed drops
 * the activity's record. defaultLocale starts as the JVM default and follows locale changes passed
 * to onApplicationConfigurationChanged.
 */
package app.locale;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;

import com.lb.library.ListUtil;
import com.lb.library.Logger;

import java.util.Locale;

public class LanguageHelper {
    private static final Locale englishLocale = Locale.ENGLISH;
    /**
     * This is the non-English target, replaced whenever the application receives a configuration
     * with a different locale.
     */
    private static Locale defaultLocale = Locale.getDefault();
    private static EnglishProvider englishProvider;

    /**
     * Cleared by the first onActivityResumed, which therefore skips the recreate check; the flag
     * is shared by all activities.
     */
    private static boolean firstResume = true;
    private static final ContextLocaleState contextStates = new ContextLocaleState();

    // 强制应用Locale
    public static Context applyLocale(Context context) {
        // The context is returned untouched when the language already matches. On API 17 and up, a
        // new context built over a copied configuration is returned and the original is left
        // alone; below that, the context's own resources are updated in place and the same context
        // is returned.
        Configuration configuration = context.getResources().getConfiguration();
        if (needsLocaleChange(configuration)) {
            Locale changeToLocale = useEnglish() ? englishLocale : defaultLocale;
            configuration = configuration == null ? new Configuration() : new Configuration(configuration);
            if (Build.VERSION.SDK_INT >= 17) {
                configuration.setLocale(changeToLocale);
                configuration.setLayoutDirection(changeToLocale);
                return context.createConfigurationContext(configuration);
            } else {
                configuration.locale = changeToLocale;
                DisplayMetrics metrics = context.getResources().getDisplayMetrics();
                context.getResources().updateConfiguration(configuration, metrics);
            }
        }
        return context;
    }

    // 表示Locale状态是否需要更新
    public static boolean needsLocaleChange(Configuration configuration) {
        // Only the languages are compared, so with defaultLocale en_US and a configuration in
        // en_GB no change is reported. A null configuration never needs a change, and a null
        // locale needs one only when English is wanted.
        boolean userEnglish = useEnglish();
        if (configuration == null) {
            return false;
        }
        if (configuration.locale == null) {
            return userEnglish;
        }
        Locale changeToLocale = userEnglish ? englishLocale : defaultLocale;
        return !ListUtil.isEqual(changeToLocale.getLanguage(), configuration.locale.getLanguage());
    }

    // 是否需要使用英文
    public static boolean useEnglish() {
        // This stays false until a provider is registered with setEnglishProvider.
        return englishProvider != null && englishProvider.isEnglish();
    }

    // 更新配置信息
    public static Configuration wrapConfiguration(Activity activity, Configuration configuration) {
        if (needsLocaleChange(configuration)) {
            // On API 22 and below, the passed configuration is copied before it is rewritten; on
            // newer versions the caller's own object is modified and returned.
            if (Build.VERSION.SDK_INT <= 22) {
                configuration = new Configuration(configuration);
            }
            updateResourcesLocale(activity.getResources(), configuration);
        }
        return configuration;
    }

    // 重建activity后调用
    public static void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        if (Logger.DEBUG) {
            Log.i("LanguageHelper", "onActivityCreated:" + activity.getClass().getSimpleName() + " " + activity.getResources().getConfiguration().locale.getLanguage());
        }
        // The activity's resources are reset before the application's, and this activity's English
        // state is recorded for later resume checks.
        resetConfiguration(activity);
        if (Logger.DEBUG) {
            Log.i("LanguageHelper", "onActivityCreated2:" + activity.getClass().getSimpleName() + " " + activity.getResources().getConfiguration().locale.getLanguage());
        }
        resetApplicationIfLanguageChanged(activity.getApplication());
    }

    // 移除activity状态
    public static void onActivityDestroyed(Activity activity) {
        if (Logger.DEBUG) {
            Log.i("LanguageHelper", "onActivityDestroyed:" + activity.getClass().getName());
        }
        contextStates.removeUseEnglish(activity);
    }

    // activity界面生成后调用
    public static void onActivityResumed(Activity activity) {
        if (Logger.DEBUG) {
            Log.i("LanguageHelper", "onActivityResumed:" + activity.getClass().getSimpleName() + " " + activity.getResources().getConfiguration().locale.getLanguage());
        }
        if (firstResume) {
            firstResume = false;
        } else {
            // When the activity is recreated, no reset is done on this instance.
            if (resetActivityIfLanguageChanged(activity)) {
                return;
            }
        }
        resetConfiguration(activity);
    }

    // Application配置项修改后调用
    public static void onApplicationConfigurationChanged(Application application, Configuration newConfig) {
        if (Logger.DEBUG) {
            Log.i("LanguageHelper", "onApplicationConfigurationChanged:" + application.getClass().getSimpleName());
        }
        if (newConfig == null) {
            if (Logger.DEBUG) {
                Log.i("LanguageHelper", "onConfigurationChanged: null");
            }
            return;
        }
        if (Logger.DEBUG) {
            Log.i("LanguageHelper", "onConfigurationChanged sDefaultLocale:" + defaultLocale.getLanguage() + "/" + defaultLocale.getCountry());
            Log.i("LanguageHelper", "onConfigurationChanged newConfig:" + newConfig.locale.getLanguage() + "/" + newConfig.locale.getCountry());
        }

        // A changed system locale becomes the new non-English target, so later resets follow it;
        // the application's resources are refreshed afterwards either way.
        if (newConfig.locale != null && !ListUtil.isEqual(defaultLocale, newConfig.locale)) {
            if (Logger.DEBUG) {
                Log.i("LanguageHelper", "onConfigurationChanged reset:");
            }
            defaultLocale = newConfig.locale;
        }
        resetConfiguration(application);
    }

    // 重置activity
    public static boolean resetActivityIfLanguageChanged(Activity activity) {
        if (Logger.DEBUG) {
            Log.i("LanguageHelper", "resetActivityIfLanguageChanged:" + activity.getClass().getSimpleName());
        }
        // The activity is recreated when its resources' language is off, or when the English
        // choice recorded for it differs from the current one, even if the language already
        // matches.
        if (needsLocaleChange(activity.getResources().getConfiguration()) || contextStates.isUseEnglish(activity) != useEnglish()) {
            activity.recreate();
            return true;
        }
        return false;
    }

    // 重置application
    public static void resetApplicationIfLanguageChanged(Application application) {
        if (Logger.DEBUG) {
            Log.i("LanguageHelper", "resetApplicationIfLanguageChanged:" + application.getClass().getSimpleName());
        }
        resetConfiguration(application);
    }

    // 刷新资源的语言
    public static void updateResourcesLocale(Resources resources, Configuration configuration) {
        Locale changeToLocale = useEnglish() ? englishLocale : defaultLocale;
        // With a null configuration, the resources' own configuration object is modified and then
        // reapplied.
        configuration = configuration == null ? resources.getConfiguration() : configuration;
        if (Build.VERSION.SDK_INT >= 17) {
            configuration.setLocale(changeToLocale);
            configuration.setLayoutDirection(changeToLocale);
        } else {
            configuration.locale = changeToLocale;
        }
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    // 重置配置信息
    public static void resetConfiguration(Context context) {
        if (needsLocaleChange(context.getResources().getConfiguration())) {
            if (Logger.DEBUG) {
                Log.i("LanguageHelper", "resetConfiguration:" + context.getClass().getSimpleName());
            }
            updateResourcesLocale(context.getResources(), null);
        }
        // This is recorded even when no change was needed, so the stored state matches the latest
        // reset of this context.
        contextStates.setUseEnglish(context, useEnglish());
    }

    public static void setEnglishProvider(EnglishProvider provider) {
        englishProvider = provider;
    }

    /**
     * Supplies the English preference, which is asked again on every useEnglish call rather than
     * cached.
     */
    public interface EnglishProvider {
        boolean isEnglish();
    }
}
