/*
 * Serializable permission tree attached to an Account, split into an alarm branch and a device
 * branch. Each branch holds nested objects of Boolean flags. Account → Auth → AlarmAuth.info or
 * DeviceAuth.decoder/ipc → flag is the path a caller walks, null-checking at every level because
 * nothing here creates default children.
 */
package com.welravia.z.talklibrary.bean;

import java.io.Serializable;

/**
 * @ Describe : 权限接口
 */
public class Auth implements Serializable {

    /**
     * Pins the serialized form's version so that changing members does not by itself break reading
     * previously serialized Auth objects.
     */
    private static final long serialVersionUID = 2421263553592651152L;

    /**
     * The branches are public fields and also have getters and setters, so code may write them
     * directly and bypass the setters.
     */
    public AlarmAuth alarmAuth;
    public DeviceAuth deviceAuth;

    public AlarmAuth getAlarmAuth() {
        return alarmAuth;
    }

    public DeviceAuth getDeviceAuth() {
        return deviceAuth;
    }

    public void setAlarmAuth(AlarmAuth alarmAuth) {
        this.alarmAuth = alarmAuth;
    }

    public void setDeviceAuth(DeviceAuth deviceAuth) {
        this.deviceAuth = deviceAuth;
    }


    /**
     * Alarm permission branch; its single info child holds the flags and is null until set.
     */
    public static class AlarmAuth implements Serializable {
        public AlarmAuthInfo info;

        public AlarmAuthInfo getInfo() {
            return info;
        }

        public void setInfo(AlarmAuthInfo info) {
            this.info = info;
        }

        public static class AlarmAuthInfo implements Serializable {
            /**
             * Boxed Boolean flags have three states: true, false, or null when never set. Unboxing
             * a null into a boolean, as in if (info.select), throws NullPointerException, so
             * compare with Boolean.TRUE.equals(...) instead.
             */
            public Boolean select;
            public Boolean setRead;


            public Boolean getSelect() {
                return select;
            }

            public Boolean getSetRead() {
                return setRead;
            }

            public void setSelect(Boolean select) {
                this.select = select;
            }

            public void setSetRead(Boolean setRead) {
                this.setRead = setRead;
            }
        }

    }

    /**
     * Device permission branch with separate flag sets for decoder and ipc devices; either child
     * may be null.
     */
    public static class DeviceAuth implements Serializable {
        public DeviceAuthDecoder decoder;
        public DeviceAuthIpc ipc;

        public DeviceAuthDecoder getDecoder() {
            return decoder;
        }

        public DeviceAuthIpc getIpc() {
            return ipc;
        }

        public void setDecoder(DeviceAuthDecoder decoder) {
            this.decoder = decoder;
        }

        public void setIpc(DeviceAuthIpc ipc) {
            this.ipc = ipc;
        }


        /**
         * Per-action flags for ipc devices, covering select, update, preview, cloudVideo, ptzCtrl,
         * ptzPreset, ptzCruise and localVideo. Each flag is a nullable Boolean, so a missing one
         * must be handled apart from false.
         */
        public static class DeviceAuthIpc implements Serializable {
            public Boolean select;
            public Boolean update;
            public Boolean preview;
            public Boolean cloudVideo;
            public Boolean ptzCtrl;
            public Boolean ptzPreset;
            public Boolean ptzCruise;
            public Boolean localVideo;

            public Boolean getSelect() {
                return select;
            }

            public Boolean getUpdate() {
                return update;
            }

            public Boolean getPreview() {
                return preview;
            }

            public Boolean getCloudVideo() {
                return cloudVideo;
            }

            public Boolean getPtzCtrl() {
                return ptzCtrl;
            }

            public Boolean getPtzPreset() {
                return ptzPreset;
            }

            public Boolean getPtzCruise() {
                return ptzCruise;
            }

            public Boolean getLocalVideo() {
                return localVideo;
            }

            public void setSelect(Boolean select) {
                this.select = select;
            }

            public void setUpdate(Boolean update) {
                this.update = update;
            }

            public void setPreview(Boolean preview) {
                this.preview = preview;
            }

            public void setCloudVideo(Boolean cloudVideo) {
                this.cloudVideo = cloudVideo;
            }

            public void setPtzCtrl(Boolean ptzCtrl) {
                this.ptzCtrl = ptzCtrl;
            }

            public void setPtzPreset(Boolean ptzPreset) {
                this.ptzPreset = ptzPreset;
            }

            public void setPtzCruise(Boolean ptzCruise) {
                this.ptzCruise = ptzCruise;
            }

            public void setLocalVideo(Boolean localVideo) {
                this.localVideo = localVideo;
            }
        }
        /**
         * Flags for decoder devices and their channels. Like the other flag sets, each is a
         * nullable Boolean.
         */
        public static class DeviceAuthDecoder implements Serializable {
            public Boolean select;
            public Boolean channelStop;
            public Boolean channelSelect;
            public Boolean channelAdd;

            public Boolean getSelect() {
                return select;
            }

            public Boolean getChannelStop() {
                return channelStop;
            }

            public Boolean getChannelSelect() {
                return channelSelect;
            }

            public Boolean getChannelAdd() {
                return channelAdd;
            }

            public void setSelect(Boolean select) {
                this.select = select;
            }

            public void setChannelStop(Boolean channelStop) {
                this.channelStop = channelStop;
            }

            public void setChannelSelect(Boolean channelSelect) {
                this.channelSelect = channelSelect;
            }

            public void setChannelAdd(Boolean channelAdd) {
                this.channelAdd = channelAdd;
            }
        }
    }
}
