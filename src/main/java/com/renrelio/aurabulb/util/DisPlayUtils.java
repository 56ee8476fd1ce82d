/*
 * Reads the default display's size in pixels through the WindowManager of the application-wide
 * context, so no Activity or View is required. Each call looks up the service again and keeps no
 * state between calls. The getScreen pair asks the Display directly, while the getMetrics pair
 * fills a new DisplayMetrics and reads its pixel fields.
 */
package com.renrelio.aurabulb.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.renrelio.aurabulb.AuroBulbApplication;

/**
 * Description : 屏幕尺寸
 */

public class DisPlayUtils {

    public static int getScreenWidth() {
        WindowManager wm = (WindowManager) AuroBulbApplication.getInstance().getSystemService(Context.WINDOW_SERVICE);
        return wm.getDefaultDisplay().getWidth();
    }

    public static int getScreenHeight() {
        WindowManager wm = (WindowManager) AuroBulbApplication.getInstance().getSystemService(Context.WINDOW_SERVICE);
        return wm.getDefaultDisplay().getHeight();
    }

    public static int getMetricsWidth(){
        WindowManager wm = (WindowManager) AuroBulbApplication.getInstance().getSystemService(Context.WINDOW_SERVICE);
        // A fresh DisplayMetrics is filled on every call, so no result is cached.
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels;
    }

    public static int getMetricsHeight(){
        WindowManager wm = (WindowManager) AuroBulbApplication.getInstance().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        return metrics.heightPixels;
    }
}
