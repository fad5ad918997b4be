/*
 * Runs a one-to-one chat as a bottom-anchored dialog, either over a room activity or on its own
 * screen. init builds a ChatPresenter and a ChatAdapter that both share messageList. The presenter
 * reports back through the ChatView callbacks (showMessage, onSendMessageFail, showDraft), which
 * add to or change that list before the adapter refreshes. Locally inserted system prompts go into
 * the same list and are filtered out again when the oldest message is chosen for paging. Text, VIP
 * and gift sends all pass through sendText, which can hold a send back until the follow-status
 * check allows it.
 */
package com.tencent.qcloud.timchat.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;

import com.welvidor.natives.ivp.chatroom.RoomLayoutInitActivity;
import com.welvidor.natives.ivp.chatroom.entity.GiftInfo;
import com.welvidor.natives.ivp.common.BaseActivity2;
import com.welvidor.natives.ivp.common.CommonDataManager;
import com.welvidor.natives.ivp.common.http.RtHttpClient;
import com.welvidor.natives.ivp.common.util.DialogUtils;
import com.welvidor.natives.ivp.common.util.Logger2;
import com.welvidor.natives.ivp.common.util.PreferenceHelper;
import com.welvidor.natives.ivp.common.util.ScreenUtil;
import com.welvidor.natives.ivp.common.util.ToastUtils;
import com.welvidor.natives.ivp.sdk.R;
import com.tencent.TIMAddFriendRequest;
import com.tencent.TIMConversationType;
import com.tencent.TIMFriendResult;
import com.tencent.TIMFriendshipManager;
import com.tencent.TIMMessage;
import com.tencent.TIMMessageDraft;
import com.tencent.TIMMessageStatus;
import com.tencent.TIMTextElem;
import com.tencent.TIMValueCallBack;
import com.tencent.qalsdk.service.QalService;
import com.tencent.qcloud.presentation.event.RefreshEvent;
import com.tencent.qcloud.presentation.presenter.ChatPresenter;
import com.tencent.qcloud.presentation.viewfeatures.ChatView;
import com.tencent.qcloud.timchat.adapters.ChatAdapter;
import com.tencent.qcloud.timchat.model.CustomMessage;
import com.tencent.qcloud.timchat.model.FriendProfile;
import com.tencent.qcloud.timchat.model.FriendshipInfo;
import com.tencent.qcloud.timchat.model.Message;
import com.tencent.qcloud.timchat.model.MessageFactory;
import com.tencent.qcloud.timchat.model.TextMessage;
import com.tencent.qcloud.timchat.utils.GiftPlayUtil;
import com.tencent.qcloud.timchat.utils.ShieldUtil;

import app.image.ImiSdkClient;

import request.ApiClient;

import params.ServerUrls;

import callback.ResponseCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

public class ChatFragmentDialog extends DialogFragment implements DialogInterface.OnKeyListener, ChatView {

    private static final String TAG = "ChatFragment";

    private static final String ARGS_IDENTIFY = "identify";

    private static final String ARGS_TYPE = "type";

    // 记录高度
    public static final String SP_KEY_HEIGHT = "chat_height";

    /**
     * Preference flag key; once it is stored as true, initGuideView no longer inflates the guide
     * overlay.
     */
    private static final String SP_KEY_ISSHOWGUIDE = "isShowGuide";

    private View parentView;

    private TemplateTitle title;

    private ChatInput input;

    /**
     * Backing list shared with the adapter. Index 0 is the top, oldest row. Older pages are
     * inserted at the front, and new or sent messages are appended at the end.
     */
    private List<Message> messageList = new ArrayList<>();

    private ListView listView;

    private ChatAdapter adapter;

    private ChatPresenter presenter;

    private String identify;

    /**
     * Rebuilt by each filterSysMsgAddByLocal call. The scroll pager and checkIsNeedDealSysMsg read
     * it right after rebuilding it.
     */
    private List<Message> filterMessages;

    private Handler handler = new Handler();

    /**
     * Message waiting to be sent by sendText. sendGift and sendVip set it before calling sendText
     * with type 1 or 3, and type 0 builds it from the input box.
     */
    private Message sendMessage = null;

    private TIMConversationType type;

    private GiftPlayUtil mGiftPlayUtil;
    /**
     * Last message looked up by position in playGift(int) or receiveGiftByWeb; it is overwritten
     * on each lookup.
     */
    TextMessage textMessage ;

    private ViewStub guideStub;

