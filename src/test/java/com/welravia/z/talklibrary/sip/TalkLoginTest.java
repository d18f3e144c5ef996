/*
 * Tests login through TalkBuilder against a TalkLoginServer on loopback that maps one user to a
 * password and the SIP account DEVICE. The login server is also told the platform's port and
 * SERVER. A good login should report finish and start RegisterActivity, which in turn registers
 * the device with the platform. A bad password should only report an error. A RegisterActivity
 * started without the login's extras should close without touching the SIP profile.
 */
package com.welravia.z.talklibrary.sip;

import static com.welravia.z.talklibrary.sip.TalkHost.DEVICE;
import static com.welravia.z.talklibrary.sip.TalkHost.SERVER;
import static com.welravia.z.talklibrary.sip.TalkHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.welravia.z.talklibrary.inter.TalkBuilder;
import com.welravia.z.talklibrary.sip.imp.SipConfig;
import com.welravia.z.talklibrary.ui.activity.RegisterActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import standin.talk.TalkLoginServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TalkLoginTest {
    private TalkHost host;
    private TalkLoginServer server;

    @Before
    public void setUp() throws Exception {
        // The host comes first because the login server is built with host.platform.port().
        host = new TalkHost();
        server = new TalkLoginServer(0, "127.0.0.1", host.platform.port(), SERVER,
                Collections.singletonMap("zhang", new String[]{"12345678", DEVICE}));
        // The builder points the library at the login server, not at the platform, and makes the
        // host the callback target.
        new TalkBuilder.Builder().addServiceInfo("127.0.0.1", server.port()).addCallBack(host).builde(host.app);
    }

    @After
    public void tearDown() throws Exception {
        // The login server stops before host.close shuts down the SIP stack and the platform.
        server.stop();
        host.close();
    }

    @Test
    public void loginOpensRegisterActivityWhichRegisters() throws Exception {
        TalkBuilder.login("zhang", "12345678");
        // The "finish" entry comes from onFinish.
        waitFor(() -> host.log.contains("finish"));
        Intent intent = shadowOf(host.app).getNextStartedActivity();
        assertEquals(RegisterActivity.class.getName(), intent.getComponent().getClassName());
        // The "sipCount" extra carries DEVICE, the SIP account the login server holds for this
        // user.
        assertEquals(DEVICE, intent.getStringExtra("sipCount"));
        RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class, intent).setup().get();
        // The activity's status text must reach "SIP注册成功..." ("SIP registration succeeded..."),
        // and then the platform itself must show DEVICE as registered.
        waitFor(() -> activity.registerInfo.getText().toString().equals("SIP注册成功..."));
        assertTrue(host.platform.isRegistered(DEVICE));
        // The activity is never destroyed, so it is taken off the bus by hand.
        EventBus.getDefault().unregister(activity);
    }

    @Test
    public void registerScreenWithoutTheServersDetailsClosesWithoutSettingUpSip() {
        // The profile object is captured before the activity is created, so assertSame can show
        // the activity left the same instance in place.
        SipConfig before = DeviceImpl.GetInstance().getSipProfile();
        RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        assertTrue(activity.isFinishing());
        // The toast reads "talk registration failed".
        assertEquals("对讲注册失败", ShadowToast.getTextOfLatestToast());
        assertSame(before, DeviceImpl.GetInstance().getSipProfile());
        EventBus.getDefault().unregister(activity);
    }

    @Test
    public void wrongPasswordAtLoginIsReported() throws Exception {
        TalkBuilder.login("zhang", "1234");
        // The error text, "account or password wrong", is the message the login server returned,
        // as passed to onError.
        waitFor(() -> host.log.contains("error:账号或密码错误"));
        // A failed login starts no activity.
        assertNull(shadowOf(host.app).getNextStartedActivity());
    }
}
