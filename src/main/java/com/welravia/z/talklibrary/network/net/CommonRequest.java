/*
 * Base class for requests that check connectivity, show a modal progress dialog while the request
 * runs, and dismiss it when done. Subclasses override prepare to run that sequence and dismiss the
 * dialog from their HTTP callbacks. If the user cancels the dialog, for example with the back key,
 * the dialog is dismissed and onCancelRequest is called so the subclass can stop its request. Only
 * one dialog reference is kept, so calling showProgress again replaces the earlier reference
 * without dismissing that dialog.
 */
package com.welravia.z.talklibrary.network.net;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import com.welravia.z.talklibrary.R;
import com.welravia.z.talklibrary.network.http.NetworkUtils;
import com.welravia.z.talklibrary.network.http.parse.ResponseCallback;

/**
 * 请求公共类：进度条等
 */
public abstract class CommonRequest {
    /**
     * Null until showProgress runs, which is why both dismiss paths check it first.
     */
    private ProgressDialog progressDialog;

    /**
     * Does nothing by default. Subclasses put the whole request flow here.
     */
    public void prepare(Context context, ResponseCallback responseCallback) {
    }

    public void showProgress(final Context context, ProgressDialogType type, String message) {
        progressDialog = new ProgressDialog(context);
        progressDialog.setCanceledOnTouchOutside(false);
        // A null or empty message falls back to the library's loading text.
        if (TextUtils.isEmpty(message)) {
            progressDialog.setMessage(context.getString(R.string.ff_notice_loading));
        } else {
            progressDialog.setMessage(message);
        }
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                progressDialog.dismiss();
                // Lets a subclass stop its request. LoginRequest's override cancels the HTTP call
                // without calling this base version.
                CommonRequest.this.onCancelRequest(context);
            }
        });
        progressDialog.show();
    }

    public void dismissProgress(boolean delayed) {
        if (delayed) {
            // Waits 500 ms on a Handler bound to the calling thread's Looper. The dialog state is
            // checked again when the delay ends, because it may already be gone.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    if ((progressDialog != null) && (progressDialog.isShowing())) {
                        progressDialog.dismiss();
                    }
                }
            }, 500L);
        } else if ((progressDialog != null) && (progressDialog.isShowing())) {
            progressDialog.dismiss();
        }
    }

    public boolean checkNetwork(Context context) {
        // When offline, shows a short toast and returns false, so callers can stop before showing
        // any dialog.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            Toast.makeText(context, context.getString(R.string.ff_notice_network_erro), Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    public void onCancelRequest(Context context) {
        dismissProgress(false);
    }

    public enum ProgressDialogType{
        NORMAL,CIRCLE,RECT
    }
}
