package com.welravia.z.safeclass.network.entity;

import java.util.List;

/**
 * 接口返回的通用结构
 */
public class BaseEntity<T> {
    private int code;
    private String msg;
    private String token;
    private T data;
    private List<T> result;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getToken() {
        return token;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public List<T> getResult() {
        return result;
    }
}
