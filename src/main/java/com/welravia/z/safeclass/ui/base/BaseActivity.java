/*
 * Base for the app's screens: a fixed onCreate builds each activity in a set order, and static
 * fields hold state shared by all of them. onCreate records the activity in mActivities, creates
 * the presenter, sets the layout from provideContentViewId, binds views and makes the loading
 * dialog. It then calls initView, initData and initListener, which subclasses override instead of
 * onCreate. onResume and onPause track the resumed activity, which onBackPressed checks for the
 * double-press exit. Helpers cover toasts, EventBus registration, runtime permissions reported to
 * a PermissionListener, navigation, and an expiry dialog leading to LoginActivity.
 */
package com.welravia.z.safeclass.ui.base;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.welravia.z.safeclass.listener.PermissionListener;
import com.welravia.z.safeclass.ui.activity.LoginActivity;
import com.welravia.z.safeclass.ui.activity.MainActivity;
import com.welravia.z.safeclass.widget.CustomDialog;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

import org.greenrobot.eventbus.EventBus;

public abstract class BaseActivity<T extends BasePresenter> extends AppCompatActivity {

    public static List<Activity> mActivities = new LinkedList<>();// 用于统一管理Activity
    protected Bundle savedInstanceState;

    protected T mPresenter;
    protected CustomDialog mDialog; // 加载动画

    private static Activity mCurrentActivity; // 当前正在运行的Activity对象

    public PermissionListener mPermissionListener;//运行时权限处理接口

    /**
     * This is static, so the first back press on any MainActivity instance starts the two-second
     * window.
     */
    private static long mPreTime;//记录前一时间

    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature has to be requested before setContentView below, because Android
        // rejects feature requests once content has been added.
        if (setFullScreen()) {
            this.requestWindowFeature(Window.FEATURE_NO_TITLE);
            this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        this.savedInstanceState = savedInstanceState;
        // Adds and removes lock the list because it is static and shared by every activity
        // instance.
        synchronized (mActivities) {
            mActivities.add(this);
        }
        // The presenter is created before the layout is set and before the init hooks run, so
        // initView and the other hooks can use mPresenter.
        mPresenter = createPresenter();
        setContentView(provideContentViewId());
        // Binding must come after setContentView so the annotated views can be found in the
        // layout.
        ButterKnife.bind(this);// 绑定ButterKnife
        mDialog = new CustomDialog(this);

        initView();
        initData();
        initListener();
    }

    public void initView(){}
    public void initData(){}
    public void initListener(){}

    @Override
    protected void onResume() {
        super.onResume();
        mCurrentActivity = this; // 保存当前Activity
    }

    @Override
    protected void onPause() {
        super.onPause();
        mCurrentActivity = null; // 释放上一Activity
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        synchronized (mActivities) {
            mActivities.remove(this);
        }
        if (mPresenter != null) {
            mPresenter.detachView();
        }
    }

    /**
     * 创建Presenter
     *
     * @return Presenter类型 定义为泛型 避免重复实现
     */
    protected abstract T createPresenter();

    /**
     * 向子类提供布局Id
     *
     * @return ContentViewId由子类提供
     */
    protected abstract int provideContentViewId();

    /**
     * 获取当前运行的Activity
     *
     * @return 当前运行的Activity
     */
    public static Activity getCurrentActivity() {
        return mCurrentActivity;
    }

    /**
     * 是否显示全屏
     *
     * @return 默认非全屏
     */
    protected boolean setFullScreen() {
        return false;
    }

