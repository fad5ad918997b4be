/*
 * Fixes the setup order for subclass screens: after the parent's creation work, onCreate calls
 * setContentLayout, then getViewReference, then doEvent, so the layout exists before views are
 * looked up and wired.
 */
package com.welvidor.natives.ivp.common;

import android.os.Bundle;
import android.view.View;

public abstract class BaseActivity extends BaseActivity2 implements View.OnClickListener {
    public static final String TAG = "AbsSupportActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout();
        getViewReference();
        doEvent();
    }

    protected int getUid() {
        return CommonDataManager.getUserInfo(this).userId;
    }

    public abstract void setContentLayout();

    public abstract void getViewReference();

    public abstract void doEvent();

}
