package com.welravia.z.talklibrary.sip;

import static com.welravia.z.talklibrary.sip.TalkHost.DEVICE;
import static com.welravia.z.talklibrary.sip.TalkHost.SERVER;
import static com.welravia.z.talklibrary.sip.TalkHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.welravia.z.talklibrary.inter.TalkBuilder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.talk.GbPlatform;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SipJobsTest {
    private TalkHost host;

    @Before
    public void setUp() throws Exception {
        host = new TalkHost();
    }

    @After
    public void tearDown() throws Exception {
        host.close();
    }

    private void register(String password) {
        new TalkBuilder.Builder().addCallBack(host).builde(host.app);
        TalkBuilder.login(DEVICE, password, "127.0.0.1", host.platform.port(), SERVER.substring(0, 10), SERVER);
    }

    @Test
    public void registerAnswersTheChallengeAndKeepsAlive() throws Exception {
        register("12345678");
        waitFor(() -> host.log.contains("online:true"));
        assertTrue(host.platform.isRegistered(DEVICE));
        assertTrue(host.log.contains("SIP注册成功..."));
        GbPlatform.Sip keepalive = host.platform.await("MESSAGE", 0, 1000);
        assertEquals("Keepalive", keepalive.xml("CmdType"));
        assertTrue(new TalkBuilder().isOnlineState());
    }
}
