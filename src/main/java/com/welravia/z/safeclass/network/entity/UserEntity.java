package com.welravia.z.safeclass.network.entity;

import java.io.Serializable;

/**
 * 用户信息
 */
public class UserEntity implements Serializable {
    private String userId;
    private String userName;
    private String male;
    private String mobileNum;
    private String orgName;
    private String faceUrl;
    private String comments;

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getMale() {
        return male;
    }

    public String getMobileNum() {
        return mobileNum;
    }

    public String getOrgName() {
        return orgName;
    }

    public String getFaceUrl() {
        return faceUrl;
    }

    public String getComments() {
        return comments;
    }
}
