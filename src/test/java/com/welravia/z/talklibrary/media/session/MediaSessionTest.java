/*
 * Exercises MediaSession, H264Stream and RtpStreamer with Robolectric shadows that give local
 * sockets over loopback TCP and a SurfaceView holder with a surface. setUp installs the fake
 * cameras and H.264 encoder through MediaHost and fills the SdkConfig singleton that the sessions
 * read. Tests check that only one stream can be live at a time, that a stream started after a
 * preview and a camera switch still sends packets over UDP, and that a TCP start with no listening
 * server throws and leaves nothing running, so a later start succeeds.
 */
package com.welravia.z.talklibrary.media.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.hardware.Camera;
import android.view.SurfaceView;

import com.welravia.talklibrary.camera.H264Stream;
import com.welravia.talklibrary.camera.StreamConfig;
import com.welravia.z.talklibrary.media.MediaHost;
import com.welravia.z.talklibrary.media.SdkConfig;
import com.welravia.z.talklibrary.packetizer.RtpStreamer;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.SocketTimeoutException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

/**
 * Each shadow listed here replaces the Android class for every test in this class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class,
        shadows = {MediaHost.ShadowLocalServerSocket.class, MediaHost.ShadowLocalSocket.class,
                MediaHost.ShadowSurfaceViewWithSurface.class})
public class MediaSessionTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        MediaHost.setUp();
        // SdkConfig is a singleton, so this state is shared by every session created later in the
        // test.
        SdkConfig.getInstance().setContext(app).setCodecType(1).setVideoConfig(new StreamConfig(320, 240, 25, 500000))
                .setSurfaceHolder(new SurfaceView(app).getHolder());
    }

    // Protocol 0 is used with a UDP receiver and 1 with a TCP server in these tests.
    private MediaSession session(int port, int protocol) {
        MediaSession session = new MediaSession();
        session.setContext(app);
        session.setServer("127.0.0.1", port);
        session.setSsrc("0100000001");
        session.setExtra("");
        session.setProtocol(protocol);
        return session;
    }

    @Test
    public void secondStartIsRefusedWhileAStreamIsLive() throws Exception {
        try (DatagramSocket receiver = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            MediaSession first = session(receiver.getLocalPort(), 0);
            assertTrue(first.start());
            // A second session is refused while the first is live, even to the same receiver.
            assertFalse(session(receiver.getLocalPort(), 0).start());
            first.stop();
            // After stop a new session may start, so stop must release whatever marks a stream as
            // live.
            MediaSession next = session(receiver.getLocalPort(), 0);
            assertTrue(next.start());
            next.stop();
        }
    }

    @Test
    public void aStreamStartedOverARunningPreviewIsEncodedAfterACameraSwitch() throws Exception {
        try (DatagramSocket receiver = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            InetAddress address = receiver.getLocalAddress();
            H264Stream stream = new H264Stream(app, 1, Camera.CameraInfo.CAMERA_FACING_BACK, address, receiver.getLocalPort());
            stream.setConfig(SdkConfig.getInstance().getVideoConfig());
            stream.setSurfaceHolder(SdkConfig.getInstance().getSurfaceHolder());
            stream.startPreview();
            // Switching reopens the camera, and the assert checks the front one was the last
            // opened.
            stream.switchCamera();
            assertEquals(Camera.CameraInfo.CAMERA_FACING_FRONT, ShadowCamera.getLastOpenedCameraId());
            RtpStreamer streamer = RtpStreamer.getInstance();
            streamer.setSsrc(100000001);
            streamer.setProtocol(RtpStreamer.UDP);
            streamer.setDestination(address, receiver.getLocalPort());
            // The streamer singleton is configured and opened before stream.start() so encoded
            // units have somewhere to go.
            streamer.open();
            stream.start();
            // Read after the switch and start so it holds the camera now open, whose preview
            // callback drives the encoder.
            Camera camera = ReflectionHelpers.getField(stream, "camera");
            receiver.setSoTimeout(100);
            DatagramPacket packet = new DatagramPacket(new byte[2048], 2048);
            long end = System.currentTimeMillis() + 10000;
            while (true) {
                // A frame is fed on each pass because any single frame may not yet produce a
                // packet; the loop ends at the first datagram or fails after 10 seconds.
                shadowOf(camera).invokePreviewCallback(new byte[200]);
                try {
                    receiver.receive(packet);
                    break;
                } catch (SocketTimeoutException e) {
                    if (System.currentTimeMillis() > end) fail("nothing was streamed");
                }
            }
            stream.disableStream();
        }
    }

    @Test
    public void unreachableTcpMediaServerThrowsAndLeavesNoStream() throws Exception {
        // Binding and closing gives a loopback port that nothing listens on.
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        int port = closed.getLocalPort();
        closed.close();
        try {
            // Over TCP the session connects in start, so the refused connection surfaces as an
            // IOException.
            session(port, 1).start();
            fail("started without a media server");
        } catch (IOException expected) {
        }
        // With a server now on the same port a new session starts, showing the failed attempt left
        // no live stream behind.
        try (ServerSocket server = new ServerSocket(port, 1, InetAddress.getLoopbackAddress())) {
            MediaSession session = session(port, 1);
            assertTrue(session.start());
            // The accepted connection is closed at once; only the start result is under test.
            server.accept().close();
            session.stop();
        }
    }
}
