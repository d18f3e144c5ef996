package com.welravia.z.safeclass.network.entity;

import java.util.List;

/**
 * 版本信息
 */
public class AppInfoEntity {
    private int code;
    private List<AppInfo> data;

    public int getCode() {
        return code;
    }

    public List<AppInfo> getData() {
        return data;
    }

    public static class AppInfo {
        private String clientVersion;
        /**
         * 1 强制更新
         */
        private int updateOrNot;
        private String downloadUrl;

        public String getClientVersion() {
            return clientVersion;
        }

        public int getUpdateOrNot() {
            return updateOrNot;
        }

        public String getDownloadUrl() {
            return downloadUrl;
        }
    }
}
