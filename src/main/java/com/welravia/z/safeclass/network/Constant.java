/*
 * Holds the server addresses and response codes shared by the network layer.
 */
package com.welravia.z.safeclass.network;

/**
 * URL常量
 * */

public class Constant {
    //资源地址
    public static final String ImgURL = "http://safeclass-app.example:44925";
    //服务器地址
    public static final String BaseURL = "http://safeclass-app.example:44925/";

    /**
     * Built from ImgURL and ending in a slash, so a caller appends the next path segment directly.
     */
    public static final String UserSipURL = ImgURL+"/api/ecicpc/talkInfo/";

    public static final String UserInfoURL = ImgURL+"/api/ecicpc/userInfo/";

    //成功
    public static final int RequestSuccess = 1;

    //过期
    public static final int RequestExpired = 401;

    /**
     * Not derived from ImgURL, so changing that host leaves this address unchanged.
     */
    public static final String TenatURL = "http://safeclass-app.example:44926/api/tenant/tenantaccount/list?area=350000&sign=YOUR_SIGN";
}
