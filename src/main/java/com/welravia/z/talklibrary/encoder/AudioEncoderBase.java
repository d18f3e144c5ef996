package com.welravia.z.talklibrary.encoder;

import android.content.Context;

import com.welravia.z.talklibrary.packetizer.EncoderSettings;

import java.io.IOException;

/**
 * 音频编码器基类：子类在 prepare/applySettings 中写好 settings，start/stop 维护 running
 */
public abstract class AudioEncoderBase {

    protected EncoderSettings settings;
    protected boolean running = false;

    protected abstract void prepare(Context c) throws IOException;

    /**
     * Subclasses configure settings before calling this; the base keeps them as they are.
     */
    protected void applySettings() throws IOException {
    }

    public void start() throws IOException {
        running = true;
    }

    public synchronized void stop() {
        running = false;
    }
}
