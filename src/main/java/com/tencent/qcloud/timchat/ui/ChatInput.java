/*
 * Input bar under a chat that switches among four modes (text with soft keyboard, emoticon bar,
 * gift panel, none), always undoing the current mode's UI before showing the next. Typing swaps
 * the gift button for the send button and shows a clear icon. Send, VIP emoticon, gift and pay
 * actions go to the ChatView host, which must be set with setChatView before the user types or
 * taps. When the shared gift list is empty at creation, a GiftUtil version check is started, and
 * the gift panel is refilled when it reports back. The back key closes only the emoticon or gift
 * panel.
 */
package com.tencent.qcloud.timchat.ui;

import android.content.Context;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvidor.natives.ivp.chatroom.ChatRoomState;
import com.welvidor.natives.ivp.chatroom.entity.GiftInfo;
import com.welvidor.natives.ivp.common.bean.GiftTrackBean;
import com.welvidor.natives.ivp.common.CommonDataManager;
import com.welvidor.natives.ivp.common.util.ToastUtils;
import com.welvidor.natives.ivp.common.widget.EmotionBar;
import com.welvidor.natives.ivp.sdk.R;
import com.tencent.qcloud.presentation.viewfeatures.ChatView;

import listener.GiftSender;

import app.download.GiftUtil;

/**
 * 会话界面下方的的输入框和按钮等
 */
public class ChatInput extends RelativeLayout implements TextWatcher, View.OnClickListener {

    private static final String TAG = "ChatInput";
    /**
     * Starts at NONE, so the first switch to any other mode has nothing to undo.
     */
    private InputMode inputMode = InputMode.NONE;
    private ChatView chatView;
    /**
     * True when the text box holds at least one character; it decides, with isGiftViewEnable,
     * which of send and gift is visible.
     */
    private boolean isSendVisible;
    /**
     * False by default, so the gift button stays hidden until the host calls
     * setGiftViewEnable(true).
     */
    private boolean isGiftViewEnable;
    private ImageButton btnEmoji;
    private ImageButton btnGift;
    private TextView tvSend;
    private ImageView inputClear;
    private EditText editText;
    private RelativeLayout mInputBar;
    private EmotionBar mEmotionBar;
    private ChatGiftView mGiftView;

