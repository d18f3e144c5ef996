/*
 * Plain holder for one chat message: its text, sender name, time string, avatar URL and an int
 * role. It is not Serializable, unlike Account and Auth.
 */
package com.welravia.z.talklibrary.bean;

/**
 * 消息实体类
 */

public class ChatMessage {
    /**
     * 消息内容
     */
    private String message;
    /**
     * 角色名
     */
    private String name;
    /**
     * 发送时间
     */
    private String time;
    /**
     * 头像地址
     */
    private String avatarURL;
    /**
     * 角色
     */
    private int role;

    /**
     * Leaves every field unset: the strings are null and role is 0.
     */
    public ChatMessage() {
    }

    /**
     * Sets only text and role; name, time and avatarURL stay null until their setters are called.
     */
    public ChatMessage(String message, int role) {
        this.message = message;
        this.role = role;
    }

    public String getAvatarURL() {
        return avatarURL;
    }

    public String getMessage() {
        return message;
    }

    public String getName() {
        return name;
    }

    public int getRole() {
        return role;
    }

    public String getTime() {
        return time;
    }

    public void setAvatarURL(String avatarURL) {
        this.avatarURL = avatarURL;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
