/*
 * Base for full-screen activities that keeps every created, not yet destroyed instance in a shared
 * static list and remembers which one is resumed. onCreate sets the full-screen flag and the
 * layout from getLayoutId, then calls initViews and then initData, so subclasses can look up views
 * in initViews and use them in initData.
 */
package com.welravia.z.talklibrary.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;

import java.util.LinkedList;
import java.util.List;

public abstract class BaseActivity2 extends AppCompatActivity {

    /**
     * Shared by all subclasses; additions and removals lock on the list object itself.
     */
    public static List<Activity> activityStack = new LinkedList<>();
    /**
     * Set in onResume and cleared in onPause.
     */
    private static Activity topActivity;

    protected Bundle savedState;

    public void initViews() {
    }

    public void initData() {
    }

    /**
     * 用于获取activity的布局id
     */
    protected abstract int getLayoutId();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        savedState = savedInstanceState;
        //全屏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        synchronized (activityStack) {
            activityStack.add(this);
        }
        setContentView(getLayoutId());
        initViews();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        synchronized (activityStack) {
            activityStack.remove(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cleared here, so the field holds an activity only between its onResume and onPause.
        topActivity = null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        topActivity = this;
    }
}
