package com.welravia.talklibrary.camera;

/**
 * 视频流的配置：分辨率、帧率、码率
 */
public class StreamConfig {

    public static final StreamConfig DEFAULT = new StreamConfig(640, 480, 25, 500000);

    public int width;
    public int height;
    public int frameRate;
    public int bitRate;

    public StreamConfig(int width, int height, int frameRate, int bitRate) {
        this.width = width;
        this.height = height;
        this.frameRate = frameRate;
        this.bitRate = bitRate;
    }

    public StreamConfig copy() {
        return new StreamConfig(width, height, frameRate, bitRate);
    }

    public boolean sameAs(StreamConfig config) {
        return width == config.width && height == config.height
                && frameRate == config.frameRate && bitRate == config.bitRate;
    }
}
