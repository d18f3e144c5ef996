/*
 * Runs the login screen: it restores remembered credentials, loads the tenant list and, on submit,
 * signs in through LoginPresent. initView requests runtime permissions, fills the inputs from
 * preferences and starts the tenant fetch. onTenatSuccess then builds the spinner, whose selection
 * sets the tenant key that submit requires. Submit calls Login; onLoginSuccess saves the token and
 * asks for user info, and onUserInfoSuccess saves the preferences and user bean, then opens
 * MainActivity. The account, password and tenant fields are shared between the submit handler and
 * these later callbacks.
 */
package com.welravia.z.safeclass.ui.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.OnClick;

import com.welravia.z.safeclass.R;
import com.welravia.z.safeclass.listener.PermissionListener;
import com.welravia.z.safeclass.network.entity.BaseEntity;
import com.welravia.z.safeclass.network.entity.TenatEntity;
import com.welravia.z.safeclass.network.entity.UserEntity;
import com.welravia.z.safeclass.network.present.LoginPresent;
import com.welravia.z.safeclass.network.view.ILoginView;
import com.welravia.z.safeclass.ui.base.BaseActivity;
import com.welravia.z.safeclass.utils.PrefUtils;
import com.welravia.z.safeclass.utils.StringUtils;
import com.welravia.z.safeclass.utils.SystemUtils;
import com.welravia.z.safeclass.utils.UIUtils;
import com.welravia.z.safeclass.widget.CustomDialog;

import java.util.List;

public class LoginActivity extends BaseActivity<LoginPresent> implements ILoginView {
    @Bind(R.id.login_phone)
    EditText phoneEd;
    @Bind(R.id.login_password)
    EditText passwordEd;
    @Bind(R.id.remeber_pwd_view)
    CheckBox remeberIV;
    @Bind(R.id.login_tenant_spinner)
    Spinner tenantSpinner;
    @Bind(R.id.login_tenant_refresh)
    ImageView tenantRefresh;
    @Bind(R.id.login_tenant_loding)
    ProgressBar tenantPb;

    /**
     * Captured from the inputs on submit and read again by the login and user-info callbacks, so
     * edits made after submit are not what gets saved or queried.
     */
    private String account, password;
    /**
     * Follows the checkbox, but it is written to preferences only once user info succeeds, so a
     * failed login leaves the stored flag unchanged.
     */
    private boolean isRemeber = false;
    /**
     * The selected tenant key. It stays empty until the spinner picks a tenant with a non-empty
     * key, and while it is empty submit is blocked.
     */
    private String tenant = "";

    @Override
    protected boolean setFullScreen() {
        return true;
    }

    @Override
    protected LoginPresent createPresenter() {
        return new LoginPresent(this);
    }

    @Override
    public void initView() {
        super.initView();
        getPermission();
        // The key "remenber" must match the one written in onUserInfoSuccess, or the remembered
        // state is never found.
        isRemeber = PrefUtils.getBoolean(this, "remenber", false);
        if (isRemeber) {
            account = PrefUtils.getString(this, "account", "");
            password = PrefUtils.getString(this, "password", "");
            phoneEd.setText(account);
            passwordEd.setText(password);
            remeberIV.setChecked(true);
        } else {
            phoneEd.setText("");
            passwordEd.setText("");
            remeberIV.setChecked(false);
        }
        // The tenant list is fetched on every start, so the spinner is empty until onTenatSuccess
        // arrives.
        GetTenat();
    }

    @Override
    public void initData() {
        super.initData();
    }


