/*
 * Serializable holder for one account's profile as returned by an account lookup, with identity,
 * contact, region, last-login and organisation fields plus a nested Auth permission tree. Each
 * field has a plain getter and setter that stores the value as given, with no validation, copying
 * or defaulting. toString renders most of the fields into one line for logging.
 */
package com.welravia.z.talklibrary.bean;

import java.io.Serializable;

/**
 * @ Describe : 账号信息查询
 */
public class Account implements Serializable {

    /**
     * Numeric id; it stays 0 until setAccountId is called, so 0 cannot be told apart from an unset
     * id.
     */
    private int accountId;
    private String accountName;
    private String realName;
    private String email;
    /**
     * Kept as a bare int with no mapping in this class; it defaults to 0.
     */
    private int sex;
    private String qq;
    private String mobile;
    private String intro;
    private String provinceCode;
    private String cityCode;
    private String countryCode;
    /**
     * The last login time is kept as a string exactly as received and is never parsed here, so any
     * format checks belong to callers.
     */
    private String lastLoginTimeString;
    private String lastLoginIp;
    private String orgCode;
    /**
     * Device count as an int; it defaults to 0 when never set.
     */
    private int deviceQty;
    private String accountNum;
    /**
     * Stays null until setAuth is called, so callers must null-check before reading permissions.
     * Because Account is Serializable, Auth and everything it references must be Serializable too,
     * or serializing an Account with a non-null auth throws NotSerializableException.
     */
    private Auth auth;

    public int getAccountId() {
        return accountId;
    }

    public String getAccountName() {
        return accountName;
    }

    public String getAccountNum() {
        return accountNum;
    }

    public Auth getAuth() {
        return auth;
    }

    public String getCityCode() {
        return cityCode;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public int getDeviceQty() {
        return deviceQty;
    }

    public String getEmail() {
        return email;
    }

    public String getIntro() {
        return intro;
    }

    public String getLastLoginIp() {
        return lastLoginIp;
    }

    public String getLastLoginTimeString() {
        return lastLoginTimeString;
    }

    public String getMobile() {
        return mobile;
    }

    public String getOrgCode() {
        return orgCode;
    }

    public String getProvinceCode() {
        return provinceCode;
    }

    public String getQq() {
        return qq;
    }

    public String getRealName() {
        return realName;
    }

    public int getSex() {
        return sex;
    }

    public void setAccountId(int accountId) {
        this.accountId = accountId;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public void setAccountNum(String accountNum) {
        this.accountNum = accountNum;
    }

    public void setAuth(Auth auth) {
        this.auth = auth;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public void setDeviceQty(int deviceQty) {
        this.deviceQty = deviceQty;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public void setLastLoginIp(String lastLoginIp) {
        this.lastLoginIp = lastLoginIp;
    }

    public void setLastLoginTimeString(String lastLoginTimeString) {
        this.lastLoginTimeString = lastLoginTimeString;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setOrgCode(String orgCode) {
        this.orgCode = orgCode;
    }

    public void setProvinceCode(String provinceCode) {
        this.provinceCode = provinceCode;
    }

    public void setQq(String qq) {
        this.qq = qq;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    @Override
    public String toString() {
        // The output labels accountId as "memberId" and accountName as "memberName". It leaves out
        // accountNum and auth. Null strings print as the text null inside quotes, for example
        // mobile='null', so log searches must use these exact labels.
        return "Account{" +
                "memberId=" + accountId +
                ", memberName='" + accountName + '\'' +
                ", realName='" + realName + '\'' +
                ", email='" + email + '\'' +
                ", sex=" + sex +
                ", qq='" + qq + '\'' +
                ", mobile='" + mobile + '\'' +
                ", intro='" + intro + '\'' +
                ", provinceCode='" + provinceCode + '\'' +
                ", cityCode='" + cityCode + '\'' +
                ", countryCode='" + countryCode + '\'' +
                ", lastLoginTimeString='" + lastLoginTimeString + '\'' +
                ", lastLoginIp='" + lastLoginIp + '\'' +
                ", orgCode='" + orgCode + '\'' +
                ", deviceQty=" + deviceQty +
                '}';
    }
}
