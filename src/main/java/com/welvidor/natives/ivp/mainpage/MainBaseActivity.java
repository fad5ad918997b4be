/*
 * Fixes the startup order for main-page activities: onCreate keeps the saved-state bundle, runs
 * preCreate before the platform onCreate, then calls the empty hooks in order, so a subclass's
 * layout is set before views are looked up and listeners are bound after the views exist. The
 * default setupActionBar hides the support action bar.
 */
package com.welvidor.natives.ivp.mainpage;

import android.os.Bundle;
import android.view.View;

import com.welvidor.natives.ivp.common.BaseActivity2;
import com.welvidor.natives.ivp.mainpage.widget.Title;

/**
 * 负责设置Activity一些基本操作
 */
public class MainBaseActivity extends BaseActivity2 implements View.OnClickListener {

    protected Title titleBar;
    protected Bundle savedState;
    private final String TAG = "IvpBaseAcitivty";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Stored before any hook runs, so restore code in setupActionBar and getSavedState already
        // see it; null on a fresh start.
        this.savedState = savedInstanceState;
        preCreate();
        super.onCreate(savedInstanceState);
        initData();
        setupLayout();
        initHandler();
        setupActionBar();
        initIntent();
        bindListeners();
        initApp();
    }

    protected void preCreate() {

    }

    /***
     * 初始化数据**
     */
    protected void initData() {
    }

    protected void setupLayout() {
    }

    /***
     * 初始化Handler**
     */
    protected void initHandler() {
    }

    /** 初始化actionBar **/
    protected void setupActionBar() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
    }

    /** 处理Intent **/
    protected void initIntent() {
    }

    /** 绑定监听器 **/
    protected void bindListeners() {
    }

    /** 初始化APP **/
    protected void initApp() {
    }

    @Override
    public void onClick(View v) {

    }

    public Bundle getSavedState() {
        return savedState;
    }
}