    /**
     * Static handle to the most recently created dialog, so dismissIfShow can close it without a
     * reference. Each dismiss path clears it.
     */
    private static ChatFragmentDialog instance;

    /**
     * 系统设置消息
     */
    private List<String> sysMessageList;

    // 是否首次处理系统提示消息
    private boolean isFirstDealWithSysMsg = true;

    //关注对方状态验证
    private boolean isFocusMe;

    private String titleStr;
    private Runnable resetTitle = new Runnable() {
        @Override
        public void run() {
            ((TemplateTitle) parentView.findViewById(R.id.chat_title)).setTitleText(titleStr);
        }
    };


    /**
     * Decided once by checkIsNeedDealSysMsg. When true and isFocusMe is false, sendText blocks
     * text and VIP sends and shows the follow prompt instead.
     */
    private boolean isNeedCheckFocusMe;
    // Set when the follow-status query fails, so the next held-back send asks again.
    private boolean focusCheckFailed;

    /**
     * Each call replaces the static instance. The peer id and conversation type travel in the
     * arguments Bundle, so onCreate can read them back after the fragment is recreated.
     */
    public static ChatFragmentDialog newInstance(String identify, TIMConversationType type) {
        instance = new ChatFragmentDialog();
        Bundle args = new Bundle();
        args.putString(ARGS_IDENTIFY, identify);
        args.putSerializable(ARGS_TYPE, type);
        instance.setArguments(args);
        return instance;
    }

    /**
     * Returns true only when the tracked dialog was actually showing and has now been dismissed. A
     * created but unshown dialog is left alone and the method returns false.
     */
    public static boolean dismissIfShow() {
        if (instance != null && instance.getDialog() != null && instance.getDialog().isShowing()) {
            instance.dismiss();
            instance = null;
            return true;
        }
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, identify and type stay null, and the presenter, profile lookup and
        // server calls later receive null.
        if (getArguments() != null) {
            identify = getArguments().getString(ARGS_IDENTIFY);
            type = (TIMConversationType) getArguments().getSerializable(ARGS_TYPE);
        }
        setStyle(STYLE_NO_TITLE, R.style.imi_MobUserDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Strips the title, makes the window background transparent and pins the dialog to the
        // bottom edge. The key listener routes Back through onKey.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
        getDialog().getWindow().setGravity(Gravity.BOTTOM);
        getDialog().setOnKeyListener(this);
        // The slide animation is applied only when hosted by the room activity.
        if (checkIsRoomActivity()) {
            getDialog().getWindow().setWindowAnimations(R.style.imi_MobUserDialog_anim);
        }

        parentView = inflater.inflate(R.layout.im_fragment_chat, container);
        return parentView;
    }

    @Override
    public void onResume() {
        // Window size is set here rather than in onCreateView so the saved height preference is
        // read each time the dialog comes back to the front.
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        // In a room, the list area is the saved height minus the input bar height, and the window
        // is the saved height plus a gift gap. For example, saved 800, input 100 and gap 50 give a
        // 700 list area and an 850 window. With no saved height (0), both use the default room
        // height.
        if (checkIsRoomActivity()) {
            //房间内聊天输入框属于主体布局
            ScreenUtil.setViewSize(parentView.findViewById(R.id.im_chat_rl), 0, PreferenceHelper.getInt2(SP_KEY_HEIGHT, getContext()) != 0 ? PreferenceHelper.getInt2(SP_KEY_HEIGHT, getContext()) - getContext().getResources().getDimensionPixelOffset(R.dimen.im_chat_input_height) : getContext().getResources().getDimensionPixelOffset(R.dimen.imi_chat_room_height));
            //设置房间外层蒙版高度
            params.height = PreferenceHelper.getInt2(SP_KEY_HEIGHT, getContext()) != 0 ? getContext().getResources().getDimensionPixelOffset(R.dimen.im_chat_room_gap_gift) + PreferenceHelper.getInt2(SP_KEY_HEIGHT, getContext()) : getContext().getResources().getDimensionPixelOffset(R.dimen.imi_chat_room_height);
            // The transparent area above the room chat closes the dialog when tapped.
            parentView.findViewById(R.id.outsideTouch).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });

        } else {
            params.height = WindowManager.LayoutParams.MATCH_PARENT;
        }
        getDialog().getWindow().setAttributes(params);

