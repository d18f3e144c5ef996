/*
 * Outgoing command holder with a device id, a command type, an int SN and an Info payload carrying
 * the message text.
 */
package com.welravia.z.talklibrary.bean;

public class SendMessage {

    private String DeviceID;
    private String CmdType;

    public String getCmdType() {
        return CmdType;
    }

    public String getDeviceID() {
        return DeviceID;
    }

    public Info getInfo() {
        return info;
    }

    public int getSN() {
        return SN;
    }

    public void setCmdType(String CmdType) {
        this.CmdType = CmdType;
    }

    public void setDeviceID(String DeviceID) {
        this.DeviceID = DeviceID;
    }

    public void setInfo(Info Info) {
        this.info = Info;
    }

    public void setSN(int SN) {
        this.SN = SN;
    }

    /**
     * The payload is public and also reachable through getInfo/setInfo; it is null until assigned.
     */
    public Info info;

    /**
     * SN defaults to 0 when never set.
     */
    private int SN;


}
