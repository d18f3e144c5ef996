package com.welravia.z.safeclass.utils;

import android.support.v4.content.ContextCompat;

import com.welravia.z.safeclass.App;

public class UIUtils {

    public static String getString(int id) {
        return App.getmContext().getResources().getString(id);
    }

    public static int getColor(int id) {
        return ContextCompat.getColor(App.getmContext(), id);
    }
}
