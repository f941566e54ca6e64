/*
 * Reads screen facts from an Android Context. Orientation comes from the resource Configuration.
 * Pixel width and height come from the default display's DisplayMetrics, which getMetrics fills
 * through the WindowManager system service.
 */
package com.cylatia.app.util;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

/**
 * 显示器工具
 */
public class DisplayUtil {

    /**
     * 屏幕方向是否发生变化
     *
     * @param context
     * @return 横屏:true; 竖屏:false
     */
    public static boolean isScreenChange(Context context) {
        Configuration mConfiguration = context.getResources()
                .getConfiguration(); // 获取设置的配置信息
        int ori = mConfiguration.orientation; // 获取屏幕方向

        // Any orientation other than landscape, including square or undefined, yields false, so
        // false does not prove portrait.
        switch (ori) {
            case Configuration.ORIENTATION_LANDSCAPE:
                return true;
            case Configuration.ORIENTATION_PORTRAIT:
                return false;
            default:
                return false;
        }
    }

    /**
     * 获取显示尺寸信息
     *
     * @param context
     * @return
     */
    public static DisplayMetrics getMetrics(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        final Display display = getDisplay(context);
        // A fresh DisplayMetrics is filled on every call, so each width or height query reads the
        // display again.
        display.getMetrics(dm);
        return dm;
    }

    /**
     * 获取默认Display对象
     *
     * @param context 上下文对象
     * @return Display对象
     */
    private static Display getDisplay(Context context) {
        // Context.WINDOW_SERVICE returns a WindowManager, so the cast holds.
        final WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        return wm.getDefaultDisplay();
    }

    /**
     * 返回当前屏幕宽度, px为单位
     *
     * @return int 屏幕宽度
     */
    public static int getScreenWidth(Context context) {
        DisplayMetrics dm = getMetrics(context);
        if (dm == null) {
            return 0;
        }
        // Pixels, not dp; divide by dm.density to get density-independent units.
        return dm.widthPixels;
    }

    /**
     * 返回当前屏幕高度，px为单位
     *
     * @return int 屏幕高度
     */
    public static int getScreenHeight(Context context) {
        DisplayMetrics dm = getMetrics(context);
        if (dm == null) {
            return 0;
        }
        return dm.heightPixels;
    }
}
