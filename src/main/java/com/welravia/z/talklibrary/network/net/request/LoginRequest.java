package com.welravia.z.talklibrary.network.net.request;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.welravia.z.talklibrary.R;
import com.welravia.z.talklibrary.network.http.HttpCallback;
import com.welravia.z.talklibrary.network.http.HttpClient;
import com.welravia.z.talklibrary.network.http.HttpParams;
import com.welravia.z.talklibrary.network.http.parse.ResponseCallback;
import com.welravia.z.talklibrary.network.http.parse.TypedResponseParser;
import com.welravia.z.talklibrary.network.net.CommonRequest;
import com.welravia.z.talklibrary.network.net.respones.LoginResponse;

/**
 * Sends a login for an account, with an optional client id and password, to baseUrl plus "login",
 * and reports the result to a ResponseCallback. The setters must be called before prepare. prepare
 * checks the network, shows a progress dialog, builds signed parameters and posts them through
 * HttpClient. A success body is parsed into a LoginResponse, and a failure builds one by hand.
 * Both paths pass the response to the callback and then close the dialog.
 */
public class LoginRequest extends CommonRequest {

    private String account;
    private String baseUrl;
    private String clientId;
    private String password;
    /**
     * Appended to baseUrl to form the URL, and also passed to addSign.
     */
    private String action = "login";

    public void setAccount(String account) {
        this.account = account;
    }

    public void setBaseUrl(String url) {
        this.baseUrl = url;
    }

    @Override
    public void prepare(final Context context, final ResponseCallback responseCallback) {
        // When offline, only checkNetwork's toast appears; no dialog is shown and the callback is
        // never called.
        if (!checkNetwork(context))
            return;
        showProgress(context, ProgressDialogType.NORMAL, null);
        HttpParams httpParams = new HttpParams();
        httpParams.put("account", this.account);
        httpParams.put("isKickout",1);
        // clientId and password are left out of the parameters when null or empty, but account is
        // always put.
        if (!TextUtils.isEmpty(this.clientId)) {
            httpParams.put("clientId", this.clientId);
        }
        if (!TextUtils.isEmpty(this.password)) {
            // The password is sent as Base64 of its bytes in the platform default charset, with no
            // line breaks. For example, "abc" becomes "YWJj".
            httpParams.put("password", new String(Base64.encode(this.password.getBytes(), Base64.NO_WRAP)));
        }
        httpParams.addSign(this.action, context, "");

        HttpCallback callback = new HttpCallback() {
            @Override
            public void onFailure(int errCode, String body) {
                super.onFailure(errCode, body);
                LoginResponse modRes = new LoginResponse();
                // The failure response carries errCode as text, e.g. 404 becomes "404", as its return
                // and error code, so isSuccess() is false, with a generic localized message; the
                // body is dropped.
                modRes.setReturnCode(errCode + "");
                modRes.setErrorCode(errCode + "");
                modRes.setMsg(context.getString(R.string.ff_notice_exception));
                responseCallback.onResponse(modRes);
                dismissProgress(false);
            }

            @Override
            public void onSuccess(String body) {
                super.onSuccess(body);
                TypedResponseParser<LoginResponse> typedResponseParser = new TypedResponseParser<>(LoginResponse.class);
                // The raw body is kept on the parsed response, so callers can read JSON fields
                // that LoginResponse does not map.
                LoginResponse modRes = typedResponseParser.parse(body);
                modRes.setBody(body);
                // The callback runs before the dialog closes, so any UI it opens appears while the
                // dialog is still showing.
                responseCallback.onResponse(modRes);
                dismissProgress(false);
            }
        };

        // The action is joined to baseUrl with no separator, so baseUrl needs its own trailing
        // slash. For example, a baseUrl ending in "/api/" gives ".../api/login".
        HttpClient.request(this.baseUrl + this.action, httpParams, callback);
    }

    @Override
    public void onCancelRequest(Context context) {
        // Does not call dismissProgress. When cancellation comes from the dialog, the cancel
        // listener has already dismissed it.
        HttpClient.getInstance().cancel(baseUrl);
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setClientId(String clientId){
        this.clientId = clientId;
    }
}