        // Keeps the standalone gift engine in step with the fragment lifecycle. In a room it is
        // null, and this step is skipped.
        if (mGiftPlayUtil != null) {
            mGiftPlayUtil.C2DxOnResume();
        }
        super.onResume();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        init();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mGiftPlayUtil != null) {
            mGiftPlayUtil.C2dxOnActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Only the Back key-down is handled. Back first asks the input panel to close its own
        // state (for example an open panel); if that returns true the key is consumed, otherwise
        // the dialog closes.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (input.onBackKey()) {
                return true;
            }
            dismiss();
        }
        return false;
    }

    @Override
    public void dismiss() {
        // dismiss and onDismiss both stop the engine and clear the reference, so whichever path
        // runs first releases it. The null check makes the second call do nothing.
        if (mGiftPlayUtil != null) {
            mGiftPlayUtil.stopC2DxEngine();
            mGiftPlayUtil = null;
        }
        super.dismiss();
        instance = null;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Covers closing paths that skip dismiss(), such as cancel. The static instance is cleared
        // here too, so dismissIfShow cannot reach a closed dialog.
        if (mGiftPlayUtil != null) {
            mGiftPlayUtil.stopC2DxEngine();
            mGiftPlayUtil = null;
        }
        super.onDismiss(dialog);
        instance = null;
    }

    /**
     * Called from onActivityCreated, after the view exists. It starts the blacklist and friend
     * requests, builds the default system strings and the title, then sets up the presenter,
     * input, adapter and list before starting the presenter last.
     */
    public void init() {
        //对方在黑名单中时添加提示
        dealWithShieldSysMessage();

        //添加好友
        addFriend(identify);

        initSysMsg();
        title = (TemplateTitle) parentView.findViewById(R.id.chat_title);
        title.init(checkIsRoomActivity(), this);

        initGuideView();

        //非房间内使用独立的礼物播放
        if (!checkIsRoomActivity()) {
            // Outside a room, this dialog owns a separate gift animation engine sized to the
            // display width and drawn into the layout container.
            mGiftPlayUtil = new GiftPlayUtil(getActivity(), getDialog().getWindow().getWindowManager().getDefaultDisplay().getWidth());
            mGiftPlayUtil.initC2DxView((FrameLayout) parentView.findViewById(R.id.layoutcontainer));
        }

        // The presenter is created before the input and adapter, but started only at the end of
        // init. Its callbacks (showMessage and the rest) use adapter, listView and input, so those
        // must be set first.
        presenter = new ChatPresenter(this, identify, type);
        input = (ChatInput) parentView.findViewById(R.id.input_panel);
        input.setChatView(this);
        // The gift entry is disabled when userType is 1 (host).
        input.setGiftViewEnable(CommonDataManager.getUserInfo(getContext()).userType != 1);
        adapter = new ChatAdapter(getContext(), R.layout.im_item_message, messageList, identify);
        adapter.setChatView(this);
        listView = (ListView) parentView.findViewById(R.id.list);
        listView.setAdapter(adapter);
        // Normal transcript mode scrolls to new bottom rows only when the list is already at the
        // bottom.
        listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
        // Touching the list collapses any open input mode. Returning false lets the list still
        // scroll and handle clicks.
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        input.setInputMode(ChatInput.InputMode.NONE);
                        break;
                }
                return false;
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            private int firstItem;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Paging starts when scrolling stops with the first row visible. Local system
                // prompts are filtered out first, so the oldest real message becomes the anchor.
                // With no such message, null is passed.
                if (scrollState == SCROLL_STATE_IDLE && firstItem == 0) {
                    filterSysMsgAddByLocal();
                    presenter.getMessage(filterMessages.size() > 0 ? filterMessages.get(0).getMessage() : null);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                firstItem = firstVisibleItem;
            }
        });
        // Started last so that the first history load and draft reach views that are ready.
        presenter.start();
    }

    public void initGuideView() {
        // Shown at most once. The flag is saved before inflating, and the guide appears only when
        // userType is 0.
        if (!PreferenceHelper.getBoolean2(SP_KEY_ISSHOWGUIDE, getContext()) && CommonDataManager.getUserInfo(getContext()).userType==0) {
            // The guide image is chosen by host (room or standalone), and a tap on it only hides
            // it.
            PreferenceHelper.putBoolean(SP_KEY_ISSHOWGUIDE, true, getContext());
            guideStub = (ViewStub) parentView.findViewById(R.id.stub);
            View inflate = guideStub.inflate();
            final ImageView guideView = (ImageView) inflate.findViewById(R.id.im_chat_iv_guide);
            if (checkIsRoomActivity()) {
                guideView.setBackgroundResource(R.drawable.im_chat_iv_guide_room);
            } else {
                guideView.setBackgroundResource(R.drawable.im_chat_iv_guide);
            }
            guideView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    guideView.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Falls back to the raw identify when no friend profile is cached, so the title is never left
     * without text.
     */
    private String getUserName() {
        FriendProfile friend = FriendshipInfo.getInstance().getProfile(identify);
        if (friend == null) {
            return identify;
        }
        return friend.getName();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mGiftPlayUtil != null) {
            mGiftPlayUtil.C2DxOnPause();
        }
        // Any typed text is saved as a draft on pause. An empty box saves null, which is passed to
        // the presenter instead of the old draft. The refresh event and readMessages follow each
        // time.
        if (input.getText().length() > 0) {
            TextMessage message = new TextMessage(input.getText());
            presenter.saveDraft(message.getMessage());
        } else {
            presenter.saveDraft(null);
        }
        RefreshEvent.getInstance().onRefresh();
        presenter.readMessages();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the presenter started in init.
        presenter.stop();
    }

    @Override
    public void showMessage(TIMMessage message) {
        // A null message only refreshes the adapter, for example after a description change.
        // Custom messages are never shown in this path.
        if (message == null) {
            adapter.notifyDataSetChanged();
        } else {
            Message mMessage = MessageFactory.getMessage(message);
            if (mMessage != null) {
                if (mMessage instanceof CustomMessage) {
                    return;
                }
                // The first message in an empty list has no earlier message to compare against, so
                // setHasTime gets null. Otherwise it is compared with the current last row.
                if (messageList.size() == 0) {
                    mMessage.setHasTime(null);
                } else {
                    mMessage.setHasTime(messageList.get(messageList.size() - 1).getMessage());
                }
                messageList.add(mMessage);
                adapter.notifyDataSetChanged();
                listView.setSelection(adapter.getCount() - 1);
            }
        }
    }

    /**
     * Receives a page of older messages and prepends each one at index 0, so the page ends up in
     * reverse order above the existing rows. Deleted, unparsable, typing and invalid custom
     * messages are skipped.
     */
    @Override
    public void showMessage(List<TIMMessage> messages) {
        int addCount = 0;
        for (int i = 0; i < messages.size(); ++i) {
            Message mMessage = MessageFactory.getMessage(messages.get(i));
            if (mMessage == null || messages.get(i).status() == TIMMessageStatus.HasDeleted) continue;

            if (mMessage instanceof CustomMessage) {
                if (((CustomMessage) mMessage).getType() == CustomMessage.Type.TYPING) {
                    continue;
                } else if (((CustomMessage) mMessage).getType() == CustomMessage.Type.INVALID) {
                    continue;
                }
            }
            addCount++;
            // Each row's time check uses the next element in the incoming page, which becomes the
            // row directly above it. The page's last element gets null because nothing older is
            // loaded yet.
            if (i != messages.size() - 1) {
                mMessage.setHasTime(messages.get(i + 1));
                messageList.add(0, mMessage);
            } else {
                mMessage.setHasTime(null);
                messageList.add(0, mMessage);
            }
        }
        adapter.notifyDataSetChanged();
        // Selecting addCount keeps the previously top row in view. For example, after 3 rows are
        // prepended the old first row is now at index 3, so the list does not jump to the top.
        listView.setSelection(addCount);

        // Only the first page triggers the follow-status query, and only when
        // checkIsNeedDealSysMsg finds no successfully sent message.
        if (checkIsNeedDealSysMsg()) {
            dealWithFocus();
        }

    }

    @Override
    public void clearAllMessage() {
        messageList.clear();
    }

    @Override
    public void onSendMessageSuccess(TIMMessage message) {
        showMessage(message);
    }

    @Override
    public void onSendMessageFail(int code, String desc, TIMMessage message) {
        // Matches the failed message by unique id across all rows and sets a description from the
        // code. Codes 6011, 20006 and 80001 each map to their own string resource; any other code
        // leaves the row unchanged.
        long id = message.getMsgUniqueId();
        for (Message msg : messageList) {
            if (msg.getMessage().getMsgUniqueId() == id) {
                switch (code) {
                    case 6011:
                        msg.setDesc(getString(R.string.im_chat_can_not_reach));
                        adapter.notifyDataSetChanged();
                        break;
                    case 20006:
                        // 对方开启消息屏蔽的通知
                        msg.setDesc(getString(R.string.im_chat_can_not_reach_shield_by_other));
                        adapter.notifyDataSetChanged();
                        break;
                    case 80001:
                        msg.setDesc(getString(R.string.im_chat_content_bad));
                        adapter.notifyDataSetChanged();
                        break;
                }
            }
        }

    }

    /*1:gift,0:chat,3:vip
   * */
    @Override
    public void sendText(int sendType) {
        // Type 0 builds a text from the input box, type 1 sends the gift message prepared by
        // sendGift, and type 3 sends the VIP message prepared by sendVip. Types 0 and 3 are
        // blocked while the peer is known not to follow and a check is required.
        switch (sendType) {
            case 0:
                //发送文本时，用户关注狀态判断
                if (!isFocusMe && isNeedCheckFocusMe) {
                    // If the last follow query failed, it is retried once per blocked attempt. The
                    // flag is cleared before retrying, so a new failure sets it again.
                    if (focusCheckFailed) {
                        focusCheckFailed = false;
                        dealWithFocus();
                    }
                    showFocusSysMsg();
                    input.setText("");
                    return;
                }
                // The CHAT prefix marks the text type inside the TextMessage content, and the box
                // is cleared after the message is built.
                sendMessage = new TextMessage(TextMessage.CHAT.concat(input.getText().toString()));
                input.setText("");
                break;
            // Gift sends skip the follow check. sendGiftByWeb sets isFocusMe to true on the
            // success result before sendGift runs.
            case 1:

                break;
            // Unlike type 0, a blocked VIP send does not clear the input box.
            case 3:
                //发送文本时，用户关注狀态判断
                if (!isFocusMe && isNeedCheckFocusMe) {
                    if (focusCheckFailed) {
                        focusCheckFailed = false;
                        dealWithFocus();
                    }
                    showFocusSysMsg();
                    return;
                }
                break;
            default:
                break;
        }
        // The prepared message is handed to the presenter. On success, the presenter's
        // onSendMessageSuccess callback appends it through showMessage.
        presenter.sendMessage(this.sendMessage.getMessage());
    }

    @Override
    public void sending() {

    }

    @Override
    public void showDraft(TIMMessageDraft draft) {
        // Draft text is appended to whatever the input box already holds, not set in place of it.
        input.getText().append(TextMessage.getString(draft.getElems(), getContext()));
    }

    @Override
    public void resend(int pos) {
        // The failed row is removed first. A successful resend appends it again at the bottom
        // through onSendMessageSuccess.
        Message msg = messageList.get(pos);
        messageList.remove(msg);
        presenter.sendMessage(msg.getMessage());
    }

    // 送礼成功后直接显示数据
    public void sendGift(String gift_sn, String gift_name, String usn) {
        // The animation plays right away, before the message is sent.
        playGift(gift_sn);
        // The gift content is the GIFT prefix followed by the serial, name and usn joined with
        // "|". For example, serial 12, name rose and usn abc give the GIFT prefix plus
        // "12|rose|abc".
        String GiftEntityString = TextMessage.GIFT.concat(gift_sn).concat("|").concat(gift_name).concat("|").concat(usn);
        sendMessage = new TextMessage(GiftEntityString);
        sendText(1);
        // The send-gift tip is appended only once per install, guarded by the isShowSendGiftSys
        // preference flag.
        if (!PreferenceHelper.getBoolean2("isShowSendGiftSys", getContext())) {
            PreferenceHelper.putBoolean("isShowSendGiftSys", true, getContext());
            addSysMsgByLocal(getContext().getResources().getString(R.string.im_chat_send_gift_user), messageList.size());
        }
    }

    private void playGift(String gift_sn) {
        // In a room, the host activity plays the animation. Standalone, the local engine plays it,
        // and nothing happens if the engine was already released by dismiss.
        if (checkIsRoomActivity()) {
            ((RoomLayoutInitActivity) getActivity()).playPrivateGiftInRoom(gift_sn);
        } else {
            if (mGiftPlayUtil != null) {
                mGiftPlayUtil.playGift(gift_sn);
            }
        }
    }

    @Override
    public void clickRightMsg(int position) {
        playGift(position);
    }

    @Override
    public void playGift(int position) {
        String gift_sn = "";
        try {
            // The cast or index lookup can throw for a non-text row or a bad position. The
            // exception is caught, gift_sn stays empty, and no animation plays.
            textMessage = (TextMessage) messageList.get(position);
            gift_sn = textMessage.getGiftSn();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!TextUtils.isEmpty(gift_sn)) {
            playGift(gift_sn);
        }
    }

    @Override
    public void sendVip(String vipLevel) {
        sendMessage = new TextMessage(TextMessage.CHAT.concat(vipLevel));
        sendText(3);
    }

    public void addFriend(final String identifier) {
        // Sends a single-item friend request for the peer. The result decides whether the title
        // gets the profile click handler and whether the peer is kept in the stored not-friend
        // set.
        TIMAddFriendRequest req = new TIMAddFriendRequest();
        req.setIdentifier(identifier);
        List<TIMAddFriendRequest> requests = new ArrayList<>();
        requests.add(req);
        TIMFriendshipManager.getInstance().addFriend(requests, new TIMValueCallBack<List<TIMFriendResult>>() {
            @Override
            public void onError(int code, String desc) {
                // Only error 6011 adds the unreachable tip, inserted at the top row. The title and
                // the not-friend set are updated for every error code.
                if (code == 6011) {
                    addSysMsgByLocal(getContext().getResources().getString(R.string.im_chat_can_not_reach), 0);
                }
                Logger2.error(TAG, "addFriend failed: " + code + " desc:" + desc);
                title.setTitleText(getUserName());
                // Any failure records the peer, and a later success removes it, so the stored set
                // tracks the latest result for each peer.
                addToNotFriendList(identifier);
            }

            @Override
            public void onSuccess(List<TIMFriendResult> result) {
                initProfile();
                delFromNotFriendList(identifier);
            }
        });
    }

    private void delFromNotFriendList(String identifier) {
        // Works on a copy of the stored set and writes the whole set back. Removing an absent id
        // changes nothing.
        Set<String> s = new HashSet<>(PreferenceHelper.getStringSet("im_not_friend_list", getActivity()));
        if (s.contains(identifier)) s.remove(identifier);
        PreferenceHelper.putStringSet("im_not_friend_list", s, getActivity());
    }

    private void addToNotFriendList(String identifier) {
        // A repeated add has no effect because the set keeps one copy of each id.
        Set<String> s = new HashSet<>(PreferenceHelper.getStringSet("im_not_friend_list", getActivity()));
        s.add(identifier);
        PreferenceHelper.putStringSet("im_not_friend_list", s, getActivity());
    }

    /**
     * 系统默认提示消息
     */
    public void initSysMsg() {
        // Each default string gets the SYS prefix so it can be compared directly with the full
        // text of a local system row in filterSysMsgAddByLocal.
        String[] sysDefaults = getContext().getResources().getStringArray(R.array.im_chat_sys_default);
        sysMessageList = new ArrayList<>();
        for (int i = 0; i < sysDefaults.length; i++) {
            sysMessageList.add(TextMessage.SYS.concat(sysDefaults[i]));
        }
    }

    /**
     * 本地添加系统提示消息
     */
    private void addSysMsgByLocal(String sysMsg, int position) {
        // Local prompts exist only in messageList and never go through the presenter. Position 0
        // puts one at the top, and messageList.size() appends it at the bottom.
        TextMessage textMessage = new TextMessage(TextMessage.SYS.concat(sysMsg));
        messageList.add(position, textMessage);
        adapter.notifyDataSetChanged();
    }

    /**
     * 除去系统默认提示消息
     */
    public List<Message> filterSysMsgAddByLocal() {
        try {
            // Non-text messages are always kept. A text row is dropped only when its first
            // element's text equals one of the default system strings. If reading that text
            // throws, content stays null and the row is kept.
            filterMessages = new ArrayList<>();
            for (Message message : messageList) {
                if (message instanceof TextMessage) {
                    TextMessage textMessage = (TextMessage) message;
                    String content = null;
                    try {
                        content = ((TIMTextElem) textMessage.getMessage().getElement(0)).getText();
                        if (content.startsWith("成功领取礼物，获得")) {
                            content.equals(getContext().getResources().getString(R.string.imi_im_gift_received_success));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Only the default strings from initSysMsg are matched. Local prompts with
                    // other text, such as the shield or follow prompts, remain in the filtered
                    // list.
                    if (!sysMessageList.contains(content)) {
                        filterMessages.add(message);
                    }
                } else {
                    filterMessages.add(message);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return filterMessages;
    }

    /**
     * 取消屏蔽后, 过滤列表中的屏蔽提示
     */
    public List<Message> filterShieldSysMsg() {
        try {
            // Scans from the bottom and removes only the newest shield tip. The loop stops after
            // the first match, so older duplicates stay.
            for (int i = messageList.size() - 1; i >= 0; i--) {
                Message message = messageList.get(i);
                if (message instanceof TextMessage) {
                    TextMessage textMessage = (TextMessage) message;
                    String content = null;
                    try {
                        content = ((TIMTextElem) textMessage.getMessage().getElement(0)).getText();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (TextMessage.SYS.concat(getContext().getResources().getString(R.string.im_chat_can_not_reach_shield)).equals(content)) {
                        messageList.remove(message);
                        adapter.notifyDataSetChanged();
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return filterMessages;
    }

    /**
     * 首次加载时判断是否需要检查关注状态
     */
    public boolean checkIsNeedDealSysMsg() {
        // Runs its check only on the first call and returns false afterwards. Local default
        // prompts are excluded first, then any message with status SendSucc means no follow check
        // is needed.
        if (isFirstDealWithSysMsg) {
            isFirstDealWithSysMsg = false;

            filterSysMsgAddByLocal();

            for (Message mMessage :
                    filterMessages) {
                // For example, a first page of five messages with no SendSucc status sets the flag
                // to true, and showMessage then calls dealWithFocus.
                if (mMessage.getMessage().status() == TIMMessageStatus.SendSucc) {
                    isNeedCheckFocusMe = false;
                    return isNeedCheckFocusMe;
                }
            }
            isNeedCheckFocusMe = true;
            return isNeedCheckFocusMe;
        } else {
            return false;
        }
    }

    public void dealWithShieldSysMessage() {
        // If the peer's id is in the fetched blacklist, the shield tip is appended at the bottom.
        // cancelShield later removes it through filterShieldSysMsg.
        ShieldUtil.getInstance(getContext()).getBlackAndContacts(new ShieldUtil.getBlackListAction() {
            @Override
            public void getBlackListSuccess(List<String> list) {
                if (list.contains(identify)) {
                    addSysMsgByLocal(getResources().getString(R.string.im_chat_can_not_reach_shield), messageList.size());
                }
            }
        });
    }

    /**
     * 查询关注状态
     */
    public void dealWithFocus() {
        // Asks the server whether the peer follows the user. The answer is stored in isFocusMe,
        // which sendText reads to block or allow sends.
        HashMap params = ServerUrls.uidParams(CommonDataManager.getUserInfo(getContext()).imToken, identify);
        RtHttpClient.create(QalService.context)
                .setObservable(ApiClient.request(params, "user/if", 7))
                .execute(new ResponseCallback<JSONObject>() {
                    @Override
                    public void onNext(JSONObject jsonData) {
                        // A missing isFollow key reads as false, which shows the follow prompt
                        // just as a real false does.
                        isFocusMe = jsonData.optBoolean("isFollow");
                        if (!isFocusMe) showFocusSysMsg();
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        // On failure isFocusMe keeps its old value. The flag makes the next
                        // blocked send in sendText run the query again.
                        focusCheckFailed = true;
                    }
                });
    }

    /**
     * 根据类型显示关注主播或者用户提示
     */
    private void showFocusSysMsg() {
        // userType 0 and 1 choose different prompts. Any other value adds nothing.
        if (CommonDataManager.getUserInfo(getContext()).userType == 0) {
            addSysMsgByLocal(getContext().getResources().getString(R.string.im_chat_not_focus_host), messageList.size());
        } else if (CommonDataManager.getUserInfo(getContext()).userType == 1) {
            addSysMsgByLocal(getContext().getResources().getString(R.string.im_chat_not_focus_user), messageList.size());
        }
    }

    public void initProfile() {
        // Called only after the friend request succeeds. The title click opens the peer's profile,
        // and identify must be numeric text because Integer.valueOf throws NumberFormatException
        // otherwise.
        title.setProfileListener(new View.OnClickListener() {
                                     @Override
                                     public void onClick(View v) {
                                         ImiSdkClient.getInstance().openProfile(getContext(), Integer.valueOf(identify), getUserName());
                                     }
                                 }
                , checkIsRoomActivity()
        );
        title.setTitleText(getUserName());
    }

    /**
     * 当前Activity是否是房间
     */
    private boolean checkIsRoomActivity() {
        // The host type decides layout height, animation, guide image and who plays gift
        // animations. A null context gives false.
        return getContext() instanceof RoomLayoutInitActivity;
    }

    //送礼
    @Override
    public void sendGiftByWeb(final Context context, final String giftName, final String gift_sn) {
        // Only result 0 sends the gift message. Result 1 offers a top-up dialog that calls doPay,
        // and result 3 adds the blocked-by-other tip. Any other result does nothing.
        HashMap params = ServerUrls.giftParams(CommonDataManager.getUserInfo(getContext()).imToken, gift_sn, identify);
        RtHttpClient.create(context)
                .setObservable(ApiClient.request(params, "user/gift/send", 7))
                .execute(new ResponseCallback<JSONObject>() {
                    @Override
                    public void onNext(JSONObject jsonObject) {
                        // Marking isFocusMe true here also lets later text and VIP sends pass the
                        // follow check in sendText.
                        if (jsonObject.optInt("result") == 0) {         //正确响应数据
                            isFocusMe = true;
                            String usn = jsonObject.optString("usn");
                            input.updateBalance(0L);
                            sendGift(gift_sn, giftName, usn);
                        } else if (jsonObject.optInt("result") == 1) {  // 1表示余额不足
                            DialogUtils.showThreeButtonDialog(getContext(), R.string.imi_roller_charge, R.string.imi_roller_charge_ok, R.string.imi_roller_charge_cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    doPay();
                                }
                            });
                        } else if (jsonObject.optInt("result") == 3) {
                            // Result 3 also sets isFocusMe to true, so the next text send goes to
                            // the presenter instead of showing the follow prompt.
                            isFocusMe = true;
                            addSysMsgByLocal(getContext().getResources().getString(R.string.im_chat_can_not_reach_shield_by_other_gift), messageList.size());
                        }
                    }
                });
    }

    //收礼
    @Override
    public void receiveGiftByWeb(int position) {
        // The response callback reads a local copy of the message taken by the lookup below, not
        // the shared textMessage field.
        playGift(position);
        // Every viewer plays the animation, but only userType 1 claims the gift on the server,
        // using the usn stored in the message. Without a usn, no request is sent.
        if (CommonDataManager.getUserInfo(getContext()).userType == 1) { // 1. 主播收礼，0. 用户送礼物
            String openKey = CommonDataManager.getUserInfo(getContext()).imToken;
            String gift_usn = "";
            try {
                textMessage = (TextMessage) messageList.get(position);
                gift_usn = textMessage.getUsn();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (!TextUtils.isEmpty(gift_usn)) {
                final TextMessage giftMessage = textMessage;
                HashMap params = ServerUrls.usnParams(openKey, gift_usn);
                RtHttpClient.create(getContext())
                        .setObservable(ApiClient.request(params, "user/gift/recv", 7))
                        .execute(new ResponseCallback<JSONObject>() {
                            @Override
                            public void onNext(JSONObject jsonObject) {
                                if (jsonObject.optInt("result") == 0 ) {//正确响应数据
                                    String planAmount="";
                                    for (GiftInfo info : CommonDataManager.imGiftList) {
                                        // The claimed amount is 72% of the matching gift price,
                                        // truncated to an int. For example, a price of 100 gives
                                        // (int) 72.0 = 72. If no gift id matches, the amount stays
                                        // an empty string.
                                        if (info.getGiftId() == Integer.valueOf(giftMessage.getGiftSn())) {
                                            planAmount = String.valueOf( (int)(info.getGiftPrice()* 0.72));
                                            break;
                                        }
                                    }
                                    addSysMsgByLocal(getString(R.string.imi_im_gift_received_success,planAmount), messageList.size());
                                } else if (jsonObject.optInt("result") == 1 ) {
                                    // Results 1 and -1 show different toasts, and any other result
                                    // shows nothing.
                                    ToastUtils.showToast(getContext(), getContext().getResources().getString(R.string.imi_im_gift_outofdata_or_received));
                                } else if (jsonObject.optInt("result") == -1) {
                                    ToastUtils.showToast(getContext(), getContext().getResources().getString(R.string.imi_toast_common_server_error));
                                }
                            }
                        });
            }
        }
    }

    @Override
    public void cancelShield() {
        // After the server confirms, the shield tip added by dealWithShieldSysMessage is removed
        // from the list.
        ShieldUtil.getInstance(getContext()).cancelShield(identify, new ShieldUtil.CancelShieldAction() {
            @Override
            public void success() {
                filterShieldSysMsg();
            }
        });
    }

    /**
     * The host activity must be a BaseActivity2, or the cast throws ClassCastException.
     */
    @Override
    public void doPay() {
        ((BaseActivity2) getActivity()).doPay();
    }

}
