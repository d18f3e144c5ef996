package com.welravia.z.talklibrary.inter;

public interface TalkCallBack {

    /**
     * 请求结束
     */
    void onFinish();

    /**
     * @param error 错误信息
     */
    void onError(String error);

    /**
     * @param response 返回实体
     */
    void onDetail(String response);

    /**
     * @param state 在线状态
     */
    void onlineState(boolean state);
}
