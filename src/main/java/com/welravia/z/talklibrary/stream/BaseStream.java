/*
 * Base for a stream whose encoder output reaches a packetizer through a local socket pair. The
 * mode field picks the MediaRecorder path or the startStreaming path that subclasses supply. start
 * and stop are synchronized and share the streaming flag: start first ends a running packetizer,
 * and stop releases anything only while the flag is set.
 */
package com.welravia.z.talklibrary.stream;

import android.content.Context;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.net.LocalServerSocket;
import android.net.LocalSocket;
import android.net.LocalSocketAddress;

import com.welravia.talklibrary.camera.Encoder;
import com.welravia.z.talklibrary.packetizer.AbstractPacketizer;

import java.io.IOException;
import java.net.InetAddress;
import java.util.Random;

/**
 * 推流基类：编码器写入 senderSocket，打包器从 receiverSocket 读取（本地 socket 对）。
 * mode 0 用 MediaRecorder，1 用 MediaCodec。
 */
public abstract class BaseStream {

    protected Context context;
    protected Camera camera;
    protected MediaRecorder mediaRecorder;
    protected Encoder encoder;
    protected AbstractPacketizer packetizer;
    protected LocalSocket senderSocket;
    protected LocalSocket receiverSocket;
    protected InetAddress destinationAddress;
    protected int videoPort;
    protected int controlPort;
    protected boolean streaming = false;
    protected int mode = 1;

    /**
     * Makes a new connected pair of local sockets, closing the previous pair.
     */
    protected void prepareSockets() throws IOException {
        closeSockets();
        // A random suffix keeps this stream's local socket name apart from other streams' names.
        String name = "talklibrary-" + new Random().nextInt();
        LocalServerSocket server = new LocalServerSocket(name);
        try {
            receiverSocket = new LocalSocket();
            // The client connects before accept is called, so accept returns that pending
            // connection. The server socket is closed afterwards either way, and the accepted pair
            // stays open.
            receiverSocket.connect(new LocalSocketAddress(name));
            senderSocket = server.accept();
        } finally {
            server.close();
        }
    }

    private void closeSockets() {
        try {
            // An IOException from the sender skips closing the receiver, but both fields are still
            // cleared below.
            if (senderSocket != null) {
                senderSocket.close();
            }
            if (receiverSocket != null) {
                receiverSocket.close();
            }
        } catch (IOException ignore) {
        }
        senderSocket = null;
        receiverSocket = null;
    }

    /**
     * Starts streaming; a stream that is already live (a camera switch) starts a new packetizer run.
     */
    public synchronized void start() throws IOException {
        // A live stream only has its packetizer stopped here. The mode then chooses the recorder
        // path (0) or the subclass startStreaming path (any other value).
        if (streaming) {
            packetizer.stop();
            streaming = false;
        }
        if (mode == 0) {
            encodeWithMediaRecorder();
        } else {
            startStreaming(context);
        }
    }

    public synchronized void stop() {
        // When streaming is unset this does nothing. In mode 0 the recorder is stopped before it
        // is released, and in other modes a null encoder is skipped.
        if (streaming) {
            packetizer.stop();
            if (mode == 0) {
                mediaRecorder.stop();
                mediaRecorder.release();
                mediaRecorder = null;
            } else if (encoder != null) {
                encoder.release();
                encoder = null;
            }
            closeSockets();
            streaming = false;
        }
    }

    protected abstract void startStreaming(Context context) throws IOException;

    protected abstract void encodeWithMediaRecorder() throws IOException;
}