    /**
     * 点击手机返回键
     */
    @Override
    public void onBackPressed() {
        if (mCurrentActivity instanceof MainActivity) {//主界面处理
            long nowTime = System.currentTimeMillis();//当前时间
            // Example: a press at 10000 ms with mPreTime 0 differs by 10000, so it shows the hint
            // and stores 10000. A second press at 11500 differs by 1500 and exits. A press exactly
            // 2000 ms later also exits, because the test is strictly greater.
            if (nowTime - mPreTime > 2 * 1000) {//距上次点击超过2秒
                Toast("再按一次退出程序");
                mPreTime = nowTime;
            } else {
                exitApp();
            }
        } else if (mCurrentActivity instanceof LoginActivity) {//登录界面不能返回
            exitApp();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * 退出程序
     */
    public static void exitApp() {
        // Each activity is finished here but not removed; onDestroy removes it from the list
        // later.
        ListIterator<Activity> itr = mActivities.listIterator();
        while (itr.hasNext()) {
            itr.next().finish();
        }
    }

    /**
     * 判断当前类是否注册EventBus
     */
    public boolean isEventBusRegisted(Object subscriber){
        return EventBus.getDefault().isRegistered(subscriber);
    }

    /**
     * 如果当前类未注册EventBus，则注册
     */
    public void registerEventBus(Object subscriber){
        // EventBus refuses to register the same subscriber twice, so this check lets repeated
        // calls pass quietly.
        if(!isEventBusRegisted(subscriber))
            EventBus.getDefault().register(subscriber);
    }

    /**
     * 如果已经注册 取消注册
     */
    public void unregisterEventBus(Object subscriber){
        if(isEventBusRegisted(subscriber))
            EventBus.getDefault().unregister(subscriber);
    }

    /**
     * Toast
     * @param message 信息
     */
    public void Toast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Toast
     * @param stringId 资源id
     */
    public void Toast(int stringId) {
        Toast.makeText(this, getResources().getString(stringId), Toast.LENGTH_SHORT).show();
    }

    /**
     * 运行时权限处理
     * 根据Android的提示为每项权限分别申请
     */
    public void requestRuntimePermission(String[] permissions, PermissionListener listener) {
        // The listener is kept in a field because the result arrives later in
        // onRequestPermissionsResult. A second request made before the first is answered replaces
        // it.
        mPermissionListener = listener;
        List<String> permissionList = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(permission);
            }
        }

        if (!permissionList.isEmpty()) {
            // Only permissions not yet granted are requested, under request code 1, which
            // onRequestPermissionsResult matches. If all are already granted, onGranted runs at
            // once with no system prompt.
            ActivityCompat.requestPermissions(this, permissionList.toArray(new String[permissionList.size()]), 1);
        } else {//已经获取到权限
            listener.onGranted();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1:
                // An empty grantResults, as when the request is interrupted, calls neither
                // onGranted nor onDenied.
                if (grantResults.length > 0) {
                    List<String> deniedPermissions = new ArrayList<>();
                    // permissions and grantResults are parallel arrays, so index i pairs each
                    // result with its permission, and onDenied receives only the refused ones.
                    for (int i = 0; i < grantResults.length; i++) {
                        int result = grantResults[i];
                        String permission = permissions[i];
                        if (result != PackageManager.PERMISSION_GRANTED) {
                            deniedPermissions.add(permission);
                        }
                    }
                    if (deniedPermissions.isEmpty()) {
                        mPermissionListener.onGranted();
                    } else {
                        mPermissionListener.onDenied(deniedPermissions);
                    }
                }
            default:
                break;
        }
    }


    /**
     * activity 跳转（不关闭）
     */
    public void gotoActivity(Class<?> cls){
        gotoActivity(cls, false);
    }

    /**
     * activity跳转
     * @param isClose 关闭当前
     */
    public void gotoActivity(Class<?> cls, boolean isClose)
    {
        gotoActivity(cls, isClose, null);
    }

    /**
     * activity跳转（bundle 携带传）
     */
    public void gotoActivity(Class<?> cls, boolean isClose, Bundle bundle)
    {
        // All overloads end here. A null bundle adds no extras, and with isClose the current
        // activity finishes right after the new one is started.
        Intent intent = new Intent(this, cls);
        if(bundle != null)
            intent.putExtras(bundle);
        startActivity(intent);
        if (isClose)
            this.finish();
    }
    
    /**
     * 展示过期dialog
     * @param content 显示内容
     */
    public void showExpiredDialog(String content){
        new MaterialDialog.Builder(this)
                .title("温馨提示")
                .content(content)
                .positiveText("同意")
                .onAny(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // Only the positive button is set, and only that action opens
                        // LoginActivity and closes the current screen; any other action does
                        // nothing here.
                        if (which == DialogAction.POSITIVE) {
                            //跳转登录界面
                            gotoActivity(LoginActivity.class, true);
                        }
                    }
                })
                .show();
    }

}
