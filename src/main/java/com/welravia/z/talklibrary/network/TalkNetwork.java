/*
 * A singleton implementation of ITalk. login sends the account, password and base url through
 * LoginRequest. On success it opens RegisterActivity with the SIP server details from the response
 * and the same password, then calls onFinish. logout and the online check go to DeviceImpl, and
 * the two setters store values in PreferenceUtil under fixed keys.
 */
package com.welravia.z.talklibrary.network;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.welravia.z.talklibrary.inter.ITalk;
import com.welravia.z.talklibrary.inter.TalkCallBack;
import com.welravia.z.talklibrary.network.http.parse.InterFaceResponse;
import com.welravia.z.talklibrary.network.http.parse.ResponseCallback;
import com.welravia.z.talklibrary.network.net.PreferenceUtil;
import com.welravia.z.talklibrary.network.net.request.LoginRequest;
import com.welravia.z.talklibrary.network.net.respones.LoginResponse;
import com.welravia.z.talklibrary.sip.DeviceImpl;
import com.welravia.z.talklibrary.ui.activity.RegisterActivity;

/**
 * The talk server's login, which opens RegisterActivity with the SIP server it names; logout
 * unregisters the SIP account.
 */
public class TalkNetwork implements ITalk {

    private static TalkNetwork instance;

    public static synchronized TalkNetwork getInstance() {
        if (instance == null) {
            instance = new TalkNetwork();
        }
        return instance;
    }

    @Override
    public void login(final Context ctx, final String account, final String pwd, String url, final TalkCallBack callBack) {
        LoginRequest request = new LoginRequest();
        request.setAccount(account);
        request.setPassword(pwd);
        request.setBaseUrl(url);
        // The outcome reaches callBack only from inside this response handler.
        request.prepare(ctx, new ResponseCallback<LoginResponse>() {
            @Override
            public void onResponse(InterFaceResponse<LoginResponse> response) {
                // The cast assumes prepare delivers a LoginResponse to this callback.
                LoginResponse login = (LoginResponse) response;
                // Fails when the server reports failure or returns no account. onError gets the
                // server's message, and a null callBack hears nothing.
                if (!login.isSuccess() || login.getAccount() == null) {
                    if (callBack != null) {
                        callBack.onError(login.getMsg());
                    }
                    return;
                }
                Intent intent = new Intent(ctx, RegisterActivity.class);
                // Starting an activity from a non-Activity context requires
                // FLAG_ACTIVITY_NEW_TASK; an Activity context keeps the new screen in its own
                // task.
                if (!(ctx instanceof Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                intent.putExtra("sipServerIp", login.getSipServerIp());
                // The port is a boxed value that may be null; in that case 0 is sent.
                intent.putExtra("sipServerPort", login.getSipServerPort() == null ? 0 : login.getSipServerPort());
                intent.putExtra("sipCount", login.getAccount().getAccountNum());
                // The login password is reused as the SIP password.
                intent.putExtra("sipPaswword", pwd);
                intent.putExtra("sipServerCode", login.getSipServerCode());
                ctx.startActivity(intent);
                if (callBack != null) {
                    // Called as soon as startActivity returns, before RegisterActivity has run or
                    // registered anything.
                    callBack.onFinish();
                }
            }
        });
    }

    @Override
    public void logout(Context ctx) {
        DeviceImpl.GetInstance().UnRegister(ctx, 1);
    }

    @Override
    public boolean isOnlineState() {
        return DeviceImpl.GetInstance().isOnlineState();
    }

    @Override
    public void setNotificationBar(boolean show, Context ctx) {
        // Both setters only store the value under their key; nothing here applies it.
        PreferenceUtil.init(ctx);
        PreferenceUtil.putBoolean("notification", show);
    }

    @Override
    public void setBriate(Context context, int briate) {
        PreferenceUtil.init(context);
        PreferenceUtil.putInt("briate", briate);
    }
}
