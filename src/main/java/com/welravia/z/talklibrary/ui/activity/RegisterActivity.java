/*
 * Registers the device with a SIP server using connection details from the launching Intent, then
 * reacts to SIP events delivered over EventBus. initViews checks the extras, initialises
 * DeviceImpl and unregisters. It then registers again from a background thread after one second. A
 * REGISTER event binds KeepAliveService, and its connection callback starts the keepalive loop. An
 * INVITEACK event opens TalkActivity with media parameters from SipManager, and a HINT event shows
 * its message in the status text. onDestroy undoes the EventBus subscription, the SIP registration
 * and the service binding.
 */
package com.welravia.z.talklibrary.ui.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.text.TextUtils;
import android.widget.TextView;
import android.widget.Toast;

import com.welravia.z.talklibrary.R;
import com.welravia.z.talklibrary.bean.MessageEvent;
import com.welravia.z.talklibrary.inter.TalkCallBack;
import com.welravia.z.talklibrary.sip.DeviceImpl;
import com.welravia.z.talklibrary.sip.SipManager;
import com.welravia.z.talklibrary.sip.imp.SipConfig;
import com.welravia.z.talklibrary.sip.imp.SipEvent;
import com.welravia.z.talklibrary.sip.service.KeepAliveService;
import com.welravia.talklibrary.util.ErrorLogFile;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 对讲注册页面
 */
public class RegisterActivity extends BaseActivity2 {

    public TextView registerInfo;

    private KeepAliveService.KeepAliveBinder keepAliveBinder;
    private TalkCallBack callBack;

    public SipConfig sipConfig;

    /**
     * Records whether bindService was called, so onDestroy unbinds only a connection that was
     * bound. Unbinding an unbound connection throws IllegalArgumentException.
     */
    private boolean serviceBound = false;

    /**
     * Returns true as soon as any value is null or has length zero. With no arguments it returns
     * false.
     */
    private boolean anyEmpty(String... values) {
        for (String value : values) {
            if (TextUtils.isEmpty(value)) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_register;
    }


    @Override
    public void initViews() {
        new ErrorLogFile().deleteErrorFile();
        setTitle("视频通话");
        // Subscribing happens before the validation below. onDestroy unsubscribes, and it also
        // runs after the early finish.
        EventBus.getDefault().register(this);
        registerInfo = (TextView) findViewById(R.id.register_info);


        Intent intent = getIntent();
        String sipServerIp = intent.getStringExtra("sipServerIp");
        // A missing port reads as 0. The check below maps 0 to an empty string, so a missing port
        // fails validation like a missing string.
        int sipServerPort = intent.getIntExtra("sipServerPort", 0);
        String sipAccount = intent.getStringExtra("sipCount");
        String sipPaswword = intent.getStringExtra("sipPaswword");
        String sipServerCode = intent.getStringExtra("sipServerCode");
        if (anyEmpty(sipServerIp, sipAccount, sipPaswword, sipServerCode, sipServerPort == 0 ? "" : String.valueOf(sipServerPort))) {
            Toast.makeText(this, "对讲注册失败", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }


        sipConfig = new SipConfig();
        sipConfig.setAccount(sipAccount);
        sipConfig.setPassword(sipPaswword);
        sipConfig.setServerIp(sipServerIp);
        sipConfig.setServerPort(sipServerPort);
        sipConfig.setServerCode(sipServerCode);

        HashMap<String, String> customHeader = new HashMap<>();
        customHeader.put("customHeader1", "customValue1");
        customHeader.put("customHeader2", "customValue2");
        DeviceImpl.GetInstance().Initialize(RegisterActivity.this, sipConfig, customHeader, callBack);
        // The UnRegister call comes first. Register then runs on a separate thread after a 1000 ms
        // pause. If that thread is interrupted, Register is skipped.
        DeviceImpl.GetInstance().UnRegister(RegisterActivity.this, 0);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(1000);
                    DeviceImpl.GetInstance().Register();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

        }).start();

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(RegisterActivity.this);
        DeviceImpl.GetInstance().UnRegister(RegisterActivity.this, 0);
        if (serviceBound) {
            unbindService(serviceConnection);
            serviceBound = false;
        }
    }


    /**
     * Keepalive begins only when the system delivers the binder here, not when bindService
     * returns.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder binder) {
            keepAliveBinder = (KeepAliveService.KeepAliveBinder) binder;
            keepAliveBinder.startKeepAlive();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

    /**
     * MAIN delivery runs this on the UI thread, so it can update registerInfo and start
     * activities.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent messageEvent) {
        if (messageEvent.getMethod() == SipEvent.SipEventType.INVITEACK) {
            Intent intent = new Intent(this, TalkActivity.class);

            String mediaIp = SipManager.getSipManager().getMediaIp();
            int mediaPort = SipManager.getSipManager().getMediaPort();
            int protocol = SipManager.getSipManager().getProtocol();
            String meidaSsrc = SipManager.getSipManager().getMeidaSsrc();
            // String.valueOf of an int is never empty, so in practice this only rejects a missing
            // mediaIp or meidaSsrc.
            if (anyEmpty(mediaIp, String.valueOf(mediaPort), String.valueOf(protocol), meidaSsrc)) {
                Toast.makeText(this, "对讲开启失败", Toast.LENGTH_SHORT).show();
                return;
            }

            intent.putExtra("mediaIp", SipManager.getSipManager().getMediaIp());
            intent.putExtra("mediaPort", SipManager.getSipManager().getMediaPort());
            intent.putExtra("protocol", SipManager.getSipManager().getProtocol());
            intent.putExtra("mediaSsrc", SipManager.getSipManager().getMeidaSsrc());
            startActivity(intent);
        } else if (messageEvent.getMethod() == SipEvent.SipEventType.REGISTER) {
            Intent serviceIntent = new Intent(this, KeepAliveService.class);
            // BIND_AUTO_CREATE creates KeepAliveService if it is not already running.
            bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
            serviceBound = true;
        } else if (messageEvent.getMethod() == SipEvent.SipEventType.HINT) {
            registerInfo.setText(messageEvent.getMessage());
        }
    }

}
