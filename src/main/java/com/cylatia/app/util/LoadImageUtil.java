/*
 * Starts asynchronous network image loads into an ImageView through the Universal Image Loader
 * singleton. Loads use memory and disk caching, a placeholder shown while loading, and stretched
 * scaling. One variant draws rounded corners. Each method's return value only tells whether the
 * url was non-empty, not whether the load succeeded.
 */
package com.cylatia.app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

/**
 * 加载网络图片
 */
public class LoadImageUtil {

    /**
     * 动态加载网络图片
     *
     * @param url    图片网址
     * @param iv     用于展示图片的ImageView
     * @param mCxt   上下文对象
     * @param stubId 占位图片
     * @return true:url合法 false:url不合法
     */
    public static boolean displayImage(String url, ImageView iv, Context mCxt, int stubId) {
        boolean isUrlVlidate = true;
        // TextUtils.isEmpty treats null and "" alike, so both skip loading and return false; any
        // non-empty string is accepted, well-formed or not.
        if (!TextUtils.isEmpty(url)) {
            DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
            builder.cacheOnDisc(true);
            builder.cacheInMemory(true);
            builder.showImageOnLoading(stubId);
            builder.imageScaleType(ImageScaleType.EXACTLY_STRETCHED);
            // RGB_565 uses 2 bytes a pixel instead of 4 for ARGB_8888, halving memory but dropping
            // transparency.
            builder.bitmapConfig(Bitmap.Config.RGB_565);
            ImageLoader.getInstance().displayImage(url, iv, builder.build());
        } else {
            isUrlVlidate = false;
        }
        return isUrlVlidate;
    }

    /**
     * 动态加载网络图片（圆角）
     *
     * @param url    图片网址
     * @param iv     用于展示图片的ImageView
     * @param mCxt   上下文对象
     * @param stubId 占位图片
     * @param radiu  圆角半径
     * @return true:url合法 false:url不合法
     */
    public static boolean displayRoundImage(String url, ImageView iv, Context mCxt, int stubId,
                                            int radiu) {
        boolean isUrlVlidate = true;
        if (!TextUtils.isEmpty(url)) {
            DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
            builder.cacheInMemory(true);
            builder.cacheOnDisc(true);
            // Clears the view's old image before the load starts.
            builder.resetViewBeforeLoading(true);
            builder.showImageOnLoading(stubId);
            // Clips the corners with the given radius; this variant keeps the library's default
            // bitmap config.
            builder.displayer(new RoundedBitmapDisplayer(radiu));
            builder.imageScaleType(ImageScaleType.EXACTLY_STRETCHED);
            ImageLoader.getInstance().displayImage(url, iv, builder.build());
        } else {
            isUrlVlidate = false;
        }
        return isUrlVlidate;
    }

}
