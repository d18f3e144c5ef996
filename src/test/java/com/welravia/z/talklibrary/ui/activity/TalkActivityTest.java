/*
 * Tests of TalkActivity against a GbPlatform on loopback. In call, the device logs in straight to
 * the platform and the platform sends an INVITE; the screen that set up TalkBuilder then starts
 * TalkActivity, and camera frames fed through MediaHost come back as RTP on the Call's rtp queue.
 * openForUdp instead starts the activity with media extras only and catches its datagrams on a
 * local socket. Tests cover the stream layout over UDP and TCP, BYE in both directions, broadcast
 * audio, text and rectangle messages, bad CALL events, the speed label and the camera switch.
 * tearDown waits for SIP port 5060 to be free again before the next test.
 */
package com.welravia.z.talklibrary.ui.activity;

import static com.welravia.z.talklibrary.sip.TalkHost.DEVICE;
import static com.welravia.z.talklibrary.sip.TalkHost.SERVER;
import static com.welravia.z.talklibrary.sip.TalkHost.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.hardware.Camera;
import android.util.DisplayMetrics;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welravia.talklibrary.util.ByteUtils;
import com.welravia.talklibrary.util.MuLawCodec;
import com.welravia.z.talklibrary.R;
import com.welravia.z.talklibrary.bean.MessageEvent;
import com.welravia.z.talklibrary.inter.TalkBuilder;
import com.welravia.z.talklibrary.media.MediaHost;
import com.welravia.z.talklibrary.media.session.MediaSession;
import com.welravia.z.talklibrary.sip.DeviceImpl;
import com.welravia.z.talklibrary.sip.TalkHost;
import com.welravia.z.talklibrary.sip.imp.SipEvent;
import com.welravia.z.talklibrary.sip.service.NetStateService;
import com.welravia.z.talklibrary.ui.shape.ShapeView;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowTrafficStats;
import org.robolectric.util.ReflectionHelpers;

import standin.talk.GbPlatform;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class,
        shadows = {MediaHost.ShadowLocalServerSocket.class, MediaHost.ShadowLocalSocket.class,
                MediaHost.ShadowSurfaceViewWithSurface.class, MediaHost.ShadowPcmAudioTrack.class})
public class TalkActivityTest {
    // The SSRC is passed as a string. assertStreamed expects the RTP SSRC field to hold its
    // decimal value, 100000001.
    static final String SSRC = "0100000001";
    // SOURCE is the ID the broadcast names as its source, and the device then sends its INVITE to
    // it.
    static final String SOURCE = "34020000001370000001";

    private TalkHost host;
    private ActivityController<TalkActivity> controller;
    private TalkActivity activity;
    private DatagramSocket receiver;

    @Before
    public void setUp() throws Exception {
        host = new TalkHost();
        MediaHost.setUp();
    }

    @After
    public void tearDown() throws Exception {
        // Tests that never opened the activity leave controller null. An already destroyed
        // activity is skipped, since its lifecycle cannot run again.
        if (controller != null && !activity.isDestroyed()) {
            controller.pause().stop().destroy();
        }
        if (receiver != null) {
            receiver.close();
        }
        host.close();
        // This waits here as well as in call, so a stack still shutting down cannot hold the port
        // when the next test logs in.
        waitForSipPort();
    }

    /** Waits until a stopped SIP stack has let the device's SIP port go. */
    private static void waitForSipPort() throws Exception {
        waitFor(() -> {
            // If the bind succeeds, nothing holds UDP 5060 on loopback. Try-with-resources closes
            // the probe socket at once, so it does not take the port itself.
            try (DatagramSocket sip = new DatagramSocket(5060, InetAddress.getLoopbackAddress())) {
                return true;
            } catch (java.net.SocketException inUse) {
                return false;
            }
        });
    }

    private MediaSession session() {
        // mediaSession is a private field, so it is read through reflection.
        return ReflectionHelpers.getField(activity, "mediaSession");
    }

    private void open(Intent intent) throws Exception {
        controller = Robolectric.buildActivity(TalkActivity.class, intent).setup();
        activity = controller.get();
        // open returns only once the session has a camera, so MediaHost.frame has something to
        // feed.
        waitFor(() -> session() != null && session().getCamera() != null);
    }

