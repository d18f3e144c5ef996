package com.welravia.talklibrary.camera;

import android.content.Context;
import android.media.MediaRecorder;

import com.welravia.z.talklibrary.packetizer.H264Packetizer;

import java.io.IOException;
import java.net.InetAddress;

/**
 * 摄像头的 H.264 视频流，由 MediaSession 创建；打包器工作在 timed 模式（只有该模式才会组包发送）
 */
public class H264Stream extends VideoStream {

    /**
     * @param mode 0 MediaRecorder, 1 MediaCodec
     */
    public H264Stream(Context context, int mode, int cameraId, InetAddress destination, int port) throws IOException {
        super(cameraId);
        this.context = context;
        this.mode = mode;
        this.destinationAddress = destination;
        this.videoPort = port;
        this.controlPort = port + 1;
        setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        packetizer = new H264Packetizer();
        packetizer.setTimed(true);
    }
}
