package com.welravia.z.safeclass;

import android.content.Intent;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.welravia.z.safeclass.network.entity.SipEntity;
import com.welravia.z.safeclass.ui.activity.TalkLoadingActivity;
import com.welravia.z.safeclass.ui.activity.UserActivity;
import com.welravia.z.talklibrary.sip.TalkHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import backend.AttendanceBackend;
import standin.talk.GbPlatform;

import static com.welravia.z.safeclass.Screens.await;
import static com.welravia.z.safeclass.Screens.awaitToast;
import static com.welravia.z.safeclass.Screens.click;
import static com.welravia.z.safeclass.Screens.login;
import static com.welravia.z.safeclass.Screens.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs A6 (profile screen) and A7 (talk loading screen) against the backend and GB28181 platform stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class UserAndTalkJobsTest {

    /**
     * The backend must be up before any login in the test body, so it is started here rather than
     * in each test.
     */
    @Before
    public void startBackend() throws Exception {
        AttendanceBackend.start();
    }

    @After
    public void stopBackend() {
        AttendanceBackend.stop();
    }

    @Test
    public void a6_profileShowsTheUserAsksBeforeLogoutAndStartsTheTalkWithTheUsersSipParameters() {
        // A tenant 0 account with talk rights; the three labels are filled from the logged-in user
        // and the app version.
        UserActivity user = userScreen(0, "zhangsan", "123456");
        assertEquals("姓名：张三", ((TextView) view(user, R.id.user_name)).getText().toString());
        assertEquals("单位：东区分校三班", ((TextView) view(user, R.id.user_org)).getText().toString());
        assertEquals("版本：1.0", ((TextView) view(user, R.id.app_versoin)).getText().toString());

        // The password button only shows the in-development toast, read back through ShadowToast.
        click(user, R.id.user_update_password);
        assertEquals(user.getString(R.string.toast_development_in), ShadowToast.getTextOfLatestToast());

        // Starting the talk fetches this account's SIP parameters and passes them to
        // TalkLoadingActivity as the serializable "sip" extra.
        click(user, R.id.user_start_talk);
        SipEntity.SipParameter sip = (SipEntity.SipParameter) talkIntent(user).getSerializableExtra("sip");
        assertEquals("34020000001320000001", sip.getAccountid());
        assertEquals("127.0.0.1", sip.getSipserverip());

        // Logout first asks for confirmation; only the dialog's positive button finishes the
        // activity.
        click(user, R.id.user_logout);
        MaterialDialog ask = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("是否退出当前程序", ask.getContentView().getText().toString());
        ask.getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(user.isFinishing());
    }

    @Test
    public void a6_aUserWithoutSipRightsGetsAToastAndAnExpiredSessionTheLoginDialog() {
        // A tenant 1 account without talk rights; the toast is awaited because it is not shown
        // when the click returns.
        UserActivity user = userScreen(1, "wangwu", "111111");
        click(user, R.id.user_start_talk);
        awaitToast("无对讲权限");

        // A second tenant 0 account whose session the backend treats as expired, so starting the
        // talk ends in the login-expired dialog instead.
        UserActivity expired = userScreen(0, "lisi", "654321");
        click(expired, R.id.user_start_talk);
        await("expired dialog", () -> ShadowDialog.getLatestDialog() instanceof MaterialDialog
                && ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString().contains("登录已过期"));
    }

    @Test
    public void a7_registerRegistersWithTheFetchedParametersLogsTheCallbacksAndUnregisterCloses() throws Exception {
        // The host's default platform is closed and swapped for one on a fixed port that knows the
        // device and its password before any screen opens.
        TalkHost host = new TalkHost();
        host.platform.close();
        host.platform = new GbPlatform(TalkHost.SERVER, 15060, Collections.singletonMap(TalkHost.DEVICE, "12345678"));
        try {
            UserActivity user = userScreen(0, "zhangsan", "123456");
            click(user, R.id.user_start_talk);
            // Built from the exact intent the profile started, so the screen registers with the
            // parameters the backend returned.
            TalkLoadingActivity talk = Robolectric.buildActivity(TalkLoadingActivity.class, talkIntent(user)).setup().get();
            click(talk, R.id.talk_login_register);
            TextView log = view(talk, R.id.talk_login_content);
            // Registration and the online state are reported through callbacks, so the log is
            // polled rather than read once.
            await("registered and online", () -> log.getText().toString().contains("lineState:在线"));
            assertTrue(log.getText().toString().contains("detail:SIP注册成功..."));
            assertTrue(host.platform.isRegistered(TalkHost.DEVICE));

            // Unregistering finishes the screen at once, while the platform only sees the
            // registration removed later, hence the second await.
            click(talk, R.id.talk_login_unregister);
            assertTrue(talk.isFinishing());
            await("unregistered", () -> !host.platform.isRegistered(TalkHost.DEVICE));
        } finally {
            // Closing the host in finally keeps its platform from outliving a failed test.
            host.close();
        }
    }

    /**
     * Static because the polling lambda cannot assign a local variable.
     */
    private static Intent lastTalk;

    private static Intent talkIntent(UserActivity user) {
        // getNextStartedActivity removes each intent it returns, so intents for other activities
        // are consumed and skipped while waiting.
        await("TalkLoadingActivity", () -> (lastTalk = shadowOf(user).getNextStartedActivity()) != null
                && lastTalk.getComponent() != null
                && lastTalk.getComponent().getClassName().equals(TalkLoadingActivity.class.getName()));
        return lastTalk;
    }

    /** Logs in, then opens the profile as the punch tab's icon does. */
    private static UserActivity userScreen(int tenant, String account, String password) {
        // Logs in first so the profile screen built next finds a signed-in user; setup() runs it
        // through create, start and resume.
        login(tenant, account, password, false);
        return Robolectric.buildActivity(UserActivity.class).setup().get();
    }
}
