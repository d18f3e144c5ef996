package com.welravia.z.talklibrary.media.session;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.view.SurfaceView;

import com.welravia.talklibrary.camera.StreamConfig;
import com.welravia.z.talklibrary.media.MediaHost;
import com.welravia.z.talklibrary.media.SdkConfig;

import java.io.IOException;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class,
        shadows = {MediaHost.ShadowLocalServerSocket.class, MediaHost.ShadowLocalSocket.class,
                MediaHost.ShadowSurfaceViewWithSurface.class})
public class MediaSessionTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        MediaHost.setUp();
        SdkConfig.getInstance().setContext(app).setCodecType(1).setVideoConfig(new StreamConfig(320, 240, 25, 500000))
                .setSurfaceHolder(new SurfaceView(app).getHolder());
    }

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
            assertFalse(session(receiver.getLocalPort(), 0).start());
            first.stop();
            MediaSession next = session(receiver.getLocalPort(), 0);
            assertTrue(next.start());
            next.stop();
        }
    }

    @Test
    public void unreachableTcpMediaServerThrowsAndLeavesNoStream() throws Exception {
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        int port = closed.getLocalPort();
        closed.close();
        try {
            session(port, 1).start();
            fail("started without a media server");
        } catch (IOException expected) {
        }
        try (ServerSocket server = new ServerSocket(port, 1, InetAddress.getLoopbackAddress())) {
            MediaSession session = session(port, 1);
            assertTrue(session.start());
            server.accept().close();
            session.stop();
        }
    }
}
