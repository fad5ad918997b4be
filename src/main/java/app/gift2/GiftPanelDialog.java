/*
 * Bottom panel for choosing a gift and a count and sending it in a live room. Sending, list
 * loading and room-wide notifications are delegated to the LiveRoomGiftManager taken from the host
 * IvpBaseLiveRoomActivity. The MobGiftView binds child gift lists that report back through
 * handleMessage, which moves the selection highlight, stores the selected gift in the manager and
 * resets the count to 1. A successful send swaps the send button for a fast-send area kept alive
 * by a java.util.Timer countdown, whose ticks run on a background thread and post view changes to
 * the UI thread. A separate CountDownTimer shows an mm:ss timer in its own area.
 */
package app.gift2;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvidor.natives.ivp.chatroom.entity.GiftInfo;
import com.welvidor.natives.ivp.common.CommonDataManager;
import com.welvidor.natives.ivp.common.bean.response.EnterRoomData;
import com.welvidor.natives.ivp.mobile.IvpBaseLiveRoomActivity;
import com.welvidor.natives.ivp.mobile.ui.MobGiftView;
import com.welvidor.natives.ivp.mobile.ui.PopMenu;
import com.welvidor.natives.ivp.sdk.R;

import app.gift.callback.MessageHandler;
import app.gift3.LiveRoomGiftManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimeZone;
import java.util.TimerTask;

/**
 * 直播间礼物点击后，弹出对话框作为礼物控制面板
 */
