/*
 * Wraps View.postOnAnimation, which needs API 16, to run a Runnable on the next animation frame.
 */
package com.cylatia.app.image;

import android.annotation.TargetApi;
import android.view.View;

//针对sdk16 16以及以上支持的方法postOnAnimation，在这里给出
@TargetApi(16)
public class SDK16 {

    public static void postOnAnimation(View view, Runnable r) {
        view.postOnAnimation(r);
    }
    
}
