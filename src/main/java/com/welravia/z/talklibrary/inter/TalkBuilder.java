/*
 * Static entry point for the talk library. Builder methods write the settings into static fields
 * of this class. builde(context) stores the context and writes those settings to preferences. The
 * login, logout and online-state methods then read the stored context, URL and callback. Because
 * ctx is assigned only in builde and url only in addServiceInfo, calling login before those leaves
 * them null. There are two login paths: an HTTP one via TalkNetwork, and a SIP one that fills a
 * SipConfig, initialises DeviceImpl, unregisters, then registers again on a background thread.
 */
package com.welravia.z.talklibrary.inter;

import android.content.Context;
import android.text.TextUtils;

import com.welravia.z.talklibrary.R;
import com.welravia.z.talklibrary.network.TalkNetwork;
import com.welravia.z.talklibrary.network.net.PreferenceUtil;
import com.welravia.z.talklibrary.sip.DeviceImpl;
import com.welravia.z.talklibrary.sip.imp.SipConfig;

import java.util.HashMap;

public class TalkBuilder {
    /**
     * Defaults to 1000000 unless addBriate changes it; builde saves it under the key "briate".
     */
    private static int briateB = 1000000;
    /**
     * Set only by builde. Being static, the latest builde call wins for every later login and
     * logout.
     */
    private static Context ctx;
    private static boolean notifiStateB = true;
    private static String titleNameB = "视频对讲";
    private static String onlineNameB = "在线";
    private static int onlineIconB = R.drawable.ic_lineon;
    private static String offlineNameB = "离线";
    private static int offlineIconB = R.drawable.ic_lineoff;
    /**
     * Null unless addCallBack was called. The six-argument login null-checks it, but the
     * two-argument login passes it on unchecked.
     */
    private static TalkCallBack callBackB;
    /**
     * Null until addServiceInfo builds it from an IP and a port.
     */
    private static String url;

    /**
     * 登陆
     * @param account 账号
     * @param pwd     密码
     */
    public static void login(String account, String pwd) {
        // HTTP login through TalkNetwork, using the stored context, service URL and callback.
        TalkNetwork.getInstance().login(ctx, account, pwd, url,callBackB);
    }
    /**
     * Returns true as soon as any argument is null or "" (TextUtils.isEmpty). With no arguments it
     * returns false.
     */
    private static boolean isEmpty(String... args) {
        for (String arg : args) {
            if (TextUtils.isEmpty(arg)) {
                return true;
            }
        }
        return false;
    }
    /**
     * @param userName          用户名
     * @param passWord          密码
     * @param serSip            IP
     * @param serPort           端口
     * @param domain            域
     * @param realm             领域
     */
    public static void login(String userName , String passWord , String serSip , int serPort , String domain , String realm) {
        // serPort and realm are not checked, so a null realm passes through. If any checked value
        // is missing, the error goes to the callback if one is set, otherwise the method just
        // returns.
        if (isEmpty(userName, passWord, serSip, domain)) {
            if (callBackB != null)
                callBackB.onError("参数不完整");
            return;
        }
        SipConfig sipInfo = new SipConfig();
        sipInfo.setUsername(userName);
        sipInfo.setPassword(passWord);
        sipInfo.setServer(serSip);
        sipInfo.setPort(serPort);
        sipInfo.setDomain(domain);
        sipInfo.setRealm(realm);
        // A fixed map of two custom headers is handed to DeviceImpl.Initialize on every SIP login.
        HashMap<String,String> customHeaderParams = new HashMap<String,String>();
        customHeaderParams.put("customHeader1","customValue1");
        customHeaderParams.put("customHeader2","customValue2");
        // Order matters here: Initialize receives the new config before UnRegister runs. Register
        // is called only later on the background thread.
        DeviceImpl.GetInstance().Initialize(ctx,sipInfo,customHeaderParams,callBackB);
        // The unregister call runs synchronously with 0 as its second argument, before the delayed
        // re-register below.
        DeviceImpl.GetInstance().UnRegister(ctx,0);
        // 延迟一秒后重新注册
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The thread sleeps 1000 ms and then calls Register, so this method returns before
                // registration is even attempted.
                try {
                    Thread.sleep(1000);
                    DeviceImpl.GetInstance().Register();
                } catch (InterruptedException e) {
                    // If the sleep is interrupted, Register is skipped and the only trace is a
                    // printed stack trace.
                    e.printStackTrace();
                }
            }
        }).start();
    }
    /**
     * 登出
     */
    public static void logout() {
        // Uses the stored ctx, which is null if builde was never called.
        TalkNetwork.getInstance().logout(ctx);
    }

    /**
     * 是否在线
     *
     * @return 返回结果
     */
    public boolean isOnlineState() {
        // Unlike the other entry points this is an instance method, so it needs a TalkBuilder
        // instance; it delegates to TalkNetwork.
        return TalkNetwork.getInstance().isOnlineState();
    }

    /**
     * Every add method writes a static field of the outer class and returns this for chaining.
     * Values therefore outlive the Builder instance and are shared by all Builders; only builde
     * persists them.
     */
    public static class Builder {

        public Builder() {
        }

        /**
         * 设置 briate 参数
         *
         * @param briate briate 值
         */
        public Builder addBriate(int briate) {
            briateB = briate;
            return this;
        }

        /**
         * 回调方法
         *
         * @param callBack 回调结果
         */
        public Builder addCallBack(TalkCallBack callBack) {
            callBackB = callBack;
            return this;
        }

        /**
         * 通知栏设置
         *
         * @param show 是否显示通知栏
         */
        public Builder addNotificationBarState(boolean show) {
            notifiStateB = show;
            return this;
        }

        /**
         * 通知栏内容设置
         *
         * @param titleName    标题
         * @param onlineName   在线通知栏标题
         * @param onlineIcon   在线标题图标
         * @param offlineName  离线通知栏标题
         * @param offlineIcon  离线通知图标
         */
        public Builder addNotifitionBarDetail(String titleName, String onlineName, int onlineIcon, String offlineName, int offlineIcon) {
            titleNameB = titleName;
            onlineNameB = onlineName;
            onlineIconB = onlineIcon;
            offlineNameB = offlineName;
            offlineIconB = offlineIcon;
            return this;
        }

        /**
         * 服务地址
         * @param ip   服务IP
         * @param port 服务端口
         */
        public Builder addServiceInfo(String ip,int port) {
            url = "http://"+ip+":"+port+"/api/v2/";
            return this;
        }

        /**
         * 初始化基本设置
         *
         * @param context 上下文
         */
        public void builde(Context context) {
            // The context is stored statically and handed to PreferenceUtil.init before any value
            // is written. Each setting then goes under its own key, "briate", "notification",
            // "titleName", "onlineName", "onlineIcon", "offlineName" and "offlineIcon", holding
            // either the Builder's value or the default.
            ctx = context;
            PreferenceUtil.init(context);
            PreferenceUtil.putInt("briate",briateB);
            PreferenceUtil.putBoolean("notification",notifiStateB);
            PreferenceUtil.putString("titleName",titleNameB);
            PreferenceUtil.putString("onlineName",onlineNameB);
            PreferenceUtil.putInt("onlineIcon",onlineIconB);
            PreferenceUtil.putString("offlineName",offlineNameB);
            PreferenceUtil.putInt("offlineIcon",offlineIconB);
        }
    }
}
