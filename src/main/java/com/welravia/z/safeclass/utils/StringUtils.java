package com.welravia.z.safeclass.utils;

import android.text.TextUtils;

import com.welravia.z.safeclass.network.entity.TenatEntity;

import java.util.ArrayList;
import java.util.List;

public class StringUtils {

    /**
     * 任一为空即返回true
     */
    public static boolean isEmpty(String... args) {
        for (String arg : args) {
            if (TextUtils.isEmpty(arg)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 租户名称列表
     */
    public static List<String> getTenant(List<TenatEntity> tenants) {
        List<String> names = new ArrayList<>();
        for (TenatEntity tenant : tenants) {
            names.add(tenant.getTenantName());
        }
        return names;
    }
}
