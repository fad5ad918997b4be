/*
 * Hosts the gift-sending panel of a chat room. The constructor inflates the layout, and init wires
 * the views, restores the saved quick-mode flag, seeds the recipient list with the host, fills the
 * coin counts, builds the slide animations and starts the embedded GiftView. Gift state lives in
 * one SendGiftInfo (recipient list, selected count, selected gift) plus selectedUserInfo. The
 * recipient and count menus edit that state, and sendGift hands it to a lazily built GiftUtil.
 * Most events leave the panel as Message codes passed to the GiftSender through sendMessage, and a
 * CountDownTimer drives the mystery-gift countdown label.
 */
package com.welvidor.natives.ivp.chatroom.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.os.CountDownTimer;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welvidor.natives.ivp.chatroom.ChatRoomState;
import com.welvidor.natives.ivp.chatroom.entity.GiftUserInfo;
import com.welvidor.natives.ivp.chatroom.entity.SendGiftInfo;
import com.welvidor.natives.ivp.common.CommonDataManager;
import com.welvidor.natives.ivp.common.util.DialogUtils;
import com.welvidor.natives.ivp.common.util.Logger2;
import com.welvidor.natives.ivp.common.util.PreferenceHelper;
import com.welvidor.natives.ivp.common.widget.ConchExchangeDialog;
import com.welvidor.natives.ivp.sdk.R;

import app.download.GiftUtil;
import app.download.TextEllipsizer;
import listener.GiftSender;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;

/**
 * 礼物面板的主面板（继承自LinearLayout），
 * 包含金币、贝壳数量，赠送数量，赠送对象，以及面板开启关闭时的动画等
 */
public class GiftPanel extends LinearLayout implements View.OnClickListener {
    private static final String TAG = "GiftPanel";
    private GiftView giftView;// 礼物面板
    private ConchExchangeDialog exchangeDialog;// 金币兑换贝壳的界面
    private FragmentManager fragmentManager;// 显示对话框时使用
    /**
     * 消息发送接口
     */
    private GiftSender messageSender;
    /**
     * 赠送礼物的工具
     */
    private GiftUtil giftSender;
    /**
     * 赠送礼物时传递的信息
     */
    private SendGiftInfo sendGiftInfo;
    /**
     * 聊天室状态
     */
    private ChatRoomState chatState;
    /**
     * 记录当前选中的赠送对象信息
     */
    private GiftUserInfo selectedUserInfo;
    private boolean show;// 当前礼物面板是否开启（拿来区分必须在礼物面板开启时才有效的一些用户操作事件）

    private Context context;

    private View rootView;
    private TextView goldBeanText;
    private TextView conchBeanText;
    private TextView chargeText;
    private LinearLayout quickModeLayout;
    private LinearLayout giftNumLayout;
    private TextView giftNumText;
    private ImageView quickModeCheck;
    private TextView giftUserText;
    private Button sendButton;
    // 主面板显示时的动画效果
    private TranslateAnimation showAnimation;
    // 主面板隐藏时的动画效果
    private TranslateAnimation hideAnimation;
    private PopMenu giftNumMenu;
    private GiftUserPopMenu giftUserMenu;
    private Toast toast;
    //控制计时的打开和关闭
    private GiftCountDownTimer countDownTimer;
    //神秘大礼总界面的显示
    private RelativeLayout godWealthLayout;
    //倒计时文本
    private TextView godWealthTimerText;

    /**
     * Inflating with a null parent drops the layout root's own layout attributes, and addView then
     * attaches it with this LinearLayout's default parameters. Only the view tree exists at this
     * point; every other field waits for init.
     */
    public GiftPanel(Context context) {
        super(context);
        this.context = context;
        rootView = LayoutInflater.from(this.context).inflate(R.layout.ivp_common_gift_panel, null);
        addView(rootView);
    }

