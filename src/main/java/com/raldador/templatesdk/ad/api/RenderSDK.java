/*
 * Holds SDK-wide settings as static state. A singleton instance keeps a weak reference to the
 * Application and the template file source, while the show-time interval lives in a static field.
 * setSdk stores the Application and starts the built-in video player, and the other setters
 * forward to the theme manager and the logger. The loader and renderer factories build a new
 * object on every call, so callers do not share those instances.
 */
package com.raldador.templatesdk.ad.api;

import android.app.Application;

import com.raldador.templatesdk.ad.impl.TemplateLoader;
import com.raldador.templatesdk.ad.impl.TemplateViewRenderer;
import com.raldador.templatesdk.util.ThemeManager;
import com.raldador.templatesdk.util.ThemeMode;
import com.raldador.templatesdk.re.core.TemplateLog;
import com.raldador.templatesdk.re.video.config.PlayerConfig;
import com.raldador.templatesdk.re.video.config.PlayerLibrary;

import java.lang.ref.WeakReference;

public class RenderSDK {
    /**
     * Built eagerly, and only the static methods reach its fields.
     */
    public static final RenderSDK sdk = new RenderSDK();

    public static final int RENDER_THEME_LIGHT = 0;
    public static final int RENDER_THEME_DARK = 1;
    public static final int RENDER_THEME_SYSTEM = 2;

    /**
     * Weak, so the SDK does not keep the Application alive; getApplication returns null before
     * setSdk or setApplication has run, or once the referent is cleared.
     */
    private WeakReference<Application> applicationWeakReference;

    private TemplateFileSource templateFileSource;

    /**
     * @return sdk 版本
     */
    public static String VERSION() {
        return "1.1.0";
    }

    private RenderSDK() {
    }

    public static TemplateAdLoader getTemplateAdLoader() {
        return new TemplateLoader();
    }

    /**
     * @param application
     */
    public static void setSdk(Application application) {
        // A null Application returns at once, so neither the stored reference nor the video player
        // is set up.
        if (application == null) return;
        // 设置全局 Application
        setApplication(application);

        // 内置视频播放器初始化
        PlayerConfig.setUseDefaultNetworkEventProducer(false);
        PlayerLibrary.init(application.getApplicationContext());
    }

    public static void setApplication(Application application) {
        RenderSDK.sdk.applicationWeakReference = new WeakReference<>(application);
    }

    public static Application getApplication() {
        if (sdk.applicationWeakReference == null) return null;
        return sdk.applicationWeakReference.get();
    }

    public static ViewRenderer getViewRenderer() {
        return new TemplateViewRenderer();
    }

    public static void setDebug(boolean debug) {
        // Debug turns on every log level; otherwise logging is switched off entirely.
        TemplateLog.setLevel(debug ? TemplateLog.LogLevel.ALL : TemplateLog.LogLevel.OFF);
    }

    /**
     * 支持动态设置主题
     *
     * @param mode
     */
    public static void setRenderTheme(int mode) {
        // Takes one of the RENDER_THEME_* codes, converts it with ThemeMode.fromCode and stores it
        // on the ThemeManager singleton.
        ThemeManager.getInstance().mode = ThemeMode.fromCode(mode);
    }


    /**
     * 设置动态模版数据源。
     */
    public static void setTemplateFileSource(TemplateFileSource templateFileSource) {
        sdk.templateFileSource = templateFileSource;
    }

    public static TemplateFileSource getTemplateFileSource() {
        return sdk.templateFileSource;
    }


    /**
     * Unlike the other settings this is a plain static field, and the setter stores any value
     * unchecked, including zero or negative.
     */
    private static int showTimeUpdateTimeInterval = 500;

    /**
     * 设置展示时间更新事件的回调间隔(ms)。默认是 500ms。
     * @param interval
     */
    public static void setShowTimeUpdateTimeInterval(int interval) {
        showTimeUpdateTimeInterval = interval;
    }

    public static int getShowTimeUpdateTimeInterval() {
        return showTimeUpdateTimeInterval;
    }
}