    /** The platform's INVITE and ACK open TalkActivity (from the screen that set up the talk), which starts streaming. */
    private GbPlatform.Call call(boolean tcp) throws Exception {
        // The order matters. The port must be free for the new stack, and the device must be
        // registered before the platform invites it. The started activity is peeked until the
        // intent appears, then consumed and opened.
        waitForSipPort();
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // A plain Activity is the builder's context. Because of that, the intent for TalkActivity
        // shows up as this activity's next started activity.
        new TalkBuilder.Builder().addCallBack(host).builde(caller);
        // Logs in straight to the platform's port. One argument is the first ten characters of
        // SERVER, the next is the full ID.
        TalkBuilder.login(DEVICE, "12345678", "127.0.0.1", host.platform.port(), SERVER.substring(0, 10), SERVER);
        waitFor(() -> host.platform.isRegistered(DEVICE));
        GbPlatform.Call call = host.platform.invite(DEVICE, 0, tcp, SSRC);
        waitFor(() -> shadowOf(caller).peekNextStartedActivity() != null);
        open(shadowOf(caller).getNextStartedActivity());
        return call;
    }

    /** TalkActivity started for a media receiver on loopback (UDP), without SIP. */
    private BlockingQueue<byte[]> openForUdp() throws Exception {
        // Port 0 gives a free ephemeral port, which is sent to the activity as mediaPort.
        receiver = new DatagramSocket(0, InetAddress.getLoopbackAddress());
        BlockingQueue<byte[]> rtp = new LinkedBlockingQueue<>();
        new Thread(() -> {
            try {
                // The reader loops until receive throws, which happens when tearDown closes the
                // socket. Each datagram is copied to its real length. The 2000-byte buffer cuts
                // off anything longer.
                while (true) {
                    DatagramPacket p = new DatagramPacket(new byte[2000], 2000);
                    receiver.receive(p);
                    rtp.add(Arrays.copyOf(p.getData(), p.getLength()));
                }
            } catch (Exception closed) {
            }
        }).start();
        open(new Intent(host.app, TalkActivity.class).putExtra("mediaIp", "127.0.0.1")
                .putExtra("mediaPort", receiver.getLocalPort()).putExtra("mediaSsrc", SSRC).putExtra("protocol", 0));
        return rtp;
    }

