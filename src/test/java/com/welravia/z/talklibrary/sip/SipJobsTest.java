package com.welravia.z.talklibrary.sip;

import static com.welravia.z.talklibrary.sip.TalkHost.DEVICE;
import static com.welravia.z.talklibrary.sip.TalkHost.SERVER;
import static com.welravia.z.talklibrary.sip.TalkHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Looper;

import com.welravia.talklibrary.util.NotifyParser;
import com.welravia.z.talklibrary.bean.Notify;
import com.welravia.z.talklibrary.inter.TalkBuilder;
import com.welravia.z.talklibrary.sip.imp.SipEvent.SipEventType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

import standin.talk.GbPlatform;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SipJobsTest {
    private TalkHost host;

    @Before
    public void setUp() throws Exception {
        // Each test gets its own host, so platform state and recorded events never carry over.
        host = new TalkHost();
    }

    @After
    public void tearDown() throws Exception {
        host.close();
    }

    /**
     * Login passes the platform's local port, the first ten characters of SERVER and SERVER
     * itself.
     */
    private void register(String password) {
        new TalkBuilder.Builder().addCallBack(host).builde(host.app);
        TalkBuilder.login(DEVICE, password, "127.0.0.1", host.platform.port(), SERVER.substring(0, 10), SERVER);
    }

    @Test
    public void registerAnswersTheChallengeAndKeepsAlive() throws Exception {
        // 12345678 is the password the platform holds for DEVICE; any other is refused.
        register("12345678");
        waitFor(() -> host.log.contains("online:true"));
        assertTrue(host.platform.isRegistered(DEVICE));
        assertTrue(host.log.contains("SIP注册成功..."));
        // A successful registration posts notification 6, looked up through the shadowed
        // NotificationManager.
        assertNotNull(shadowOf((NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(6));
        // The binding outlasts the re-register that follows the 55th keepalive.
        assertTrue(host.platform.received.stream().filter(s -> s.method().equals("REGISTER"))
                .mapToInt(s -> Integer.parseInt(s.header("Expires"))).max().getAsInt() > 55 * 60);
        // After registering, the client's first MESSAGE to the platform is expected to be a
        // Keepalive.
        GbPlatform.Sip keepalive = host.platform.await("MESSAGE", 0, 1000);
        assertEquals("Keepalive", keepalive.xml("CmdType"));
        assertTrue(new TalkBuilder().isOnlineState());
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        // With a wrong password the challenge answer fails, the log shows the registration failure
        // and no success line.
        register("87654321");
        waitFor(() -> host.log.contains("注册失败"));
        assertFalse(host.platform.isRegistered(DEVICE));
        assertFalse(host.log.contains("SIP注册成功..."));
    }

    @Test
    public void keepaliveRefusedTurnsOffline() throws Exception {
        register("12345678");
        waitFor(() -> host.log.contains("online:true"));
        // Expiring the binding makes the platform refuse the next keepalive; idling the main
        // looper 60 seconds lets the scheduled keepalive run.
        host.platform.expire(DEVICE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        waitFor(() -> host.log.contains("online:false"));
        assertTrue(host.hasEvent(SipEventType.offLine, null));
        assertFalse(new TalkBuilder().isOnlineState());
    }

    @Test
    public void logoutUnregisters() throws Exception {
        register("12345678");
        waitFor(() -> host.log.contains("online:true"));
        // Cleared so the await below finds the unregister REGISTER rather than the earlier one.
        host.platform.received.clear();
        TalkBuilder.logout();
        waitFor(() -> host.log.contains("SIP注销成功..."));
        GbPlatform.Sip unregister = host.platform.await("REGISTER", 0, 1000);
        // Expires 0 marks the REGISTER as a removal of the binding.
        assertEquals("0", unregister.header("Expires"));
        assertFalse(host.platform.isRegistered(DEVICE));
        assertTrue(host.log.contains("online:false"));
    }

    /**
     * Registers, then has the platform place an INVITE with this SSRC and waits until the client
     * reports the ACK, so the call is live on return.
     */
    private GbPlatform.Call call(boolean tcp) throws Exception {
        register("12345678");
        waitFor(() -> host.log.contains("online:true"));
        GbPlatform.Call call = host.platform.invite(DEVICE, 0, tcp, "0100000001");
        waitFor(() -> host.hasEvent(SipEventType.INVITEACK, null));
        return call;
    }

    @Test
    public void secondInviteIsDeclinedWhileACallIsLive() throws Exception {
        call(false);
        host.platform.received.clear();
        host.platform.invite(DEVICE, 0, false, "0100000004");
        // The second INVITE while a call is live is answered with 603 Decline.
        assertNotNull(host.platform.await("INVITE", 603, 5000));
    }

    @Test
    public void notifyParserReadsEveryField() {
        // The trailing CmdType after the root element must not override the value inside Notify.
        Notify n = NotifyParser.parseNotify("<?xml version=\"1.0\"?><Notify><CmdType>TalkInteraction</CmdType><SN>7</SN>"
                + "<DeviceId>d1</DeviceId><TargetID>t1</TargetID><SourceID>s1</SourceID><Info><id>9</id><top>0.25</top>"
                + "<left>0.5</left><bottom>0.75</bottom><right>1.0</right><size>2</size><thickness>4</thickness>"
                + "<color>0/128/255</color><Message>hi</Message></Info></Notify><CmdType>after</CmdType>");
        assertEquals("TalkInteraction", n.getCmdType());
        assertEquals("7", n.getSN());
        assertEquals("d1", n.getDeviceId());
        assertEquals("t1", n.getTargetID());
        assertEquals("s1", n.getSourceID());
        assertEquals("9", n.getId());
        assertEquals(0.25, n.getTop(), 0);
        assertEquals(0.5, n.getLeft(), 0);
        assertEquals(0.75, n.getBottom(), 0);
        assertEquals(1.0, n.getRight(), 0);
        assertEquals(2, n.getSize());
        assertEquals(4, n.getThickness());
        // The color text holds red, green and blue separated by slashes, compared as Color.rgb(0,
        // 128, 255).
        assertEquals(Color.rgb(0, 128, 255), n.getColor());
        assertEquals("hi", n.getMessage());
    }
}
