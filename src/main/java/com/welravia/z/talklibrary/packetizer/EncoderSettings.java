/*
 * Holds an audio sample rate and channel count; configure sets both together.
 */
package com.welravia.z.talklibrary.packetizer;

/**
 * 音频编码参数：采样率与声道数
 */
public class EncoderSettings {

    public int sampleRate;
    public int channels;

    public void configure(int sampleRate, int channels) {
        this.sampleRate = sampleRate;
        this.channels = channels;
    }
}
