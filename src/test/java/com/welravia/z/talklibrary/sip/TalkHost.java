package com.welravia.z.talklibrary.sip;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.welravia.z.talklibrary.bean.MessageEvent;
import com.welravia.z.talklibrary.inter.TalkCallBack;
import com.welravia.z.talklibrary.sip.service.KeepAliveService;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.talk.GbPlatform;

/** The host's part for the talk tests: the device's address, the keepalive binder, waiting, cleanup. */
public class TalkHost implements TalkCallBack {
    /**
     * The two IDs are used on both sides: tests give SERVER to the client's login and DEVICE to
     * both the platform and the client.
     */
    public static final String SERVER = "34020000002000000001";
    public static final String DEVICE = "34020000001320000001";
    public final Application app = RuntimeEnvironment.getApplication();
    /**
     * Copy-on-write lists, because callbacks and bus events are added on whatever thread delivers
     * them while waitFor reads them on the test thread.
     */
    public final List<String> log = new CopyOnWriteArrayList<>();
    public final List<MessageEvent> events = new CopyOnWriteArrayList<>();
    public GbPlatform platform;

    public TalkHost() throws Exception {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.1"));
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        // Robolectric creates the service but binds nothing by itself. Registering the service's
        // binder for this intent makes a bindService call with that intent connect to it.
        KeepAliveService service = Robolectric.setupService(KeepAliveService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, KeepAliveService.class),
                new ComponentName(app, KeepAliveService.class), service.binder);
        // The port is given as 0 here, and tests read the port in use back through
        // platform.port(). The map is the only device account the platform accepts.
        platform = new GbPlatform(SERVER, 0, Collections.singletonMap(DEVICE, "12345678"));
        // A fresh default EventBus: the old one's main-thread poster may wait on a message that an
        // earlier test's looper dropped.
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        // Registering after the reset puts this subscriber on the new default bus, not the
        // discarded one.
        EventBus.getDefault().register(this);
    }

    /**
     * This uses EventBus's default thread mode, so each event is added on the thread that posted
     * it.
     */
    @Subscribe
    public void onEvent(MessageEvent event) {
        events.add(event);
    }

    /**
     * The type is compared by reference, which works because tests pass enum constants such as
     * SipEvent.SipEventType.CALL. A null message matches any text.
     */
    public boolean hasEvent(Object type, String message) {
        for (MessageEvent e : events) if (e.getMethod() == type && (message == null || message.equals(e.getMessage()))) return true;
        return false;
    }

    /**
     * Checks done until it returns true, and fails with "timed out" once 30 s have passed. Each
     * round idles the main looper, so Handler messages and main-thread work queued by the code
     * under test get to run, then sleeps 20 ms. The condition is checked before the deadline, so
     * one that is already true returns at once.
     */
    public static void waitFor(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!done.call()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Stops the SIP stack and drops the library's singletons, which outlive a test. */
    public void close() throws Exception {
        // Unregistering comes first, so no event reaches the host while the singletons are being
        // torn down.
        EventBus.getDefault().unregister(this);
        Field stack = SipManager.class.getDeclaredField("sipStack");
        stack.setAccessible(true);
        // The stack is stopped before its field is cleared, so its sockets are released.
        // TalkActivityTest waits for port 5060 to be free after this.
        if (stack.get(null) != null) ((android.javax.sip.SipStack) stack.get(null)).stop();
        stack.set(null, null);
        // Each class has one static field to clear: sipManager in SipManager and device in
        // DeviceImpl.
        for (Class<?> c : new Class<?>[]{SipManager.class, DeviceImpl.class}) {
            Field f = c.getDeclaredField(c == SipManager.class ? "sipManager" : "device");
            f.setAccessible(true);
            f.set(null, null);
        }
        platform.close();
    }

    /**
     * These log strings ("finish", "error:" plus the message, the raw response, "online:" plus the
     * state) are what the tests wait for.
     */
    @Override public void onFinish() { log.add("finish"); }
    @Override public void onError(String error) { log.add("error:" + error); }
    @Override public void onDetail(String response) { log.add(response); }
    @Override public void onlineState(boolean state) { log.add("online:" + state); }
}
