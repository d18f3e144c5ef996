/*
 * A serializable holder of SIP settings. Several setters and getters are aliases for one field:
 * the account, server ip, server port, server id and source id. Derived values are the "ip:port"
 * strings, a domain that falls back to the server address, and a fixed "udp" transport. The local
 * port and audio port have no setters.
 */
package com.welravia.z.talklibrary.sip.imp;

import java.io.Serializable;

/**
 * The SIP account, the server and this device's address. Callers set and read the same value
 * under several names; each value is one field here.
 */
public class SipConfig implements Serializable {

    /**
     * Set through setAccount or setUsername, and read back through getUserId, getDeviceId and
     * getContactUser.
     */
    private String account;
    private String password;
    private String serverIp;
    private int serverPort;
    private String domain;
    /**
     * Set by setRealm or setServerCode; whichever is called last wins.
     */
    private String serverId;
    private String localIp;
    /**
     * No setter exists, so the local port is always 5060.
     */
    private int localPort = 5060;
    private String sourceId;
    /**
     * The port offered on the m=audio line of the INVITE to the broadcast source.
     */
    private int audioPort = 9000;

    public void setAccount(String account) {
        this.account = account;
    }

    public void setUsername(String username) {
        this.account = username;
    }

    public String getUserId() {
        return account;
    }

    public String getDeviceId() {
        return account;
    }

    public String getContactUser() {
        return account;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPassword() {
        return password;
    }

    public void setServerIp(String serverIp) {
        this.serverIp = serverIp;
    }

    public void setServer(String server) {
        this.serverIp = server;
    }

    public String getServerIp() {
        return serverIp;
    }

    public String getServerHost() {
        return serverIp;
    }

    public void setServerPort(int serverPort) {
        this.serverPort = serverPort;
    }

    public void setPort(int port) {
        this.serverPort = port;
    }

    public int getServerPort() {
        return serverPort;
    }

    public String getServerAddress() {
        // With serverIp "h" and port 5060 this gives "h:5060"; an unset config gives "null:0".
        return serverIp + ":" + serverPort;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getSipDomain() {
        // A null or empty domain falls back to the server address, for example "h:5060".
        return domain == null || domain.isEmpty() ? getServerAddress() : domain;
    }

    public String getServerDomain() {
        return getSipDomain();
    }

    public void setRealm(String realm) {
        this.serverId = realm;
    }

    public void setServerCode(String serverCode) {
        this.serverId = serverCode;
    }

    public String getServerId() {
        return serverId;
    }

    public String getServerUser() {
        return serverId;
    }

    public String getTransport() {
        // Fixed; no field or setter changes it.
        return "udp";
    }

    public void setLocalIp(String localIp) {
        this.localIp = localIp;
    }

    public String getLocalIp() {
        return localIp;
    }

    public int getLocalPort() {
        return localPort;
    }

    public String getLocalAddress() {
        // Joins whatever local ip was set with the fixed port 5060.
        return localIp + ":" + localPort;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    /**
     * The source id also serves as the talk number.
     */
    public String getCallTarget() {
        return sourceId;
    }

    public String getTalkNumber() {
        return sourceId;
    }

    /**
     * Fixed at 9000, since no setter exists.
     */
    public int getAudioPort() {
        return audioPort;
    }
}
