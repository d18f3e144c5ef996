package com.welravia.z.safeclass;

import android.app.Application;
import android.content.Context;

/**
 * 应用入口，保存全局Context
 */
public class App extends Application {
    private static Context mContext;

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = getApplicationContext();
    }

    public static Context getmContext() {
        return mContext;
    }
}
