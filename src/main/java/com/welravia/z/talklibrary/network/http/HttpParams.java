package com.welravia.z.talklibrary.network.http;

import android.content.Context;

import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;

/**
 * Form parameters of a request, kept in name order so that the sign is computed the same way on
 * both sides.
 */
public class HttpParams {

    final TreeMap<String, String> params = new TreeMap<>();

    public void put(String key, Object value) {
        params.put(key, String.valueOf(value));
    }

    /**
     * Adds appId (the package name), timestamp and sign: the MD5 hex of the action, then each
     * name=value in name order joined by '&', then the key.
     */
    public void addSign(String action, Context context, String key) {
        put("appId", context.getPackageName());
        put("timestamp", System.currentTimeMillis());
        StringBuilder sb = new StringBuilder(action);
        for (Map.Entry<String, String> entry : params.entrySet()) {
            sb.append(sb.length() == action.length() ? "?" : "&").append(entry.getKey()).append('=').append(entry.getValue());
        }
        sb.append(key);
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(sb.toString().getBytes("UTF-8"))) {
                hex.append(String.format("%02x", b));
            }
            put("sign", hex);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
