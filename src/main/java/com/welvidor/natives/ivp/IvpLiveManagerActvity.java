/*
 * Menu screen of the live-manager section, where each of four rows opens one screen: withdraw,
 * live duration, received gifts or charge records. onCreate sets the layout and title, then
 * registers this activity as the click listener of every row. onClick maps the clicked view's id
 * to the target activity class.
 */
package com.welvidor.natives.ivp;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.welvidor.natives.ivp.common.BaseActivity2;

public class IvpLiveManagerActvity extends BaseActivity2 implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ivp_common_activity_profile_live_manager);
        setTitle(getString(R.string.imi_profile_live_manager));
        initClickListeners();
    }

    private void initClickListeners() {
        findViewById(R.id.rl_withdraw).setOnClickListener(this);
        findViewById(R.id.rl_duration).setOnClickListener(this);
        findViewById(R.id.rl_gift).setOnClickListener(this);
        findViewById(R.id.rl_charge).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Clicks from any view other than the four registered rows match no case and do nothing.
        switch (v.getId()) {
            case R.id.rl_withdraw:
                openActivity(IvpWithdrawActivity.class);
                break;
            case R.id.rl_duration:
                openActivity(IvpLiveDurationSetActivity.class);
                break;
            case R.id.rl_gift:
                openActivity(IvpReceivedGiftsActivity.class);
                break;
            case R.id.rl_charge:
                openActivity(IvpChargeRecordActivity.class);
                break;
        }
    }

    /**
     * Starts the target with a plain explicit Intent that carries no extras.
     */
    private void openActivity(Class<?> targetActivity) {
        startActivity(new Intent(IvpLiveManagerActvity.this, targetActivity));
    }
}