    /**
     * 礼物面板的初始化接口
     */
    public void init(ChatRoomState state, FragmentManager fragmentManager,
                     GiftSender sender, boolean needOpenGiftpalen) {
        // Most public methods read fields set here, so this must run before them. Each call
        // replaces sendGiftInfo with a new object, so the count and gift selection start again,
        // while selectedUserInfo is not cleared.
        this.chatState = state;
        this.fragmentManager = fragmentManager;
        messageSender = sender;
        sendGiftInfo = new SendGiftInfo();

        // bindViews must run first because every later step writes into the views it looks up.
        // initGiftUsers must in turn precede showDefaultUser and refreshBeanCounts, which read the
        // list and count it may set.
        bindViews();
        //初始化快捷赠送状态的切换
        restoreQuickMode();
        //初始化赠送对象列表
        initGiftUsers();
        //显示最新的赠送对象
        showDefaultUser();
        //显示金币、贝壳等数字
        refreshBeanCounts();
        //面板出场和退场的动画效果
        initAnimations();
        //初始化赠送页面的主要功能
        giftView.init(state, fragmentManager, messageSender);
    }

    /**
     * 初始化控件
     */
    private void bindViews() {
        // Looks up every view once and routes the clickable ones to this class's onClick, which
        // tells them apart by id.
        giftView = (GiftView) rootView.findViewById(R.id.giftview);
        goldBeanText = (TextView) rootView.findViewById(R.id.tv_myGoldBeanNum);
        conchBeanText = (TextView) rootView.findViewById(R.id.tv_myConchBeanNum);
        chargeText = (TextView) rootView.findViewById(R.id.tv_charge);
        quickModeLayout = (LinearLayout) rootView.findViewById(R.id.ll_quickMode);
        quickModeCheck = (ImageView) rootView.findViewById(R.id.iv_checked);
        giftNumText = (TextView) rootView.findViewById(R.id.tv_giftNum);
        giftNumLayout = (LinearLayout) rootView.findViewById(R.id.ll_giftNum);
        giftUserText = (TextView) rootView.findViewById(R.id.tv_giftUser);
        sendButton = (Button) rootView.findViewById(R.id.btn_sendGift);
        godWealthTimerText = (TextView) rootView.findViewById(R.id.tv_godwealthTimer);
        godWealthLayout = (RelativeLayout) rootView.findViewById(R.id.rl_godWealth);

        chargeText.setOnClickListener(this);
        quickModeLayout.setOnClickListener(this);
        giftNumLayout.setOnClickListener(this);
        giftUserText.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        // Giving the root a listener makes it clickable, so taps on the panel background stop at
        // the panel. Unless the root's id matches a branch in onClick, such taps do nothing.
        rootView.setOnClickListener(this);

        // The exchange label is not kept in a field; only its click is handled.
        rootView.findViewById(R.id.tv_exchange).setOnClickListener(this);
    }

    /**
     * 用户切换快捷模式的状态，加载的时候需要从缓存中读取
     */
    private void restoreQuickMode() {
        // Passing false restores the views only, without writing the preference back or showing a
        // toast.
        boolean quickMode = PreferenceHelper.getBoolean2("quickMode", context);
        if (quickMode) {
            enableQuickMode(false);
        } else {
            disableQuickMode(false);
        }
    }

    /**
     * 记录了当前用户的赠送给的目标用户列表（最多记录6个）
     */
    private void initGiftUsers() {
        // Only fills in state when the list is absent, so a list already present keeps its entries
        // and the current count. The limit of six entries is enforced in selectUserWithAuth, not
        // here.
        if (sendGiftInfo.getListGiftUser() == null) {
            List<GiftUserInfo> listGiftUser = new ArrayList<GiftUserInfo>();
            sendGiftInfo.setListGiftUser(listGiftUser);
            // 设置赠送数量初始值（用数组的第二个）
            sendGiftInfo.setCurrentSelectedNum(ChatRoomState.BATCH_NUMBERS[1]);
        }
    }

    /**
     * 当前环境下默认礼物面板的显示对象就是主播
     */
    public void showDefaultUser() {
        // The host is added only when hostId is nonzero and no recipient is recorded yet, so the
        // host becomes the first entry. The display name is the nickname shortened by
        // TextEllipsizer to a limit of 12 + 3 × (screenScale − designScale), truncated by the int
        // cast. Scales 2.0 and 1.0 give 15; scales 1.5 and 2.0 give 10.5, cast to 10. The full
        // nickname is kept as nickName, and the host counts as authenticated.
        if (chatState.hostId != 0
                && sendGiftInfo.getListGiftUser().size() == 0) {
            GiftUserInfo userInfo = new GiftUserInfo();
            userInfo.setUserName(TextEllipsizer.ellipsize(
                    chatState.hostNick,
                    (int) (12.0F
                            + 3.0F * (CommonDataManager.screenScale - CommonDataManager.designScale))));
            userInfo.setNickName(chatState.hostNick);
            userInfo.setUserId(chatState.hostId);
            userInfo.setAuthenticated(true);
            sendGiftInfo.getListGiftUser().add(userInfo);
            selectedUserInfo = userInfo;
        }

        // With no host added and no earlier selection, the label keeps the text from the layout.
        if (selectedUserInfo != null) {
            giftUserText.setText(selectedUserInfo.getUserName().toString());
        }
    }

