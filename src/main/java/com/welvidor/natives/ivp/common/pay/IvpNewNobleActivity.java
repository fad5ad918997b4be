/*
 * Shows a promotion screen with a phone-binding button, three reward tasks and a countdown, all
 * refreshed from the server. onResume and a date-change broadcast both call loadNobleInfo, and
 * showNoble parses the response into NewNobleInfo and binds it to the views. The first task's
 * button either opens a charge screen or claims, while tasks two and three claim through the
 * shared onClick. claimTask sends the task id and, on code 200, marks that button as claimed
 * without reloading. When the clock calls onFinish, the activity closes.
 */
package com.welvidor.natives.ivp.common.pay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.image.ImageLoader;

import com.welvidor.natives.ivp.common.BaseActivity2;
import com.welvidor.natives.ivp.common.CommonDataManager;
import com.welvidor.natives.ivp.common.bean.NewNobleInfo;
import com.welvidor.natives.ivp.common.bean.NewNobleInfo.TaskBean;
import com.welvidor.natives.ivp.common.http.RtHttpClient;
import com.welvidor.natives.ivp.common.util.CustomDigitalClock;
import com.welvidor.natives.ivp.common.util.CustomDigitalClock.ClockListener;
import com.welvidor.natives.ivp.common.util.ResponseParser;
import com.welvidor.natives.ivp.common.util.Logger2;
import com.welvidor.natives.ivp.common.util.ToastUtils;
import com.welvidor.natives.ivp.sdk.R;
import callback.ResponseCallback;
import params.ApiRequestFactory;
import request.ChannelApi;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class IvpNewNobleActivity extends BaseActivity2 implements View.OnClickListener, ClockListener{

    private static final String TAG = "IvpNewNobleActivity";
    private ImageView closeButton;
    private NewNobleInfo info;
    private Button bindButton;
    private int hasBindPhone;

    private Button task1Button;
    private TextView task1Name;
    private TextView task1Desc;

    private Button task2Button;
    private ImageView task2Icon;
    private TextView task2Name;
    private TextView task2Desc;

    private Button task3Button;
    private ImageView task3Icon;
    private TextView task3Name;
    private TextView task3Desc;

    private TextView timeHint;
    private CustomDigitalClock clock;
    private DateChangedReceiver dateReceiver;
    private RelativeLayout contentLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ivp_pay_activity_new_noble);
        bindViews();
        setListeners();
        // The receiver stays registered from onCreate to onDestroy, so a date change refreshes the
        // data even while the activity is paused.
        registerDateReceiver();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger2.debug(TAG,"onResume");
        // Reloading here rather than in onCreate refreshes the tasks and binding state each time
        // the user returns from the binding or charge screens this activity starts.
        loadNobleInfo();
    }

    private void registerDateReceiver() {
        dateReceiver = new DateChangedReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_DATE_CHANGED);
        registerReceiver(dateReceiver,filter);
    }

    private void bindViews() {
        contentLayout = (RelativeLayout) findViewById(R.id.rl_data);
        closeButton = (ImageView) findViewById(R.id.iv_close);
        bindButton = (Button) findViewById(R.id.btn_bind);

        task1Name = (TextView) findViewById(R.id.tv_task1_taskName);
        task1Desc = (TextView) findViewById(R.id.tv_task1_taskDesc);
        task1Button = (Button) findViewById(R.id.btn_task1);

        task2Icon = (ImageView) findViewById(R.id.iv_task2_icon);
        task2Name = (TextView) findViewById(R.id.tv_task2_taskName);
        task2Desc = (TextView) findViewById(R.id.tv_task2_taskDesc);
        task2Button = (Button) findViewById(R.id.btn_task2);

        task3Icon = (ImageView) findViewById(R.id.iv_task3_icon);
        task3Name = (TextView) findViewById(R.id.tv_task3_taskName);
        task3Desc = (TextView) findViewById(R.id.tv_task3_taskDesc);
        task3Button = (Button) findViewById(R.id.btn_task3);
        timeHint = (TextView) findViewById(R.id.tv_time_hint);
        clock = (CustomDigitalClock) findViewById(R.id.tv_clock);
    }

    /**
     * task1Button is left out here because bindTask1 gives it a listener that depends on its
     * status.
     */
    private void setListeners() {
        closeButton.setOnClickListener(this);
        bindButton.setOnClickListener(this);
        task2Button.setOnClickListener(this);
        task3Button.setOnClickListener(this);
    }

    private void loadNobleInfo() {
        HashMap<String, Object> params = ApiRequestFactory.userIdParams(CommonDataManager.getUserInfo(this).userId);
        // A wait dialog covers the request, and the response's string form goes to showNoble.
        RtHttpClient.create(this)
                .setShowWaitDialog(true)
                .setObservable(ChannelApi.requestFirst(params, 2321))
                .execute(new ResponseCallback() {
                    @Override
                    public void onNext(Object o) {
                        Logger2.debug(TAG, o.toString());
                        showNoble(o.toString());
                    };
                });
    }

    private void showNoble(String result) {
        JSONObject resp = null;
        try {
            resp = new JSONObject(result);
            // Only code 200 binds data; any other code just logs and leaves contentLayout as it
            // was.
            int errorCode = resp.optInt("code");
            if(errorCode == 200) {
                contentLayout.setVisibility(View.VISIBLE);
                info = ResponseParser.fromJson(result,NewNobleInfo.class);
                hasBindPhone = info.getHasBindPhone();
                bindBindState();
                bindTask1();
                // List positions 0, 1 and 2 feed tasks 1, 2 and 3, so the response needs at least
                // three tasks.
                bindTask2(info.getTask().get(1));
                bindTask3(info.getTask().get(2));
                timeHint.setText(Html.fromHtml(getString(R.string.imi_new_noble_time_hint)));
                // restTime is a string of seconds; for example, "3600" becomes 3600000 ms for the
                // clock.
                clock.setRemainTime(Long.parseLong(info.getRestTime()) * 1000);
                clock.setClockListener(this);
            }else {
                Logger2.error(TAG, "newnoble error" + errorCode);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void bindTask2(TaskBean task) {
        ImageLoader.load(this, task2Icon, task.getImgUrl());
        task2Name.setText(task.getTaskName());
        task2Desc.setText(task.getTaskDesc());
        updateTaskButton(task2Button, task.getStatus());
    }

    private void bindTask3(TaskBean task) {
        ImageLoader.load(this, task3Icon, task.getImgUrl());
        task3Name.setText(task.getTaskName());
        task3Desc.setText(task.getTaskDesc());
        updateTaskButton(task3Button, task.getStatus());
    }

    /**
     * Status -1 means expired, 0 not yet claimable, 1 claimable and 2 claimed. Only 1 leaves the
     * button enabled; any other value keeps its current text and state.
     */
    private void updateTaskButton(Button button, int status) {
        switch (status) {
        case -1:// 过期
            button.setText(getString(R.string.imi_new_noble_lapse));
            disableButton(button);
            break;
        case 0:// 不可领取
            button.setText(getString(R.string.imi_new_noble_get));
            disableButton(button);
            break;
        case 1:// 可领取
            button.setText(getString(R.string.imi_new_noble_get));
            enableButton(button);
            break;
        case 2:// 已领取
            button.setText(getString(R.string.imi_new_noble_got));
            disableButton(button);
            break;
        default:
            break;
        }
    }

    /**
     * Task 1 has its own status handling with no -1 case. Status 0 keeps the button enabled so it
     * opens the charge screen, status 1 claims task id 1, and status 2 disables it.
     */
    private void bindTask1() {
        TaskBean task = info.getTask().get(0);
        task1Name.setText(task.getTaskName());
        task1Desc.setText(task.getTaskDesc());
        switch (task.getStatus()) {
        case 0:// 不可领取
            task1Button.setText(getString(R.string.imi_new_noble_not_recharge));
            enableButton(task1Button);
            task1Button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivityFromIvp("com.welvidor.natives.ivp.pay.IvpChooseAmountActivity");
                }
            });
            break;
        case 1:// 可领取
            task1Button.setText(getString(R.string.imi_new_noble_get));
            enableButton(task1Button);
            task1Button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    claimTask(1, task1Button);
                }
            });
            break;
        case 2:// 已领取
            task1Button.setText(getString(R.string.imi_new_noble_got));
            disableButton(task1Button);
            break;
        default:
            break;
        }
    }

    /**
     * Any hasBindPhone value other than 1 shows the bind prompt and enables the button.
     */
    private void bindBindState() {
        if(hasBindPhone == 1) {
            bindButton.setText(getString(R.string.imi_new_noble_bound));
            disableButton(bindButton);
        }else {
            bindButton.setText(getString(R.string.imi_new_noble_bind));
            enableButton(bindButton);
        }
    }

    /**
     * Disabling also sets the button selected, and enableButton clears both, so the two flags
     * always change together.
     */
    private void disableButton(Button button) {
        button.setEnabled(false);
        button.setSelected(true);
    }

    private void enableButton(Button button) {
        button.setEnabled(true);
        button.setSelected(false);
    }

    /**
     * Handles the views registered in setListeners; task ids 2 and 3 here match list positions 1
     * and 2.
     */
    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.btn_bind) {
            startActivityFromIvp("com.welvidor.natives.ivp.IvpBindMobileActivity");
        } else if (id == R.id.btn_task2) {
            claimTask(2,task2Button);
        } else if (id == R.id.btn_task3) {
            claimTask(3,task3Button);
        } else if (id == R.id.iv_close) {
            finish();
        }
    }

    /**
     * Sends request 2322 with the user id and task id. On code 200 the given button switches to
     * the claimed text, is disabled and a toast shows; any other code changes nothing. The task
     * list is not reloaded.
     */
    private void claimTask(int taskId, final Button button) {
        HashMap<String, Object> params = ApiRequestFactory.userTaskParams(CommonDataManager.getUserInfo(this)
                .userId,taskId);
        RtHttpClient.create(this)
                .setShowWaitDialog(true)
                .setObservable(ChannelApi.requestFirst(params, 2322))
                .execute(new ResponseCallback() {
                    @Override
                    public void onNext(Object o) {
                        handleClaimResult((JSONObject) o);
                    }

                    public void handleClaimResult(JSONObject result) {
                        int errorCode = result.optInt("code");
                        if(errorCode == 200) {//领取成功
                            button.setText(getString(R.string.imi_new_noble_got));
                            disableButton(button);
                            ToastUtils.showToast(IvpNewNobleActivity.this, getString(R.string.imi_new_noble_reward_got));
                        }
                    }
                });
    }

    /**
     * Clock callback registered in showNoble; it ends the activity.
     */
    @Override
    public void onFinish() {
        finish();
    }

    /**
     * Unregisters the receiver added in onCreate and nulls the field, so a second call skips it.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (dateReceiver != null) {
            unregisterReceiver(dateReceiver);
            dateReceiver = null;
        }

    }

    /**
     * Reacts only to ACTION_DATE_CHANGED, the single action in its filter, by reloading the data.
     */
    private class DateChangedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_DATE_CHANGED)) {
                Logger2.debug(TAG, "received ACTION_DATE_CHANGED");
                loadNobleInfo();
            }
        }
    }
}
