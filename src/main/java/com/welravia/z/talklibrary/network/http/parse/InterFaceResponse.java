/*
 * Holds the status fields that are common to every server reply, which Gson fills from JSON.
 * Subclasses add their own data fields. isSuccess turns the error code, sub code and return code
 * into one outcome. The type parameter is used only to type the page and pageInfo fields. The
 * object is Serializable, so a parsed reply can be passed on as a whole. Every field has a plain
 * getter and setter with no checks, so any field may be null when the JSON lacks it.
 */
package com.welravia.z.talklibrary.network.http.parse;

import java.io.Serializable;
import java.util.Map;

/**
 * 响应基类
 */
public abstract class InterFaceResponse<T> implements Serializable {

    /**
     * Fixed so that instances serialized earlier still deserialize after fields change.
     */
    private static final long serialVersionUID = 5014379068811962022L;
    /**
     * Not set by Gson in the shown flow. LoginRequest stores the raw response text here after
     * parsing.
     */
    private String body;
    private String errorCode;
    private String msg;
    private Page<T> page;
    private PageInfo<T>  pageInfo;
    private Map<String, String> params;
    /**
     * Read by isSuccess. On LoginRequest's failure path it holds the HTTP error code as text.
     */
    private String returnCode;
    private String  sipServerCode;
    private String sipServerIp;
    /**
     * Boxed, so a missing value stays null instead of becoming 0.
     */
    private Integer  sipServerPort;
    private String subCode;
    private String subMsg;
    private String topForbiddenFields;


    /**
     * Values carried in returnCode.
     */
    public static final String RESPONSE_FAILED = "0";
    /**
     * This is the only returnCode value that isSuccess compares against.
     */
    public static final String RESPONSE_SUCCESS = "1";

    public String getBody() {
        return this.body;
    }

    public String getErrorCode() {
        return this.errorCode;
    }

    public String getMsg() {
        return this.msg;
    }

    public Page<T> getPage() {
        return this.page;
    }

    public PageInfo<T> getPageInfo() {
        return this.pageInfo;
    }

    public Map<String, String> getParams() {
        return this.params;
    }

    public String getReturnCode() {
        return this.returnCode;
    }

    public String getSipServerCode() {
        return this.sipServerCode;
    }

    public String getSipServerIp() {
        return this.sipServerIp;
    }

    public Integer getSipServerPort() {
        return this.sipServerPort;
    }

    public String getSubCode() {
        return this.subCode;
    }

    public String getSubMsg() {
        return this.subMsg;
    }

    public String getTopForbiddenFields() {
        return this.topForbiddenFields;
    }

    /**
     * True when neither errorCode nor subCode is set, or when returnCode is exactly "1". The
     * second test wins over any error code. For example, errorCode "404" with returnCode "404"
     * gives false, while errorCode "E1" with returnCode "1" gives true.
     */
    public boolean isSuccess() {
        return ((this.errorCode == null) && (this.subCode == null)) || ((this.returnCode != null) && (this.returnCode.equals(RESPONSE_SUCCESS)));
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setPage(Page<T> page) {
        this.page = page;
    }

    public void setPageInfo(PageInfo<T> pageInfo) {
        this.pageInfo = pageInfo;
    }

    public void setParams(Map<String, String> params) {
        this.params = params;
    }

    public void setReturnCode(String returnCode) {
        this.returnCode = returnCode;
    }

    public void setSipServerCode(String sipServerCode) {
        this.sipServerCode = sipServerCode;
    }

    public void setSipServerIp(String sipServerIp) {
        this.sipServerIp = sipServerIp;
    }

    public void setSipServerPort(Integer sipServerPort) {
        this.sipServerPort = sipServerPort;
    }

    public void setSubCode(String subCode) {
        this.subCode = subCode;
    }

    public void setSubMsg(String subMsg) {
        this.subMsg = subMsg;
    }

    public void setTopForbiddenFields(String topForbiddenFields) {
        this.topForbiddenFields = topForbiddenFields;
    }
}
