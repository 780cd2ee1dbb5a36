package com.syvanex.busforpassengers.app;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.StrictMode;

import cn.sharesdk.framework.ShareSDK;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.syvanex.busforpassengers.BuildConfig;
import com.rey.material.app.ThemeManager;
import com.squareup.leakcanary.RefWatcher;

/**
 * Application entry point.
 * Also holds lightweight dependencies singletons.
 */
public class BusForpassengersApp extends Application {

    private static RequestQueue sRequestQueue;
    private static Context sContext;

    /**
     * Returns the RefWatcher held by the BusForpassengersApp instance of the given context.
     *
     * @param context
     * @return
     */
    public static RefWatcher getRefWatcher(Context context) {
        BusForpassengersApp application = (BusForpassengersApp) context.getApplicationContext();
        return application.refWatcher;
    }

    private RefWatcher refWatcher;

    @Override
    public void onCreate() {
        super.onCreate();

        setStrictMode();

        //the singleton has its lifecycle tied to the application lifecycle
        sContext = getApplicationContext();
        ShareSDK.initSDK(getApplicationContext());
        //初始化material设计的top bar：使用库rey的rey-material
        ThemeManager.init(this, 2, 0, null);
    }

    private void setStrictMode() {
        // StrictMode is enabled only on debug builds to catch coding mistakes like accessing network on the main thread.
        if (BuildConfig.DEBUG && android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.enableDefaults();
        }
    }

    public static RequestQueue getRequestQueue() {
        if (sRequestQueue == null) {
            sRequestQueue = Volley.newRequestQueue(sContext);
        }
        return sRequestQueue;
    }

}
