package com.welravia.z.safeclass.widget;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.welravia.z.safeclass.R;
import com.welravia.z.safeclass.listener.DownloadApkListener;
import com.welravia.z.safeclass.network.entity.AppInfoEntity;
import com.welravia.z.safeclass.network.present.MainPresent;

import java.io.File;

/**
 * 加载框、提示框与更新框
 */
public class CustomDialog {
    public enum DialogType {
        /** 转圈加文字 */
        DIALOG_LOAD,
        /** 只有文字 */
        DIALOG_TEXT
    }

    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private MaterialDialog mDialog;

    public CustomDialog(Context context) {
        mContext = context;
    }

    public void show(DialogType type, int textId) {
        dismiss();
        MaterialDialog.Builder builder = new MaterialDialog.Builder(mContext)
                .content(textId)
                .cancelable(false);
        if (type == DialogType.DIALOG_LOAD) {
            builder.progress(true, 0);
        }
        mDialog = builder.show();
    }

    public void setLoadText(int textId) {
        if (mDialog != null) {
            mDialog.setContent(textId);
        }
    }

    public void dismiss() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        mDialog = null;
    }

    public void showAction(String cancel, String submit, String content, String title, final SubmitOnclickListener listener) {
        dismiss();
        mDialog = new MaterialDialog.Builder(mContext)
                .title(title)
                .content(content)
                .positiveText(submit)
                .negativeText(cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        listener.onClick();
                    }
                })
                .show();
    }

    /**
     * 提示新版本，确认后下载并显示进度，完成后打开安装包
     */
    public void updateDialog(final MainPresent presenter, final AppInfoEntity.AppInfo appInfo) {
        boolean force = appInfo.getUpdateOrNot() == 1;
        MaterialDialog.Builder builder = new MaterialDialog.Builder(mContext)
                .title(R.string.dialog_update_title)
                .content(mContext.getString(R.string.dialog_update_content, appInfo.getClientVersion()))
                .positiveText(R.string.dialog_update_now)
                .cancelable(!force)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        download(presenter, appInfo.getDownloadUrl());
                    }
                });
        if (!force) {
            builder.negativeText(R.string.dialog_cancel);
        }
        mDialog = builder.show();
    }

    private void download(MainPresent presenter, String url) {
        new File(MainPresent.SD_FOLDER).mkdirs();
        final MaterialDialog progress = new MaterialDialog.Builder(mContext)
                .title(R.string.dialog_downloading)
                .progress(false, 100, true)
                .cancelable(false)
                .show();
        mDialog = progress;
        presenter.download(url, new DownloadApkListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void setMax(final int fileLength) {
            }

            @Override
            public void onProgress(final int currentLength) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        progress.setProgress(currentLength);
                    }
                });
            }

            @Override
            public void onFinish(final String path) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        progress.dismiss();
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.startActivity(intent);
                    }
                });
            }

            @Override
            public void onError(final String message) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        progress.dismiss();
                        Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    public interface SubmitOnclickListener {
        void onClick();
    }
}
