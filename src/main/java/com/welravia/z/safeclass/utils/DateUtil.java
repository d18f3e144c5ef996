package com.welravia.z.safeclass.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtil {
    private static final String[] WEEK = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};

    /**
     * 当前日期 yyyy-MM-dd
     */
    public static String getCurrentDate() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
    }

    /**
     * 当前日期与星期
     */
    public static String getCurrentDataAndWeek() {
        return getCurrentDate() + " " + WEEK[Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1];
    }
}
