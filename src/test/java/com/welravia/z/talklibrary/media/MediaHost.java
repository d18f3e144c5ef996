package com.welravia.z.talklibrary.media;

import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.media.AudioTrack;
import android.net.LocalServerSocket;
import android.net.LocalSocket;
import android.net.LocalSocketAddress;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.welravia.z.talklibrary.media.session.MediaSession;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's part for the media tests: a back and a front camera, an H.264 encoder for
 * ShadowMediaCodec (each frame comes out as SPS, PPS and an IDR unit holding the frame's bytes),
 * local sockets backed by loopback TCP sockets (Robolectric has none) and a SurfaceView whose
 * holder has a surface (Robolectric's has none), and an audio track that keeps the 16-bit PCM
 * written to it (Robolectric's drops short[] writes).
 */
public class MediaHost {
    public static final byte[] SPS = {0x67, 0x42, (byte) 0xC0, 0x1E, (byte) 0xDA};
    public static final byte[] PPS = {0x68, (byte) 0xCE, 0x3C, (byte) 0x80};
    public static final byte[] START = {0, 0, 0, 1};

    public static void setUp() {
        PCM.reset();
        for (int facing = 0; facing < 2; facing++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = facing;
            ShadowCamera.addCameraInfo(facing, info);
        }
        ShadowMediaCodec.addEncoder("video/avc", new ShadowMediaCodec.CodecConfig(4096, 4096, (in, out) -> {
            out.put(START).put(SPS).put(START).put(PPS).put(START).put((byte) 0x65).put(in);
        }));
    }

    /** Gives a frame of this byte to the live camera's preview callback. */
    public static void frame(MediaSession session, int value) {
        Camera camera = ReflectionHelpers.getField(session.getCamera(), "camera");
        byte[] frame = new byte[200];
        Arrays.fill(frame, (byte) value);
        shadowOf(camera).invokePreviewCallback(frame);
    }

    /** Whether this RTP packet carries an IDR unit in a PS pack with its system header. */
    public static boolean isKeyFrame(byte[] p) {
        return p.length > 30 && p[12 + 17] == (byte) 0xBB;
    }

    @Implements(SurfaceView.class)
    public static class ShadowSurfaceViewWithSurface extends ShadowSurfaceView {
        private final SurfaceHolder holder = new FakeSurfaceHolder() {
            private final Surface surface = new Surface();

            @Override
            public Surface getSurface() {
                return surface;
            }
        };

        @Implementation
        @Override
        protected SurfaceHolder getHolder() {
            return holder;
        }
    }

    /** The PCM written to any AudioTrack, little-endian. */
    public static final ByteArrayOutputStream PCM = new ByteArrayOutputStream();

    @Implements(AudioTrack.class)
    public static class ShadowPcmAudioTrack extends ShadowAudioTrack {
        @Implementation
        protected int native_write_short(short[] data, int offset, int size, int format, boolean blocking) {
            synchronized (PCM) {
                for (int i = offset; i < offset + size; i++) {
                    PCM.write(data[i]);
                    PCM.write(data[i] >> 8);
                }
            }
            return size;
        }
    }

    static final Map<String, Integer> PORTS = new ConcurrentHashMap<>();

    @Implements(LocalServerSocket.class)
    public static class ShadowLocalServerSocket {
        private ServerSocket server;
        private String name;

        @Implementation
        protected void __constructor__(String name) throws IOException {
            this.name = name;
            server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
            PORTS.put(name, server.getLocalPort());
        }

        @Implementation
        protected LocalSocket accept() throws IOException {
            LocalSocket socket = new LocalSocket();
            ((ShadowLocalSocket) Shadow.extract(socket)).socket = server.accept();
            return socket;
        }

        @Implementation
        protected void close() throws IOException {
            PORTS.remove(name);
            server.close();
        }
    }

    @Implements(LocalSocket.class)
    public static class ShadowLocalSocket {
        Socket socket;

        @Implementation
        protected void connect(LocalSocketAddress address) throws IOException {
            socket = new Socket(InetAddress.getLoopbackAddress(), PORTS.get(address.getName()));
        }

        @Implementation
        protected InputStream getInputStream() throws IOException {
            return socket.getInputStream();
        }

        @Implementation
        protected OutputStream getOutputStream() throws IOException {
            return socket.getOutputStream();
        }

        @Implementation
        protected void close() throws IOException {
            if (socket != null) {
                socket.close();
            }
        }
    }
}
