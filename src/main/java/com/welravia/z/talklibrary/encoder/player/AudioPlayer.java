/*
 * Plays incoming packets through an AudioTrack streaming 8000 Hz mono 16-bit PCM. write drops each
 * packet's header, turns every remaining byte into one 16-bit sample with MuLawCodec and queues
 * the samples on the track.
 */
package com.welravia.z.talklibrary.encoder.player;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Build;
import android.support.annotation.RequiresApi;

import com.welravia.talklibrary.util.MuLawCodec;

import java.util.Arrays;

/**
 * 音频播放器
 */
public class AudioPlayer {
    private AudioTrack track;
    private int bufferSize;

    public AudioPlayer() {
        // The smallest buffer the platform accepts for this format also becomes the track's own
        // buffer size.
        bufferSize = AudioTrack.getMinBufferSize(
                8000, // 采样率
                AudioFormat.CHANNEL_OUT_MONO, // 单声道
                AudioFormat.ENCODING_PCM_16BIT); // 16位PCM
        track = new AudioTrack(AudioManager.STREAM_SYSTEM, 8000,
                AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT,
                bufferSize, AudioTrack.MODE_STREAM);
    }
    public void play() {
        track.play();
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    public void write(byte[] data) {
        if (track != null) {
            // 跳过头部：data[2]给出头部附加长度
            if (data == null || data.length < 3) {
                return;
            }
            // data[2] is a signed byte, so 4 puts the payload at index 7, while any value from
            // 0x80 up makes start negative and the packet is dropped.
            int start = data[2] + 3;
            if (start < 0 || start > data.length) {
                return;
            }
            byte[] bData = Arrays.copyOfRange(data, start, data.length);

            short[] out = new short[bData.length];
            MuLawCodec.decodeSamples(out, bData, bData.length);
            //命令播放器播放数据
            track.write(out, 0, out.length);//将数据写入数据流
        }
    }

    public void release(){
        if(track != null) {
            // AudioTrack.stop throws IllegalStateException on a track that did not initialize, so
            // stop is skipped in that case.
            if (track.getState() == AudioTrack.STATE_INITIALIZED) {
                track.stop();
            }
            if (track != null) {
                track.release();
            }
        }
    }
}
