/*
 * Shows the stored user's profile, offers logout and starts a talk session. initView fills the
 * profile views from the user bean saved in preferences and always shows the app version. Tapping
 * start talk shows a loading dialog and asks UserPresent for the user's SIP parameters. onSucess
 * or onError then closes the dialog, and onSucess opens TalkLoadingActivity with the parameters
 * only when the required ones are filled in. mUser is shared by initView and the click handler.
 */
package com.welravia.z.safeclass.ui.activity;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;

import butterknife.Bind;
import butterknife.OnClick;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.welravia.z.safeclass.R;
import com.welravia.z.safeclass.network.entity.SipEntity;
import com.welravia.z.safeclass.network.entity.UserEntity;
import com.welravia.z.safeclass.network.present.UserPresent;
import com.welravia.z.safeclass.network.view.IUserView;
import com.welravia.z.safeclass.ui.base.BaseActivity;
import com.welravia.z.safeclass.utils.PrefUtils;
import com.welravia.z.safeclass.utils.StringUtils;
import com.welravia.z.safeclass.utils.SystemUtils;
import com.welravia.z.safeclass.utils.UIUtils;
import com.welravia.z.safeclass.widget.CircleImageView;
import com.welravia.z.safeclass.widget.CustomDialog;
import com.welravia.z.safeclass.widget.NullTextViwe;
import com.welravia.z.safeclass.widget.flyn.Eyes;
import com.welravia.z.talklibrary.inter.TalkCallBack;

public class UserActivity extends BaseActivity<UserPresent> implements IUserView {
    @Bind(R.id.user_name)
    NullTextViwe userName;
    @Bind(R.id.user_icon)
    CircleImageView userIcon;
    @Bind(R.id.user_sex)
    NullTextViwe userSex;
    @Bind(R.id.user_phone)
    NullTextViwe userPhone;
    @Bind(R.id.user_org)
    NullTextViwe userOrg;
    @Bind(R.id.app_versoin)
    NullTextViwe appVersoin;

    /**
     * Stays null when no user bean is stored, and start talk checks for this before using it.
     */
    private UserEntity mUser;

    @Override
    protected UserPresent createPresenter() {
        return new UserPresent(this);
    }

    @Override
    protected int provideContentViewId() {
        return R.layout.activity_user;
    }

    @Override
    public void initListener() {
        super.initListener();
        setStatusBarColor();
    }

    @Override
    public void initView() {
        super.initView();
        mUser = (UserEntity) PrefUtils.getBean(this, "user");
        // When no user is stored, the profile fields stay empty and only a toast is shown, but the
        // version line below is still filled.
        if (mUser == null) {
            Toast(R.string.toast_get_user_info_error);
        } else {
            userSex.addText(mUser.getMale());
            userPhone.addText(mUser.getMobileNum());
            userOrg.addText(mUser.getOrgName());
            userName.addText(mUser.getUserName());
            // The user's face URL is appended to a fixed server address, and the default user
            // photo is shown if loading fails.
            Glide.with(this).load("http://app.example:44925" + mUser.getFaceUrl()).error(R.drawable.nav_ico_userphoto).into(userIcon);
        }
        appVersoin.addText(SystemUtils.getVerName(this));
    }

    @OnClick({R.id.user_back, R.id.user_update_password, R.id.user_logout, R.id.user_start_talk})
    void OnClick(View v) {
        switch (v.getId()) {
            case R.id.user_back:
                finish();
                break;
            case R.id.user_update_password:
                Toast(R.string.toast_development_in); //TODO:开发该功能
                break;
            case R.id.user_logout:
                logoutFunction();
                break;
            case R.id.user_start_talk:
                // Without a user there is no id to query, so the request is skipped and no loading
                // dialog is opened.
                if (mUser == null) {
                    Toast(R.string.toast_get_user_info_error);
                    break;
                }
                // This dialog is dismissed in onError and onSucess.
                mDialog.show(CustomDialog.DialogType.DIALOG_TEXT,R.string.toast_loading);
                mPresenter.GetUserSipParameter(mUser.getUserId());
                break;
        }

    }

    private void setStatusBarColor() {
        Eyes.setStatusBarColor(this, UIUtils.getColor(R.color.colorPrimary));
    }

    private void logoutFunction() {
        new MaterialDialog.Builder(this)
                .title("温馨提示")
                .content("是否退出当前程序")
                .positiveText("确定")
                .negativeText("取消")
                .onAny(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // Only the positive button moves to the login screen, and any other button
                        // does nothing further.
                        if (which == DialogAction.POSITIVE) {
                            gotoActivity(LoginActivity.class, true);
                        }
                    }
                })
                .show();
    }

    /**
     * Logs each talk library event, and only a detail message equal to one fixed text opens
     * TalkLoadingActivity.
     */
    private TalkCallBack callBack = new TalkCallBack() {
        @Override
        public void onError(String error) {
            Log.e("callback_error:", error);
            Toast(R.string.toast_register_sip_exception);
        }

        @Override
        public void onDetail(String detail) {
            Log.e("ondetial", detail);
            if (detail.equals("SIP注册成功...")) {
                startActivity(new Intent(UserActivity.this, TalkLoadingActivity.class));
            }
        }

        @Override
        public void onFinish() {
            Log.e("onFinish", "onFinish:");
        }

        @Override
        public void onlineState(boolean status) {
            String state = status ? "在线" : "离线";
            Log.e("callback_lineState:", "" + state);
        }
    };

    @Override
    public void onError(String errorMsg, boolean on401) {
        mDialog.dismiss();
        if (on401)
            showExpiredDialog(errorMsg);
        if (!on401)
            Toast(errorMsg);
    }

    @Override
    public void onSucess(SipEntity.SipParameter entity) {
        mDialog.dismiss();
        Log.e("UserAcitivtiy:", "" + entity.getAccountid());
        // Account, password, server ip, domain and id are passed to StringUtils.isEmpty, and the
        // port is not among them. Any other result shows a toast instead of opening the talk
        // screen.
        if (!StringUtils.isEmpty(entity.getAccountid(), entity.getAccountpwd(), entity.getSipserverip(), entity.getSipserverdomain(), entity.getSipserverid())) {
            Intent intent = new Intent(this, TalkLoadingActivity.class);
            // TalkLoadingActivity reads this extra under the same key sip, so the two keys must
            // match.
            intent.putExtra("sip", entity);
            startActivity(intent);
        }else{
            Toast("无对讲权限,请联系管理员");
        }
    }

}
