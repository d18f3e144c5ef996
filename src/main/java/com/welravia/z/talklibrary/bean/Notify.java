/*
 * Plain holder for a notification: device, target and source identifiers, a command type, status
 * and SN strings, four edge coordinates, a drawing size, colour and thickness, an id and a
 * message. Every member is a getter or setter that stores values unchanged.
 */
package com.welravia.z.talklibrary.bean;

public class Notify {

    /**
     * Field names start with capitals while their accessors use the usual form. Anything that
     * binds by field name rather than by accessor sees these exact capitalised names.
     */
    private String DeviceId;
    private String TargetID;
    private String CmdType;
    private String Status;
    private String SourceID;
    /**
     * SN is a String here but an int in SendMessage, so copying between the two needs a
     * conversion.
     */
    private String SN;
    /**
     * The edges are primitive doubles that default to 0.0, so an unset edge reads the same as a
     * real zero coordinate.
     */
    private double bottom;
    private double right;
    private double top;
    private double left;
    /**
     * size, color and thickness are ints that default to 0 when absent.
     */
    private int size;
    private String id;
    private int color;
    private String Message;
    private int thickness;

    public double getBottom() {
        return bottom;
    }

    public String getCmdType() {
        return CmdType;
    }

    public int getColor() {
        return color;
    }

    public String getDeviceId() {
        return DeviceId;
    }

    public String getId() {
        return id;
    }

    public double getLeft() {
        return left;
    }

    public String getMessage() {
        return Message;
    }

    public double getRight() {
        return right;
    }

    public String getSN() {
        return SN;
    }

    public int getSize() {
        return size;
    }

    public String getSourceID() {
        return SourceID;
    }

    public String getStatus() {
        return Status;
    }

    public String getTargetID() {
        return TargetID;
    }

    public int getThickness() {
        return thickness;
    }

    public double getTop() {
        return top;
    }

    public void setBottom(double bottom) {
        this.bottom = bottom;
    }

    public void setCmdType(String CmdType) {
        this.CmdType = CmdType;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setDeviceId(String DeviceId) {
        this.DeviceId = DeviceId;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLeft(double left) {
        this.left = left;
    }

    public void setMessage(String Message) {
        this.Message = Message;
    }

    public void setRight(double right) {
        this.right = right;
    }

    public void setSN(String SN) {
        this.SN = SN;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setSourceID(String SourceID) {
        this.SourceID = SourceID;
    }

    public void setStatus(String Status) {
        this.Status = Status;
    }

    public void setTargetID(String TargetID) {
        this.TargetID = TargetID;
    }

    public void setThickness(int thickness) {
        this.thickness = thickness;
    }

    public void setTop(double top) {
        this.top = top;
    }


}
