package com.welravia.z.talklibrary.inter;

import android.content.Context;

public interface ITalk {

    /**
     * 登陆系统
     */
    void login(Context ctx, String account, String pwd,String url,TalkCallBack callBack);

    /**
     * 退出系统
     */
    void logout(Context ctx);

    /**
     * 是否在线
     */
    boolean isOnlineState();

    /**
     * 通知栏设置
     * @param show  是否显示通知栏
     * @param ctx   上下文
     */
    void setNotificationBar(boolean show, Context ctx);

    /**
     * 设置 briate 参数
     * @param context  上下文
     * @param briate   briate 值
     */
    void setBriate(Context context,int briate);

}