public class GiftPanelDialog extends DialogFragment implements
        View.OnClickListener,
        MessageHandler {
    private static final String TAG = "LiveRoomGiftPanel";

    /**
     * 礼物数量列表
     */
    public final static int[] GIFT_NUMS = {1, 22, 50, 66, 99, 100, 520, 999, 1314, 3344};

    private TextView balanceView;
    private TextView chargeView;
    private Button sendButton;

    // 指向当前选中礼物的ImageView
    private ImageView selectedGiftImage;

    // 极速赠送区域
    private RelativeLayout fastSendLayout;
    private TextView timeCountView; // 倒计时时间显示
    private Timer countdownTimer; // 倒计时执行task
    /**
     * Counts down from 30 on the Timer thread and is read on the UI thread. It is left at 0 after
     * a natural end, which makes resetCountdown a no-op.
     */
    private int countdownSeconds;
    private MobGiftView giftView;
    private RelativeLayout godWealthLayout;
    private TextView godWealthTimerView;
    private SendCountdownTimer godWealthTimer;

    /**
     * 每次赠送礼物数量
     */
    private int giftNum;
    private TextView giftNumView;
    private PopMenu giftNumMenu;

    /**
     * 进入直播间返回的信息
     */
    private EnterRoomData roomData;

    /**
     * 礼物管理器，由所在Activity提供
     */
    private LiveRoomGiftManager controller;

    public GiftPanelDialog() {
        setStyle(DialogFragment.STYLE_NO_FRAME, 0);
        // giftNum starts at 1 so createContentView has a count to show.
        giftNum = 1;
    }

    /**
     * 获取进入房间信息和礼物管理器，并将赠送对象设为主播
     */
    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // The host must be an IvpBaseLiveRoomActivity. The recipient is reset to the room's host
        // on every attach.
        roomData = ((IvpBaseLiveRoomActivity) activity).getEnterRoomData();
        controller = ((IvpBaseLiveRoomActivity) activity).getGiftManager();
        controller.setTargetUserId(roomData.getHostId());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return createContentView(inflater, container, savedInstanceState);
    }

    /**
     * 设置对应布局文件，设置UI监听器
     */
    private View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.ivp_live_room_gift_panel, container);
        balanceView = (TextView) v.findViewById(R.id.tv_balance);
        chargeView = (TextView) v.findViewById(R.id.tv_charge);
        sendButton = (Button) v.findViewById(R.id.btn_sendGift);
        fastSendLayout = (RelativeLayout) v.findViewById(R.id.rl_fast_send);
        timeCountView = (TextView) v.findViewById(R.id.tv_time_count);

        giftView = (MobGiftView) v.findViewById(R.id.giftview);

        godWealthTimerView = (TextView) v.findViewById(R.id.tv_godwealthTimer);
        godWealthLayout = (RelativeLayout) v.findViewById(R.id.rl_godWealth);
        giftNumView = (TextView) v.findViewById(R.id.tv_giftNum);

        // 初始化控件显示
        fastSendLayout.setVisibility(View.GONE);
        fastSendLayout.setOnClickListener(this);
        v.setOnClickListener(this);
        chargeView.setOnClickListener(this);
        balanceView.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        giftNumView.setOnClickListener(this);
        // 绑定数据
        balanceView.setText(roomData.getAmount() + "");
        // Passing this as the handler routes the child lists' messages to handleMessage.
        giftView.bind(roomData, getChildFragmentManager(), this);
        setGiftNum(giftNum);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        WindowManager.LayoutParams lp = getDialog().getWindow().getAttributes();
        // Full-width window pinned to the bottom, and tapping outside cancels the dialog.
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.BOTTOM;
        getDialog().getWindow().setAttributes(lp);
        getDialog().getWindow().setWindowAnimations(R.style.imi_MobUserDialog_anim);
        getDialog().setCanceledOnTouchOutside(true);
        // 通知礼物面板已显示
        controller.sendMessageWithData(1029, null);
    }

    public void onResume() {
        super.onResume();
    }

    /**
     * 退出时通知礼物面板已关闭
     */
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        controller.sendMessageWithData(1030, null);
    }

    /**
     * 更新余额显示
     *
     * @param balance 余额
     */

    public void setBalance(long balance) {
        // Updates arriving while the panel is not resumed are dropped. The text shown at creation
        // comes from roomData.
        if (isResumed() && balanceView != null) {
            balanceView.setText(String.valueOf(balance));
        }
    }

    /**
     * 初始化选择礼物数量菜单
     */
    private void initGiftNumMenu() {
        // Built lazily on first tap, so giftNumView has been laid out and getWidth returns its
        // real width. Sizes scale with screenScale: at scale 2 and a view width of 150 px the menu
        // is 192 by 330 px and offsetX is 150 - 192 = -42.
        int menuWidth = (int) (96 * CommonDataManager.screenScale);
        int menuHeight = (int) (165 * CommonDataManager.screenScale);
        int offsetX = (int) (giftNumView.getWidth() - 96 * CommonDataManager.screenScale);
        int[] padding = new int[]{
                (int) (4 * CommonDataManager.screenScale),
                (int) (6 * CommonDataManager.screenScale),
                (int) (4 * CommonDataManager.screenScale),
                (int) (6 * CommonDataManager.screenScale),
        };
        giftNumMenu = new PopMenu(getContext(), menuWidth, menuHeight, offsetX, 0, padding);
        giftNumMenu.addItems(getResources().getStringArray(R.array.imi_popmenu_item_mobile_gift_num_name_array));
        giftNumMenu.setOnMenuItemSelectedListener(new PopMenu.OnMenuItemSelectedListener() {
            @Override
            public void onItemSelected(int position) {
                if (position == 0) {
                    // 自定义条目，弹出输入框
                    controller.sendMessageWithData(1035, null);
                    // hide keeps the dialog and its fragment alive, so onDismiss and message 1030
                    // are not triggered while it is hidden.
                    GiftPanelDialog.this.getDialog().hide();
                } else {
                    // Menu position n selects GIFT_NUMS[n], so position 3 gives 66. Position 0 is
                    // the custom-entry item, so the table's first value serves only as the reset
                    // count. The string-array menu must line up with this table and hold no more
                    // than ten items.
                    GiftPanelDialog.this.setGiftNum(GIFT_NUMS[position]);
                }
            }
        });
    }

    /**
     * 设置礼物数量
     *
     * @param num 礼物数量，不大于0时忽略
     */
    public void setGiftNum(int num) {
        // Needs giftNumView, so it only works after createContentView.
        if (num > 0) {
            this.giftNum = num;
            giftNumView.setText(this.giftNum + "");
        }
    }

    /**
     * 显示设置礼物数量的菜单
     *
     * @param anchor 菜单锚点
     */
    private void showGiftNumMenu(View anchor) {
        if (giftNumMenu == null) {
            initGiftNumMenu();
        }
        giftNumMenu.showAtAnchor(anchor);
    }

    @Override
    public void onClick(View v) {
        // The root view is also registered as a click target, but its id matches no branch, so
        // taps on it do nothing.
        int id = v.getId();
        if (id == R.id.btn_sendGift) {
            // 点击赠送按钮，赠送成功后开始极速赠送倒计时
            if (controller.sendSelectedGift(giftNum)) {
                // The countdown starts only when the manager reports that the send succeeded.
                startSendCountdown();
            }
        } else if (id == R.id.rl_fast_send) {
            // Re-arms a running countdown to 30 before each combo send. The combo is sent even
            // when no countdown is running.
            resetCountdown();
            controller.sendComboGift(giftNum);
        } else if (id == R.id.tv_balance || id == R.id.tv_charge) {
            // 点击余额或充值
            controller.sendMessageWithData(1006, null);
        } else if (id == R.id.tv_giftNum) {
            showGiftNumMenu(v);
        }
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 1011) {
            // 处理GiftView转来的选择了某个礼物消息
            GiftInfo info = (GiftInfo) msg.getData().getSerializable("giftInfo");
            // 仅在选中了不同的礼物图片时处理
            if (selectedGiftImage == null || selectedGiftImage != msg.obj) {
                // Compared by reference against msg.obj, the tapped ImageView, so tapping the
                // highlighted image again changes nothing. The old highlight turns INVISIBLE,
                // keeping its layout space.
                if (selectedGiftImage != null) {
                    selectedGiftImage.setVisibility(View.INVISIBLE);
                }

                selectedGiftImage = (ImageView) msg.obj;
                selectedGiftImage.setVisibility(View.VISIBLE);

                //选择了新礼物停止发送倒计时
                stopSendCountdown();

                // The count resets to 1 only when the gift id differs from the manager's
                // selection. A different image showing the same gift keeps the current count.
                if (controller.getSelectedGift() == null || info.getGiftId() != controller.getSelectedGift().getGiftId()) {
                    controller.setSelectedGift(info);
                    // 选择新的礼物时，更新选择数量为1
                    setGiftNum(GIFT_NUMS[0]);
                }
            }
        } else if (msg.what == 1032) {
            // 转发GiftView发来的设置倒计时消息
            controller.sendMessage(1032, 0, msg.obj);
        } else if (msg.what == 1015) {
            controller.loadGiftList();
        } else if (msg.what == 1013) {
            // For this message, msg.obj must be a String.
            sendButton.setText((String) msg.obj);
        }
    }

    /**
     * 返回当前选中礼物的ID，未选中时返回0
     */
    @Override
    public int getCount() {
        return controller.getSelectedGift() == null ? 0 : controller.getSelectedGift().getGiftId();
    }

    /**
     * 如果giftView已经创建，重新绑定房间数据
     */
    public void refreshGiftView() {
        // Does nothing before createContentView has created giftView.
        if (giftView != null) {
            giftView.bind(roomData, getChildFragmentManager(), this);
        }
    }

    private boolean startSendCountdown() {
        sendButton.setVisibility(View.INVISIBLE);
        fastSendLayout.setVisibility(View.VISIBLE);
        countdownSeconds = 30;
        timeCountView.setText(countdownSeconds + "");
        // Fixed-rate ticks every 100 ms after a 100 ms delay, so the 30 steps last about 3
        // seconds. The display reads 29 at 100 ms, and the panel reverts at 3000 ms when the count
        // hits 0.
        countdownTimer = new Timer();
        countdownTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                countdownSeconds--;
                // Stops once the fragment is no longer added, so the task does not touch detached
                // views.
                if (!isAdded() || countdownSeconds <= 0) {
                    stopSendCountdown();
                } else {
                    // Timer threads cannot touch views, so the text update is posted to the UI
                    // thread.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            timeCountView.setText(countdownSeconds + "");
                        }
                    });
                }
            }
        }, 100, 100);
        return true;
    }

    private void resetCountdown() {
        if (countdownSeconds > 0) {
            countdownSeconds = 30;
        }
    }

    private void stopSendCountdown() {
        // Called from both the Timer thread and the UI thread. The timer is cancelled first so
        // that no further ticks run.
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
        // After detach there is no activity to post to, so the views keep their current state.
        if (!isAdded() || getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sendButton.setVisibility(View.VISIBLE);
                fastSendLayout.setVisibility(View.GONE);
            }
        });
    }

    public MobGiftView getGiftView() {
        return giftView;
    }

    /**
     * 开始倒计时
     *
     * @param time 倒计时时间（秒），不大于0时停止并隐藏
     */
    public void startGodWealthTimer(int time) {
        if (time > 0) {
            // Any running timer is cancelled so that only one drives the display.
            if (godWealthTimer != null) {
                godWealthTimer.cancel();
            }
            // Seconds are converted to ms with 1 s ticks, so 90 starts the display at about 01:30.
            godWealthTimer = new SendCountdownTimer(time * 1000, 1000);
            godWealthTimer.start();
            godWealthLayout.setVisibility(View.VISIBLE);
        } else {
            if (godWealthTimer != null) {
                godWealthTimer.cancel();
            }
            // INVISIBLE rather than GONE keeps the area's space in the layout.
            godWealthLayout.setVisibility(View.INVISIBLE);
        }
    }

    class SendCountdownTimer extends CountDownTimer {
        public SendCountdownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Hides the area when the countdown ends on its own; cancel does not call onFinish, so
            // startGodWealthTimer hides it itself.
            godWealthLayout.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Remaining ms are formatted as mm:ss in UTC so no zone offset is added, so 75000
            // gives 01:15. Minutes wrap each hour, so 3675000 also gives 01:15.
            Date date = new Date();
            SimpleDateFormat sdf = new SimpleDateFormat("mm:ss");
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            date.setTime(millisUntilFinished);
            String time = sdf.format(date);
            System.out.println(time);
            godWealthTimerView.setText(time);
        }
    }

}