    @Override
    public void initListener() {
        super.initListener();
        // The listener only records the new state in isRemeber; nothing is persisted until a login
        // completes.
        remeberIV.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    isRemeber = true;
                    remeberIV.setChecked(true);
                } else {
                    isRemeber = false;
                    remeberIV.setChecked(false);
                }
            }
        });
    }

    /**
     * One handler serves all three buttons, told apart by view id; the binder routes clicks here.
     */
    @OnClick({R.id.login_clear, R.id.login_submit, R.id.login_tenant_refresh})
    void OnClick(View view) {
        switch (view.getId()) {
            case R.id.login_clear:
                phoneEd.setText("");
                passwordEd.setText("");
                break;
            case R.id.login_submit:
                // The tenant is checked before the inputs are read, so a missing tenant is
                // reported even when both fields are also empty.
                if (StringUtils.isEmpty(tenant)) {
                    Toast.makeText(this, "租户未选择", Toast.LENGTH_SHORT).show();
                    return;
                }
                account = phoneEd.getText().toString();
                password = passwordEd.getText().toString();
                if (SystemUtils.isEmpty(password, account)) {
                    Toast(UIUtils.getString(R.string.prompt_login_isempty));
                    return;
                }
                // The loading dialog stays up through both the login and user-info requests. Only
                // onError or onUserInfoSuccess dismisses it.
                mDialog.show(CustomDialog.DialogType.DIALOG_LOAD, R.string.toast_loging);
                mPresenter.Login(account, password, tenant);
                break;
            case R.id.login_tenant_refresh:
                GetTenat();
                break;
            default:
                break;
        }

    }

    /**
     * Shows the progress bar and hides the refresh button until onTenatSuccess or onTenatError
     * swaps them back, so refresh cannot be tapped again while a fetch is pending.
     */
    private void GetTenat() {
        tenantPb.setVisibility(View.VISIBLE);
        tenantRefresh.setVisibility(View.GONE);
        mPresenter.GetTenat();
    }


    /**
     * Runs between the two steps of login: it switches the dialog text and requests user info for
     * the account captured at submit, then stores the token from the response.
     */
    @Override
    public void onLoginSuccess(BaseEntity entity) {
        Log.e("Login", "sucess");
        mDialog.setLoadText(R.string.toast_get_user_info);
        mPresenter.GetUserInfo(account);
        PrefUtils.setString(this, "token", entity.getToken());
    }

    /**
     * Ends the loading state for a failure in either the login or the user-info request.
     */
    @Override
    public void onError(String message) {
        mDialog.dismiss();
        Toast(message);
    }

    /**
     * Saves the remember flag, the account and the user bean. When remember is off, the password
     * is stored as "", which overwrites any password saved earlier.
     */
    @Override
    public void onUserInfoSuccess(BaseEntity<UserEntity> entity) {
        mDialog.dismiss();
        if (isRemeber) {
            PrefUtils.setBoolean(this, "remenber", true);
        } else {
            PrefUtils.setBoolean(this, "remenber", false);
        }
        PrefUtils.setString(this, "account", account);
        PrefUtils.setString(this, "password", isRemeber ? password : "");
        PrefUtils.setBean(this, "user", entity.getData());
        gotoActivity(MainActivity.class);
    }


    @Override
    public void onTenatSuccess(List<TenatEntity> tenants) {
        // Both tenant callbacks restore the refresh button, so the user can retry whether the
        // fetch succeeded or failed.
        tenantPb.setVisibility(View.GONE);
        tenantRefresh.setVisibility(View.VISIBLE);
        initTenantSpinner(tenants);
    }

    @Override
    public void onTenatError(String message) {
        tenantPb.setVisibility(View.GONE);
        tenantRefresh.setVisibility(View.VISIBLE);
        Toast(message);
    }

    /**
     * Labels come from StringUtils.getTenant(tenants), but the listener indexes tenants by the
     * selected position. The labels must therefore match the list in count and order.
     */
    private void initTenantSpinner(final List<TenatEntity> tenants) {
        ArrayAdapter adapter = new ArrayAdapter<String>(LoginActivity.this, R.layout.simple_spinner_item, StringUtils.getTenant(tenants));
        tenantSpinner.setAdapter(adapter);// 给Spinner加载适配器

        tenantSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       int position, long id) {
                // A tenant with an empty key can be selected, but it resets tenant to "". For
                // example, picking it after a valid tenant blocks submit again with the "not
                // selected" toast.
                if (TextUtils.isEmpty(tenants.get(position).getTenantKey())) {
                    Toast("该租户尚未开通");
                    tenant = "";
                } else {
                    tenant = tenants.get(position).getTenantKey();
                }

            }

            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

    }

    @Override
    protected int provideContentViewId() {
        return R.layout.activity_login;
    }

    /**
     * The permissions are requested together. Only onGranted leads on to the install-permission
     * check; onDenied does nothing.
     */
    private void getPermission() {
        requestRuntimePermission(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE
                , Manifest.permission.CAMERA
                , Manifest.permission.RECORD_AUDIO
                , Manifest.permission.MODIFY_AUDIO_SETTINGS
                , Manifest.permission.WAKE_LOCK
                , Manifest.permission.VIBRATE
                , Manifest.permission.CHANGE_NETWORK_STATE
                , Manifest.permission.CHANGE_WIFI_STATE
                , Manifest.permission.ACCESS_NETWORK_STATE
                , Manifest.permission.MOUNT_UNMOUNT_FILESYSTEMS
                , Manifest.permission.READ_EXTERNAL_STORAGE
                , Manifest.permission.ACCESS_WIFI_STATE
                , Manifest.permission.READ_PHONE_STATE
                , Manifest.permission.CHANGE_WIFI_MULTICAST_STATE
                , Manifest.permission.USE_SIP
                , Manifest.permission.INTERNET
                , Manifest.permission.PROCESS_OUTGOING_CALLS}, new PermissionListener() {
            @Override
            public void onGranted() {
                openInstallUnknownAppPermissions();

            }

            @Override
            public void onDenied(List<String> deniedPermission) {
            }
        });
    }


    /**
     * Only on Android O (API 26) and above, and only when the app cannot yet request package
     * installs, this offers a dialog that leads to settings. On older versions it does nothing.
     */
    private void openInstallUnknownAppPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            boolean canRequestInstalls = getPackageManager().canRequestPackageInstalls();
            if (!canRequestInstalls) {
                mDialog.showAction(UIUtils.getString(R.string.dialog_cancel), UIUtils.getString(R.string.dialog_go_setting), UIUtils.getString(R.string.dialog_hint_open_unKnow_application), UIUtils.getString(R.string.dialog_hint), new CustomDialog.SubmitOnclickListener() {
                    @Override
                    public void onClick() {
                        openInstallUnknownAppPermissions(LoginActivity.this);
                    }
                });
            }
        }
    }

    /**
     * Opens the system screen where the user allows this app to install unknown apps. NEW_TASK
     * lets the intent start from any Context.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private void openInstallUnknownAppPermissions(Context context) {
        Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