    /** Feeds camera frames of this byte until an RTP packet with a key frame arrives. */
    private byte[] keyFrame(BlockingQueue<byte[]> rtp, int value) throws Exception {
        // This has its own 15 s deadline, shorter than waitFor's 30 s. Each round feeds one frame,
        // then drains whatever arrives, polling every 100 ms.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            MediaHost.frame(session(), value);
            byte[] p;
            while ((p = rtp.poll(100, TimeUnit.MILLISECONDS)) != null) {
                // The key-frame packet must also end in this round's byte. That way packets from
                // earlier frames, such as 0x11 ones still queued after a camera switch, are
                // skipped.
                if (MediaHost.isKeyFrame(p) && p[p.length - 1] == (byte) value) {
                    return p;
                }
            }
        }
        fail("no key frame");
        // Never reached, because fail throws; the return only satisfies the compiler.
        return null;
    }

    private static void assertStreamed(byte[] p, int value) {
        // Checks against RTP and MPEG program stream layout. First comes an RTP version-2 header
        // with no CSRCs (0x80), with the SSRC in bytes 8–11. After the 12-byte header come the
        // pack header start code, the stream map start code 32 bytes later, and the video PES
        // start code 24 bytes after that. The SPS follows 20 bytes further on.
        assertEquals(0x80, p[0] & 0xFF);
        assertEquals(100000001, (p[8] & 0xFF) << 24 | (p[9] & 0xFF) << 16 | (p[10] & 0xFF) << 8 | p[11] & 0xFF);
        assertArrayEquals(new byte[]{0, 0, 1, (byte) 0xBA}, Arrays.copyOfRange(p, 12, 16));
        assertArrayEquals(new byte[]{0, 0, 1, (byte) 0xBC}, Arrays.copyOfRange(p, 12 + 32, 12 + 36));
        assertArrayEquals(new byte[]{0, 0, 1, (byte) 0xE0}, Arrays.copyOfRange(p, 12 + 56, 12 + 60));
        assertArrayEquals(MediaHost.SPS, Arrays.copyOfRange(p, 12 + 76, 12 + 76 + MediaHost.SPS.length));
        // The packet must end with an H.264 start code, NAL header 0x65 (IDR) and 200 bytes of the
        // frame's value, 205 bytes in all.
        byte[] idr = new byte[205];
        Arrays.fill(idr, (byte) value);
        System.arraycopy(new byte[]{0, 0, 0, 1, 0x65}, 0, idr, 0, 5);
        assertArrayEquals(idr, Arrays.copyOfRange(p, p.length - 205, p.length));
    }

    @Test
    public void platformCallStreamsCameraOverUdp() throws Exception {
        GbPlatform.Call call = call(false);
        // The same layout is checked over UDP here and over TCP in the next test; only the flag
        // passed to invite differs.
        assertStreamed(keyFrame(call.rtp, 0x5A), 0x5A);
    }

    @Test
    public void platformCallStreamsCameraOverTcp() throws Exception {
        GbPlatform.Call call = call(true);
        assertStreamed(keyFrame(call.rtp, 0x5A), 0x5A);
    }

    @Test
    public void platformByeClosesTalkActivity() throws Exception {
        GbPlatform.Call call = call(false);
        host.platform.bye(call);
        // A BYE from the platform ends the call on the device, and the test only needs the
        // activity to start finishing.
        waitFor(() -> activity.isFinishing());
    }

    @Test
    public void hangUpSendsByeForTheVideoCall() throws Exception {
        GbPlatform.Call call = call(false);
        activity.findViewById(R.id.talk_ring_off).performClick();
        // Hanging up must send a BYE within 5 s, carrying the Call-ID of the INVITE's dialog.
        GbPlatform.Sip bye = host.platform.await("BYE", 0, 5000);
        assertNotNull(bye);
        assertEquals(call.callId, bye.header("Call-ID"));
    }

    @Test
    public void broadcastAudioIsPlayed() throws Exception {
        // Known bytes that wrap around, e.g. i = 20 gives 260, stored as 4. Playback can then be
        // compared sample by sample.
        byte[] g711 = new byte[1000];
        for (int i = 0; i < g711.length; i++) {
            g711[i] = (byte) (i * 13);
        }
        // Set before the call, so the platform has this audio ready when the device connects for
        // it.
        host.platform.audio = g711;
        call(false);
        // Clearing first makes await see only messages sent after the broadcast.
        host.platform.received.clear();
        host.platform.broadcast(DEVICE, SOURCE, "0200000002");
        GbPlatform.Sip reply;
        // Keepalive MESSAGEs can arrive at any time, so they are skipped until the broadcast reply
        // shows up.
        do {
            reply = host.platform.await("MESSAGE", 0, 5000);
        } while ("Keepalive".equals(reply.xml("CmdType")));
        assertEquals("Broadcast", reply.xml("CmdType"));
        assertEquals("OK", reply.xml("Result"));
        assertEquals(DEVICE, reply.xml("DeviceID"));
        assertEquals(SERVER, reply.targetUser());
        GbPlatform.Sip invite = host.platform.await("INVITE", 0, 5000);
        assertEquals(SOURCE, invite.targetUser());
        // The device's INVITE to SOURCE must offer a receive-only PCMA audio stream over TCP on
        // port 9000.
        assertTrue(invite.body.contains("m=audio 9000 TCP/RTP/AVP 8\r\na=recvonly\r\na=rtpmap:8 PCMA/8000"));
        // The Route header must carry the platform's own port, so the INVITE goes through the
        // platform.
        assertTrue(invite.header("Route"), invite.header("Route").contains(":" + host.platform.port() + ";"));
        assertEquals(SOURCE, DeviceImpl.GetInstance().getSipProfile().getTalkNumber());
        assertNotNull(host.platform.await("ACK", 0, 5000));
        waitFor(() -> host.hasEvent(SipEvent.SipEventType.CALL, null));
        String address = host.events.stream().filter(e -> e.getMethod() == SipEvent.SipEventType.CALL).findFirst().get().getMessage();
        // The CALL event carries "ip:port:ssrc", here loopback, some port and the broadcast's
        // SSRC.
        assertTrue(address, address.matches("127\\.0\\.0\\.1:\\d+:0200000002"));
        // Each 8-bit G.711 byte decodes to one 16-bit sample, so all 1000 bytes have played once
        // MediaHost.PCM holds 2000 bytes.
        waitFor(() -> MediaHost.PCM.size() >= 2 * g711.length);
        assertEquals("0200000002", host.platform.audioSsrcReceived);
        short[] pcm = new short[g711.length];
        MuLawCodec.decodeSamples(pcm, g711, g711.length);
        byte[] bytes = MediaHost.PCM.toByteArray();
        for (int i = 0; i < pcm.length; i++) {
            // The samples are rebuilt little-endian. The low byte is masked and the high byte
            // keeps its sign, e.g. bytes 0x34, 0xFF give (short) 0xFF34 = −204.
            assertEquals(pcm[i], (short) (bytes[2 * i] & 0xFF | bytes[2 * i + 1] << 8));
        }
        // The platform closes the audio connection after its audio: the broadcast ends on screen.
        waitFor(() -> shadowOf(((ImageView) activity.findViewById(R.id.talk_audio)).getDrawable()).getCreatedFromResId() == R.drawable.ic_audio_offline);
        // The toast reads "voice talk has closed".
        assertEquals("语音对讲已经关闭", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void platformTextAndRectangleReachTheTalkScreen() throws Exception {
        call(false);
        ListView chat = activity.findViewById(R.id.chat_rv);
        // The text ("please come to the door") must appear as the only chat row, and the info icon
        // switches to its hint drawable.
        host.platform.talkText(DEVICE, "请到门口");
        waitFor(() -> chat.getAdapter().getCount() == 1);
        TextView row = chat.getAdapter().getView(0, null, chat).findViewById(R.id.chat_from);
        assertEquals("请到门口", row.getText().toString());
        assertEquals(R.drawable.ic_info_hint, shadowOf(((ImageView) activity.findViewById(R.id.talk_info)).getDrawable()).getCreatedFromResId());

        // From the expected values, the fractions are read as top, left, bottom, right of the
        // screen. On a 320-pixel-wide screen, left comes out as round(0.25 × 320) = 80.
        host.platform.talkRect(DEVICE, 0.1, 0.25, 0.5, 0.75, "255/0/0", 3);
        ShapeView shape = ReflectionHelpers.getField(activity, "shapeView");
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        // A right edge that is no longer 0 shows that the rectangle has arrived. The four edges
        // are then checked.
        waitFor(() -> (int) ReflectionHelpers.getField(shape, "right") != 0);
        assertEquals(Math.round(0.25 * dm.widthPixels), (int) ReflectionHelpers.getField(shape, "left"));
        assertEquals(Math.round(0.1 * dm.heightPixels), (int) ReflectionHelpers.getField(shape, "top"));
        assertEquals(Math.round(0.75 * dm.widthPixels), (int) ReflectionHelpers.getField(shape, "right"));
        assertEquals(Math.round(0.5 * dm.heightPixels), (int) ReflectionHelpers.getField(shape, "bottom"));
    }

    @Test
    public void malformedCallMessagesStartNoAudio() throws Exception {
        openForUdp();
        // The backlog of 1 is enough, because exactly one connection is expected, from the valid
        // event.
        ServerSocket audio = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        int port = audio.getLocalPort();
        // Three bad forms: no SSRC part, a port that is not a number, and a port above 65535.
        // Posted on the default bus, none of them may create audioPlayer.
        for (String bad : new String[]{"127.0.0.1:" + port, "127.0.0.1:x" + port + ":1", "127.0.0.1:65536:1"}) {
            EventBus.getDefault().post(new MessageEvent(SipEvent.SipEventType.CALL, bad));
        }
        assertTrue(ReflectionHelpers.getField(activity, "audioPlayer") == null);
        EventBus.getDefault().post(new MessageEvent(SipEvent.SipEventType.CALL, "127.0.0.1:" + port + ":9"));
        audio.setSoTimeout(5000);
        try (Socket s = audio.accept()) {
            s.setSoTimeout(5000);
            // The first 9 bytes on the accepted connection must equal ByteUtils.buildPacket for
            // the SSRC "9". Both the accept and the read give up after 5 s.
            assertArrayEquals(ByteUtils.buildPacket("9"), s.getInputStream().readNBytes(9));
        }
        audio.close();
    }

    @Test
    public void speedLabelAndBitrateIconFollowBroadcasts() throws Exception {
        openForUdp();
        // 15872 bytes is 15.5 × 1024, which the label is expected to show as "15.5kB/s".
        ShadowTrafficStats.setTotalTxBytes(15872);
        // The service is only created. The speed text comes from the ticks it runs after that.
        ServiceController<NetStateService> service = Robolectric.buildService(NetStateService.class).create();
        TextView speed = activity.findViewById(R.id.talk_speed);
        // The next tick may show 0 before the test looks, so every text the label gets is kept.
        List<String> shown = new CopyOnWriteArrayList<>();
        speed.addTextChangedListener(new android.text.TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            public void afterTextChanged(android.text.Editable s) { shown.add(s.toString()); }
        });
        waitFor(() -> shown.contains("15.5kB/s"));
        service.destroy();
        // This broadcast, with value 2, must switch the bitrate icon to briate_l.
        host.app.sendBroadcast(new Intent("com.welravia.z.talklibrary.action.birate").putExtra("birate", 2));
        waitFor(() -> shadowOf(((ImageView) activity.findViewById(R.id.talk_braite_icon)).getDrawable()).getCreatedFromResId() == R.drawable.briate_l);
    }

    @Test
    public void switchCameraKeepsStreamingFromTheOtherCamera() throws Exception {
        BlockingQueue<byte[]> rtp = call(true).rtp;
        assertStreamed(keyFrame(rtp, 0x11), 0x11);
        // The stream starts from camera 0. After the switch, the last camera opened is the front
        // one and the key frames carry the new byte.
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        activity.findViewById(R.id.talk_switch_camera).performClick();
        assertEquals(Camera.CameraInfo.CAMERA_FACING_FRONT, ShadowCamera.getLastOpenedCameraId());
        assertStreamed(keyFrame(rtp, 0x22), 0x22);
    }
}
