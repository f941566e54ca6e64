/*
 * Reports what kind of network the device is connected to, as a code from 0 to 3. It works through
 * one lazily created instance that keeps the Context it was first given.
 */
package com.cylatia.app.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class InternetConnDetector {
    public Context context;

    private static InternetConnDetector instance = null;

    private InternetConnDetector(Context context) {
        this.context = context;
    }

    /**
     * 获得实例
     *
     * @param context
     * @return
     */
    public static InternetConnDetector getInstance(Context context) {
        // Only the first call's context is kept; later calls return the same instance and ignore
        // their argument.
        if (instance == null)
            instance = new InternetConnDetector(context);
        return instance;
    }

    /**
     * 判断当前已连接网络类型
     *
     * @return :
     * 0:没有连接网络
     * 1:移动网络
     * 2:wifi
     * 3:其他
     */
    public int isConnectingToInternet() {
        ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null) {
                // Returns on the first connected network in the array's order, so with both mobile
                // and Wi-Fi up the answer depends on which comes first.
                for (int i = 0; i < info.length; i++)
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        if (info[i].getType() == ConnectivityManager.TYPE_MOBILE)
                            return 1;
                        if (info[i].getType() == ConnectivityManager.TYPE_WIFI) {
                            return 2;
                        }

                        return 3;
                    }

            }
        }
        return 0;
    }
}
