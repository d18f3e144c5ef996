/*
 * Registers or unregisters a SIP account with the talk library and shows the library's progress as
 * a running log. initView reads the account parameters passed in the intent. The register button
 * builds the talk library with a callback and logs in with those parameters, and the unregister
 * button logs out and closes the screen. Every callback message is added to a shared buffer, and
 * the whole buffer is redrawn on the UI thread.
 */
package com.welravia.z.safeclass.ui.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.welravia.z.safeclass.R;
import com.welravia.z.safeclass.network.entity.SipEntity;
import com.welravia.z.safeclass.ui.base.BaseActivity;
import com.welravia.z.safeclass.ui.base.BasePresenter;
import com.welravia.z.safeclass.utils.UIUtils;
import com.welravia.z.safeclass.widget.flyn.Eyes;
import com.welravia.z.talklibrary.inter.TalkBuilder;
import com.welravia.z.talklibrary.inter.TalkCallBack;

public class TalkLoadingActivity extends BaseActivity {
    @Bind(R.id.talk_login_content)
    TextView content;
    /**
     * Holds every logged line so far; showlog replaces it with a new buffer when it receives
     * clear.
     */
    private StringBuffer sb = new StringBuffer();
    private SipEntity.SipParameter entity;

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected int provideContentViewId() {
        return R.layout.activity_talk_loading;
    }

    @Override
    public void initView() {
        setStatusBarColor();
        // The parameters come from the intent extra under key sip, and the register button reads
        // all six login values from them.
        entity = (SipEntity.SipParameter) getIntent().getSerializableExtra("sip");
    }

    private void setStatusBarColor() {
        Eyes.setStatusBarColor(this, UIUtils.getColor(R.color.colorPrimary));
    }

    @OnClick({R.id.talk_login_register, R.id.talk_login_unregister})
    void OnClick(View v) {
        switch (v.getId()) {
            case R.id.talk_login_register:
                // The library is built with callBack attached before login runs.
                new TalkBuilder.Builder()
                        .addCallBack(callBack)
                        .addNotificationBarState(true)
                        .builde(TalkLoadingActivity.this);
                TalkBuilder.login(entity.getAccountid(), entity.getAccountpwd(), entity.getSipserverip(), entity.getSipserverport(), entity.getSipserverdomain(), entity.getSipserverid());
                break;
            case R.id.talk_login_unregister:
                TalkBuilder.logout();
                finish();
                break;
        }
    }

    private TalkCallBack callBack = new TalkCallBack() {
        @Override
        public void onError(String error) {
            showlog("error:" + error);

        }

        @Override
        public void onDetail(String detail) {
            showlog("detail:" + detail);
        }

        @Override
        public void onFinish() {
            showlog("onFinish:");
        }

        @Override
        public void onlineState(boolean status) {
            String state = status ? "在线" : "离线";
            showlog("lineState:" + state);

        }
    };

    /**
     * The message clear resets the log, and any other message becomes a new line ending in CR LF,
     * so error:x followed by detail:y shows as two lines. The text view update is posted with
     * runOnUiThread, so it runs on the UI thread whichever thread calls this method.
     */
    private void showlog(String message) {
        if (message.equals("clear")) {
            sb = new StringBuffer();
        } else {
            sb.append(message).append("\r\n");
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                content.setText(sb.toString());
            }
        });
    }

    @Override
    public void onBackPressed() {
        // back navigation is disabled on this screen
    }

}
