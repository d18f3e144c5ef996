/*
 * Tests the chat box of TalkActivity with the device registered to a GbPlatform, but without a
 * call or media session. The activity is only created, and its timer and uiHandler message 1 are
 * cancelled so no periodic work runs during the test. Sending is tried three times: before any
 * talk number exists, with blank text after the platform's broadcast has set the talk number to
 * SOURCE, and with real text. Only the last must reach the platform, as a TalkInteraction MESSAGE
 * to SOURCE, and add a chat row.
 */
package com.welravia.z.talklibrary.ui.activity;

import static com.welravia.z.talklibrary.sip.TalkHost.DEVICE;
import static com.welravia.z.talklibrary.sip.TalkHost.SERVER;
import static com.welravia.z.talklibrary.sip.TalkHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.EditText;
import android.widget.ListView;

import com.welravia.z.talklibrary.R;
import com.welravia.z.talklibrary.inter.TalkBuilder;
import com.welravia.z.talklibrary.sip.DeviceImpl;
import com.welravia.z.talklibrary.sip.TalkHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Timer;

import standin.talk.GbPlatform;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TalkChatTest {
    private static final String SOURCE = "34020000001370000001";
    private TalkHost host;
    private ActivityController<TalkActivity> controller;

    @Before
    public void setUp() throws Exception {
        host = new TalkHost();
    }

    @After
    public void tearDown() throws Exception {
        // The controller only ran create, so destroy is called on it directly.
        if (controller != null) controller.destroy();
        host.close();
    }

    @Test
    public void typedTextGoesToTheTalkNumber() throws Exception {
        new TalkBuilder.Builder().addCallBack(host).builde(host.app);
        TalkBuilder.login(DEVICE, "12345678", "127.0.0.1", host.platform.port(), SERVER.substring(0, 10), SERVER);
        // "online:true" comes from onlineState once the device has logged in to the platform.
        waitFor(() -> host.log.contains("online:true"));
        // The talk screen without its media session: only the chat is under test here.
        controller = Robolectric.buildActivity(TalkActivity.class).create();
        TalkActivity activity = controller.get();
        // timer is private, so reflection is needed to cancel it.
        Field timer = TalkActivity.class.getDeclaredField("timer");
        timer.setAccessible(true);
        ((Timer) timer.get(activity)).cancel();
        activity.uiHandler.removeMessages(1);
        EditText input = activity.findViewById(R.id.talk_message);

        input.setText("到门口了吗");
        activity.findViewById(R.id.talk_send_message).performClick();
        // With no talk number yet, the send is refused with "talk not started".
        assertEquals("对讲未开始", ShadowToast.getTextOfLatestToast());

        host.platform.broadcast(DEVICE, SOURCE, "0100000002");
        // The broadcast sets the profile's talk number, which becomes the address for sent
        // messages.
        waitFor(() -> SOURCE.equals(DeviceImpl.GetInstance().getSipProfile().getTalkNumber()));
        input.setText("  ");
        activity.findViewById(R.id.talk_send_message).performClick();
        // Text of only spaces counts as empty: "message cannot be empty".
        assertEquals("发送信息不能为空", ShadowToast.getTextOfLatestToast());

        // Clearing first makes await see only the messages sent after this click.
        host.platform.received.clear();
        input.setText("到门口了吗");
        activity.findViewById(R.id.talk_send_message).performClick();
        GbPlatform.Sip message;
        // Other MESSAGEs, such as keepalives, are skipped until the TalkInteraction one arrives.
        do {
            message = host.platform.await("MESSAGE", 0, 5000);
        } while (!"TalkInteraction".equals(message.xml("CmdType")));
        assertEquals(SOURCE, message.targetUser());
        assertEquals("到门口了吗", message.xml("Message"));
        assertEquals(DEVICE, message.xml("DeviceID"));
        // A successful send adds one row to the chat list and clears the input.
        assertEquals(1, ((ListView) activity.findViewById(R.id.chat_rv)).getAdapter().getCount());
        assertTrue(input.getText().toString().isEmpty());
    }
}