    public ChatInput(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.im_chat_input, this);
        initView();
    }

    private void initView() {
        // 初始化控件
        btnEmoji = (ImageButton) findViewById(R.id.btn_emoji);
        btnEmoji.setOnClickListener(this);
        btnGift = (ImageButton) findViewById(R.id.btn_send_gift);
        btnGift.setOnClickListener(this);
        tvSend = (TextView) findViewById(R.id.btn_send);
        tvSend.setOnClickListener(this);
        // Runs once both buttons are found; with the default flags the send button is shown and
        // the gift button hidden.
        setSendBtn();
        inputClear = (ImageView) findViewById(R.id.input_btn_clear);
        inputClear.setOnClickListener(this);
        editText = (EditText) findViewById(R.id.input);
        // 设置输入框监听
        editText.addTextChangedListener(this);
        // Gaining focus enters TEXT mode; losing focus changes nothing, since leavingCurrentState
        // clears focus itself.
        editText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    updateView(InputMode.TEXT);
                }
            }
        });
        isSendVisible = editText.getText().length() == 0 ? false : true;
        mInputBar = (RelativeLayout) findViewById(R.id.input_bar);
        mEmotionBar = (EmotionBar) findViewById(R.id.emotion_bar);
        mEmotionBar.setEmotionAction(new EmotionBar.OnEmotionSelectedListener() {
            @Override
            public void emotionSelected(String emotion, boolean isVip) {
                // VIP emoticons go straight to the host as a message, while plain ones are
                // inserted into the text at the cursor.
                if (isVip) {
                    chatView.sendVip(emotion);
                } else {
                    int start = editText.getSelectionStart();
                    Editable edit = editText.getText();
                    edit.insert(start, emotion);
                }
            }
        });

        mGiftView = (ChatGiftView) findViewById(R.id.gift_view);
        mGiftView.setGiftAction(new ChatGiftView.GiftAction() {
            @Override
            public void sendGift(GiftInfo giftInfo) {
                // The gift id is passed as a string together with the gift name.
                chatView.sendGiftByWeb(getContext(), giftInfo.getGiftName(), String.valueOf(giftInfo.getGiftId()));
            }

            @Override
            public void doPay() {
                chatView.doPay();
            }
        });

        // Gift data is loaded in the background only when the shared list is null or empty. The
        // gift grid is refreshed when message 1008 arrives. A private chat has no room, so an empty
        // room state (no room-only gifts) goes to GiftUtil.
        if (!isGiftDataInited()) {
            // The listener ignores gift tracks and quick-gift events; only the message callback
            // below is used here.
            GiftUtil giftUtil = new GiftUtil(getContext(), new ChatRoomState(), new GiftSender() {
                @Override
                public void sendGiftTrack(GiftTrackBean giftTrackBean) {

                }

                @Override
                public void onSetFastGift(int which, int giftId, int giftNum) {

                }

                @Override
                public void onSendMsg(Message msg) {
                    if (msg.what == 1008) {
                        mGiftView.refreshGiftData();
                    }
                }
            });
            giftUtil.checkGiftVersion();
        }
    }

    /**
     * Gift data counts as ready only when the shared list exists and has at least one entry.
     */
    private boolean isGiftDataInited() {
        return CommonDataManager.imGiftList != null && CommonDataManager.imGiftList.size() > 0;
    }

    /**
     * 更新当前聊天界面显示模式，如文字输入/表情/礼物界面等
     */
    private void updateView(InputMode mode) {
        // Asking for the current mode is a no-op, so repeated calls neither re-show the keyboard
        // nor toggle panels.
        if (mode != inputMode) {
            //恢复当前处于的状态
            leavingCurrentState();
            // Set before the switch, so the focus listener fired by requestFocus sees TEXT already
            // and returns without recursing.
            inputMode = mode;
            switch (mode) {
                case TEXT:
                    // The keyboard is requested only if the text box really took focus.
                    if (editText.requestFocus()) {
                        InputMethodManager imm = (InputMethodManager) getContext()
                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
                    }
                    break;
                case EMOTICON:
                    mEmotionBar.setVisibility(View.VISIBLE);
                    break;
                case GIFT:
                    // The gift panel replaces the whole input bar rather than showing beside it.
                    mInputBar.setVisibility(View.GONE);
                    mGiftView.setVisibility(View.VISIBLE);
                    break;
                case NONE: //do nothing
                default:
                    break;
            }
        }
    }

    private void leavingCurrentState() {
        switch (inputMode) {
            case TEXT:
                // Hiding the keyboard and clearing focus means a later tap on the text box fires
                // the focus listener again and re-enters TEXT.
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                editText.clearFocus();
                break;
            case EMOTICON:
                mEmotionBar.setVisibility(View.GONE);
                break;
            case GIFT:
                // Undoes GIFT by restoring the input bar and hiding the panel, the reverse of
                // updateView.
                mInputBar.setVisibility(View.VISIBLE);
                mGiftView.setVisibility(View.GONE);
                break;
            case NONE:
            default:
                break;
        }
    }

    public void setChatView(ChatView chatView) {
        this.chatView = chatView;
    }

    public void setGiftViewEnable(boolean enable) {
        isGiftViewEnable = enable;
        // Re-evaluates the button swap at once so the change shows without waiting for typing.
        setSendBtn();
    }

    public void updateBalance(long talk) {
        if (mGiftView != null) {
            // Passes through to the gift panel, which subtracts the selected gift's price.
            mGiftView.updateBalance(talk);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Null or empty text counts as nothing to send.
        isSendVisible = s == null || s.length() <= 0 ? false : true;
        setSendBtn();
        if (isSendVisible) {
            inputClear.setVisibility(VISIBLE);
            // The host is told on every change that leaves text in the box.
            chatView.sending();
        } else {
            inputClear.setVisibility(GONE);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    private void setSendBtn() {
        // Send and gift share one spot: send shows when text is typed or gifts are disabled,
        // otherwise gift; INVISIBLE keeps the space reserved.
        if (isSendVisible || !isGiftViewEnable) {
            btnGift.setVisibility(INVISIBLE);
            tvSend.setVisibility(VISIBLE);
        } else {
            btnGift.setVisibility(VISIBLE);
            tvSend.setVisibility(INVISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_send) {
            // Text made only of spaces, such as "   ", is treated as empty and gives the toast
            // instead of sending.
            if (!TextUtils.isEmpty(editText.getText().toString().trim())) {
                chatView.sendText(0);
            } else {
                ToastUtils.showToast(getContext(), R.string.imi_const_tip_talk_msg_notempty);
            }
        } else if (id == R.id.input_btn_clear) {
            // Clearing goes through onTextChanged, which hides the clear icon and brings back the
            // gift button when gifts are enabled.
            editText.setText("");
        } else if (id == R.id.btn_send_gift) {
            // Until gift data has loaded the button only shows a loading toast; once loaded it
            // toggles the gift panel.
            if (!isGiftDataInited()) {
                ToastUtils.showToast(getContext(), R.string.imi_toast_gift_loading_tip);
            } else {
                if (inputMode != InputMode.GIFT) {
                    updateView(InputMode.GIFT);
                } else {
                    updateView(InputMode.NONE);
                }
            }
        } else if (id == R.id.btn_emoji) {
            // Same toggle as the gift button: a second tap returns to NONE.
            if (inputMode != InputMode.EMOTICON) {
                updateView(InputMode.EMOTICON);
            } else {
                updateView(InputMode.NONE);
            }
        }
    }

    public Editable getText() {
        return editText.getText();
    }

    public void setText(String text) {
        editText.setText(text);
    }

    public void setInputMode(InputMode mode) {
        // Goes through updateView, so asking for the current mode does nothing.
        updateView(mode);
    }

    /**
     * 收起表情或礼物面板，已处理时返回true
     */
    public boolean onBackKey() {
        // TEXT and NONE return false, leaving back handling to the caller.
        if (inputMode == InputMode.EMOTICON || inputMode == InputMode.GIFT) {
            updateView(InputMode.NONE);
            return true;
        }
        return false;
    }

    public enum InputMode {
        TEXT, EMOTICON, GIFT, NONE
    }
}
