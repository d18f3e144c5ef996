package com.welravia.talklibrary.util;

import android.content.Context;
import android.net.wifi.WifiManager;

public class NetworkUtil {

    /**
     * The device's IPv4 address from the WiFi connection, as dotted text.
     */
    public static String getIpAddress(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        int ip = wifiManager.getConnectionInfo().getIpAddress();
        return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + ((ip >> 24) & 0xFF);
    }
}
