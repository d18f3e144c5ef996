/*
 * Streams the back camera's H.264 through the shared RtpStreamer to the configured server. Callers
 * set the context, server, ssrc and protocol before start, and start also reads SdkConfig. A
 * static field guarded by the class lock allows one live session at a time. start refuses while
 * any session is live, and stop clears that field only for its own session.
 */
package com.welravia.z.talklibrary.media.session;

import android.content.Context;
import android.hardware.Camera;

import com.welravia.talklibrary.camera.H264Stream;
import com.welravia.talklibrary.camera.VideoStream;
import com.welravia.z.talklibrary.media.SdkConfig;
import com.welravia.z.talklibrary.packetizer.RtpStreamer;

import java.io.IOException;
import java.net.InetAddress;

/**
 * 音视频会话：把摄像头的 H.264 视频以 RTP/PS 推到媒体服务器（SDP 的地址和端口），SSRC 取 SDP 的 y= 值。
 * 同一时间只有一路流。
 */
public class MediaSession {

    /**
     * The session currently streaming, or null; read and written only inside blocks synchronized
     * on MediaSession.class.
     */
    private static MediaSession live;

    private Context context;
    private String ip;
    private int port;
    private String ssrc;
    private String extra;
    private int protocol;
    private VideoStream videoStream;

    public void setContext(Context context) {
        this.context = context;
    }

    public void setServer(String ip, int port) {
        this.ip = ip;
        this.port = port;
    }

    /**
     * @param ssrc the SDP's y= value, a decimal number
     */
    public void setSsrc(String ssrc) {
        this.ssrc = ssrc;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    /**
     * @param protocol 0 UDP, 1 TCP
     */
    public void setProtocol(int protocol) {
        this.protocol = protocol;
    }

    /**
     * @return false when a stream is already live
     * @throws IOException when the media server cannot be reached
     */
    public boolean start() throws IOException {
        // Locking on the class rather than the instance stops two different sessions from both
        // starting.
        synchronized (MediaSession.class) {
            if (live != null) {
                return false;
            }
            SdkConfig config = SdkConfig.getInstance();
            // Host resolution can throw UnknownHostException, an IOException, before anything has
            // been opened.
            InetAddress address = InetAddress.getByName(ip);
            H264Stream stream = new H264Stream(context, config.getCodecType(),
                    Camera.CameraInfo.CAMERA_FACING_BACK, address, port);
            stream.setConfig(config.getVideoConfig());
            stream.setSurfaceHolder(config.getSurfaceHolder());
            RtpStreamer streamer = RtpStreamer.getInstance();
            // Parsing as a long and then casting keeps all 32 bits: "3000000001" becomes the int
            // -1294967295 with the same bits on the wire. A null or non-numeric ssrc throws
            // NumberFormatException before any socket opens.
            streamer.setSsrc((int) Long.parseLong(ssrc));
            streamer.setProtocol(protocol);
            streamer.setDestination(address, port);
            // Opening first surfaces a TCP connect failure as an IOException before the camera
            // stream starts.
            streamer.open();
            try {
                stream.start();
            } catch (IOException | RuntimeException e) {
                // Closes the sockets just opened; live stays null, so a later start can retry.
                streamer.stop();
                throw e;
            }
            videoStream = stream;
            // Set only after the stream has started, so a failed start never blocks the next one.
            live = this;
            return true;
        }
    }

    public void stop() {
        synchronized (MediaSession.class) {
            if (videoStream != null) {
                videoStream.stop();
                videoStream = null;
            }
            // Cleared only when this session is the live one, so stopping some other session
            // cannot release it.
            if (live == this) {
                live = null;
            }
        }
    }

    public MediaSession getStreamer() {
        return this;
    }

    /**
     * Null before a successful start and after stop.
     */
    public VideoStream getCamera() {
        return videoStream;
    }
}
