/*
 * Response wrapper for signalling server details: a message, an integer code and a list of
 * SipParameter entries, each carrying a talk id, member key, account id and password, and the
 * server id, IP, domain and port. All accessors read or write their field directly, and getData
 * hands back the stored list itself, so changes made through it show in the entity.
 */
package com.welravia.z.safeclass.network.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 信令服务器地址
 */

public class SipEntity implements Serializable {

    private String msg;
    private int code;
    private List<SipParameter> data;

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    /**
     * Primitive int, so a response without a code reads as 0.
     */
    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    /**
     * Null when no list was set, so callers check before iterating.
     */
    public List<SipParameter> getData() {
        return data;
    }

    public void setData(List<SipParameter> data) {
        this.data = data;
    }

    /**
     * Non-static inner class, so building one directly needs an enclosing instance, as in
     * entity.new SipParameter().
     */
    public class SipParameter implements Serializable {

        private int talkId;
        private String memberkey;
        private String accountid;
        private String accountpwd;
        private String sipserverid;
        private String sipserverip;
        private String sipserverdomain;
        private int sipserverport;

        public String getSipserverid() {
            return sipserverid;
        }

        public void setSipserverid(String sipserverid) {
            this.sipserverid = sipserverid;
        }

        public int getTalkId() {
            return talkId;
        }

        public void setTalkId(int talkId) {
            this.talkId = talkId;
        }

        public String getMemberkey() {
            return memberkey;
        }

        public void setMemberkey(String memberkey) {
            this.memberkey = memberkey;
        }

        public String getAccountid() {
            return accountid;
        }

        public void setAccountid(String accountid) {
            this.accountid = accountid;
        }

        /**
         * The password is held as plain text in a Serializable object, so serializing the entity
         * writes it out too.
         */
        public String getAccountpwd() {
            return accountpwd;
        }

        public void setAccountpwd(String accountpwd) {
            this.accountpwd = accountpwd;
        }

        public String getSipserverip() {
            return sipserverip;
        }

        public void setSipserverip(String sipserverip) {
            this.sipserverip = sipserverip;
        }

        public String getSipserverdomain() {
            return sipserverdomain;
        }

        public void setSipserverdomain(String sipserverdomain) {
            this.sipserverdomain = sipserverdomain;
        }

        /**
         * The port is an int, so an unset port reads as 0 rather than null.
         */
        public int getSipserverport() {
            return sipserverport;
        }

        public void setSipserverport(int sipserverport) {
            this.sipserverport = sipserverport;
        }
    }
}
