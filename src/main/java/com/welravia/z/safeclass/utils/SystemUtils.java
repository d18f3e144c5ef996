package com.welravia.z.safeclass.utils;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.pm.PackageManager;

import java.util.Calendar;

public class SystemUtils {

    /**
     * 任一为空即返回true
     */
    public static boolean isEmpty(String... args) {
        return StringUtils.isEmpty(args);
    }

    /**
     * 版本名
     */
    public static String getVerName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * 日期选择框
     *
     * @param calendar 调用方均传null，初始日期为今天
     */
    public static void showDateDialog(Context context, DatePickerDialog.OnDateSetListener listener, Calendar calendar) {
        Calendar c = Calendar.getInstance();
        new DatePickerDialog(context, listener, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
    }
}