    /**
     * 显示当前用户的金币、贝壳及赠送数量
     */
    private void refreshBeanCounts() {
        // 设置金豆数量
        goldBeanText.setText(chatState.coinAmount + "");
        // 设置贝壳数量
        conchBeanText.setText(chatState.lastTime + "");
        // 设置赠送数量文本值
        giftNumText.setText(sendGiftInfo.getCurrentSelectedNum());
    }

    /**
     * 礼物面板的动画初始化
     */
    private void initAnimations() {
        // Integer math: 3 * screenWidth / 4 rounds down, e.g. screenHeight = 600 and screenWidth =
        // 250 give 600 − 187 = 413 pixels of travel. Both animations use the same h, so hide ends
        // where show starts.
        int h = (CommonDataManager.screenHeight - (3 * CommonDataManager.screenWidth / 4));
        // Slides the panel up from h pixels below its resting place to that place over 200 ms at
        // constant speed.
        showAnimation = new TranslateAnimation(0, 0, h, 0);
        showAnimation.setInterpolator(new LinearInterpolator());
        showAnimation.setDuration(200);
        showAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                // Making the panel visible when the slide starts lets it be drawn during the whole
                // slide-in.
                setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }
        });

        // The reverse slide goes from the resting place down by h pixels, also over 200 ms.
        hideAnimation = new TranslateAnimation(0, 0, 0, h);
        hideAnimation.setInterpolator(new LinearInterpolator());
        hideAnimation.setDuration(200);
        hideAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Hiding only once the slide ends keeps the panel drawn while it moves out; GONE
                // also frees its layout space.
                setVisibility(View.GONE);
            }
        });
    }

    /**
     * 用来获取当前时间戳yyyyMMddHHmmssSSS，在后面加随机的3位数
     *
     * @return 时间戳
     */
    public static String getTimestamp() {
        // Returns 20 characters. The first 17 are the date and time down to milliseconds in the
        // default time zone; three random digits from 0 to 9 are then appended one at a time.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.getDefault());
        String result = sdf.format(new Date());
        Random ra = new Random();
        for (int i = 0; i < 3; i++) {
            result = result + ra.nextInt(10);
        }
        return result;
    }

    /**
     * 停止神秘大礼倒计时并发送消息
     */
    public void onPanelOpen() {
        // startCountdown(0) cancels any running timer, hides the mystery-gift area and sends code
        // 1018 with arg1 0; code 1017 is sent after that.
        startCountdown(0);
        sendMessage(1017, 0, null);
    }

    /**
     * 神秘大礼获得后启动倒计时，秒数不大于0时停止
     */
    public void startCountdown(int second) {
        // A positive count first cancels any running timer, so only one timer updates the label,
        // then starts a new one that ticks every second. second * 1000 is computed in int before
        // widening, so counts above 2147483 seconds overflow. Zero or negative stops the timer and
        // hides the area, and INVISIBLE keeps its layout space. Code 1018 carries arg1 1 when the
        // area is shown and 0 when it is hidden.
        if (second > 0) {
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
            countDownTimer = new GiftCountDownTimer(second * 1000, 1000);
            countDownTimer.start();
            godWealthLayout.setVisibility(View.VISIBLE);
            sendMessage(1018, 1, null);
        } else {
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
            godWealthLayout.setVisibility(View.INVISIBLE);
            sendMessage(1018, 0, null);
        }
    }

    /**
     * 倒计时
     */
    class GiftCountDownTimer extends CountDownTimer {

        /**
         * Both values are in milliseconds, as CountDownTimer expects.
         */
        public GiftCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Ends the same way as the stop branch of startCountdown: the area is hidden and 1018
            // is sent with arg1 0.
            godWealthLayout.setVisibility(View.INVISIBLE);
            sendMessage(1018, 0, null);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Formats the remaining milliseconds as mm:ss by treating them as a time after the
            // epoch in UTC, so 125000 ms shows 02:05. Hours are not shown, so 3725000 ms also
            // shows 02:05. UTC is set because a zone with a non-whole-hour offset would shift the
            // minutes.
            Date curDate = new Date();
            SimpleDateFormat formatter = new SimpleDateFormat("mm:ss");
            formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
            curDate.setTime(millisUntilFinished);
            String dateFormat = formatter.format(curDate);
            System.out.println(dateFormat);
            godWealthTimerText.setText(dateFormat);
        }
    }

    /**
     * 礼物面板启动
     */
    public void slideIn() {
        // The animation listener makes the panel visible, while show is set at once rather than
        // after the slide. Code 1029 is sent on every open.
        startAnimation(showAnimation);
        show = true;
        // 重置礼物商店的请求次数
        giftView.setReqGiftStoreTimes(0);
        sendMessage(1029, 0, null);
    }

    /**
     * 礼物面板收起
     */
    public void slideOut() {
        // Both pop-up menus are dismissed so neither stays on screen after the panel slides away.
        // Code 1030 is the same code that enableQuickMode sends.
        startAnimation(hideAnimation);
        if (giftUserMenu != null) {
            giftUserMenu.dismiss();
        }
        if (giftNumMenu != null) {
            giftNumMenu.dismiss();
        }
        show = false;
        sendMessage(1030, 0, null);
    }

    /**
     * 设置赠送数量（大于0时生效）
     */
    public void setGiftNum(int giftNum) {
        // Zero or negative values are ignored, leaving the previous count and label in place; the
        // count is stored as text.
        if (giftNum > 0) {
            sendGiftInfo.setCurrentSelectedNum(giftNum + "");
            giftNumText.setText(giftNum + "");
        }
    }

    /**
     * 开启快捷模式
     */
    public void enableQuickMode(boolean hasMsg) {
        // Quick mode shows the check mark and hides the send button. hasMsg is false when
        // restoring at init, so only a user toggle saves the flag and shows a toast. If
        // sendGiftInfo holds a selected gift view, that view is hidden and code 1030 is sent.
        quickModeCheck.setVisibility(View.VISIBLE);
        sendButton.setVisibility(View.GONE);
        if (hasMsg) {
            PreferenceHelper.putBoolean("quickMode", true, context);
            showToast(context.getString(R.string.imi_toast_gift_quick_start));
        }
        if (sendGiftInfo.getCurrentSelectedView() != null) {
            sendGiftInfo.getCurrentSelectedView().setVisibility(View.GONE);
            sendMessage(1030, 0, null);
        }
    }

    /**
     * 关闭快捷模式，显示赠送按钮
     */
    public void disableQuickMode(boolean hasMsg) {
        // Mirrors enableQuickMode but leaves the selected gift view alone.
        quickModeCheck.setVisibility(View.GONE);
        sendButton.setVisibility(View.VISIBLE);
        if (hasMsg) {
            PreferenceHelper.putBoolean("quickMode", false, context);
            showToast(context.getString(R.string.imi_toast_gift_quick_close));
        }
    }

    /**
     * 点击选项
     */
    @Override
    public void onClick(View v) {
        // Dispatches on view id; any id without a branch falls through with no action.
        int id = v.getId();
        if (id == R.id.tv_charge) {
            onChargeClick();
        } else if (id == R.id.ll_quickMode) {
            onQuickModeClick();
        } else if (id == R.id.ll_giftNum) {
            showGiftNumMenu(v);
        } else if (id == R.id.tv_giftUser) {
            showGiftUserMenu(v);
        } else if (id == R.id.btn_sendGift) {
            sendGift();
        } else if (id == R.id.tv_exchange) {
            showExchangeDialog();
        }
    }

    /**
     * 点击充值
     */
    private void onChargeClick() {
        // A negative chatState.startCount sends code 1004 with arg1 2333 and no payload. Otherwise
        // code 1006 carries roomId as the message object. sendGiftDirect makes the same check.
        if (chatState.startCount < 0) {
            sendMessage(1004, 2333, null);
        } else {
            sendMessage(1006, 0, chatState.roomId);
        }
    }

    /**
     * 点击快捷模式
     */
    private void onQuickModeClick() {
        // The saved flag, not the check mark, decides the current state. The first enable shows a
        // confirmation dialog, and quickTip is stored and the mode enabled only inside its confirm
        // callback. Until that callback runs, the dialog appears again on the next tap.
        boolean quickMode = PreferenceHelper.getBoolean2("quickMode", context);
        if (quickMode) {// 关闭快捷模式
            disableQuickMode(true);
        } else {// 开启快捷模式
            boolean quickTip = PreferenceHelper.getBoolean2("quickTip", context);
            if (!quickTip) {
                DialogUtils.showConfirmMessageDialog(context, context.getString(R.string.imi_gift_quick_message),
                        R.string.imi_common_button_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                PreferenceHelper.putBoolean("quickTip", true, context);
                                enableQuickMode(true);
                            }
                        });
            } else {
                enableQuickMode(true);
            }
        }
    }

    /**
     * 弹出赠送数量的选择框
     */
    private void showGiftNumMenu(View v) {
        // The menu is built on first use, and its width is refreshed on every open because
        // giftNumLayout may have had a different width, including zero before layout, when the
        // menu was built. The label's current text is passed along with the anchor.
        if (giftNumMenu == null) {
            initGiftNumMenu();
        }
        updateGiftNumMenuWidth();
        giftNumMenu.showAt(v, giftNumText.getText().toString());
    }

    /**
     * 点击赠送对象弹出的面板
     */
    private void showGiftUserMenu(View v) {
        // The menu is built and resized even when no user is selected.
        if (giftUserMenu == null) {
            initGiftUserMenu();
        }
        updateUserMenuWidth();
        // Needs a selected user: with none, the menu is not shown.
        if (selectedUserInfo == null) {
            return;
        }
        giftUserMenu.showAt(v, selectedUserInfo.getUserId());
    }

    /**
     * 赠送当前选中的礼物
     */
    public void sendGift() {
        // Returns quietly when there is no selection state or recipient, and with a toast when no
        // gift is chosen.
        if (sendGiftInfo == null || selectedUserInfo == null) {
            return;
        }
        Logger2.info(TAG, "AAA mSendGiftInfo.getGiftSelected(): " + sendGiftInfo.getGiftSelected());

        if (!sendGiftInfo.getGiftSelected()) {// 没有选择礼物，点击赠送是无效的
            showToast(context.getString(R.string.imi_const_tip_choosegiftFirst));
            return;
        }

        // The GiftView page index is stored in sendGiftInfo, which is handed to GiftUtil below.
        sendGiftInfo.setPageIndex(giftView.getCurrentPageIndex());

        // One GiftUtil is built lazily and shared with sendGiftDirect. The info and recipient are
        // set again before every send because both can change between sends.
        if (giftSender == null) {
            giftSender = new GiftUtil(context, chatState, messageSender);
        }

        giftSender.setSendGiftInfo(sendGiftInfo);
        giftSender.setUserInfo(selectedUserInfo);
        giftSender.onGiftSendClick();
    }

    /**
     * 向当前选中的赠送对象直接赠送指定礼物
     */
    public void sendGiftDirect(int giftId, int giftNum, int option, boolean flag) {
        // Uses the same startCount check as onChargeClick. Otherwise the gift goes to
        // selectedUserInfo, with id, count, option and flag passed straight to GiftUtil, bypassing
        // sendGiftInfo and the gift-selected check.
        if (chatState.startCount < 0) {
            sendMessage(1004, 2333, null);
        } else {
            if (giftSender == null) {
                giftSender = new GiftUtil(context, chatState, messageSender);
            }
            giftSender.setUserInfo(selectedUserInfo);
            giftSender.sendGiftToUser(giftId, giftNum, option, flag);
        }
    }

    /**
     * 金币兑换贝壳(把兑换金币的对话框打开)
     */
    public void showExchangeDialog() {
        // The dialog and its listener are created once and reused on later opens. On an exchange
        // the listener writes the new values into the shared chatState and sends code 1010; it
        // does not update this panel's count labels.
        if (exchangeDialog == null) {
            exchangeDialog = new ConchExchangeDialog();
            exchangeDialog.setOnExchangedListener(new ConchExchangeDialog.OnExchangedListener() {
                @Override
                public void onExchanged(long lastTime, long coinAmount) {
                    chatState.lastTime = lastTime;
                    chatState.coinAmount = coinAmount;
                    sendMessage(1010, 0, null);
                }
            });
        }
        exchangeDialog.show(fragmentManager, "ConchExchangeDialog");
    }

    /**
     * 初始化赠送数量的选择下拉框
     */
    private void initGiftNumMenu() {
        // The width is read now and may be zero before layout; showGiftNumMenu resets it before
        // each show.
        int w = giftNumLayout.getWidth();
        giftNumMenu = new PopMenu(context, w);
        giftNumMenu.addItems(context.getResources().getStringArray(
                R.array.imi_popmenu_item_gift_num_name_array));
        giftNumMenu.setOnItemSelectListener(new PopMenu.OnItemSelectListener() {
            @Override
            public void onItemSelect(int position) {
                // Position 0 only sends code 1035 and sets no count. Other positions index
                // BATCH_NUMBERS directly, so the string array and BATCH_NUMBERS must match
                // position for position: item 2 selects BATCH_NUMBERS[2].
                if (0 == position) {// 自定义数量
                    sendMessage(1035, 0, null);
                } else {
                    sendGiftInfo.setCurrentSelectedNum(ChatRoomState.BATCH_NUMBERS[position]);
                    giftNumText.setText(sendGiftInfo.getCurrentSelectedNum());
                }
            }
        });
    }

    /**
     * Unlike setGiftNum, stores any string as given, with no check that it is a positive number.
     */
    public void setCurrentSelectedNum(String num) {
        sendGiftInfo.setCurrentSelectedNum(num);
        giftNumText.setText(sendGiftInfo.getCurrentSelectedNum());
    }

    /**
     * 赠送对象切换的菜单初始化
     */
    private void initGiftUserMenu() {
        int w = giftUserText.getWidth();
        giftUserMenu = new GiftUserPopMenu(context, w);
        // Selections look entries up by position in sendGiftInfo's list, so menu order and list
        // order must agree. selectUserWithAuth refreshes the adapter after each change.
        giftUserMenu.setItems(sendGiftInfo.getListGiftUser());
        giftUserMenu.setOnItemSelectListener(new GiftUserPopMenu.OnItemSelectListener() {
            @Override
            public void onItemSelect(int position) {
                GiftUserInfo userInfo = sendGiftInfo.getListGiftUser().get(position);
                // Re-selecting an existing entry moves it to the end. The name passed back is not
                // applied, since found entries keep their stored fields.
                selectUserWithAuth(userInfo.getUserId(),
                        userInfo.getUserName(), userInfo.isAuthenticated());
            }
        });
    }

    /**
     * Does nothing until the menu exists, and keeps the pop-up as wide as the label it opens from.
     */
    private void updateUserMenuWidth() {
        int w = giftUserText.getWidth();
        if (giftUserMenu != null) {
            giftUserMenu.setWidth(w);
        }
    }

    /**
     * Does the same for the count menu, sized to giftNumLayout.
     */
    private void updateGiftNumMenuWidth() {
        int w = giftNumLayout.getWidth();
        if (giftNumMenu != null) {
            giftNumMenu.setWidth(w);
        }
    }

    /**
     * 选择礼物面板赠送对象（默认已认证）
     */
    public void selectUser(int userId, String userName) {
        // Delegates with authentication assumed true.
        selectUserWithAuth(userId, userName, true);
    }

    /**
     * 切换赠送对象，可指定是否已认证
     */
    public void selectUserWithAuth(int userId, String userName, boolean isAuth) {
        // Moves or adds the user so the latest recipient ends up last, normally making it the
        // selection. A missing list makes the call a no-op. The name is shortened with the same
        // limit as in showDefaultUser but is only used for a new entry.
        if (sendGiftInfo == null || sendGiftInfo.getListGiftUser() == null) {
            return;
        }
        String shortName = TextEllipsizer.ellipsize(userName,
                (int) (12.0F + 3.0F * (CommonDataManager.screenScale - CommonDataManager.designScale)));
        List<GiftUserInfo> listUser = sendGiftInfo.getListGiftUser();
        // Matching is by user id alone, and the first match wins.
        boolean find = false;
        int iFind = 0;
        // 是否原来列表中有该用户
        for (int i = 0; i < listUser.size(); i++) {
            if (listUser.get(i).getUserId() == userId) {
                find = true;
                iFind = i;
                break;
            }
        }

        // 切换到其他用户时，数量重置为1
        if (selectedUserInfo != null && selectedUserInfo.getUserId() != userId) {
            // Switching to a different user resets the count to "1"; with no earlier selection the
            // count is kept.
            setCurrentSelectedNum("1");
        }

        // For a found user in a one-entry list, the list and selectedUserInfo are left as they
        // are. isAuth is ignored for any found user.
        if (find) {
            // 如果原来有，就把该用户移到列表末尾
            if (listUser.size() > 1) {// 两个人以上才需要交换
                GiftUserInfo info = listUser.get(iFind);
                // Shifts the entries after the match one place left and puts the match last. [H,
                // A, B] selecting A gives [H, B, A]; selecting H gives [A, B, H].
                for (int i = iFind; i < (listUser.size() - 1); i++) {
                    listUser.set(i, listUser.get(i + 1));
                }
                listUser.set(listUser.size() - 1, info);
                selectedUserInfo = info;
            }
        } else {// ！find
            GiftUserInfo userInfo = new GiftUserInfo();

            userInfo.setNickName(userName);
            userInfo.setUserName(shortName);
            userInfo.setUserId(userId);
            userInfo.setAuthenticated(isAuth);
            selectedUserInfo = userInfo;

            // 如果原来没有，判断现在的列表长度，如果小于6，就把最新的加入
            if (listUser.size() < 6) {
                // Appends until six entries exist.
                listUser.add(userInfo);
            } else {
                // 如果达到6个了，保留第一个，移除第二个，其余前移；把新增的放在末尾

                for (int i = 1; i < (listUser.size() - 1); i++) {
                    listUser.set(i, listUser.get(i + 1));
                }
                // With the loop above, a full list keeps index 0, drops index 1, shifts indices 2
                // to 5 left and places the new user last. [H, A, B, C, D, E] plus F gives [H, B,
                // C, D, E, F].
                listUser.set(listUser.size() - 1, userInfo);
            }
        }

        // Only a built menu needs a refresh; one built later is given the list at that point.
        if (giftUserMenu != null) {
            giftUserMenu.getAdapter().notifyDataSetChanged();
        }

        if (selectedUserInfo != null) {
            giftUserText.setText(selectedUserInfo.getUserName().toString());
        }

    }

    /**
     * Builds a new Message on each call and hands it straight to messageSender. what is the event
     * code, arg1 a flag or value, and obj an optional payload such as the room id. messageSender
     * must have been set by init.
     */
    private void sendMessage(int what, int arg1, Object obj) {
        Message msg = new Message();
        msg.what = what;
        msg.arg1 = arg1;
        msg.obj = obj;
        messageSender.onSendMsg(msg);
    }

    /**
     * Skips setText when the text is unchanged.
     */
    public void setBtnSendText(String str) {
        if (!sendButton.getText().toString().equals(str)) {
            sendButton.setText(str);
        }
    }

    /**
     * One Toast is reused, so a new message replaces the text of the current one instead of
     * queueing another.
     */
    public void showToast(String msg) {
        if (toast == null) {
            toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        } else {
            toast.setText(msg);
        }
        toast.show();
    }

    /**
     * Lets callers change the flag without running either animation.
     */
    public void setShow(boolean show) {
        this.show = show;
    }

    public boolean getShow() {
        return show;
    }

    /**
     * Exposes the count labels so outside code can write to them.
     */
    public TextView getTvMyGoldBeanNum() {
        return goldBeanText;
    }

    public TextView getTvMyConchBeanNum() {
        return conchBeanText;
    }

    public GiftUserInfo getSelectUserInfo() {
        return selectedUserInfo;
    }

    public SendGiftInfo getSendGiftInfo() {
        return sendGiftInfo;
    }

    public GiftView getGiftView() {
        return giftView;
    }
}
