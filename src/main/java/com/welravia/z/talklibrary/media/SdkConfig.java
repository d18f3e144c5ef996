/*
 * A process-wide settings holder, created lazily on first use. Its setters return the same
 * instance so calls can be chained. MediaSession.start reads the codec type, video config and
 * surface holder from it, so these must be set before a session starts.
 */
package com.welravia.z.talklibrary.media;

import android.content.Context;
import android.view.SurfaceHolder;

import com.welravia.talklibrary.camera.StreamConfig;

/**
 * 推流参数（单例）：TalkActivity 在开始会话前设置，MediaSession 读取
 */
public class SdkConfig {

    private static SdkConfig instance;

    private Context context;
    private int sourceType;
    /**
     * 1: MediaCodec, 0: MediaRecorder (the stream's mode)
     */
    private int codecType = 1;
    private int transportType;
    private StreamConfig videoConfig = StreamConfig.DEFAULT.copy();
    private SurfaceHolder surfaceHolder;

    private SdkConfig() {
    }

    /**
     * Synchronized so that concurrent first calls all get the same instance.
     */
    public static synchronized SdkConfig getInstance() {
        if (instance == null) {
            instance = new SdkConfig();
        }
        return instance;
    }

    public SdkConfig setContext(Context context) {
        this.context = context;
        return this;
    }

    public SdkConfig setSourceType(int sourceType) {
        this.sourceType = sourceType;
        return this;
    }

    public SdkConfig setCodecType(int codecType) {
        this.codecType = codecType;
        return this;
    }

    public SdkConfig setTransportType(int transportType) {
        this.transportType = transportType;
        return this;
    }

    /**
     * Stores the given object by reference, so the caller's later changes to it show up in the
     * next session that reads it.
     */
    public SdkConfig setVideoConfig(StreamConfig videoConfig) {
        this.videoConfig = videoConfig;
        return this;
    }

    public SdkConfig setSurfaceHolder(SurfaceHolder surfaceHolder) {
        this.surfaceHolder = surfaceHolder;
        return this;
    }

    public int getCodecType() {
        return codecType;
    }

    public StreamConfig getVideoConfig() {
        return videoConfig;
    }

    public SurfaceHolder getSurfaceHolder() {
        return surfaceHolder;
    }
}
