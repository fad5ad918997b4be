/*
 * Runs a timed fruit-machine betting game inside a chat room: the screen enters a room, opens a
 * chat connection on a background thread, and drives game rounds from HTTP replies. The path goes
 * onStart → reloadFruitRoom → reqEnterChatroom; the reply reaches mEnterRoomHandler, which stores
 * the room and user fields, calls initFruitRequest and starts ChatFmsConnectTask. Game replies
 * pass through mFruitHandler, which moves the round between betting (status 1), spinning (2),
 * prize display (3) and idle (4). A one-second Timer task counts each phase down on the UI thread,
 * while scrollRbl steps a lit cell round eighteen board cells until it stops on the cells that
 * getPrize returned. A bottom panel lists owned fruit items for exchange, and a chat toolbar with
 * an emoji pager sends messages through the same room.
 */
package com.welvidor.natives.ivp.common.mobilegame;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.welvidor.natives.ivp.chatroom.BaseChatroomActivity;
import com.welvidor.natives.ivp.chatroom.ChatRoomMsgHandler;
import com.welvidor.natives.ivp.chatroom.ChatRoomState;
import com.welvidor.natives.ivp.chatroom.EmotionUtil;
import com.welvidor.natives.ivp.chatroom.entity.AudienceInfo;
import com.welvidor.natives.ivp.chatroom.ui.AudiencePanel;
import com.welvidor.natives.ivp.chatroom.ui.RoomEnterAnimation;
import com.welvidor.natives.ivp.chatroom.viewflow.ChgCircleFlowIndicator;
import com.welvidor.natives.ivp.chatroom.viewflow.ViewFlow;
import com.welvidor.natives.ivp.common.CommonDataManager;
import com.welvidor.natives.ivp.common.bean.RoomAudienceInfo;
import com.welvidor.natives.ivp.common.bean.RoomUserInfo;
import com.welvidor.natives.ivp.common.http.RtHttpClient;
import com.welvidor.natives.ivp.common.util.Logger2;
import com.welvidor.natives.ivp.common.util.ProtocolUtils;
import com.welvidor.natives.ivp.common.util.SystemUtils;
import com.welvidor.natives.ivp.common.widget.UserInfoDialog2;
import com.welvidor.natives.ivp.sdk.R;

import com.TelleVia.rtmp.io.ChatRtmpClient;
import chat.ChatConnection2;
import adapter.EmojiPagerAdapter;
import app.download.ChatMessageUtil;
import app.download.JavaScriptHelper;
import callback.ResponseCallback;
import fruit.TabPagerAdapter;
import listener.AudiencePanelBinder;
import listener.PrivateMessageListener;
import listener.WebJsBridge;
import params.ApiRequestFactory;
import params.ServerUrls;
import request.ApiClient;
import request.ChannelApi;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A single instance receives the page-change, click, chat-connection, fruit-notice,
 * audience-binder, private-message and web-bridge callbacks, so all of them read and write the
 * same fields declared below.
 */
public class IvpFruitActivity extends BaseChatroomActivity implements ViewPager.OnPageChangeListener,
        View.OnClickListener, ChatConnection2.ChatCallbacks,
        ChatRoomMsgHandler.FruitListener, AudiencePanelBinder, PrivateMessageListener, WebJsBridge {
    static {
        // Static initialiser: the three native libraries load when the class is first initialised,
        // and a library that cannot be found throws UnsatisfiedLinkError before any activity
        // method runs.
        System.loadLibrary("ivpmedia");
        System.loadLibrary("SDL");
        System.loadLibrary("ivpplayer");
    }

    /**
     * Set in onResume and cleared in onPause. mAudienceRunnable refreshes the audience list only
     * while it is true. Because it is static, every instance of this activity shares it.
     */
    private static boolean bIsForeground = false;
    /**
     * Zero-length array used only as a monitor object; qv_sendMsg holds it while it reads
     * bchatfmsReleasing and issues the send request.
     */
    private final byte[] lock = new byte[0];
    private final static String TAG = "IvpFruitActivity";
    private String mVerifyCode;
    /**
     * Message codes for the media handler. mRtmpHandler matches the values 1, 10 to 13 and 30 as
     * literals rather than through these fields, so editing a value here does not change that
     * dispatch.
     */
    public final int MSG_CHATFMS_CONNINFO = 1;
    public final int MSG_RED5_CONNINFO = 2;
    public final int MSG_LOAD_FINISHED = 10; /*==载入完毕== */
    public final int MSG_LOAD_UNFINISHED = 11; /*==载入未完毕== */
    public final int MSG_OPEN_ERROR = 12;  /*== 视频打开失败 ==*/
    public final int MSG_OPEN_OK = 13; /*==视频打开成功== */
    public final int MSG_SEEK_UPDATE = 30; /*==进度更新== */
    // =========聊天消息===========
    private static int mUid;
    /**
     * These room and user fields are filled from the enter-room reply in mEnterRoomHandler. Being
     * static, they are shared by every instance and stay set after one is destroyed.
     * dochatFmsConnect joins mMessageFmsUrl and mRoomId into the chat address and passes mUserData
     * to the connection unchanged.
     */
    private static String mUserData;
    private static String mUserMsg;
    private static String mNickName;
    private static String mHostNick;
    private static int mHostId;
    private static String mRoomId;
    private static String mFmsUrl;
    private static String mMessageFmsUrl;
    private static String mEnterText;
    private static int mHostLevel;
    private static String mUserSecretKey;
    /**
     * Rebuilt on every connect attempt in dochatFmsConnect as "<messageFmsUrl>/<roomId>".
     */
    private static String g_chatFMS_Url = "";
    private static String VERIFY_PARA = "YOUR_VERIFY_PARA";

    private BaseChatroomActivity mActivity;
    /**
     * Set to the running instance in onCreate and cleared in onDestroy, so it is null whenever no
     * game screen is alive.
     */
    public static Activity sInstance = null;
    /**
     * Emoji cells per pager page. initInputToolBar divides both emoji arrays by it to count pages,
     * and the emoji click handler multiplies by it to turn a page and cell into an array index,
     * e.g. page 2, cell 5 gives index 29.
     */
    private static int qv_pageEmoNum = 12;

    /**
     * Request code passed to showLoginPromptDlg when a guest (negative startCount) tries to chat,
     * pay or act on another user.
     */
    public int REQUEST_LOGIN_CODE = 2333;

    private ChatRoomMsgHandler mRoomRecvMsg;
    private ChatRoomState mRoomData;
    /**
     * Chat connection client. dochatFmsConnect opens it with connect2 and dochatFmsRel closes it
     * with shutdown2.
     */
    protected ChatRtmpClient mChatConn = new ChatRtmpClient(this);

    private RoomEnterAnimation mEnterAnimation;

    private AudiencePanel mAudiencePanel;
    private AudiencePanel.AudienceListView mAudienceView;
    private UserInfoDialog2 mUiDialog;
    private List<View> qv_fEmoViewList;

    /**
     * Created on the main thread with the activity, so onWebViewClick can post to it; JavaScript
     * interface methods are called on a WebView background thread and must not touch views
     * directly.
     */
    private Handler webViewHandler = new Handler();

    private FrameLayout layoutContainer;

    /**
     * Kind codes passed to FruitPromptDialog to pick which prompt it shows: VIP_LIMIT when the
     * user's VIP level is below the room limit, PRIZE_ERROR for a bad prize reply, CHATFMS_FAILED
     * after repeated connect failures, NEW_VERSON for result -11 or -12 and CONN_ERROR for HTTP
     * errors.
     */
    private static final int VIP_LIMIT = 0;
    private static final int PRIZE_ERROR = 2;
    private static final int CHATFMS_FAILED = 3;
    private static final int NEW_VERSON = 4;
    private static final int CONN_ERROR = 5;
    /**
     * Period of the audience refresh in milliseconds: 30000 ms gives one run of mAudienceRunnable
     * every 30 seconds.
     */
    private static final int TIME_REPEAT_AUDIENCE = 30000;
    /**
     * True from onStop until the next reloadFruitRoom. The bet, init, prize, sync and exchange
     * reply paths check it and drop replies that arrive while the screen is stopped.
     */
    private boolean bOnStop = false;

    private EditText etFruitNum;
    private Button btnFruit;
    private RelativeLayout rl_close;

    private TextView tvFruitMoney;
    private TextView tvFruitCharge;
    private InputMethodManager qv_imm;
    private LinearLayout mLlToolbarInput;
    private LinearLayout mLlToolbarEmoflipView;
    private ImageView emojiIv;// 表情按钮

    private Button sendMsgBtn;
    private ImageView mIvClearContent;
    private CheckBox mFlyMsgCb;
    private View mInputGroupLayout;
    private ViewFlow qv_input_emo_viewflow;
    private ChgCircleFlowIndicator qv_input_emo_viewflowindic;
    private EditText beforeEditText;
    private EditText afterEditText;
    private ViewSwitcher viewSwitcher;
    private WebView mMsgShowingWebView, priMsgList, pubMsgList;
    /**
     * One list of drawable ids per emoji page, standard pages first and VIP pages after them;
     * initInputToolBar fills it once and hands it to EmojiPagerAdapter.
     */
    private ArrayList<List<Integer>> mExpressionIconArray = new ArrayList<List<Integer>>();

    private ViewPager mViewPager;
    private TabLayout tabLayout;
    private TabPagerAdapter fruitPageAdapter;

    private View mView1, mView2, mView4;
    private List<View> mViewList;

    /**
     * Round number shown in mTvRoundNum: the reply's serialId with its first six characters
     * dropped by substring(6), so a serialId shorter than six characters throws there.
     */
    private String mCurRoundNum = "";

    private SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
    /**
     * mbShowInput records that the keyboard was asked for; mIsEmoShow is true while the emoji
     * panel is up and decides what the back key and the emoji button do next.
     */
    private boolean mbShowInput = false;
    private boolean mIsEmoShow = false;

    private TextView ctxMenuTitle;

    private static TextView tvGiftMoney;

    /**
     * Thread running ChatFmsConnectTask. Each start path checks it for null first, so none of them
     * starts a second task while the field is set; dochatFmsRel sets it back to null so the next
     * attempt can start.
     */
    private Thread mchatfmsThread;

    /**
     * Counts consecutive connect failures in mRtmpHandler; below 3 a silent retry starts, and at 3
     * it is reset to 0 and the user is asked through a dialog.
     */
    private int mchatFmsReconCount;

    /**
     * Set by dochatFmsRel and cleared by ChatFmsConnectTask just before it connects; qv_sendMsg
     * sends nothing while it is true.
     */
    private boolean bchatfmsReleasing = false;

    public FruitPromptDialog frDialog;

    // ===================水果機===================
    private boolean isFruitShow = false;
    /**
     * Fruit items shown in the panel grid, rebuilt by notifyFruit from the items whose count is
     * above zero; the grid adapter holds this same list object, so it is cleared and refilled in
     * place rather than replaced.
     */
    private ArrayList<GiftItem> flist = new ArrayList<GiftItem>();
    /**
     * Copy of the previous flist made at the start of each notifyFruit, so isFruitSame can tell
     * whether item ids changed order or membership.
     */
    private ArrayList<GiftItem> flistTemp = new ArrayList<GiftItem>();
    private GiftAdapter fruitItemAdapter;
    /**
     * Grid position of the selected fruit, or -1 for none. sendFruit refuses to run at -1, and
     * notifyFruit resets it to -1 whenever the list is rebuilt in a way that can move items.
     */
    private int mFruitId = -1;
    /**
     * Selection overlay of the selected cell; it is hidden when another cell is picked or the
     * selection is reset.
     */
    private View mFruitPreView;
    private View fruitGiftView;
    private CounterTimer giftBox;
    private GridView gvFruit;
    private TextView tvFruitTip;

    /**
     * Handles the chat toolbar: the emoji toggle, the send button, the two buttons that open the
     * fruit panel, and the clear button. setAudiencePanelAndView also sets it on the audience
     * panel's exchange view, which is why R.id.ll_exchange is matched here.
     */
    private View.OnClickListener qv_Toolbar_listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.after_input_btn_emoji) {
                mIsEmoShow = !mIsEmoShow;

                // Opening emoji hides the keyboard but keeps focus in the edit box, and the button
                // image switches to a keyboard so the next tap returns to typing.
                if (mIsEmoShow) {
                    mbShowInput = false;
                    emojiIv.setBackgroundResource(R.drawable.ivp_room_input_keyboard);
                    afterEditText.requestFocus();
                    qv_imm.hideSoftInputFromWindow(afterEditText.getWindowToken(), 0);
                    mLlToolbarEmoflipView.setVisibility(View.VISIBLE);

                } else {

                    SystemUtils.hideKeyboard(IvpFruitActivity.this, afterEditText);
                    emojiIv.setBackgroundResource(R.drawable.ivp_room_input_gift);
                    mLlToolbarEmoflipView.setVisibility(View.GONE);
                }
            } else if (id == R.id.after_send_talk_btn) {
                // startCount is the stored user id copied in onCreate; a negative value marks a
                // guest, who must log in before sending.
                if (mRoomData.startCount < 0) {
                    showLoginPromptDlg(REQUEST_LOGIN_CODE);
                } else {
                    // A message to everyone first selects the public tab and clears whisper mode
                    // through talkWithUser(false, 0).
                    if (bTalk2All) {
                        talkWithUser(false, 0);
                    }
                    if (mRoomData.userInfo != null) {
                        String text = afterEditText.getText().toString().trim();
                        if ("".equals(text)) {
                            showToast(getString(R.string.imi_const_tip_talk_msg_notempty));
                        } else {
                            qv_imm.hideSoftInputFromWindow(afterEditText.getWindowToken(), 0);
                            mbShowInput = false;
                            // A negative target id blocks the send with a toast; id 0 means
                            // everyone.
                            if (mRoomData.userInfo.getId() < 0) {
                                showToast(getString(R.string.imi_const_tip_taklfist));
                            } else {
                                // ChatMessageUtil decides from the text and the room's two
                                // counters whether the send is allowed. Only then is the box
                                // cleared and the text sent, and message 0 starts polling until
                                // the gift web view is tall again before it hides the emoji panel.
                                if (ChatMessageUtil.canSendMessage(mActivity, text, mRoomData.unitCount,
                                        mRoomData.viewerCount)) {
                                    afterEditText.setText("");
                                    Logger2.debug(TAG,"afterEditText.setText checkSendAllowed");
                                    qv_sendMsg(mRoomData.stripTags(text));
                                    qv_sendMsgHdl.sendEmptyMessageDelayed(0, 100);
                                    hideInputEmotion();
                                }
                                // Runs whether or not the send was allowed, so the chat overlay
                                // closes and the two page web views come back.
                                hideShowingMsgWebView();
                            }
                        }
                    }
                }
            } else if (id == R.id.ll_exchange || id == R.id.ivp_room_input_gift) {
                // Only one bottom panel stays open: the emoji panel and keyboard are closed before
                // the fruit panel opens.
                if (mIsEmoShow) {
                    mIsEmoShow = false;
                    mLlToolbarEmoflipView.setVisibility(View.GONE);
                }
                qv_imm.hideSoftInputFromWindow(afterEditText.getWindowToken(), 0);
                mbShowInput = false;

                showFruitGiftView();
            } else if (id == R.id.after_input_btn_clear) {

                // Clearing returns the chat target to everyone: the text, both hints, bTalk2All,
                // the chat user and the whisper flag all go back to their defaults.
                afterEditText.setText("");
                afterEditText
                        .setHint(getResources().getString(R.string.imi_room_input_hint));
                beforeEditText.setHint(getResources().getString(R.string.imi_room_input_hint));
                bTalk2All = true;
                resetChatUser();
                mIvClearContent.setVisibility(View.INVISIBLE);
                mRoomData.isBannerShowing = false;
            }
        }
    };

    /**
     * Buttons inside the fruit panel: top-up (guests get a login prompt, others go to payment and
     * the panel closes), exchange through sendFruit, and close.
     */
    private View.OnClickListener fruitListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.tv_charge) {
                if (mRoomData.startCount < 0) {
                    showLoginPromptDlg(REQUEST_LOGIN_CODE);
                } else {
                    // Same doPay arguments as the web "quavevo_charge:" path in onWebViewClick.
                    doPay(mRoomData.roomId, 2336);
                    hideFruitGiftView();
                }
            } else if (id == R.id.btn_send) {
                sendFruit();
            } else if (id == R.id.rl_close) {
                if (isFruitShow) {
                    hideFruitGiftView();
                }
            }
        }
    };

    private boolean isFirstShowFruit = true;

    /**
     * Created on the main thread, so getMoney can post BLANCEUPDATE from its reply and the labels
     * are written here; each label is written only if it exists, since the fruit panel label
     * appears only after initFruitGiftView.
     */
    private Handler updateGiftBalancehandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case BLANCEUPDATE:
                    if (tvGiftMoney != null) {
                        tvGiftMoney.setText("" + mRoomData.coinAmount);
                    }

                    if (tvFruitMoney != null) {
                        tvFruitMoney.setText("" + mRoomData.coinAmount);
                    }

                    if (tv_coins_num != null) {
                        tv_coins_num.setText("" + mRoomData.coinAmount);
                    }
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Polling state machine driven by delayed messages. Codes 0 and 3 re-post themselves every 100
     * ms until the gift web view is taller than a tenth of the screen (above 192 px on a
     * 1920-px-high screen), then hide (0) or show (3) the emoji panel. Code 1 shows the input and
     * schedules 2, which forces the keyboard 100 ms later.
     */
    private Handler qv_sendMsgHdl = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Logger2.debug(TAG,"msg.what>>" + msg.what);
            switch (msg.what) {
                case 0:
                    if (mRoomData.giftWebView.getHeight() > CommonDataManager.screenHeight / 10) {
                        mLlToolbarEmoflipView.setVisibility(View.GONE);
                    } else {
                        qv_sendMsgHdl.sendEmptyMessageDelayed(0, 100);
                    }
                    break;
                case 1:
                    qv_showInput();
                    qv_sendMsgHdl.sendEmptyMessageDelayed(2, 100);
                    break;
                case 2:
                    Logger2.debug(TAG,"qv_sendMsgHdl case 2");
                    mbShowInput = true;
                    qv_imm.showSoftInput(mLlToolbarInput, InputMethodManager.SHOW_FORCED);
                    break;
                case 3:
                    if (mRoomData.giftWebView.getHeight() > CommonDataManager.screenHeight / 10) {
                        mLlToolbarEmoflipView.setVisibility(View.VISIBLE);
                        qv_input_emo_viewflow.setSelection(0);
                    } else {
                        qv_sendMsgHdl.sendEmptyMessageDelayed(3, 100);
                    }
                    break;

                default:
                    break;
            }

        }

    };

    boolean loginInChatroom = false;
    /**
     * Processes the connection results that onConnectResult posts as what 1 with arg1 holding the
     * result; the other cases only log or do nothing.
     */
    private Handler mRtmpHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Returns early when the handling thread has been interrupted, skipping both the
            // dispatch and the default handling.
            if (Thread.currentThread().isInterrupted()) {
                return;
            }
            Logger2.debug(TAG,"mRtmpHandler receive msg : " + msg.what);
            switch (msg.what) {
                case 30:
                    Logger2.debug(TAG,"handleMessage MSG_SEEK_UPDATE");
                    break;
                case 13:
                    Logger2.debug(TAG,"handleMessage MSG_OPEN_OK");

                    break;
                case 12:
                case 10:
                case 11:
                    break;
                case 32775:
                    Logger2.debug(TAG,"==> [Notify]: IVP_IMAGE_SHOW_NOTIFY");
                    break;
                case 1:
                    // A positive arg1 means connected. If the screen is closing, the fresh
                    // connection is released at once; otherwise chat messages and the private
                    // notice are requested 200 ms later, again only if the activity is not
                    // finishing by then.
                    if (msg.arg1 > 0) {
                        if (isFinishing()) {
                            dochatFmsRel();
                        } else {
                            mRtmpHandler.postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    if (!mActivity.isFinishing()) {
                                        mChatConn.requestChatMessages();
                                        doshowPriNotice();
                                    }
                                }
                            }, 200);
                        }
                    } else {
                        // On failure the connection is released first, which also clears
                        // mchatfmsThread so the retry below can start. Failures with the count at
                        // 0, 1 and 2 retry silently; with the count at 3 it resets to 0 and the
                        // dialog's result 1 starts one more attempt.
                        Logger2.error("chatfms", "==> ChatConnState.CHAT_CONN_FAILED");
                        dochatFmsRel();
                        if (mchatFmsReconCount < 3) {
                            mchatFmsReconCount++;
                            if (!loginInChatroom && mchatfmsThread == null) {
                                mchatfmsThread = new Thread(new ChatFmsConnectTask(), "chatfms_Thread");
                                mchatfmsThread.start();
                            }
                        } else {
                            mchatFmsReconCount = 0;
                            frDialog = new FruitPromptDialog(mActivity,
                                    R.style.imi_fruitDialog, CHATFMS_FAILED,
                                    new FruitPromptDialog.ResultListener() {
                                        @Override
                                        public void onResult(int result) {
                                            if (result == 1 && !loginInChatroom) {
                                                if (mchatfmsThread == null) {
                                                    mchatfmsThread = new Thread(
                                                            new ChatFmsConnectTask(), "chatfms_Thread");
                                                    mchatfmsThread.start();
                                                }
                                            }
                                        }
                                    });

                            frDialog.setContentView(R.layout.ivp_common_fruit_dialog);
                            frDialog.show();

                        }
                    }

                    break;
                default:
                    Logger2.error("IvpFruitActivity", "==> not supported type what="
                            + Integer.toString(msg.what));
                    break;
            }
            // Passes the message on to the default Handler handling after the switch.
            super.handleMessage(msg);
        }

    };

    /**
     * ===进入房间成功后的一些消息处理===
     */
    public Handler mEnterRoomHandler = new Handler() {
        @SuppressLint("NewApi")
        @Override
        public void handleMessage(Message msg) {
            // Receives the enter-room result from CommonDataManager.enterChatRoom: what 1 carries
            // the reply JSON and what 0 closes the screen. Nothing is done once the activity is
            // finishing.
            Logger2.debug(TAG,"==> mEnterRoomHandler msg>>" + msg.what);
            if (!mActivity.isFinishing()) {
                switch (msg.what) {
                    case 1:
                        // Every field read with getString or getInt must exist; a missing one
                        // throws into the catch below and skips the rest of this setup, but the
                        // chat connection after the catch still starts.
                        JSONObject obj = (JSONObject) msg.obj;
                        try {
                            mUserData = obj.getString("userMsg");
                            JSONObject object = new JSONObject(mUserData);
                            mUid = obj.getInt("uid");
                            mVerifyCode = obj.optString("verifyCode");
                            mUserMsg = object.getString("msg");
                            // Guests (uid of 0 or below) get an empty badge list instead of
                            // reading userBadgeIds.
                            if (mUid > 0) {
                                mBadgeIds = object.getString("userBadgeIds");
                            } else {
                                mBadgeIds = "";
                            }
                            mHostNick = obj.getString("zNickName");
                            mHostId = obj.getInt("hostId");
                            mHostLevel = obj.getInt("zLevel");
                            mRoomId = obj.getString("roomId");
                            mFmsUrl = obj.getString("fmsUrl");
                            mMessageFmsUrl = obj.getString("messageFmsUrl");
                            mNickName = obj.getString("nickName");
                            mUserSecretKey = obj.getString("userSecretKey");
                            CommonDataManager.setRichLevel(mActivity,
                                    obj.getInt("richLevel"));
                            CommonDataManager.setVip(mActivity, obj.getInt("vip"));
                            // Users at or below BET_VIPLEVEL_LIMIT see the largest coin button
                            // dimmed to 40 %; initBetCoinsListener also rejects that coin for
                            // them.
                            if (CommonDataManager.getUserInfo(mActivity).vipLevel <= BET_VIPLEVEL_LIMIT) {
                                iv_coin_choose4.setAlpha((float) 0.4);
                            }
                            // The reply is copied into mRoomData: hostNick and hostId as named,
                            // sentCount receives the host level, and guideText receives the user
                            // secret key, which every later game request sends as userSecretKey.
                            mRoomData.hostNick = mHostNick;
                            mRoomData.hostId = mHostId;
                            mRoomData.sentCount = mHostLevel;
                            mRoomData.guideText = mUserSecretKey;

                            // Must come after guideText is set above, because initFruitRequest
                            // sends mRoomData.guideText as userSecretKey.
                            initFruitRequest();

                            Bundle bundle = new Bundle();
                            bundle.putLong("amount", obj.getLong("amount"));
                            bundle.putString("privNotice", obj.getString("privNotice"));
                            bundle.putString("roomId", obj.getString("roomId"));
                            bundle.putInt("hostId", mHostId);
                            bundle.putString("hostNick", mHostNick);

                            // mRoomData.init reads the balance, private notice, room id and host
                            // from this bundle.
                            mRoomData.init(mActivity, bundle, IvpFruitActivity.this);

                            CommonDataManager.carPngUrlDir = obj.getString("carPngFilePath");
                            CommonDataManager.carSwfUrlDir = obj.getString("carSwfFilePath");


                            // A null or empty path from the reply falls back to a folder under the
                            // CDN base URL, so later image loads always have a directory to build
                            // on.
                            if (null == CommonDataManager.carPngUrlDir
                                    || CommonDataManager.carPngUrlDir.equals("")) {
                                CommonDataManager.carPngUrlDir = ServerUrls.getCdnUrl()
                                        .concat("car_show_mobile/png/");
                            }
                            if (null == CommonDataManager.carSwfUrlDir
                                    || CommonDataManager.carSwfUrlDir.equals("")) {
                                CommonDataManager.carSwfUrlDir = ServerUrls.getCdnUrl()
                                        .concat("gift_show_mobile/swf/");
                            }
                            // The enter animation is built on the UI thread with the container
                            // found in initRecvMsg and the user fields parsed above.
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mEnterAnimation = new RoomEnterAnimation(mActivity,
                                            layoutContainer, mRoomData);
                                    mEnterAnimation.showEnterAnimation(mUserMsg,
                                            mBadgeIds, mNickName, mUid, 0);
                                }
                            });

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        /**
                         * === 连接ccfms===
                         */
                        if (loginInChatroom) {
                            // A session left over from an earlier entry is released before a new
                            // one starts; the release nulls mchatfmsThread, so the check below
                            // starts a fresh connect task.
                            dochatFmsRel();
                        }
                        if (mchatfmsThread == null) {
                            mchatfmsThread = new Thread(new ChatFmsConnectTask(), "chatfms_Thread");
                            mchatfmsThread.start();
                        }
                        // The chat target starts as everyone (id 0) after each room entry.
                        initChatUser();
                        break;

                    case 0:
                        finish();
                        break;
                    default:
                        break;
                }

            }
        }
    };
    private boolean isSetAud = false;

    /**
     * Six result slots filled by setPrizeHistory, slot 0 for the newest round.
     */
    private HashMap<String, Integer>[] fruitHistory = new HashMap[6];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Logger2.info("IvpFruitActivity", "AAA onCreate is run!");
        sInstance = IvpFruitActivity.this;

        // Keeps the display on while the game screen is in front.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.ivp_common_fruit_window);
        mActivity = this;
        mRoomData = new ChatRoomState();
        // Copies the stored user id; a negative value marks a guest and is checked throughout
        // before chatting, paying or acting on users.
        mRoomData.startCount = CommonDataManager.getUserInfo(this).userId;
        // Screen metrics are stored first because initInputToolBar pads the edit box with
        // screenScale and initViews sizes the board from screenWidth. mRoomData must exist before
        // initRecvMsg, which passes it to ChatRoomMsgHandler.
        initScreenData();
        initUserInfo();
        initRecvMsg();
        initTabView();
        initInputToolBar();
        initRoomDialog();
        initViews();
        getMoney();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cleared so the periodic audience refresh skips its request while the screen is in the
        // background.
        bIsForeground = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        bIsForeground = true;
        Logger2.info("IvpFruitActivity", "onResume is run!");
    }

    @Override
    protected void onRestart() {
        super.onRestart();

    }

    @Override
    protected void onStart() {
        super.onStart();
        Logger2.info("IvpFruitActivity", "onStart is run!");
        // Each start re-enters the room and re-requests game state, because onStop cleared the
        // running round.
        reloadFruitRoom();
    }

    public void reloadFruitRoom() {
        // Clears the stop flag, the bet labels, the prompt image and the timer before re-entering.
        // The screen watcher is recreated because cleanGameStatus unregisters it and sets the
        // field to null.
        bOnStop = false;
        cleanBetInfo();
        gameTextDesc.setBackgroundResource(0);
        fl_bet_timer.setVisibility(View.INVISIBLE);
        reqEnterChatroom(ProtocolUtils.fromType);
        if (mEventWatcher == null) {
            mEventWatcher = new ScreenWatcher(this);
        }
        // Turning the screen off clears the round, so timers and spin callbacks stop until the
        // next reload.
        mEventWatcher.setListener(new ScreenWatcher.ScreenListener() {
            @Override
            public void onScreenOn() {
                Logger2.info("IvpFruitActivity", "onScreenOn");
            }
            @Override
            public void onScreenOff() {
                // 灭屏，清理游戏数据
                Logger2.info("IvpFruitActivity", "onScreenOff");
                cleanGameStatus();
            }
        });
        mEventWatcher.register();

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Flagged before the clean-up, so any HTTP reply that lands afterwards is dropped by the
        // bOnStop checks.
        bOnStop = true;
        Logger2.info("IvpFruitActivity", "onStop is run!");
        cleanGameStatus();

    }

    /**
     * Releases the connection, the audience refresh and room data, and drops the static instance
     * reference.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger2.debug(TAG,"==> onDestroy()");
        dochatFmsRel();
        mAudienceHandler.removeCallbacks(mAudienceRunnable);
        mRoomData.reset();
        if (null != mEnterAnimation) {
            mEnterAnimation.carLayout = null;
        }
        cleanGameStatus();
        if (soundPool != null) {
            // soundFlag is cleared before release so playSound no longer calls into the released
            // pool.
            soundFlag = false;
            soundPool.release();
        }

        sInstance = null;
    }

    @Override
    public void addJs(WebView webView, int pos) {
        // Called by the pager pages with their web views; each gets this activity as the
        // JavaScript object "android" and the touch listener that closes emoji. Position 0 becomes
        // giftWebView and 1 pageWebView; other positions are only wired, not stored.
        webView.addJavascriptInterface(this, "android");
        webView.setOnTouchListener(tabTouchListener);
        switch (pos) {
            case 0:
                mRoomData.giftWebView = webView;
                break;
            case 1:
                mRoomData.pageWebView = webView;
                break;
            default:
                break;
        }
    }


    /**
     * === 请求进入房间 ===
     */
    private void reqEnterChatroom(int type) {
        // The room id is fixed here rather than taken from the intent; when enterChatRoom reports
        // failure the screen exits at once.
        mRoomData.roomId = "9002-5-7a6eebe372d7b89d118556ee2e46c0d3";
        boolean enterSuss = CommonDataManager.enterChatRoom(
                mActivity.getApplicationContext(), mRoomData.startCount,
                mRoomData.roomId, "", "0", String.valueOf(type), 1,
                mRoomData, mEnterRoomHandler);
        if (!enterSuss) {
            doChatroomExit();
        }
    }

    private void doChatroomExit() {
        Logger2.debug(TAG,"==> doChatroomExit()");
        dochatFmsRel();
        // -1 is the value of Activity.RESULT_OK, set before finishing.
        setResult(-1);
        this.finish();
    }

    /*=====接收消息====*/
    private void initRecvMsg() {
        layoutContainer = (FrameLayout) findViewById(R.id.layoutcontainer);
        // Needs mRoomData, so it must run after onCreate creates it; this activity also registers
        // as the message handler's fruit listener.
        mRoomRecvMsg = new ChatRoomMsgHandler(this, mRoomData, this);
        mRoomRecvMsg.setFruitListener(this);
    }

    private void initScreenData() {
        DisplayMetrics dm = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Stored globally, since the input bar, the board sizing, the dialog sizing and the
        // polling in qv_sendMsgHdl all read these values.
        CommonDataManager.screenHeight = dm.heightPixels;
        CommonDataManager.screenWidth = dm.widthPixels;
        CommonDataManager.screenScale = dm.density;
        Logger2.debug(TAG,
                "h=" + CommonDataManager.screenHeight + "|density="
                        + CommonDataManager.screenScale);
    }

    private void initUserInfo() {
        // Default audience target "all people" with id 0; onWebViewClick overwrites it with the
        // tapped user before fetching that user's details.
        mRoomData.audienceInfo = new RoomAudienceInfo();
        mRoomData.audienceInfo.setId(0);
        mRoomData.audienceInfo.setName(getString(R.string.imi_const_allpeople));
    }

    private void initTabView() {
        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        tabLayout = (TabLayout) findViewById(R.id.fruit_tab_indicator);
        LayoutInflater mInflater = getLayoutInflater();
        fruitPageAdapter = new TabPagerAdapter(getSupportFragmentManager(), this);
        mViewPager.setAdapter(fruitPageAdapter);
        mViewPager.addOnPageChangeListener(this);
        tabLayout.setupWithViewPager(mViewPager);
        tabLayout.setSelectedTabIndicatorHeight(0);
        // Each tab gets a custom view from the adapter, and the padding of its wrapper inside the
        // tab strip (the TabLayout's first child) is set to zero.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            tabLayout.getTabAt(i).setCustomView(fruitPageAdapter.createTabView(i));
            ((LinearLayout) ((LinearLayout) tabLayout.getChildAt(0)).getChildAt(i)).setPadding(0, 0, 0, 0);
        }
        // With a limit of 3, pages up to three away from the current one stay alive, so the web
        // views registered through addJs are not torn down when swiping.
        mViewPager.setOffscreenPageLimit(3);
        mRoomData.sessionHandler = this;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back-key order: close the fruit panel, else close emoji, else hide the chat overlay,
        // else run the double-press exit check.
        boolean handled = true;
        /* 返回键响应 */
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (isFruitShow) {
                hideFruitGiftView();
            } else if (mIsEmoShow) {
                hideInputEmotion();
            } else if (!hideShowingMsgWebView()) {
                // The first press shows a toast and stores the time; a second press within 2000 ms
                // exits. Presses 1.5 s apart exit, while presses 2.5 s apart just show the toast
                // again.
                if (System.currentTimeMillis() - exitTimeStampt > 2000) {
                    showToast(getString(R.string.imi_toast_exit_fruit));

                    exitTimeStampt = System.currentTimeMillis();
                } else {
                    doChatroomExit();
                    cleanGameStatus();
                    finish();
                }
            }

        } else {
            handled = super.dispatchKeyEvent(event);
        }
        return handled;
    }

    private void hideInputEmotion() {
        mIsEmoShow = false;
        mLlToolbarEmoflipView.setVisibility(View.GONE);
    }

    /**
     * Shows the keyboard and the chat overlay and hides both page web views; qv_sendMsgHdl runs it
     * for message code 1.
     */
    private void qv_showInput() {
        mbShowInput = true;
        afterEditText.setFocusable(true);
        qv_imm.showSoftInput(afterEditText, InputMethodManager.SHOW_FORCED);
        if (null != mMsgShowingWebView) {
            mMsgShowingWebView.setVisibility(View.VISIBLE);
        }
        if (null != mRoomData && null != mRoomData.giftWebView) {
            mRoomData.giftWebView.setVisibility(View.GONE);
            mRoomData.pageWebView.setVisibility(View.GONE);
        }

    }

    /**
     * ===檢查是否被禁言===
     */
    private boolean proShutUp() {

        boolean flag = false;
        // True while the shut-up period is still running, e.g. shutUpTime 60 s ago with a 300 000
        // ms expiry. Once expired, the stored entry under hostKey is removed and isShutUp is
        // cleared, so later sends skip this check.
        if (System.currentTimeMillis() - mRoomData.shutUpTime < ChatRoomState.SHUTUP_EXPIRE_MS) {
            flag = true;
        } else {
            mActivity
                    .getSharedPreferences("shutupProfile", Context.MODE_PRIVATE)
                    .edit().remove(mRoomData.hostKey).commit();
            mRoomData.isShutUp = false;
        }
        return flag;
    }

    /**
     * ===發送聊天接口===
     */
    private void qv_sendMsg(String _s) {
        // Sends one chat line to the target stored in mRoomData.userInfo; nothing happens when no
        // target has been set up yet.
        final int fromId, toId;
        String toName;
        int vipLevel;
        if (null != mRoomData.userInfo) {
            toId = mRoomData.userInfo.getId();
            toName = mRoomData.userInfo.getNickname();
            int level = 0;
            if (toId == mHostId) {
                level = mRoomData.userInfo.getLevel();
            } else {
                level = mRoomData.userInfo.getRichLevel();
            }
            vipLevel = mRoomData.userInfo.getVip();

            fromId = CommonDataManager.getUserInfo(mActivity).userId;
            String fromName = CommonDataManager.getUserInfo(mActivity).nickName;
            int fromVip = CommonDataManager.getUserInfo(mActivity).userType;
            int fromRichlevel = CommonDataManager.getUserInfo(mActivity).vipLevel;
            int fromLevel;
            if (fromVip == 1) {
                fromLevel = CommonDataManager.getUserInfo(mActivity).hostLevel;
            } else {
                fromLevel = CommonDataManager.getUserInfo(mActivity).richLevel;
            }

            Logger2.debug(TAG,"==> qv_sendMsg");
            String errMsg = "";
            // Checks run in order: chat connected, sender not a guest, text not empty, not shut
            // up, not sending to oneself; the first that fails shows its toast and stops the send.
            if (!bChatFMSConnected) {
                errMsg = getString(R.string.imi_toast_common_connecting_server);
                showToast(errMsg);
            } else if (fromId < 0) {
                errMsg = getString(R.string.imi_const_tip_traveler_nottalk);
                showToast(errMsg);
            } else if ("".equals(_s)) {
                errMsg = getString(R.string.imi_const_tip_talk_msg_notempty);
                showToast(errMsg);
            } else if (mRoomData.isShutUp && proShutUp()) {
                errMsg = getString(R.string.imi_const_tip_nottalk_five_minute);
                showToast(errMsg);
            } else if (toId == fromId) {
                errMsg = getString(R.string.imi_const_tip_nottakl_to_yourself);
                showToast(errMsg);
            } else {
                int _to = 0;
                int msgType;
                // Message type 2 is a room message, with _to set to 1 only when a specific user
                // (id above 0) is targeted; type 3 is used while whisper mode is on.
                if (!mRoomData.isBannerShowing) {
                    msgType = 2;
                    if (toId > 0) {
                        _to = 1;
                    }
                } else {
                    msgType = 3;
                }

                if (!mActivity.isFinishing()) {
                    Logger2.info("IvpFruitActivity", "==> ivp_rtmp_sendmsg...");


                    // The release flag is read under lock so a send is skipped while dochatFmsRel
                    // is shutting the connection down.
                    synchronized (lock) {
                        if (!bchatfmsReleasing) {

                            ChatMessageUtil.sendRequest(mActivity, mRoomId, _s, fromId, toId,
                                    msgType, _to, "");

                        }
                    }
                }
            }
        }
    }

    /**
     * ===初始化礼物面板 ===
     */
    private void initFruitGiftView() {
        // Inflated once and kept; later calls return at once, so notifyFruit can call it to make
        // sure the grid and labels exist even before the panel was ever shown.
        if (fruitGiftView == null) {
            fruitGiftView = LayoutInflater.from(mActivity).inflate(
                    R.layout.ivp_common_fruit_panel, null);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            params.gravity = Gravity.BOTTOM;
            mActivity.addContentView(fruitGiftView, params);
            fruitGiftView.setVisibility(View.GONE);

            // 阻止事件穿透
            fruitGiftView.findViewById(R.id.ll_bottomBar).setOnClickListener(fruitListener);
            tvFruitMoney = (TextView) fruitGiftView.findViewById(R.id.tv_MyAmount);
            etFruitNum = (EditText) fruitGiftView.findViewById(R.id.et_giftNum);
            // Default exchange quantity shown in the amount box.
            etFruitNum.setText("10");
            tvFruitCharge = (TextView) fruitGiftView.findViewById(R.id.tv_charge);
            tvFruitCharge.setOnClickListener(fruitListener);
            btnFruit = (Button) fruitGiftView.findViewById(R.id.btn_send);
            btnFruit.setOnClickListener(fruitListener);
            tvFruitTip = (TextView) fruitGiftView.findViewById(R.id.tv_noTip);
            rl_close = (RelativeLayout) fruitGiftView.findViewById(R.id.rl_close);
            rl_close.setOnClickListener(fruitListener);

            fruitItemAdapter = new GiftAdapter(mActivity, flist);
            gvFruit = ((GridView) fruitGiftView.findViewById(R.id.gv_fruit));
            gvFruit.setAdapter(fruitItemAdapter);
            // A transparent selector leaves selection feedback to the per-cell iv_giftselect
            // overlay.
            gvFruit.setSelector(new ColorDrawable(0));
            gvFruit.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    // Tapping the selected cell again changes nothing; tapping another shows its
                    // overlay and hides the previous one, so at most one overlay is visible.
                    if (position != mFruitId) {
                        mFruitId = position;
                        View v = view.findViewById(R.id.iv_giftselect);
                        v.setVisibility(View.VISIBLE);

                        if (mFruitPreView != null) {
                            mFruitPreView.setVisibility(View.GONE);
                        }
                        mFruitPreView = v;
                    }
                }
            });
        }
    }

    private void showFruitGiftView() {
        initFruitGiftView();
        fruitGiftView.setVisibility(View.VISIBLE);
        isFruitShow = true;
        // Status 0 marks a panel opening; see notifyFruit for how each status refreshes the grid.
        getFruitData(0);

    }

    private void hideFruitGiftView() {
        isFruitShow = false;
        if (fruitGiftView != null) {
            fruitGiftView.setVisibility(View.GONE);
        }

    }

    /**
     * Requests the user's fruit items and balance. arg1 tells notifyFruit why: 0 panel opened, 1
     * update notice or auto exchange, 2 after a manual exchange.
     */
    private void getFruitData(final int arg1) {
        RtHttpClient
                .create(IvpFruitActivity.this)
                .setObservable(ChannelApi.requestFourth(ApiRequestFactory.userIdParams(mRoomData.startCount), 1100))
                .execute(new ResponseCallback() {
                    @Override
                    public void onNext(Object object) {
                        handleResponse((JSONObject) object);
                    }

                    public void handleResponse(JSONObject responseData) {
                        notifyFruit(responseData, arg1);
                    }

                    @Override
                    public void onError(Throwable e) {

                        showToast(getString(R.string.imi_const_tip_fruit_getfail));
                    }
                });
    }

    /**
     * Rebuilds flist from the reply and refreshes the panel in the least disruptive way the status
     * allows.
     */
    private void notifyFruit(JSONObject j, int status) {
        try {
            JSONArray gifts = j.getJSONArray("gifts");
            // The balance from this reply also refreshes both coin labels.
            mRoomData.coinAmount = j.getLong("virtualCurrency");
            if (tvFruitMoney != null) {
                tvFruitMoney.setText("" + mRoomData.coinAmount);
            }

            if (tv_coins_num != null) {
                tv_coins_num.setText("" + mRoomData.coinAmount);
            }
            int count = gifts.length();
            int listCount = flist.size();

            // Snapshot of the old list taken before flist is cleared, for the id comparison in
            // isFruitSame.
            flistTemp = new ArrayList<GiftItem>();
            for (int i = 0; i < flist.size(); i++) {
                flistTemp.add(flist.get(i));
            }

            flist.clear();
            for (int i = 0; i < count; i++) {
                GiftItem _gift = null;
                int fruitId = 0;
                int fruitNum = 0;
                int price = 0;

                JSONObject g = gifts.getJSONObject(i);
                fruitId = g.getInt("gift_sn");
                fruitNum = g.getInt("gift_num");
                price = g.getInt("price");
                Logger2.debug(TAG,"fruitId>>" + fruitId + "fruitNum>>" + fruitNum);

                // Items with a zero count are left out, so the grid shows only fruit the user
                // owns.
                if (fruitNum > 0) {
                    _gift = new GiftItem();
                    _gift.setGiftSn(fruitId);
                    _gift.setCount(fruitNum);
                    _gift.setPrice(price);
                    int size = flist.size();

                    flist.add(_gift);
                }
            }

            // Makes sure the adapter and grid exist, since this reply can arrive before the panel
            // was ever opened.
            initFruitGiftView();
            Logger2.error(TAG,"arg1>>" + status);
            boolean same = isFruitSame();
            // A change in item count means positions moved: the grid is redrawn and the selection
            // cleared. An empty old list (listCount 0) never counts as a change here.
            if (listCount != 0 && listCount != flist.size()) {
                fruitItemAdapter.notifyDataSetChanged();

                mFruitId = -1;
                if (mFruitPreView != null) {
                    mFruitPreView.setVisibility(View.GONE);
                    mFruitPreView = null;

                }

            } else if (isFruitShow && mFruitId >= 0 && mFruitId < flist.size()
                    && flist.get(mFruitId).getCount() > 1 && same && status == 2) {
                // After a manual exchange (status 2) with the same ids in the same order and the
                // selected item still above one, only the selected cell's count text is updated
                // 500 ms later, so the selection survives.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mFruitId >= 0) {
                            int index = mFruitId;
                            View view = gvFruit.getChildAt(index);
                            if (view != null) {
                                TextView tvCount = (TextView) view.findViewById(R.id.tv_num);
                                if (!(mFruitId >= flist.size())) {
                                    GiftItem _g = flist.get(mFruitId);
                                    if (_g != null) {
                                        tvCount.setText("x " + _g.getCount());
                                    }
                                }

                            }
                        }
                    }
                }, 500);
            } else if (isFruitShow) {
                // For an update notice (1) the grid redraws and the selection clears; for a panel
                // opening (0) it redraws only on the first opening since the last update while
                // hidden.
                if (status == 1) {
                    fruitItemAdapter.notifyDataSetChanged();

                    mFruitId = -1;
                    if (mFruitPreView != null) {
                        mFruitPreView.setVisibility(View.GONE);
                        mFruitPreView = null;

                    }
                } else if (status == 0) {
                    if (isFirstShowFruit) {
                        fruitItemAdapter.notifyDataSetChanged();
                        isFirstShowFruit = false;
                    }
                }
            }

            // The empty-state tip replaces the grid when no fruit is owned; this runs on panel
            // openings and on updates while the panel is visible.
            if (status == 0
                    || (status == 1 && isFruitShow)) {
                if (flist.size() == 0) {
                    tvFruitTip.setVisibility(View.VISIBLE);
                    gvFruit.setVisibility(View.GONE);
                } else {
                    tvFruitTip.setVisibility(View.GONE);
                    gvFruit.setVisibility(View.VISIBLE);
                }
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * True only when both lists hold the same gift ids in the same order; counts are not compared.
     */
    private boolean isFruitSame() {
        if (flist.size() != flistTemp.size()) {
            return false;
        } else {
            for (int i = 0; i < flist.size(); i++) {
                if (flist.get(i).getGiftSn() != flistTemp.get(i).getGiftSn()) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * The pattern [0-9]* also matches the empty string, which is why sendFruit tests for ""
     * separately; "007" passes.
     */
    private boolean isNumeric(String str) {
        Pattern pattern = Pattern.compile("[0-9]*");
        return pattern.matcher(str).matches();
    }

    /**
     * 换取水果接口
     */
    private void sendFruit() {
        // Needs a selected item and a digits-only amount other than "" or "0" before the exchange
        // request goes out.
        if (mFruitId < 0) {
            showToast(getString(R.string.imi_toast_fruit_exchange_gift_tip));
            return;
        }
        String amount = etFruitNum.getText().toString();
        if (!isNumeric(amount) || amount.equals("") || amount.equals("0")) {
            showToast(getString(R.string.imi_toast_fruit_input_num_tip));
            return;
        }
        if (mFruitId >= 0) {
            // Exchange parameters: the user, the secret key from guideText, the selected item's
            // gift id and the typed amount.
            HashMap<String, String> _pm = new HashMap<String, String>();
            _pm.put("callback", "mobile");
            _pm.put("userId", String.valueOf(mRoomData.startCount));
            _pm.put("hostId", "9002");
            _pm.put("userSecretKey", mRoomData.guideText);
            _pm.put("giftId", "" + flist.get(mFruitId).getGiftSn());
            _pm.put("nums", amount);

            RtHttpClient
                    .create(IvpFruitActivity.this)
                    .setObservable(ApiClient.request(_pm, "user/giftExchange", 2))
                    .execute(new ResponseCallback() {
                        @Override
                        public void onNext(Object object) {
                            handleResponse((JSONObject) object);
                        }

                        public void handleResponse(JSONObject responseData) {
                            Logger2.info("IvpFruitActivity", "AAA giftExchange result: " + responseData.toString());
                            int result = responseData.optInt("result");
                            switch (result) {
                                case 1:
                                    showToast(mActivity.getString(R.string.imi_toast_fruit_exchagne_success));
                                    // A successful exchange refreshes the list with status 2,
                                    // which keeps the selection when the ids are unchanged.
                                    getFruitData(2);
                                    break;
                                default:
                                    break;
                            }


                        }
                    });
        }
    }

    /**
     * Sets up the chat overlay web view from a local asset page with JavaScript enabled and this
     * activity exposed as "android"; it is stored as mRoomData.chatWebView.
     */
    private void initTalkMsgWebView() {
        mMsgShowingWebView = (WebView) findViewById(R.id.msg_showing_webView);
        WebSettings webSettings = mMsgShowingWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        mMsgShowingWebView.loadUrl("file:///android_asset/quavevo/chat.html");
        // White background with alpha 166 of 255, so the chat overlay is partly see-through.
        mMsgShowingWebView.setBackgroundColor(Color.argb(166, 255, 255, 255));
        mMsgShowingWebView.addJavascriptInterface(this, "android");
        // Software layer only where the API (level 11 and up) supports setLayerType.
        if (Build.VERSION.SDK_INT >= 11) {
            mMsgShowingWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        mMsgShowingWebView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                tabTouchListener.onTouch(v, event);
                qv_imm.hideSoftInputFromWindow(afterEditText.getWindowToken(), 0);
                // A touch on the overlay closes emoji and the keyboard; the touch is consumed only
                // when the overlay was visible and got hidden.
                return hideShowingMsgWebView();
            }
        });
        mRoomData.chatWebView = mMsgShowingWebView;
    }

    /**
     * Hides the chat overlay and restores both page web views; returns true only when something
     * was hidden, which lets the back key fall through to the exit check otherwise.
     */
    private boolean hideShowingMsgWebView() {
        boolean b = false;
        if (mMsgShowingWebView.getVisibility() == View.VISIBLE) {
            afterEditText.clearFocus();
            mMsgShowingWebView.setVisibility(View.GONE);
            mRoomData.giftWebView.setVisibility(View.VISIBLE);
            mRoomData.pageWebView.setVisibility(View.VISIBLE);
            b = true;
        }
        return b;
    }

    /**
     * Closes the emoji panel on any touch but returns false, so the touched view still handles the
     * event.
     */
    private View.OnTouchListener tabTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View arg0, MotionEvent arg1) {
            hideInputEmotion();
            return false;
        }
    };

    private void initInputToolBar() {
        // The toolbar layout is added over the content, pinned to the bottom at full width.
        mInputGroupLayout = LayoutInflater.from(mActivity).inflate(
                R.layout.ivp_common_chatroom_toolbar, null);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        mActivity.addContentView(mInputGroupLayout, layoutParams);

        final Button standardExpressionBtn = (Button) findViewById(R.id.standard_expression_switch_btn);
        final Button vipExpressionBtn = (Button) findViewById(R.id.vip_expression__switch_btn);

        sendMsgBtn = (Button) findViewById(R.id.after_send_talk_btn);
        mFlyMsgCb = (CheckBox) findViewById(R.id.after_input_cb);
        mFlyMsgCb.setVisibility(View.GONE);
        mIvClearContent = (ImageView) findViewById(R.id.after_input_btn_clear);
        beforeEditText = (EditText) findViewById(R.id.input_talk_edt);
        afterEditText = (EditText) findViewById(R.id.after_input_talk_edt);
        viewSwitcher = (ViewSwitcher) findViewById(R.id.viewswitch);
        emojiIv = (ImageView) findViewById(R.id.after_input_btn_emoji);
        findViewById(R.id.ivp_room_input_more).setVisibility(View.GONE);
        findViewById(R.id.ivp_room_input_pri_msg).setVisibility(View.GONE);
        mLlToolbarInput = (LinearLayout) mInputGroupLayout
                .findViewById(R.id.ll_toolbar_middle_group);
        mLlToolbarEmoflipView = (LinearLayout) mInputGroupLayout
                .findViewById(R.id.input_emo_show_flip_view);
        mLlToolbarEmoflipView.setVisibility(View.GONE);
        // Left padding of 10 dp and right padding of 30 dp, e.g. 30 px and 90 px at density 3,
        // leaving room for the clear button.
        int padding = (int) (CommonDataManager.screenScale * 10);
        afterEditText.setPadding(padding, 0, padding * 3, 0);

        initTalkMsgWebView();

        // The toolbar has a tap target and a real edit box in a ViewSwitcher: tapping the first
        // switches to the second and shows the chat overlay in place of the page web views.
        beforeEditText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                viewSwitcher.showNext();
                afterEditText.requestFocus();
                emojiIv.setBackgroundResource(R.drawable.ivp_room_input_gift);
                SystemUtils.hideKeyboard(IvpFruitActivity.this, afterEditText);
                mMsgShowingWebView.setVisibility(View.VISIBLE);
                if (null != mRoomData && null != mRoomData.giftWebView) {
                    mRoomData.giftWebView.setVisibility(View.GONE);
                    if (null != mRoomData.pageWebView)
                        mRoomData.pageWebView.setVisibility(View.GONE);
                }
            }
        });
        // Losing focus switches back, copies the typed text into the tap target and restores the
        // page web views.
        afterEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Logger2.debug(TAG,"afterEditText onFocusChange :" + hasFocus);
                if (!hasFocus) {
                    viewSwitcher.showPrevious();
                    beforeEditText.clearFocus();
                    Logger2.debug(TAG,"afterEditText.getText().toString():" + afterEditText.getText().toString());
                    beforeEditText.setText(afterEditText.getText().toString());
                    mMsgShowingWebView.setVisibility(View.GONE);
                    if (null != mRoomData && null != mRoomData.giftWebView) {
                        mRoomData.giftWebView.setVisibility(View.VISIBLE);
                        if (null != mRoomData.pageWebView)
                            mRoomData.pageWebView.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        findViewById(R.id.ivp_room_input_gift)
                .setOnClickListener(qv_Toolbar_listener);
        mIvClearContent.setOnClickListener(qv_Toolbar_listener);
        emojiIv.setOnClickListener(qv_Toolbar_listener);
        sendMsgBtn.setOnClickListener(qv_Toolbar_listener);

        qv_input_emo_viewflow = (ViewFlow) mInputGroupLayout
                .findViewWithTag("input_emo_viewflow");
        qv_input_emo_viewflowindic = (ChgCircleFlowIndicator) mInputGroupLayout
                .findViewWithTag("input_emo_viewflowindic");

        qv_input_emo_viewflowindic.loadBitmaps();

        TypedArray typedArray = getResources().obtainTypedArray(
                R.array.imi_emoji_images);
        // Pages are rounded up: 30 emojis give 30 / 12 = 2 with 6 left over, so 3 pages of 12, 12
        // and 6.
        int emojipageCount = typedArray.length() / qv_pageEmoNum;
        if (typedArray.length() % qv_pageEmoNum != 0) {
            emojipageCount++;
        }

        TypedArray vipTypedArray = getResources().obtainTypedArray(R.array.imi_vip_expression_icon_array);
        int vipPageCount = vipTypedArray.length() / qv_pageEmoNum;
        if (vipTypedArray.length() % qv_pageEmoNum != 0) {
            vipPageCount++;
        }
        // The view flow and its indicator are both sized to the sum of standard and VIP pages.
        qv_input_emo_viewflow.setmSideBuffer(emojipageCount + vipPageCount);
        qv_input_emo_viewflowindic.viewCount = emojipageCount + vipPageCount;
        qv_input_emo_viewflow.setFlowIndicator(qv_input_emo_viewflowindic);
        int currentStartIndex;
        for (int i = 0; i < emojipageCount + vipPageCount; i++) {
            List<Integer> data = new ArrayList<Integer>();
            if (i < emojipageCount) {
                // Each page takes up to 12 consecutive resource ids starting at page × 12; the
                // last page takes only what remains.
                currentStartIndex = i * qv_pageEmoNum;
                int currentCount = typedArray.length() - currentStartIndex < qv_pageEmoNum ? typedArray
                        .length() - currentStartIndex : qv_pageEmoNum;
                for (int c = 0; c < currentCount; c++) {
                    data.add(typedArray.getResourceId(currentStartIndex + c, 0));
                }
            } else {
                currentStartIndex = (i - emojipageCount) * qv_pageEmoNum;
                int currentCount = vipTypedArray.length() -  currentStartIndex < qv_pageEmoNum ? vipTypedArray.length() - currentStartIndex: qv_pageEmoNum;
                for (int c = 0; c < currentCount; c++) {
                    data.add(vipTypedArray.getResourceId(currentStartIndex + c, 0));
                }
            }
            mExpressionIconArray.add(data);
        }

        final EmojiPagerAdapter adapter = new EmojiPagerAdapter(mExpressionIconArray);
        // VIP表情页从普通表情页之后开始
        final int vipPageStart = emojipageCount;
        // The emoji click handler turns the current page and cell into an index into the standard
        // or VIP name table.
        adapter.setOnEmojiClickListener(new EmojiPagerAdapter.OnEmojiClickListener() {
            @Override
            public void onEmojiClick(AdapterView<?> parent, View view, int position, long id) {
                int selectStart = afterEditText.getSelectionStart();
                int currentItem = qv_input_emo_viewflow.getSelectedItemPosition();
                //判断当前页是不是vip页
                if (vipPageStart <= currentItem) {
                    // VIP emojis need VIP level 3 or above and are sent at once as a whole message
                    // instead of being inserted; index = (page − vipPageStart) × 12 + cell.
                    if (CommonDataManager.getUserInfo(IvpFruitActivity.this).vipLevel >= 3) {
                        String name = EmotionUtil.vipEmojiNames[(currentItem - vipPageStart) * qv_pageEmoNum + position];
                        qv_sendMsg(name);
                    } else {
                        Toast.makeText(IvpFruitActivity.this, R.string.imi_vip_expression_use_tip, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // Standard emojis insert their name at the cursor, index page × 12 + cell.
                    afterEditText.getText().insert(
                            selectStart,
                            EmotionUtil.emojiNames[currentItem * qv_pageEmoNum + position]);
                }
            }
        });
        qv_input_emo_viewflow.setAdapter(adapter);
        // Keeps the two category buttons in step with the page in view: pages before vipPageStart
        // select the standard button.
        qv_input_emo_viewflow.setOnViewSwitchListener(new ViewFlow.OnViewSwitchListener() {

            @Override
            public void onSwitched(View view, int position) {
                if (position < vipPageStart) {
                    vipExpressionBtn.setSelected(false);
                    standardExpressionBtn.setSelected(true);
                } else {
                    vipExpressionBtn.setSelected(true);
                    standardExpressionBtn.setSelected(false);
                }
            }
        });

        vipExpressionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vipExpressionBtn.setSelected(true);
                standardExpressionBtn.setSelected(false);
                // Jumps to the first VIP page; the standard button below jumps to page 0.
                qv_input_emo_viewflow.setSelection(vipPageStart);
            }
        });

        standardExpressionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vipExpressionBtn.setSelected(false);
                standardExpressionBtn.setSelected(true);
                qv_input_emo_viewflow.setSelection(0);
            }
        });

        typedArray.recycle();
        vipTypedArray.recycle();
        // Fetched last; the listeners that use it only run on later user actions.
        qv_imm = (InputMethodManager) mActivity.getSystemService(Activity.INPUT_METHOD_SERVICE);

    }

    /**
     * Tells the chat page script which panel to show: false when the pager is on tab 0, true
     * otherwise.
     */
    private void togglePrivateOrPublicPanel(){
        if(mViewPager.getCurrentItem() == 0){
            mMsgShowingWebView.loadUrl("javascript:togglePrivateOrPublicPanel(false)");
        }else{
            mMsgShowingWebView.loadUrl("javascript:togglePrivateOrPublicPanel(true)");
        }
    }

    /**
     * Creates the chat target as everyone: id 0 with all levels 0.
     */
    private void initChatUser() {
        mRoomData.userInfo = new RoomUserInfo();
        mRoomData.userInfo.setId(0);
        mRoomData.userInfo.setNickname(getString(R.string.imi_const_allpeople));
        mRoomData.userInfo.setLevel(0);
        mRoomData.userInfo.setRichLevel(0);
        mRoomData.userInfo.setVip(0);
    }

    /**
     * Copies the chosen audience member into the chat target; nothing happens before initChatUser
     * has created it.
     */
    private void addChatUser(RoomAudienceInfo info) {
        if (mRoomData.userInfo != null) {
            mRoomData.userInfo.setId(info.getId());
            mRoomData.userInfo.setNickname(info.getName());
            mRoomData.userInfo.setLevel(info.getLevel());
            mRoomData.userInfo.setRichLevel(info.getRichLevel());
            mRoomData.userInfo.setVip(info.getVip());
        }
    }

    private void resetChatUser() {
        if (mRoomData.userInfo != null) {
            mRoomData.userInfo.setId(0);
            mRoomData.userInfo.setNickname(getString(R.string.imi_const_allpeople));
            mRoomData.userInfo.setLevel(0);
            mRoomData.userInfo.setRichLevel(0);
            mRoomData.userInfo.setVip(0);
        }
    }

    /**
     * Switches to the requested tab, closes emoji, and sets whisper mode, which makes qv_sendMsg
     * use message type 3.
     */
    private void talkWithUser(boolean isWhisper, int msgType) {
        Logger2.debug(TAG,"talkWithUser" + isWhisper);
        changeTab(msgType);
        if (mIsEmoShow) {
            hideInputEmotion();
        }
        mRoomData.isBannerShowing = isWhisper;
    }

    /**
     * ===消息切換===
     */
    public void changeTab(final int i) {
        // The tab change is posted 100 ms later rather than done inline.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                tabLayout.getTabAt(i).select();
            }
        }, 100);
    }

    /* 新私信监听 */
    @Override
    public void onNewPrivateMessageReceived() {
        // The new-message indicator is shown only when the private tab (1) is not already open.
        if (mViewPager.getCurrentItem() != 1) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    fruitPageAdapter.showIndicator(true);
                }
            }).start();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ib_more) {
            // VIP level 8 and above toggles the full settings menu; lower levels get the smaller
            // menu that only holds mute.
            if (CommonDataManager.getUserInfo(mActivity).vipLevel >= 8) {
                if (ll_more.getVisibility() == View.INVISIBLE) {
                    ib_more.setBackgroundResource(R.drawable.ivp_game_fruit_press);
                    ll_more.setVisibility(View.VISIBLE);
                } else {
                    ib_more.setBackgroundResource(R.drawable.ivp_game_fruit_normal);
                    ll_more.setVisibility(View.INVISIBLE);
                }
            } else {
                if (ll_more2.getVisibility() == View.INVISIBLE) {
                    ib_more.setBackgroundResource(R.drawable.ivp_game_fruit_press);
                    ll_more2.setVisibility(View.VISIBLE);
                } else {
                    ib_more.setBackgroundResource(R.drawable.ivp_game_fruit_normal);
                    ll_more2.setVisibility(View.INVISIBLE);
                }
            }
        } else if (id == R.id.ll_fruit_auto) {
            // Auto-exchange mode is stored through CommonDataManager, so the choice survives
            // restarts; initViews reads it back to set the button image.
            if (!CommonDataManager.isExchangeMode(mActivity)) {
                CommonDataManager.setExchangeMode(mActivity, true);
                ib_auto.setBackgroundResource(R.drawable.ivp_game_fruit_choose_true);
            } else {
                CommonDataManager.setExchangeMode(mActivity, false);
                ib_auto.setBackgroundResource(R.drawable.ivp_game_fruit_choose_false);
            }
        } else if (id == R.id.ll_fruit_mute) {
            if (!CommonDataManager.isMuteMode(mActivity)) {
                CommonDataManager.setMuteMode(mActivity, true);
                ib_mute.setBackgroundResource(R.drawable.ivp_game_fruit_choose_true);
            } else {
                CommonDataManager.setMuteMode(mActivity, false);
                ib_mute.setBackgroundResource(R.drawable.ivp_game_fruit_choose_false);
            }
        } else if (id==R.id.ll_more2){
            // The smaller menu's own click toggles mute, sharing the stored flag with the full
            // menu's mute button.
            if (!CommonDataManager.isMuteMode(mActivity)) {
                CommonDataManager.setMuteMode(mActivity, true);
                ib_mute2.setBackgroundResource(R.drawable.ivp_game_fruit_choose_true);
            } else {
                CommonDataManager.setMuteMode(mActivity, false);
                ib_mute2.setBackgroundResource(R.drawable.ivp_game_fruit_choose_false);
            }
        } else if(id==R.id.rl_fruit){
            // A tap on the board area closes whichever settings menu is open.
            if (ll_more.getVisibility() == View.VISIBLE) {
                ib_more.setBackgroundResource(R.drawable.ivp_game_fruit_normal);
                ll_more.setVisibility(View.INVISIBLE);
            }
            if (ll_more2.getVisibility() == View.VISIBLE) {
                ib_more.setBackgroundResource(R.drawable.ivp_game_fruit_normal);
                ll_more2.setVisibility(View.INVISIBLE);
            }
        } else if (id== R.id.iv_guide_bg){
            // Closes the first-time guide and all its hint images.
            iv_guide_bg.setVisibility(View.INVISIBLE);
            iv_guide_bet.setVisibility(View.INVISIBLE);
            iv_guide_bet_hand.setVisibility(View.INVISIBLE);
            iv_guide_fruit.setVisibility(View.INVISIBLE);
            iv_guide_fruit_hand.setVisibility(View.INVISIBLE);
        }

    }

   /**
     * === 連接ccfms===
     */
    public void dochatFmsConnect() {
        // Runs on the connect thread; the address is the message server URL with the room id
        // appended.
        g_chatFMS_Url = String.format("%s/%s", mMessageFmsUrl, mRoomId);
        try {
            mChatConn.connect2(g_chatFMS_Url,
                    CommonDataManager.getUserInfo(mActivity).userId,
                    CommonDataManager.getUserInfo(mActivity).nickName, mHostId,
                    "view", mRoomId, 1, "1", "1", mUserData,
                    mVerifyCode);
        } catch (IOException e) {
            e.printStackTrace();
            // An IOException is reported as result 0, which takes the normal failure and retry
            // path in mRtmpHandler.
            onConnectResult(0);
        }

    }

    /**
     * Marks the release before shutting down so qv_sendMsg stops sending, and nulls the thread
     * field so a later connect can start.
     */
    private void dochatFmsRel() {
            bchatfmsReleasing = true;
            mchatfmsThread = null;
            mChatConn.shutdown2();
    }


    private boolean bChatFMSConnected = false;

    class ChatFmsConnectTask implements Runnable {
        @Override
        public void run() {
            // Cleared before connecting so sends are allowed again once the new connection is up.
            bchatfmsReleasing = false;
            dochatFmsConnect();
        }
    }

    /**
     * === 房間臨時公告===
     */
    private void doshowPriNotice() {
        // The private notice is delivered as a whisper from the host to the current user, and only
        // when it is not empty.
        if (!mRoomData.privNotice.isEmpty()) {
            mRoomRecvMsg.onWhisperMsg(mRoomData.privNotice, 0, mRoomData.hostId, mRoomData.hostNick,
                    CommonDataManager.getUserInfo(mActivity).userId, CommonDataManager.getUserInfo(mActivity).nickName);
        }
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageSelected(int arg0) {
        // Every page switch closes emoji and updates the adapter's selected tab; the chat input
        // shows only on tabs 0 and 1.
        Logger2.debug(TAG,"==> onPageSelected: " + String.valueOf(arg0));
        hideInputEmotion();
        fruitPageAdapter.selectTab(arg0);
        switch (arg0) {
            case 0:
                mAudienceView.collapseExpandedItem();
                mInputGroupLayout.setVisibility(View.VISIBLE);
                break;
            case 1:
                // Opening the private tab clears its new-message indicator.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        fruitPageAdapter.showIndicator(false);
                    }
                }).start();
                mAudienceView.collapseExpandedItem();
                mInputGroupLayout.setVisibility(View.VISIBLE);
                // With the target still "all people", whisper mode is turned off so messages from
                // this tab go out as room messages.
                if (mRoomData.userInfo != null
                        && getString(R.string.imi_const_allpeople).equals(
                        mRoomData.userInfo.getNickname())) {
                    mRoomData.isBannerShowing = false;
                }
                break;
            case 2:
                mAudienceView.collapseExpandedItem();
                mInputGroupLayout.setVisibility(View.GONE);
                if (mIsEmoShow) {
                    hideInputEmotion();
                }
                break;
            default:
                mAudienceView.collapseExpandedItem();
                mInputGroupLayout.setVisibility(View.GONE);
                if (mIsEmoShow) {
                    mIsEmoShow = false;
                    mLlToolbarEmoflipView.setVisibility(View.GONE);
                }
                break;
        }
    }

    @Override
    public void onConnectResult(int res) {
        // On success the audience list is requested once now and then every 30 s through
        // mAudienceRunnable.
        if (res > 0) {
            bChatFMSConnected = true;
            Logger2.debug(TAG,"==> [conn]: chatServer Conn Success");
            mAudiencePanel.requestAudience(0,0,0);
            mAudienceHandler.postDelayed(mAudienceRunnable, TIME_REPEAT_AUDIENCE);
        } else {
            bChatFMSConnected = false;
            Logger2.debug(TAG,"==> [conn]: chatServer Conn Failed!!!");
        }
        // Both outcomes are forwarded as what 1 with arg1 = res, so reconnect decisions are made
        // on the handler's thread.
        Message msg = new Message();
        msg.what = 1;
        msg.arg1 = res;
        mRtmpHandler.sendMessage(msg);
    }

    @Override
    public void onGetChatMessages(List<String> recvMsg) {

    }

    @Override
    public void onSendMsg(String msg) {
        // Incoming room messages are parsed by ChatRoomMsgHandler, which calls back into the
        // listener methods of this class.
        mRoomRecvMsg.handleRoomMessage(msg);
    }

    @Override
    public void onParticipantLeft(int id, String nickname) {
        // The count is changed here and redrawn on the main thread through mEnterRoomHandler.
        mAudienceView.setAudCnt(mAudienceView.getAudCnt() - 1);
        mEnterRoomHandler.post(new Runnable() {

            @Override
            public void run() {
                mAudienceView.updateCount();
            }
        });
    }

    @Override
    public void onLiveEnd() {

    }

    @Override
    public void onParticipantJoined(int id, String nickname) {
        // Joins are counted only after setAudiencePanelAndView has bound the audience view and set
        // isSetAud.
        if (isSetAud) {
            isSetAud = true;
            mAudienceView.setAudCnt(mAudienceView.getAudCnt() + 1);
            mEnterRoomHandler.post(new Runnable() {

                @Override
                public void run() {
                    mAudienceView.updateCount();
                }
            });
        }
    }

    @Override
    public void onUserExist(final int id) {
        // If the reported user is the current user, the screen exits; the check runs on the main
        // thread.
        mEnterRoomHandler.post(new Runnable() {

            @Override
            public void run() {
                if (CommonDataManager.getUserInfo(mActivity).userId == id) {
                    doChatroomExit();
                }
            }
        });
    }

    @Override
    public void onForceClose() {
    }

    @Override
    public void onSocketExpetion() {
    }

    @Override
    public void onGetStreamInfo(String streamInfo) {

    }

    @Override
    public void onSetShowBox(int visibility) {
    }

    @JavascriptInterface
    public void onWebViewClick(final String message) {
        Logger2.error(TAG, "onWebViewClick");
        // Web page messages are prefix-tagged strings; each is handled on the main thread.
        webViewHandler.post(new Runnable() {
            @Override
            public void run() {
                Logger2.debug(TAG,message);
                // "quavevo_seed:" is followed by "name|id", e.g. "nick|123" gives split[0] "nick"
                // and split[1] "123"; the id must parse as an integer.
                if (message.startsWith("quavevo_seed:")) {
                    String[] split = message.substring("quavevo_seed:".length()).split("\\|");
                    Logger2.debug(TAG,"value0:" + split[0]);
                    Logger2.debug(TAG,"value1:" + split[1]);
                    int changeUserId = Integer.valueOf(split[1]);
                    // Only other real users are looked up: ids of 0 or below and the current
                    // user's own id are ignored.
                    if (changeUserId > 0) {
                        if (changeUserId != mRoomData.startCount) {
                            mRoomData.audienceInfo.setId(changeUserId);
                            mRoomData.audienceInfo.setName(split[0]);
                            if (mRoomData.audienceInfo.getId() > 0) {
                                RtHttpClient.create(IvpFruitActivity.this).setObservable(
                                        ChannelApi.requestFourth(ApiRequestFactory.userIdOnlyParams2(mRoomData.audienceInfo.getId()), 2185))
                                        .execute(new ResponseCallback() {
                                            @Override
                                            public void onNext(Object object) {
                                                handleResponse((JSONObject) object);
                                            }

                                            public void handleResponse(JSONObject baseResponse) {
                                                Logger2.info("IvpFruitActivity", "4200 jsondata: " + baseResponse);
                                                RoomAudienceInfo info = new RoomAudienceInfo();
                                                info.setId(baseResponse.optInt("userId"));
                                                info.setGoodNum(baseResponse.optInt("goodnum"));
                                                info.setName(baseResponse.optString("nickName"));
                                                info.setAvatarUrl(baseResponse .optString("avatar"));
                                                info.setLevel(baseResponse .optInt("level"));
                                                info.setRichLevel(baseResponse .optInt("richLevel"));
                                                info.setVip(baseResponse .optInt("vipLevel"));
                                                info.setBadgeIds(baseResponse .optString("badgeIds"));
                                                info.setCar(baseResponse.optInt("car"));
                                                // The details dialog opens only when it exists and
                                                // is not already showing, then is resized by
                                                // setInfoDialogDimens.
                                                if (mUiDialog != null && !mUiDialog.isShowing()) {
                                                        Logger2.info("IvpFruitActivity", "info.goodnum: " + info.getGoodNum());
                                                    mUiDialog.showWithRoom(info, mRoomData);
                                                    mUiDialog.show();
                                                    setInfoDialogDimens(mUiDialog);
                                                }
                                            }
                                        });
                            }
                        }
                    }
                } else if (message.startsWith("quavevo_charge:")) {
                    if (mRoomData.startCount < 0) {
                        showLoginPromptDlg(REQUEST_LOGIN_CODE);
                    } else {
                        doPay(mRoomData.roomId, 2336);
                    }
                } else if (message.startsWith("quavevo_giftbox:")) { // 水果机
                    // The web page can open the fruit panel just as the toolbar buttons do.
                    showFruitGiftView();
                }
            }
        });
    }




    /**
     * Finds the settings menu, the eighteen board cells and their highlight images, the bet
     * markers, coin buttons, history slots, timer digits, win panels and guide images, and wires
     * their listeners.
     */
    private void initViews(){
        ll_more= (LinearLayout) findViewById(R.id.ll_more);
        ll_fruit_auto= (LinearLayout) findViewById(R.id.ll_fruit_auto);
        ll_fruit_mute= (LinearLayout) findViewById(R.id.ll_fruit_mute);
        ib_more = (ImageButton) findViewById(R.id.ib_more);
        ib_auto= (ImageButton) findViewById(R.id.ib_auto);
        ib_mute= (ImageButton) findViewById(R.id.ib_mute);
        ll_more2 = (LinearLayout) findViewById(R.id.ll_more2);
        ib_mute2 = (ImageButton) findViewById(R.id.ib_mute2);
        rl_fruit = (RelativeLayout) findViewById(R.id.rl_fruit);
        rl_fruit.setOnClickListener(this);
        ib_more.setOnClickListener(this);
        ll_more2.setOnClickListener(this);
        ll_fruit_auto.setOnClickListener(this);
        ll_fruit_mute.setOnClickListener(this);
        if (CommonDataManager.isExchangeMode(mActivity)) {
            ib_auto.setBackgroundResource(R.drawable.ivp_game_fruit_choose_true);
        }
        if (CommonDataManager.isMuteMode(mActivity)) {
            ib_mute.setBackgroundResource(R.drawable.ivp_game_fruit_choose_true);
            ib_mute2.setBackgroundResource(R.drawable.ivp_game_fruit_choose_true);
        }

        ib1 = (ImageButton) findViewById(R.id.ibtn_1);
        ib2 = (ImageButton) findViewById(R.id.ibtn_2);
        ib3 = (ImageButton) findViewById(R.id.ibtn_3);
        ib4 = (ImageButton) findViewById(R.id.ibtn_4);
        ib5 = (ImageButton) findViewById(R.id.ibtn_5);
        ib6 = (ImageButton) findViewById(R.id.ibtn_6);
        ib7 = (ImageButton) findViewById(R.id.ibtn_7);
        ib8 = (ImageButton) findViewById(R.id.ibtn_8);
        ib9 = (ImageButton) findViewById(R.id.ibtn_9);
        ib10 = (ImageButton) findViewById(R.id.ibtn_10);
        ib11 = (ImageButton) findViewById(R.id.ibtn_11);
        ib12 = (ImageButton) findViewById(R.id.ibtn_12);
        ib13 = (ImageButton) findViewById(R.id.ibtn_13);
        ib14 = (ImageButton) findViewById(R.id.ibtn_14);
        ib15 = (ImageButton) findViewById(R.id.ibtn_15);
        ib16 = (ImageButton) findViewById(R.id.ibtn_16);
        ib17 = (ImageButton) findViewById(R.id.ibtn_17);
        ib18 = (ImageButton) findViewById(R.id.ibtn_18);

        ll_fruit_desk = (LinearLayout) findViewById(R.id.ll_fruit_desk);

        iBtns = new ImageButton[] { ib1, ib2, ib3, ib4, ib5, ib6, ib7, ib8,
                ib9, ib10, ib11, ib12, ib13, ib14, ib15, ib16, ib17, ib18 };
        // Each cell's view id is replaced by its index 0–17; the touch listener and
        // ImageUtil.toBetId rely on these indices.
        for (int i = 0; i < iBtns.length; i++) {
            iBtns[i].setId(i);
        }

        ivFruit1 = (ImageView) findViewById(R.id.iv_fruit_1_icon);
        ivFruit2 = (ImageView) findViewById(R.id.iv_fruit_2_icon);
        ivFruit3 = (ImageView) findViewById(R.id.iv_fruit_3_icon);
        ivFruit4 = (ImageView) findViewById(R.id.iv_fruit_4_icon);
        ivFruit5 = (ImageView) findViewById(R.id.iv_fruit_5_icon);
        ivFruit6 = (ImageView) findViewById(R.id.iv_fruit_6_icon);
        ivFruit7 = (ImageView) findViewById(R.id.iv_fruit_7_icon);
        ivFruit8 = (ImageView) findViewById(R.id.iv_fruit_8_icon);
        ivFruit9 = (ImageView) findViewById(R.id.iv_fruit_9_icon);
        ivFruit10 = (ImageView) findViewById(R.id.iv_fruit_10_icon);
        ivFruit11 = (ImageView) findViewById(R.id.iv_fruit_11_icon);
        ivFruit12 = (ImageView) findViewById(R.id.iv_fruit_12_icon);
        ivFruit13 = (ImageView) findViewById(R.id.iv_fruit_13_icon);
        ivFruit14 = (ImageView) findViewById(R.id.iv_fruit_14_icon);
        ivFruit15 = (ImageView) findViewById(R.id.iv_fruit_15_icon);
        ivFruit16 = (ImageView) findViewById(R.id.iv_fruit_16_icon);
        ivFruit17 = (ImageView) findViewById(R.id.iv_fruit_17_icon);
        ivFruit18 = (ImageView) findViewById(R.id.iv_fruit_18_icon);
        scrollPics = new ImageView[] { ivFruit1, ivFruit2, ivFruit3, ivFruit4,
                ivFruit5, ivFruit6, ivFruit7, ivFruit8, ivFruit9, ivFruit10,
                ivFruit11, ivFruit12, ivFruit13, ivFruit14, ivFruit15,
                ivFruit16, ivFruit17, ivFruit18 };

        betMarker0 = (ImageView) findViewById(R.id.iv_0);
        betMarker2 = (ImageView) findViewById(R.id.iv_2);
        betMarker3 = (ImageView) findViewById(R.id.iv_3);
        betMarker4 = (ImageView) findViewById(R.id.iv_4);
        betMarker5 = (ImageView) findViewById(R.id.iv_5);
        betMarker6 = (ImageView) findViewById(R.id.iv_6);
        betMarker8 = (ImageView) findViewById(R.id.iv_8);
        betMarker9 = (ImageView) findViewById(R.id.iv_9);
        betMarker11 = (ImageView) findViewById(R.id.iv_11);
        betMarker12 = (ImageView) findViewById(R.id.iv_12);
        betMarker13 = (ImageView) findViewById(R.id.iv_13);
        betMarker15 = (ImageView) findViewById(R.id.iv_15);
        betMarker17 = (ImageView) findViewById(R.id.iv_17);

        betMarkers = new ImageView[] {betMarker0,betMarker2,betMarker3,betMarker4,betMarker5,betMarker6,betMarker8,betMarker9,
                betMarker11,betMarker12,betMarker13,betMarker15,betMarker17,};

        ll_bet_bg = (LinearLayout) findViewById(R.id.ll_bet_bg);
        ll_bet_choose = (LinearLayout) findViewById(R.id.ll_bet_choose);


        // 按屏幕宽度调整水果桌面尺寸
        FrameLayout.LayoutParams dlp = (FrameLayout.LayoutParams) ll_fruit_desk.getLayoutParams();
        Logger2.info("IvpFruitActivity", "000 width: " + CommonDataManager.screenWidth);

        // Fixed sizes for four known widths: 540 px gives a 355×218 desk, 720 gives 476×292, 1080
        // gives 710×435 and 1440 gives 946×580. Any other width keeps the layout's own size.
        if (CommonDataManager.screenWidth > 480) {
            if (CommonDataManager.screenWidth == 540) {
                dlp.width = 355;
                dlp.height = 218;
            } else if (CommonDataManager.screenWidth == 720) {
                dlp.width = 476;
                dlp.height = 292;
            } else if (CommonDataManager.screenWidth == 1080) {
                dlp.width = 710;
                dlp.height = 435;
            } else if (CommonDataManager.screenWidth == 1440) {
                dlp.width = 946;
                dlp.height = 580;
            }
        }
        ll_fruit_desk.setLayoutParams(dlp);
        for (int i = 0; i < iBtns.length; i++) {
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) iBtns[i]
                    .getLayoutParams();
            FrameLayout.LayoutParams lp2 = (FrameLayout.LayoutParams) scrollPics[i]
                    .getLayoutParams();

            // Cell widths follow the same table: 84, 110, 165 and 220 px for 540, 720, 1080 and
            // 1440-px screens.
            if (CommonDataManager.screenWidth > 480) {
                if (CommonDataManager.screenWidth == 540) {
                    lp.width = 84;
                    lp2.width = 84;

                } else if (CommonDataManager.screenWidth == 720) {
                    lp.width = 110;
                    lp2.width = 110;
                } else if (CommonDataManager.screenWidth == 1080) {
                    lp.width = 165;
                    lp2.width = 165;
                } else if (CommonDataManager.screenWidth == 1440) {
                    lp.width = 220;
                    lp2.width = 220;
                }
            }

            iBtns[i].setLayoutParams(lp);
            scrollPics[i].setLayoutParams(lp2);
            // Runs after the cells are sized; only six of the eighteen cells get a bet listener.
            initIbtnLisener(i);
        }

        iv_coin_choose1 = (ImageButton) findViewById(R.id.iv_coin_choose1);
        iv_coin_choose2 = (ImageButton) findViewById(R.id.iv_coin_choose2);
        iv_coin_choose3 = (ImageButton) findViewById(R.id.iv_coin_choose3);
        iv_coin_choose4 = (ImageButton) findViewById(R.id.iv_coin_choose4);
        // Coin button ids become 0–3, which initBetCoinsListener maps to the bet amounts.
        ivCoins = new ImageButton[] { iv_coin_choose1, iv_coin_choose2,iv_coin_choose3, iv_coin_choose4 };
        for (int i = 0; i < ivCoins.length; i++) {
            ivCoins[i].setId(i);
        }
        initBetCoinsListener();

        prizeIv0 = (ImageView) findViewById(R.id.iv_prize_fruit0);
        prizeIv1 = (ImageView) findViewById(R.id.iv_prize_fruit1);
        prizeIv2 = (ImageView) findViewById(R.id.iv_prize_fruit2);
        prizeIv3 = (ImageView) findViewById(R.id.iv_prize_fruit3);
        prizeIv4 = (ImageView) findViewById(R.id.iv_prize_fruit4);
        prizeIv5 = (ImageView) findViewById(R.id.iv_prize_fruit5);
        prizeIvs = new ImageView[] { prizeIv0, prizeIv1, prizeIv2, prizeIv3,
                prizeIv4, prizeIv5 };

        pLucky0 = (ImageView) findViewById(R.id.iv_prize_lucky0);
        pLucky1 = (ImageView) findViewById(R.id.iv_prize_lucky1);
        pLucky2 = (ImageView) findViewById(R.id.iv_prize_lucky2);
        pLucky3 = (ImageView) findViewById(R.id.iv_prize_lucky3);
        pLucky4 = (ImageView) findViewById(R.id.iv_prize_lucky4);
        pLucky5 = (ImageView) findViewById(R.id.iv_prize_lucky5);
        luckys = new ImageView[] { pLucky0, pLucky1, pLucky2, pLucky3,
                pLucky4, pLucky5 };

        prizeBar0 = (ProgressBar) findViewById(R.id.fruitPrizeBar0);
        prizeBar1 = (ProgressBar) findViewById(R.id.fruitPrizeBar1);

        tv0 = (TextView) findViewById(R.id.tv_apple_info);
        tv1 = (TextView) findViewById(R.id.tv_grape_info);
        tv2 = (TextView) findViewById(R.id.tv_orange_info);
        tv3 = (TextView) findViewById(R.id.tv_strawberry_info);
        tv4 = (TextView) findViewById(R.id.tv_pineapple_info);
        tv5 = (TextView) findViewById(R.id.tv_banana_info);
        gameTextDesc = (ImageView) findViewById(R.id.iv_text_prompt);
        fl_bet_timer = (FrameLayout) findViewById(R.id.fl_bet_timer);
        timerView1 = (ImageView) findViewById(R.id.iv_timer_1);
        timerView2 = (ImageView) findViewById(R.id.iv_timer_2);

        intSoundPoolListener();

        iv_prize_fruit = (ImageView) findViewById(R.id.iv_showPrizeFruit);
        ll_win_bg = (LinearLayout) findViewById(R.id.ll_win_bg);
        ll_win_bg21 = (RelativeLayout) findViewById(R.id.ll_win_bg21);
        ll_win_bg22 = (LinearLayout) findViewById(R.id.ll_win_bg22);
        ll_win_bg23 = (LinearLayout) findViewById(R.id.ll_win_bg23);

        iv_win_bg21 = (ImageView) findViewById(R.id.iv_win_bg21);
        tv_win_bg21 = (TextView) findViewById(R.id.tv_win_bg21);
        iv_win_bg22_1 = (ImageView) findViewById(R.id.iv_win_bg22_1);
        iv_win_bg22_2 = (ImageView) findViewById(R.id.iv_win_bg22_2);
        tv_win_bg22_1 = (TextView) findViewById(R.id.tv_win_bg22_1);
        tv_win_bg22_2 = (TextView) findViewById(R.id.tv_win_bg22_2);
        iv_win_bg23_1 = (ImageView) findViewById(R.id.iv_win_bg23_1);
        iv_win_bg23_2 = (ImageView) findViewById(R.id.iv_win_bg23_2);
        iv_win_bg23_3 = (ImageView) findViewById(R.id.iv_win_bg23_3);
        tv_win_bg23_1 = (TextView) findViewById(R.id.tv_win_bg23_1);
        tv_win_bg23_2 = (TextView) findViewById(R.id.tv_win_bg23_2);
        tv_win_bg23_3 = (TextView) findViewById(R.id.tv_win_bg23_3);
        iv_win_coin_7 = (ImageView) findViewById(R.id.iv_win_coin_7);
        iv_win_coin_6 = (ImageView) findViewById(R.id.iv_win_coin_6);
        iv_win_coin_5 = (ImageView) findViewById(R.id.iv_win_coin_5);
        iv_win_coin_4 = (ImageView) findViewById(R.id.iv_win_coin_4);
        iv_win_coin_3 = (ImageView) findViewById(R.id.iv_win_coin_3);
        iv_win_coin_2 = (ImageView) findViewById(R.id.iv_win_coin_2);
        iv_win_coin_1 = (ImageView) findViewById(R.id.iv_win_coin_1);

        iv_guide_bg = (ImageView) findViewById(R.id.iv_guide_bg);
        iv_guide_bg.setOnClickListener(this);
        iv_guide_fruit = (ImageView) findViewById(R.id.iv_guide_fruit);
        iv_guide_fruit_hand = (ImageView) findViewById(R.id.iv_guide_fruit_hand);
        iv_guide_bet = (ImageView) findViewById(R.id.iv_guide_bet);
        iv_guide_bet_hand = (ImageView) findViewById(R.id.iv_guide_bet_hand);


        tv_coins_num = (TextView) findViewById(R.id.tv_coins_num);
        // Shows the stored balance until getMoney's reply replaces it.
        tv_coins_num.setText("" + CommonDataManager.getUserInfo(mActivity).balance);
        tvBetStatus = (TextView) findViewById(R.id.tv_betStatus);
        mTvRoundNum = (TextView) findViewById(R.id.tv_fruit_round);
    }

    private LinearLayout ll_more,ll_more2,ll_fruit_mute;
    private ImageButton ib_more,ib_auto,ib_mute,ib_mute2;
    private LinearLayout ll_fruit_auto;
    private RelativeLayout rl_fruit;
    private ImageButton ib1, ib2, ib3, ib4, ib5, ib6, ib7, ib8, ib9, ib10,
            ib11, ib12, ib13, ib14, ib15, ib16, ib17, ib18;
    private ImageButton[] iBtns;
    private ImageButton iv_coin_choose1, iv_coin_choose2, iv_coin_choose3,
            iv_coin_choose4;
    private ImageButton[] ivCoins;
    private ImageView[] prizeIvs;
    private ProgressBar prizeBar0, prizeBar1;
    private TextView tv0, tv1, tv2, tv3, tv4, tv5;
    private ImageView[] luckys;
    private ImageView gameTextDesc;
    private ImageView prizeIv0, prizeIv1, prizeIv2, prizeIv3, prizeIv4, prizeIv5;
    private ImageView pLucky0, pLucky1, pLucky2, pLucky3, pLucky4, pLucky5;
    private FrameLayout fl_bet_timer;
    private LinearLayout ll_fruit_desk;
    private LinearLayout ll_bet_bg;
    private LinearLayout ll_bet_choose;
    private ImageView timerView1, timerView2;
    private ImageView ivFruit1, ivFruit2, ivFruit3, ivFruit4, ivFruit5,
            ivFruit6, ivFruit7, ivFruit8, ivFruit9, ivFruit10, ivFruit11,
            ivFruit12, ivFruit13, ivFruit14, ivFruit15, ivFruit16, ivFruit17,
            ivFruit18;
    private ImageView[] scrollPics;
    private ImageView betMarker0, betMarker2, betMarker3, betMarker4,
            betMarker5, betMarker6, betMarker8, betMarker9, betMarker11,
            betMarker12, betMarker13, betMarker15, betMarker17;
    private ImageView[] betMarkers;

    private ImageView iv_prize_fruit;
    private LinearLayout ll_win_bg;
    private RelativeLayout ll_win_bg21;
    private LinearLayout ll_win_bg22;
    private LinearLayout ll_win_bg23;
    private ImageView iv_win_bg21, iv_win_bg22_1, iv_win_bg22_2, iv_win_bg23_1,
            iv_win_bg23_2, iv_win_bg23_3;
    private TextView tv_win_bg21, tv_win_bg22_1, tv_win_bg22_2, tv_win_bg23_1,
            tv_win_bg23_2, tv_win_bg23_3;
    private ImageView iv_win_coin_1, iv_win_coin_2, iv_win_coin_3, iv_win_coin_4,
            iv_win_coin_5, iv_win_coin_6, iv_win_coin_7;
    private TextView tv_coins_num;
    private TextView mTvRoundNum;

    private int isFirst;

    /**
     * Only indices 0, 3, 5, 9, 12 and 15 get a touch listener, the six cells left at full opacity
     * by setBtnAlpha, since it dims exactly the other twelve.
     */
    private void initIbtnLisener(final int pos) {

        if (pos != 1 && pos != 7 && pos != 10 && pos != 14 && pos != 16 &&
                pos != 2 && pos != 4 && pos != 6 && pos != 8 && pos != 11 &&
                pos != 13 && pos != 17) {
            iBtns[pos].setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Touches count only while bets are open; each shows the coin chooser and
                    // marks the touched cell.
                    if (bAcceptBet) {
                        ll_bet_bg.setVisibility(View.VISIBLE);
                        ll_bet_choose.setVisibility(View.VISIBLE);

                        for (ImageView m : betMarkers) {
                            m.setVisibility(View.INVISIBLE);
                        }

                        // The bet guide is shown once, on the first bet touch, and the stored
                        // guide flag keeps it from showing again.
                        if (!CommonDataManager.isGuideMode(mActivity)) {
                            iv_guide_bg.setVisibility(View.VISIBLE);
                            iv_guide_bet.setVisibility(View.VISIBLE);
                            iv_guide_bet_hand.setVisibility(View.VISIBLE);
                            CommonDataManager.setGuideMode(mActivity,true);
                        }

                        if (v.getId() == 0) {
                            betMarker0.setVisibility(View.VISIBLE);
                        } else if (v.getId() == 3) {
                            betMarker3.setVisibility(View.VISIBLE);
                        } else if (v.getId() == 5) {
                            betMarker5.setVisibility(View.VISIBLE);
                        } else if (v.getId() == 9) {
                            betMarker9.setVisibility(View.VISIBLE);
                        } else if (v.getId() == 12) {
                            betMarker12.setVisibility(View.VISIBLE);
                        } else if (v.getId() == 15) {
                            betMarker15.setVisibility(View.VISIBLE);
                        }

                        // The touched cell's index is converted to the bet id that the coin click
                        // sends.
                        curBetId = ImageUtil.toBetId(v.getId());
                        gameTextDesc
                                .setBackgroundResource(R.drawable.ivp_game_fruit_choose_coin);
                    }
                    // Returns false so the touch is not consumed.
                    return false;
                }
            });
        }
    }

    private void intSoundPoolListener() {
        // Up to five sounds at once on the music stream; each load returns the id later passed to
        // playSound.
        soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
        soundCountTimerId = soundPool
                .load(IvpFruitActivity.this, R.raw.count_timer, 1);
        soundPrepareBetId = soundPool.load(IvpFruitActivity.this,
                R.raw.preare_bet, 1);
        soundWaitPrizeId = soundPool.load(IvpFruitActivity.this,
                R.raw.wait_prize, 1);

        soundScrollId = soundPool.load(IvpFruitActivity.this,
                R.raw.normal_move, 1);

        soundReverseId = soundPool.load(IvpFruitActivity.this,
                R.raw.lucky_move, 1);
        soundPrizeId = soundPool.load(IvpFruitActivity.this,
                R.raw.win_prize, 1);

        // Set on the first finished load, so a later sound may still be loading when the first
        // play happens.
        soundPool
                .setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                    @Override
                    public void onLoadComplete(SoundPool s, int arg1, int arg2) {
                        soundFlag = true;
                    }
                });
    }

    /**
     * Coin values: index 0 is 1000, 1 is 5000, 2 is 10000 and 3 is 100000; the click sends the bet
     * for the cell chosen earlier.
     */
    private void initBetCoinsListener() {
        for (ImageButton b : ivCoins) {
            b.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (v.getId() == 0) {
                        ivCoins[0]
                                .setBackgroundResource(R.drawable.ivp_game_fruit_bet1_press);
                        curBetCoin = 1000;
                    } else if (v.getId() == 1) {
                        ivCoins[1]
                                .setBackgroundResource(R.drawable.ivp_game_fruit_bet2_press);
                        curBetCoin = 5000;
                    } else if (v.getId() == 2) {
                        ivCoins[2]
                                .setBackgroundResource(R.drawable.ivp_game_fruit_bet3_press);
                        curBetCoin = 10000;
                    } else if (v.getId() == 3) {

                        // The 100000 coin needs a VIP level above BET_VIPLEVEL_LIMIT; otherwise a
                        // toast shows and no bet is sent.
                        if (CommonDataManager.getUserInfo(mActivity).vipLevel <= BET_VIPLEVEL_LIMIT) {
                            showToast(R.string.imi_fruit_bet_10w_failed);
                            return;
                        }
                        ivCoins[3]
                                .setBackgroundResource(R.drawable.ivp_game_fruit_bet4_press);
                        curBetCoin = 100000;
                    }
                    // The chooser closes and the request goes out with the current cell and coin.
                    ll_bet_bg.setVisibility(View.INVISIBLE);
                    ll_bet_choose.setVisibility(View.INVISIBLE);
                    gameTextDesc
                            .setBackgroundResource(R.drawable.ivp_game_fruit_click);
                    userBetRequest(curBetId, curBetCoin);
                }

            });

        }
    }

    private boolean bAcceptBet = false;


    // 获取水果历史信息
    private void initFruitRequest() {
        // One Message object is filled in the reply and sent to mFruitHandler, so the parsing and
        // view work happen on the main thread.
        final Message msg = new Message();
        HashMap<String, String> paraMap = new HashMap<String, String>();
        paraMap.put("roomId", mRoomId);
        paraMap.put("userId", String.valueOf(mRoomData.startCount));
        paraMap.put("userSecretKey", mRoomData.guideText);

        RtHttpClient.create(IvpFruitActivity.this)
                .setObservable(ApiClient.request(paraMap,"user/loadInitData",2))
                .execute(new ResponseCallback() {
                    @Override
                    public void onNext(Object object) {
                        handleResponse((JSONObject) object);
                    }

                    public void handleResponse(JSONObject baseResponse) {
                        msg.what = MSG_FRUIT_INIT_RESULT;
                        msg.obj = baseResponse;
                        mFruitHandler.sendMessage(msg);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Any HTTP error here opens the retry-or-exit dialog.
                        showHttpErrorDialog();
                    }
                });
    }

    private int betTime;
    private int waitPrizeTime;
    private static final int BLANCEUPDATE = 0;
    private int curBetId;
    private int curBetCoin;
    private static final int BET_HTTP_ERROR = -999;
    /**
     * Users at or below this VIP level are refused the 100000 coin and see it dimmed.
     */
    private int BET_VIPLEVEL_LIMIT = 5;

    /* 用戶下注接口 */
    public void userBetRequest(final int betId, final int betCoin) {
        Logger2.info("IvpFruitActivity", "betId: " + betId);
        Logger2.info("IvpFruitActivity", "betCoin: " + betCoin);
        // Bet parameters are built from the room, user, secret key, bet id and coin amount.
        HashMap<String, String> roomIdHashMap = ServerUrls.fruitCoinParams(mRoomId, String.valueOf(mRoomData.startCount),
                mRoomData.guideText, betId, betCoin);
        RtHttpClient.create(IvpFruitActivity.this).setObservable(ApiClient.request(roomIdHashMap,"userBet/bet",2)).execute(new ResponseCallback() {
            @Override
            public void onNext(Object object) {
                handleResponse((JSONObject) object);
            }

            public void handleResponse(JSONObject baseResponse) {
                Logger2.info(TAG, "000 fruit bet return: data = " + baseResponse.toString());
                try {
                    int result = baseResponse.getInt("result");
                    // Replies that arrive after onStop are dropped without touching views.
                    if (bOnStop) {
                        Logger2.info("TAG", "user bet http return,while now is onstop");
                        return;
                    } else {
                        // Result 1 shows the returned bet totals and refreshes the balance; -8
                        // opens the top-up prompt; -8, -13 and -7 clear the current bet so
                        // showWinStatus later treats the round as not bet on.
                        if (result == 1) {
                            JSONObject betData = baseResponse
                                    .getJSONObject("data");
                            ImageUtil.showBetInfo(betData, tv0, tv1, tv2,
                                    tv3, tv4, tv5);
                            getMoney();
                        } else if (result == -8) {
                            showBalancePromtDlg(mRoomData.roomId);
                            curBetId = 0;
                            curBetCoin = 0;
                        } else if (result == -13) {
                            curBetId = 0;
                            curBetCoin = 0;
                        } else if (result == -7) {
                            curBetId = 0;
                            curBetCoin = 0;
                        }

                        // Every non-JSON-error reply ends with a status line; result codes without
                        // their own text show the system failure message.
                        showBetStatus(result, betId);
                    }

                } catch (JSONException e) {
                    Logger2.error("IvpFruitActivity", " FRUIT_BET: json exception!");
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable e) {
                Logger2.error("IvpFruitActivity", "000 bet http error, bet fruitId:= " + betId);
                // HTTP errors are shown with the BET_HTTP_ERROR code -999, which showBetStatus
                // treats as a failed bet.
                showBetStatus(BET_HTTP_ERROR, betId);
            }
        });

    }

    /**
     * Requests the result of the current round; the reply goes to mFruitHandler as
     * MSG_FRUIT_GETPRIZE_RESULT and sets the stop cells for the spin.
     */
    public void getPrize() {
        final Message msg = new Message();
        HashMap<String, String> paraMap = new HashMap<String, String>();
        paraMap.put("roomId", mRoomId);
        paraMap.put("userId", String.valueOf(mRoomData.startCount));
        paraMap.put("userSecretKey", mRoomData.guideText);
        paraMap.put("serialId", String.valueOf(1));

        RtHttpClient.create(IvpFruitActivity.this)
                .setObservable(ApiClient.request(paraMap, "user/getPrize", 2))
                .execute(new ResponseCallback() {
                    @Override
                    public void onNext(Object object) {
                        handleResponse((JSONObject) object);
                    }

                    public void handleResponse(JSONObject baseResponse) {
                        msg.what = MSG_FRUIT_GETPRIZE_RESULT;
                        msg.obj = baseResponse;
                        mFruitHandler.sendMessage(msg);
                    }

                    @Override
                    public void onError(Throwable e) {
                        showHttpErrorDialog();
                    }
                });
    }

    /**
     * Requests the idle waiting time for the next round; the reply goes to mFruitHandler as
     * MSG_FRUIT_ASNYSTATUS_RESULT, which starts start4Timer.
     */
    public void syncStatus() {
        final Message msg = new Message();
        HashMap<String, String> paraMap = new HashMap<String, String>();
        paraMap.put("roomId", mRoomId);
        paraMap.put("userId", String.valueOf(mRoomData.startCount));
        paraMap.put("userSecretKey", mRoomData.guideText);

        RtHttpClient.create(IvpFruitActivity.this)
                .setObservable(ApiClient.request(paraMap, "user/syncStatus", 2))
                .execute(new ResponseCallback() {
                    @Override
                    public void onNext(Object object) {
                        handleResponse((JSONObject) object);
                    }

                    public void handleResponse(JSONObject baseResponse) {
                        msg.what = MSG_FRUIT_ASNYSTATUS_RESULT;
                        msg.obj = baseResponse;
                        mFruitHandler.sendMessage(msg);
                    }

                    @Override
                    public void onError(Throwable e) {
                        showHttpErrorDialog();
                    }
                });
    }

    /**
     * @Description: 第一阶段定时，开启下注并改变按钮透明度
     * @param countTime
     */
    public void start1(int countTime) {
        // Opens betting, dims the twelve non-bet cells and shows the countdown; countTime starts
        // at the remaining bet seconds.
        bAcceptBet = true;
        setBtnAlpha();
        gameTextDesc
                .setBackgroundResource(R.drawable.ivp_game_fruit_click);
        gameTextDesc.setVisibility(View.VISIBLE);
        fl_bet_timer.setVisibility(View.VISIBLE);
        this.countTime = countTime;
        // The timer is created only if none is running, so a second call does not add a second
        // one-second task.
        if (myTimer == null) {
            myTimer = new Timer();
            myTimer.schedule(new CountTimerTask(), 0, 1000);
        }

    }

    @SuppressLint("NewApi")
    public void setBtnAlpha() {
        // Dims the twelve cells that have no bet listener, leaving the six bet cells fully
        // visible.
        ib2.setAlpha((float) 0.4);
        ib3.setAlpha((float) 0.4);
        ib5.setAlpha((float) 0.4);
        ib7.setAlpha((float) 0.4);
        ib8.setAlpha((float) 0.4);
        ib9.setAlpha((float) 0.4);
        ib11.setAlpha((float) 0.4);
        ib12.setAlpha((float) 0.4);
        ib14.setAlpha((float) 0.4);
        ib15.setAlpha((float) 0.4);
        ib17.setAlpha((float) 0.4);
        ib18.setAlpha((float) 0.4);
    }

    /**
     * Clears the six per-fruit bet total labels.
     */
    public void cleanBetInfo() {

        tv0.setText("");
        tv1.setText("");
        tv2.setText("");
        tv3.setText("");
        tv4.setText("");
        tv5.setText("");
    }

    // 第二阶段
    private int currentStatus;
    private int remainingTime;

    @SuppressLint("NewApi")
    public void start2(boolean syncFlag) {

        // Closes the coin chooser if the round stops while it is open, and restores full opacity
        // to all cells.
        if (ll_bet_bg.getVisibility() == View.VISIBLE) {
            ll_bet_bg.setVisibility(View.INVISIBLE);
            ll_bet_choose.setVisibility(View.INVISIBLE);
        }
        for (int i = 0; i < iBtns.length; i++) {
            iBtns[i].setAlpha((float) 1.0);
        }

        // Starts the spin loop; scrolling must already be true or scrollRbl stops at once.
        scrollHdl.post(scrollRbl);

        // The prize is requested after the seconds left in the spin: remainingTime when joining a
        // spin already under way, waitPrizeTime for a spin started here.
        if (syncFlag) {
            stopHdl.postDelayed(new Runnable() {

                @Override
                public void run() {
                    getPrize();
                }
            }, remainingTime * 1000);
        } else {
            stopHdl.postDelayed(new Runnable() {

                @Override
                public void run() {
                    getPrize();
                }
            }, waitPrizeTime * 1000);
        }
        gameTextDesc
                .setBackgroundResource(R.drawable.ivp_game_fruit_wait_prize);
        gameTextDesc.setVisibility(View.VISIBLE);
        fl_bet_timer.setVisibility(View.INVISIBLE);
    }

    // 用于判断转到那个位置可以停止
    private int currentPos = -1;
    private int forwardSteps = 0; // 记录前进步数，用于控制速率
    /**
     * stopPos0 is the cell the forward spin stops on; stopPos1 and stopPos2 are the extra cells of
     * a lucky result. All are -1 when unknown.
     */
    private int stopPos0 = -1;
    /**
     * leftSteps is -1 while the stop cell is unknown; once calLeftSteps sets it, it counts down to
     * 0, where the forward spin ends.
     */
    private int leftSteps = -1; // 距离开奖位置还剩多少步：用于控制中奖停止
    private int currentLuckyPos = -1; /* 反转过程中的当前位置 */
    private int leftLuckySteps1 = -1;
    private int leftLuckySteps2 = -1;
    private int stopPos1 = -1;
    private int stopPos2 = -1;
    /**
     * 0 for a normal result, 1 when the prize reply names three cells; the spin then reverses
     * after stopping.
     */
    private int luckyFlag = 0; /* ==0表示普通开奖，==1表示中了幸运水果== */
    private Handler scrollHdl = new Handler();
    /**
     * Delay in milliseconds before the next spin step; scrollRound changes it as the spin speeds
     * up and slows down.
     */
    private int speed = 800;
    public Handler stopHdl = new Handler();

    /**
     * Advances one step, then re-posts itself after speed ms while scrolling is on and no lucky
     * pause is active; otherwise it removes itself.
     */
    public Runnable scrollRbl = new Runnable() {
        @Override
        public void run() {
            if (scrolling && !pausePos1Flag) {
                scrollRound();
                scrollHdl.postDelayed(this, speed);
            } else {
                scrollHdl.removeCallbacks(this);
            }
        }
    };

    /**
     * 计算停止位置和当前位置之间的距离
     */
    public void calLeftSteps() {
        // Distance forward from the current cell to stopPos0 on the 18-cell ring: at cell 2 with
        // stop 5 it is 3; at cell 5 with stop 2 it is 18 − 3 = 15.
        if (stopPos0 >= currentPos % 18) {
            leftSteps = stopPos0 - currentPos % 18;
        } else {
            leftSteps = 18 - (currentPos % 18 - stopPos0);
        }
        Logger2.info("IvpFruitActivity", "000 leftSteps: " + leftSteps);

        /* 如果是幸运水果 */
        if (luckyFlag == 1) {
            if (stopPos1 <= stopPos0) {
                // Backward distances for the lucky reverse: from stopPos0 to stopPos1 and from
                // stopPos1 to stopPos2, wrapping at 18. With stops 10, 7 and 3 they are 3 and 4;
                // with 10 and 14 the first is 10 + 18 − 14 = 14.
                leftLuckySteps1 = stopPos0 - stopPos1;
            } else {
                leftLuckySteps1 = stopPos0 + 18 - stopPos1;
            }
            if (stopPos2 <= stopPos1) {
                leftLuckySteps2 = stopPos1 - stopPos2;
            } else {
                leftLuckySteps2 = stopPos1 + 18 - stopPos2;
            }
            currentLuckyPos = stopPos0;
            Logger2.info("IvpFruitActivity", "leftLuckySteps1: " + leftLuckySteps1);
            Logger2.info("IvpFruitActivity", "leftLuckySteps2: " + leftLuckySteps2);
        } else {
            // A normal result adds 36, two extra full laps, before stopping; 3 steps away becomes
            // 39.
            leftSteps = leftSteps + 36;
        }
        Logger2.info("IvpFruitActivity", "111 currentPos: " + currentPos % 18);
        Logger2.info("IvpFruitActivity", "111 leftSteps: " + leftSteps);

    }

    public void scrollRound() {
        // Once the stop cell is known and the count has run out, either the normal result is shown
        // or the lucky reverse runs; until then the cell steps forward with a speed that depends
        // on progress.
        if (stopPos0 != -1 && leftSteps <= 0) {
            if (luckyFlag == 1) { /* 如果是中了幸运水果: */
                // The reverse runs at 250 ms per step apart from the one pause on stopPos0.
                speed = 250; // 反转时速度非常快

                Logger2.info("IvpFruitActivity", "111currentLuckyPos: " + currentLuckyPos);
                // On first reaching stopPos0 the cell is drawn, the reverse position moves one
                // cell back, and the step returns with a longer delay; pauseFlag makes the next
                // visit to this branch play the reverse sound instead.
                if (currentLuckyPos == stopPos0) {
                    if (!pauseFlag) { /* 到达后先暂停0.5s */
                        Logger2.info("IvpFruitActivity", "反转之前，先暂停 ");
                        playSound(soundScrollId);
                        drawBackground(currentLuckyPos, 1);
                        currentLuckyPos--;
                        // Here 0 also wraps to 18, so reverse positions run from 18 down to 1;
                        // drawBackground takes pos % 18, so 18 draws cell 0.
                        if (currentLuckyPos <= 0) {
                            currentLuckyPos += 18;
                        }

                        leftLuckySteps1--;
                        pauseFlag = true;

                        // The next step is posted 0.5 s later than the usual speed (250) ms.
                        // The landing cell therefore stays lit for about 0.75 s.
                        speed = speed + 500;
                        return;
                    } else {
                        playSound(soundReverseId); /* 开始播放反转背景音乐 */
                    }
                } else { /* 如果不是中奖位置，则继续播放反转 */
                    playSound(soundReverseId);
                }

                Logger2.info("IvpFruitActivity", "222, turn back , currentLuckyPos: " + currentLuckyPos);
                drawBackground(currentLuckyPos, 1);
                if (leftLuckySteps1 > 0) {
                    leftLuckySteps1--;
                } else {

                    // Reaching stopPos1 (or 18 when stopPos1 is 0) pauses the spin and shows its
                    // prize; ShowGiftTimer clears pausePos1Flag and restarts scrollRbl. With stops
                    // 10, 7 and 3 the cell walks 9, 8, 7, pauses, then 6, 5, 4 and ends on 3.
                    if ((currentLuckyPos == stopPos1 || currentLuckyPos
                            - stopPos1 == 18) && !pausePos1Flag) {
                        Logger2.info("IvpFruitActivity", "firstLuckyPos: " + currentLuckyPos);
                        drawBackground(currentLuckyPos, 1);
                        currentLuckyPos--;
                        if (currentLuckyPos == 0) {
                            currentLuckyPos = 18;
                        }
                        leftLuckySteps2--;
                        gameTextDesc.setBackgroundResource(0);
                        showGiftAnim(1);

                        pausePos1Flag = true;
                        return;
                    }

                    // After stopPos1 the remaining steps to stopPos2 count down; at zero the
                    // current cell is drawn and the round ends.
                    if (leftLuckySteps2 > 0) {
                        leftLuckySteps2--;
                    } else {

                        Logger2.info("IvpFruitActivity", "secondLuckyPos: " + currentLuckyPos);
                        drawBackground(currentLuckyPos, 1);
                        scrollEnd();
                        return;
                    }
                }

                // One cell back per step; 0 wraps to 18.
                currentLuckyPos = currentLuckyPos - 1;
                if (currentLuckyPos == 0) {
                    currentLuckyPos = 18;
                }

            } else { /* 播放抽奖结果，传递当前位置currentPos */
                // The normal stop draws the final cell, ends the spin, then starts the flashing of
                // the winning cell.
                playSound(soundScrollId);
                drawBackground(currentPos, 0);
                scrollEnd();
                srcollPicAnim(stopPos0);
            }

        } else { // 如果还没有到达stoppos
            playSound(soundScrollId);
            drawBackground(currentPos, 0);

            // Before the result arrives the spin speeds up: steps 0–1 at 800 ms, 2–3 at 500, 4–5
            // at 250, then 100 ms.
            if (leftSteps == -1) {
                if (forwardSteps < 2) {
                    speed = 800;
                } else if (2 <= forwardSteps && forwardSteps < 4) {
                    speed = 500;
                } else if (4 <= forwardSteps && forwardSteps < 6) {
                    speed = 250;
                } else {
                    speed = 100;
                }
            } else {
                // After the result it slows near the end: more than 6 steps left at 100 ms, 5–6 at
                // 250, 2–4 at 500, and 0–1 at 1000 ms.
                if (leftSteps > 6) {
                    speed = 100;
                } else if (4 < leftSteps && leftSteps <= 6) {
                    speed = 250;
                } else if (2 <= leftSteps && leftSteps <= 4) {
                    speed = 500;
                } else if (leftSteps < 2) {
                    speed = 1000;
                }
            }

            // 控制前进步数
            currentPos = currentPos + 1;
            // currentPos only grows during a round; cleanScrollStatus folds it back into 0–17
            // afterwards, so the next round starts from the same cell.
            forwardSteps++;

            // The count stops at 0 and never goes negative here, so the -1 "unknown" value is
            // never reached by counting down.
            if (leftSteps > 0) {
                leftSteps--;
            }
        }

    }

    /**
     * Clears the highlight on the two lucky cells if they are set; stopPos0 is not touched.
     */
    public void cleanScrollPic() {
        if (stopPos1 != -1) {
            scrollPics[stopPos1].setBackgroundResource(0);
        }
        if (stopPos2 != -1) {
            scrollPics[stopPos2].setBackgroundResource(0);
        }
    }

    // 该类用于实现中奖水果闪烁效果
    class ScrollPicTimer extends CountDownTimer {
        /**
         * Flashes one cell's highlight for the countdown's length.
         */
        public int position = -1;

        public ScrollPicTimer(int pos, long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            this.position = pos;
        }

        @Override
        public void onFinish() {
            applyPositionBackground();
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Every 250 ms the remaining time picks on or off: about 1499 ms left gives 5, odd, so
            // the cell is dark; about 1249 gives 4, even, so it is lit. It always finishes lit.
            int flag = (int) millisUntilFinished / 250;
            if (flag % 2 == 1) {
                scrollPics[position].setBackgroundResource(0);
            } else {
                applyPositionBackground();
            }
            scrollPics[position].setVisibility(View.VISIBLE);
        }

        public void applyPositionBackground() {
            if (luckyFlag == 0) { // 正常状态
                scrollPics[position]
                        .setBackgroundResource(R.drawable.ivp_game_fruit_positive);
            } else {// 反转状态: 只有stopPos0为正常样式，其余为反转样式
                // In a lucky round only stopPos0 keeps the normal highlight; the lucky cells use
                // the reverse highlight.
                if (position == stopPos0) {
                    scrollPics[position]
                            .setBackgroundResource(R.drawable.ivp_game_fruit_positive);
                } else {
                    scrollPics[position]
                            .setBackgroundResource(R.drawable.ivp_game_fruit_reverse);
                }
            }
        }
    }

    /**
     * 方法用途和描述: 进入中奖展示动画之前，图片闪烁动画
     *
     * @param position
     */
    public void srcollPicAnim(final int position) {
        // The flashing starts 1000 ms after the normal stop and lasts 1500 ms.
        showPrizeHdl.postDelayed(new Runnable() {

            @Override
            public void run() {
                scrollPicMc = new ScrollPicTimer(position, 1500, 250);
                scrollPicMc.start();
            }
        }, 1000);
    }

    private ScrollPicTimer scrollPicMc;

    public void drawBackground(int pos, int type) {
        // Type 0 shows only the given cell with the normal highlight. Type 1 uses the reverse
        // highlight and also keeps stopPos0 lit, plus stopPos1 once the first reverse count has
        // run out; it expects stopPos0 and stopPos1 to be set.
        int realPos = pos % 18;
        if (type == 0) {
            for (int i = 0; i < scrollPics.length; i++) {
                scrollPics[i]
                        .setBackgroundResource(R.drawable.ivp_game_fruit_positive);
                if (realPos == i) {
                    scrollPics[i].setVisibility(View.VISIBLE);
                } else {
                    scrollPics[i].setVisibility(View.INVISIBLE);
                }
            }
        } else {
            for (int i = 0; i < scrollPics.length; i++) {
                scrollPics[i]
                        .setBackgroundResource(R.drawable.ivp_game_fruit_reverse);
                if (realPos == i) {
                    scrollPics[i].setVisibility(View.VISIBLE);
                } else {
                    scrollPics[i].setVisibility(View.INVISIBLE);
                }
            }
            scrollPics[stopPos0]
                    .setBackgroundResource(R.drawable.ivp_game_fruit_positive);
            scrollPics[stopPos0].setVisibility(View.VISIBLE);

            // 一旦到达该位置，重新绘制stoppos1
            if (leftLuckySteps1 <= 0) {
                scrollPics[stopPos1]
                        .setBackgroundResource(R.drawable.ivp_game_fruit_reverse);
                scrollPics[stopPos1].setVisibility(View.VISIBLE);
            }

        }

    }

    public void playSound(int soundId) {
        if (soundFlag && !CommonDataManager.isMuteMode(mActivity)) {
            // Plays at full left and half right volume, priority 1, no loop, normal rate, and only
            // when loading has finished and mute is off.
            soundPool.play(soundId, 1, (float) 0.5, 1, 0, 1f);
        }
    }

    private Handler showGiftHdl = new Handler();
    private Handler showPrizeHdl = new Handler();
    /* 记录是否中奖 */
    private boolean bWin = false;

    /* 中奖获得的金币 */
    private int winCoins = 0;

    private Handler winHdl = new Handler();

    /**
     * Ends the spin; the prize animation starts only when the round is still in status 2, which
     * moves it to 3, so a repeat call does not start a second one.
     */
    public void scrollEnd() {
        cleanScrollStatus();
        gameTextDesc.setBackgroundResource(0);

        if (currentStatus == 2) {
            currentStatus = 3;
            if (luckyFlag == 0) {
                showGiftAnim(0);
            } else {
                showGiftAnim(2);
            }
        }
    }

    public void cleanScrollStatus() {
        // Resets every spin counter and flag, folding currentPos into 0–17 so the next round
        // continues from the same cell.
        currentPos = currentPos % 18;
        Logger2.info("IvpFruitActivity", "this round is over,currentPos: " + currentPos);
        leftSteps = -1;
        leftLuckySteps1 = -1;
        leftLuckySteps2 = -1;
        speed = 800;
        scrolling = false;
        forwardSteps = 0;
        pauseFlag = false;
        pausePos1Flag = false;
    }

    private ImageView iv_guide_bg;
    private ImageView iv_guide_fruit;
    private ImageView iv_guide_fruit_hand;
    private ImageView iv_guide_bet;
    private ImageView iv_guide_bet_hand;
    /**
     * 方法用途和描述: 展示中奖动画
     *
     * @param index
     */
    public void showGiftAnim(int index) {
        // Index 0 shows stopPos0, 1 shows stopPos1 and 2 shows stopPos2.
        iv_prize_fruit.setVisibility(View.VISIBLE);
        fl_bet_timer.setVisibility(View.INVISIBLE);
        if (index == 0) {
            startGiftAnim(stopPos0);
        } else if (index == 1) {
            startGiftAnim(stopPos1);
        } else if (index == 2) {
            startGiftAnim(stopPos2);
        }

    }

    private IvpFruitActivity.ShowGiftTimer showGiftMc;

    /**
     * 方法用途和描述: 开始动画
     *
     * @param position
     */
    public void startGiftAnim(final int position) {
        // The animation starts 500 ms later with frame 6, then the timer steps through frames; a
        // -1 position only logs.
        if (position != -1) {
            showGiftHdl.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ImageUtil.setGiftFrame(iv_prize_fruit, position, 6);
                    showGiftMc = new ShowGiftTimer(position, 1500, 300);
                    showGiftMc.start();
                }
            }, 500);
        } else {
            Logger2.info("IvpFruitActivity", "开奖时未获得stoppos值");
        }
    }

    /**
     * Steps the prize image through frames and then either finishes the round or, after the first
     * lucky cell, restarts the spin.
     */
    public class ShowGiftTimer extends CountDownTimer {
        public int position = 0;

        public ShowGiftTimer(int pos, long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            this.position = pos;
        }

        @Override
        public void onFinish() {
            iv_prize_fruit.setBackgroundResource(0);
            iv_prize_fruit.setVisibility(View.INVISIBLE);
            // A normal round ends here: highlights and stop cells are cleared and the win screen
            // follows.
            if (luckyFlag == 0) {
                cleanScrollPic();
                stopPos0 = -1;
                stopPos1 = -1;
                stopPos2 = -1;
                showWinStatus();
            } else { // 幸运水果

                // In a lucky round only the stopPos2 animation ends the round; the stopPos1
                // animation resumes the reverse spin instead.
                if (position == stopPos2) { /* 播放stoppos2时才认为是播放结束 */
                    cleanScrollPic();
                    stopPos0 = -1;
                    stopPos1 = -1;
                    stopPos2 = -1;
                    showWinStatus();
                }

                if (position == stopPos1) {
                    pausePos1Flag = false;
                    scrollHdl.postDelayed(scrollRbl, speed); /* 继续转动 */
                }

            }

        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Frame = remaining ms / 300, e.g. 1199 ms left gives frame 3.
            int frame = (int) millisUntilFinished / 300;
            ImageUtil.setGiftFrame(iv_prize_fruit, position, frame);
        }

    }

    private boolean pauseFlag = false, pausePos1Flag = false;

    /* 中奖礼物信息 */
    private List<HashMap<String, Integer>> giftList = new ArrayList<HashMap<String, Integer>>();

    private JSONArray roundLotInfo;

    public void showWinStatus() {


        // A win plays the prize sound and shows one, two or three prize items, each image loaded
        // from pngUrlDir plus the gift id and ".png"; more than three items show none.
        if (bWin) {
            playSound(soundPrizeId);
            ll_win_bg.setVisibility(View.VISIBLE);
            if (giftList.size() == 1) {
                ll_win_bg21.setVisibility(View.VISIBLE);
                ll_win_bg22.setVisibility(View.INVISIBLE);
                ll_win_bg23.setVisibility(View.INVISIBLE);

                int giftId1 = giftList.get(0).get("giftId");
                int num1 = giftList.get(0).get("nums");
                tv_win_bg21.setText("x " + num1);
                String imgurl1 = CommonDataManager.pngUrlDir + giftId1
                        + ".png";
                loadImageFromUrl(iv_win_bg21, imgurl1);

            } else if (giftList.size() == 2) {
                ll_win_bg21.setVisibility(View.INVISIBLE);
                ll_win_bg22.setVisibility(View.VISIBLE);
                ll_win_bg23.setVisibility(View.INVISIBLE);

                int giftId1 = giftList.get(0).get("giftId");
                int num1 = giftList.get(0).get("nums");
                int giftId11 = giftList.get(1).get("giftId");
                int num11 = giftList.get(1).get("nums");
                tv_win_bg22_1.setText("x " + num1);
                String imgurl1 = CommonDataManager.pngUrlDir + giftId1
                        + ".png";
                loadImageFromUrl(iv_win_bg22_1, imgurl1);

                tv_win_bg22_2.setText("x " + num11);
                String imgurl11 = CommonDataManager.pngUrlDir + giftId11
                        + ".png";
                loadImageFromUrl(iv_win_bg22_2, imgurl11);

            } else if (giftList.size() == 3) {
                ll_win_bg21.setVisibility(View.INVISIBLE);
                ll_win_bg22.setVisibility(View.INVISIBLE);
                ll_win_bg23.setVisibility(View.VISIBLE);

                int giftId1 = giftList.get(0).get("giftId");
                int num1 = giftList.get(0).get("nums");
                int giftId2 = giftList.get(1).get("giftId");
                int num2 = giftList.get(1).get("nums");
                int giftId3 = giftList.get(2).get("giftId");
                int num3 = giftList.get(2).get("nums");

                tv_win_bg23_1.setText("x " + num1);
                String imgurl1 = CommonDataManager.pngUrlDir + giftId1
                        + ".png";
                loadImageFromUrl(iv_win_bg23_1, imgurl1);

                tv_win_bg23_2.setText("x " + num2);
                String imgurl2 = CommonDataManager.pngUrlDir + giftId2
                        + ".png";
                loadImageFromUrl(iv_win_bg23_2, imgurl2);

                tv_win_bg23_3.setText("x " + num3);
                String imgurl3 = CommonDataManager.pngUrlDir + giftId3
                        + ".png";
                loadImageFromUrl(iv_win_bg23_3, imgurl3);
            }

            showWinCoin();

            notifyPrize();

        } else {
            ll_win_bg.setVisibility(View.INVISIBLE);
            gameTextDesc.setVisibility(View.VISIBLE);
            // The unlucky prompt shows only if the user bet this round; bet failures and start4
            // set curBetId and curBetCoin back to 0.
            if (curBetId != 0 && curBetCoin != 0) {
                gameTextDesc
                        .setBackgroundResource(R.drawable.ivp_game_fruit_unlucky);
            } else {
                gameTextDesc.setBackgroundResource(0);
            }
        }

        // Two seconds later the win panel closes, the history from the prize reply is shown, and
        // the idle phase starts through syncStatus.
        winHdl.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (bWin) {
                    ll_win_bg.setVisibility(View.INVISIBLE);
                }

                if (roundLotInfo != null){
                    setPrizeHistory(roundLotInfo);
                }

                start4(false);
            }
        }, 2000);

    }

    public void showWinCoin() {
        // Splits the amount into digits with the ones digit first: 12345 gives 5, 4, 3, 2, 1, and
        // iv_win_coin_1 shows the ones digit.
        ArrayList<Integer> intList = new ArrayList<Integer>();
        int remainingCoins = winCoins;
        int digit;
        while (remainingCoins != 0) {
            digit = remainingCoins % 10;
            intList.add(digit);
            remainingCoins = remainingCoins / 10;
        }
        // Amounts under 100 (fewer than three digits, including 0) change no digit views.
        if (intList.size() >= 3) {
            Logger2.info("IvpFruitActivity", "00 winCoins: " + winCoins);
            if (intList.size() < 3) {
                Logger2.info("IvpFruitActivity", "intList.size(): " + intList.size());
            } else {
                iv_win_coin_3.setVisibility(View.VISIBLE);
                iv_win_coin_2.setVisibility(View.VISIBLE);
                iv_win_coin_1.setVisibility(View.VISIBLE);

                ImageUtil.setDigitImage(iv_win_coin_3,intList.get(2));
                ImageUtil.setDigitImage(iv_win_coin_2,intList.get(1));
                ImageUtil.setDigitImage(iv_win_coin_1,intList.get(0));


                // Three-digit amounts such as 500 are shown with only the three low digit views;
                // the four upper views are hidden.
                if (intList.size() == 3) {
                    iv_win_coin_7.setVisibility(View.GONE);
                    iv_win_coin_6.setVisibility(View.GONE);
                    iv_win_coin_5.setVisibility(View.GONE);
                    iv_win_coin_4.setVisibility(View.GONE);
                } else {
                    // Four or more digits show views 4 and up to the number of digits, e.g. five
                    // digits show views 1–5 and hide 6 and 7.
                    iv_win_coin_4.setVisibility(View.VISIBLE);
                    ImageUtil.setDigitImage(iv_win_coin_4,intList.get(3));
                    if (intList.size() == 7) {
                        iv_win_coin_7.setVisibility(View.VISIBLE);
                        iv_win_coin_6.setVisibility(View.VISIBLE);
                        iv_win_coin_5.setVisibility(View.VISIBLE);

                        ImageUtil.setDigitImage(iv_win_coin_7,intList.get(6));
                        ImageUtil.setDigitImage(iv_win_coin_6,intList.get(5));
                        ImageUtil.setDigitImage(iv_win_coin_5,intList.get(4));

                    } else if (intList.size() == 6) {
                        iv_win_coin_7.setVisibility(View.GONE);
                        iv_win_coin_6.setVisibility(View.VISIBLE);
                        iv_win_coin_5.setVisibility(View.VISIBLE);

                        ImageUtil.setDigitImage(iv_win_coin_6,intList.get(5));
                        ImageUtil.setDigitImage(iv_win_coin_5,intList.get(4));
                    } else if (intList.size() == 5) {
                        iv_win_coin_7.setVisibility(View.GONE);
                        iv_win_coin_6.setVisibility(View.GONE);
                        iv_win_coin_5.setVisibility(View.VISIBLE);
                        ImageUtil.setDigitImage(iv_win_coin_5,intList.get(4));
                    } else if (intList.size() == 4) {
                        iv_win_coin_7.setVisibility(View.GONE);
                        iv_win_coin_6.setVisibility(View.GONE);
                        iv_win_coin_5.setVisibility(View.GONE);
                    }
                }

            }

        }
    }

    public void start4(boolean syncFlag) {
        // Moves to idle and clears the current bet. When joining from the init reply the stored
        // remainingTime is used at once; otherwise the server is asked for the waiting time.
        currentStatus = 4;
        curBetId = 0;
        curBetCoin = 0;
        fl_bet_timer.setVisibility(View.INVISIBLE);
        gameTextDesc.setVisibility(View.INVISIBLE);
        if (syncFlag) {
            start4Timer(remainingTime);
        } else {
            syncStatus();
        }
    }

    public void start4Timer(int remainingTime) {
        if (myTimer == null) {
            // countTime covers idle plus betting: with betTime 15 and 10 seconds left it is 25.
            // The timer is created only if none is running.
            countTime = betTime + remainingTime;
            myTimer = new Timer();
            myTimer.schedule(new CountTimerTask(), 0, 1000);
        }

        // Shows the idle prompt and the countdown only if they are hidden.
        if (gameTextDesc.getVisibility() == View.INVISIBLE) {
            gameTextDesc.setBackgroundResource(R.drawable.ivp_game_fruit_free);
            gameTextDesc.setVisibility(View.VISIBLE);
        }

        if (fl_bet_timer.getVisibility() == View.INVISIBLE) {
            fl_bet_timer.setVisibility(View.VISIBLE);
        }
    }

    private ScreenWatcher mEventWatcher;

    @SuppressLint("NewApi")
    public void cleanGameStatus() {
        // Stops everything tied to a round: spin counters, stop cells, betting, dimming, the
        // countdown timer, pending spin steps and the screen watcher.
        cleanScrollStatus();
        stopPos0 = -1;
        stopPos1 = -1;
        stopPos2 = -1;
        bAcceptBet = false;
        for (int i = 0; i < iBtns.length; i++) {
            iBtns[i].setAlpha((float) 1.0);
        }

        if (myTimer != null) {
            myTimer.cancel();
            myTimer = null;
        }

        if (scrollHdl != null) {
            scrollHdl.removeCallbacks(scrollRbl);
        }

        // The watcher is unregistered and dropped here, so reloadFruitRoom has to create and
        // register it again.
        if (mEventWatcher != null) {
            mEventWatcher.unregister();
            mEventWatcher = null;
        }

    }

    public void notifyPrize() {
        // Shown once per user: the first-prize tip goes into the page web view only when the init
        // reply marked isFirst as 1 and the stored flag is still set, and the flag is cleared
        // first.
        if (isFirst == 1 && CommonDataManager.isFirstPrizeShown(mActivity, mRoomData.startCount)) {
            CommonDataManager.setFirstPrizeShown(mActivity, mRoomData.startCount, false);
            String prizeTip = getString(R.string.imi_fruit_first_prize);
            JavaScriptHelper.appendSeed2(mRoomData.pageWebView, prizeTip, Boolean.valueOf(true), this);
            JavaScriptHelper.appendSeedWithFlag(mRoomData.pageWebView, prizeTip, Boolean.valueOf(true), this);
        }
    }

    /**
     * Counts ticks and resets the count on finish; the tick handler does nothing else.
     */
    class CounterTimer extends CountDownTimer {
        int tickCount = 0;

        public CounterTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            tickCount = 0;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            int modResult = tickCount % 2;

            tickCount++;
        }

    }

    protected void onAudienceTouch() {
        hideInputEmotion();

    }

    protected void onAudienceSeal(int fromUserId, int audienceId, int sealState) {
        // Updates the seal state of the matching audience entry and redraws the list; if the
        // current user issued it, the view returns to tab 0.
        for (int i = 0; i < mAudiencePanel.getAudiences().size(); i++) {
            if (((AudienceInfo) mAudiencePanel.getAudiences().get(i)).getId() == audienceId) {
                ((AudienceInfo) mAudiencePanel.getAudiences().get(i)).setSeal(sealState);
                mRoomData.audienceInfo.setSeal(sealState);
                mAudienceView.getAudienceAdapter().notifyDataSetChanged();
                break;
            }
        }
        if (fromUserId == mRoomData.startCount) {
            changeTab(0);
        }
    }

    @Override
    protected void onRoomMsgSwitch(Message msg){
        // Room messages forwarded here: 1002 replays a click on the view in obj, 1003 applies a
        // seal state, and 1026 runs a user-info action.
        switch (msg.what) {
            case 1002:
                onClick((View) msg.obj);
                break;
            case 1003:
                onAudienceSeal((Integer) msg.obj, msg.arg1, msg.arg2);
                break;
            case 1026:
                onUserInfoAction(msg.arg1);
                break;
            default:break;
        }
    }

    private void onUserInfoAction(int act) {
        // User-info actions: 8001 collapses the entry, 8002 opens the fruit panel, 8003 sets a
        // public chat target and 8004 a whisper target; guests get a login prompt for 8001, 8003
        // and 8004.
        switch (act) {
            case 8001:
                if (mRoomData.startCount < 0) {
                    showLoginPromptDlg(2333);
                } else {
                    mAudienceView.collapseExpandedItem();
                }
                break;
            case 8002:
                if(mIsEmoShow){
                    mIsEmoShow = false;
                    mLlToolbarEmoflipView.setVisibility(View.GONE);
                }
                qv_imm.hideSoftInputFromWindow(afterEditText.getWindowToken(), 0);
                mbShowInput = false;
                showFruitGiftView();
                mAudienceView.collapseExpandedItem();
                break;
            case 8003:
                if (mRoomData.startCount < 0) {
                    showLoginPromptDlg(2333);
                } else {
                    addChatUser(mRoomData.audienceInfo);
                    talkWithUser(false, 0);
                    mAudienceView.collapseExpandedItem();
                    bTalk2All = false;
                    mIvClearContent.setVisibility(View.VISIBLE);
                    afterEditText.setHint(getString(R.string.imi_chatroom_chat_to,
                            mRoomData.audienceInfo.getName()));
                    beforeEditText.setHint(getString(R.string.imi_chatroom_chat_to,
                            mRoomData.audienceInfo.getName()));
                }
                break;
            case 8004:
                if (mRoomData.startCount < 0) {
                    showLoginPromptDlg(2333);
                } else {
                    // Whispering needs rich level 8 or above or VIP level 2 or above; otherwise a
                    // toast shows.
                    if (CommonDataManager.getUserInfo(mActivity).richLevel < 8
                            && CommonDataManager.getUserInfo(mActivity).vipLevel < 2) {
                        showToast(R.string.imi_const_tip_whisper_limited);
                    } else {
                        addChatUser(mRoomData.audienceInfo);
                        talkWithUser(true, 1);
                        mAudienceView.collapseExpandedItem();
                        String nickname2 = SystemUtils.ellipsize(mRoomData.audienceInfo.getName());
                        bTalk2All = false;
                        mIvClearContent.setVisibility(View.VISIBLE);
                        afterEditText.setHint(getString(R.string.ivp_chatroom_whisper_to,
                                nickname2));
                        beforeEditText.setHint(getString(R.string.ivp_chatroom_whisper_to,
                                nickname2));
                    }

                }

                break;
            default:
                break;
        }
    }


    private void initRoomDialog() {
        // The details dialog sends its actions to onUserInfoAction, like the room message 1026.
        mUiDialog = new UserInfoDialog2(this, R.style.imi_GiftStarDialog,
                new UserInfoDialog2.ActionListener() {
                    @Override
                    public void onAction(int act) {
                        onUserInfoAction(act);
                    }
                });
    }

    public void setInfoDialogDimens(Dialog dlg) {
        WindowManager.LayoutParams params = dlg.getWindow().getAttributes();
        // 340 × 420 dp converted by density, e.g. 1020 × 1260 px at density 3.
        params.width = (int) (CommonDataManager.screenScale * 340);
        params.height = (int) (CommonDataManager.screenScale * 420);
        dlg.getWindow().setAttributes(params);
    }

    @Override
    public void setAudiencePanelAndView(AudiencePanel mAudiencePanel,
            AudiencePanel.AudienceListView mAudienceView) {
        // Called once the audience panel exists; until then mAudienceView is null, and isSetAud
        // turns on join counting.
        this.mAudienceView = mAudienceView;
        this.mAudiencePanel = mAudiencePanel;
        this.mAudienceView.getLlExchange().setOnClickListener(qv_Toolbar_listener);
        isSetAud = true;
    }

    public ChatRoomState getmRoomData() {
        return mRoomData;
    }

    private String mBadgeIds;

    private long exitTimeStampt = 0;

    /**
     * Codes for mFruitHandler: each HTTP reply path tags its Message with one so the main thread
     * knows how to parse obj.
     */
    private static final int MSG_FRUIT_INIT_RESULT = 0;

    private static final int MSG_FRUIT_NET_ERROR = -1;

    private static final int MSG_FRUIT_BET_RESULT = 1;

    private static final int MSG_FRUIT_GETPRIZE_RESULT = 2;

    private static final int MSG_FRUIT_ASNYSTATUS_RESULT = 3;

    private static final int MSG_FRUIT_GIFTEXCHANGE_RESULT = 4;

    private static final int MSG_FRUIT_CONFIG_RESULT = 5;

    private Handler mFruitHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Runs on the main thread; every reply is ignored while bOnStop is true.
            switch (msg.what) {
                case MSG_FRUIT_NET_ERROR:
                    showToast(getString(R.string.imi_fruit_net_failed));
                    break;
                case MSG_FRUIT_INIT_RESULT:
                    JSONObject initJson = (JSONObject) msg.obj;
                    Logger2.info(TAG, "==>fruit init return: data = " + initJson.toString());
                    try {
                        if (bOnStop) {
                            Logger2.info("TAG", "init return,while is onstop");
                        } else {
                            for (int i = 0; i < scrollPics.length; i++) {
                                scrollPics[i].setBackgroundResource(0);
                            }
                            int initResult = initJson.getInt("result");
                            // Result -11 or -12 shows the NEW_VERSON prompt, then the quit dialog
                            // closes the screen after 4 s.
                            if (initResult == -11 || initResult == -12) {
                                frDialog = new FruitPromptDialog(mActivity,
                                        R.style.imi_fruitDialog, NEW_VERSON);
                                showFruitQuitDialog();
                            } else {
                                String data = initJson.getString("msg");
                                Logger2.info("IvpFruitActivity", "AAA init json: " + initJson);
                                if (data.equals("OK")) {
                                    JSONObject j_data = initJson.getJSONObject("data");
                                    JSONArray historyJson = j_data
                                            .getJSONArray("historyLotteryInfo");
                                    JSONArray configJson = j_data
                                            .getJSONArray("config");
                                    String tempRoundSernum = j_data.optString("serialId");
                                    // The round number comes from serialId after its first six
                                    // characters.
                                    mCurRoundNum = tempRoundSernum.substring(6);
                                    Logger2.info("IvpFruitActivity", "AAA init,mCurRoundNum: " + mCurRoundNum);
                                    mTvRoundNum.setText(getString(R.string.imi_fruit_roundnum,mCurRoundNum));

                                    // config holds two numbers: the bet-phase seconds at index 0
                                    // and the spin seconds before the prize request at index 1.
                                    betTime = (Integer) configJson.get(0);
                                    waitPrizeTime = (Integer) configJson.get(1);

                                    int vipLimit = j_data.getInt("vipLimit");
                                    Logger2.info("IvpFruitActivity", "vipLimit: " + vipLimit);

                                    // Users below the room's VIP limit see the limit prompt and
                                    // leave through the quit dialog.
                                    if (CommonDataManager.getUserInfo(mActivity).vipLevel < vipLimit) {
                                        frDialog = new FruitPromptDialog(mActivity,
                                                R.style.imi_fruitDialog, VIP_LIMIT, vipLimit);
                                        showFruitQuitDialog();
                                    } else {
                                        if (j_data.has("bet")) {
                                            JSONArray betData = j_data.getJSONArray("bet");
                                            ImageUtil.showBetInfo(betData, tv0, tv1, tv2, tv3, tv4, tv5);
                                        }
                                        currentStatus = j_data.getInt("currentStatus");
                                        remainingTime = j_data.getInt("remainingTime");
                                        isFirst = j_data.getInt("isFirst");
                                        setPrizeHistory(historyJson);
                                        // Joins the round where it stands: betting starts start1
                                        // with the seconds left, spinning starts start2 with the
                                        // remaining time, and the prize or idle phase (3 or 4)
                                        // starts start4 with the remaining time.
                                        if (currentStatus == 1) { // 下注
                                            start1(remainingTime);
                                        } else if (currentStatus == 2) { // 停止下注，转动，等待开奖
                                            scrolling = true;
                                            start2(true);
                                        } else if (currentStatus == 3) {
                                            start4(true);
                                        } else if (currentStatus == 4) {
                                            start4(true);
                                        }
                                    }
                                }
                            }
                        }

                    } catch (JSONException e) {
                        Logger2.error("IvpFruitActivity", "init json exception!");
                        e.printStackTrace();
                    }

                    break;
                case MSG_FRUIT_GETPRIZE_RESULT:
                    JSONObject prizeJson = (JSONObject) msg.obj;
                    Logger2.info("IvpFruitActivity", "==>fruit getPrize data:= " + prizeJson.toString());
                    try {
                        if (bOnStop) {
                            Logger2.info("TAG", "getPrize return,while is onstop");
                        } else {
                            // A prize reply stores the history for after the win screen, reads the
                            // stop cells, and works out the steps left while the spin runs on.
                            if (prizeJson.getString("msg").equals("OK")) {
                                JSONObject getPrizeData = prizeJson.getJSONObject("data");
                                roundLotInfo = getPrizeData.getJSONArray("historyLotteryInfo");
                                JSONObject prizeData = getPrizeData
                                        .getJSONObject("prize");
                                if (prizeData.has("cell")) {
                                    JSONArray cellJson = prizeData.getJSONArray("cell");
                                    // Cells come 1-based from the server and are stored 0-based;
                                    // one cell means a normal result, three mean a lucky one.
                                    stopPos0 = (Integer) cellJson.get(0) - 1;
                                    if (cellJson.length() == 1) {
                                        luckyFlag = 0;
                                    } else {
                                        luckyFlag = 1;
                                        stopPos1 = (Integer) cellJson.get(1) - 1;
                                        stopPos2 = (Integer) cellJson.get(2) - 1;
                                        setStopPos(); // 修改stopPos1和2的顺序
                                    }
                                    Logger2.info("IvpFruitActivity", "111 luckyFlag: " + luckyFlag);
                                    Logger2.info("IvpFruitActivity", "111 stopPos0: " + stopPos0);
                                    Logger2.info("IvpFruitActivity", "111 stopPos1: " + stopPos1);
                                    Logger2.info("IvpFruitActivity", "111 stopPos2: " + stopPos2);

                                    calLeftSteps(); // 计算当前位置和目标位置之间的距离

                                    // A "gifts" object marks a win: its items fill giftList and
                                    // its cost becomes winCoins; without it the round is a loss
                                    // with 0 coins.
                                    if (getPrizeData.has("gifts")) {
                                        bWin = true;
                                        JSONObject giftsData = getPrizeData
                                                .getJSONObject("gifts");

                                        JSONArray itemGiftsData =
                                                giftsData
                                                        .getJSONArray("items"); // 获取中奖信息数据
                                        // giftList is rebuilt on each win so showWinStatus and
                                        // OnFruitExchange see only this round's prizes.
                                        if (!giftList.isEmpty()){
                                            giftList.clear();
                                        }
                                        for (int i = 0; i < itemGiftsData.length(); i++) {

                                            JSONObject tmpData = (JSONObject) itemGiftsData
                                                    .get(i);
                                            int prizeId = tmpData.getInt("giftId");
                                            Logger2.info("IvpFruitActivity", "prizeFruitId: " + prizeId);
                                            int prizeNum = tmpData.getInt("nums");
                                            Logger2.info("IvpFruitActivity", "prizeFruitNums: " + prizeNum);
                                            HashMap<String, Integer> tmpGift = new HashMap<String, Integer>();
                                            tmpGift.put("giftId", tmpData.getInt("giftId"));
                                            tmpGift.put("nums", tmpData.getInt("nums"));
                                            giftList.add(tmpGift);
                                        }

                                        winCoins = giftsData.getInt("cost");

                                    } else {
                                        bWin = false;
                                        winCoins = 0;
                                    }

                                } else {
                                    // A prize reply without cells, or one that fails to parse,
                                    // shows PRIZE_ERROR and closes the screen through the quit
                                    // dialog.
                                    Logger2.info("IvpFruitActivity", "QUIT BCZ NO CELL FIELD ");
                                    frDialog = new FruitPromptDialog(mActivity,
                                            R.style.imi_fruitDialog, PRIZE_ERROR);
                                    showFruitQuitDialog();
                                }
                            }
                        }

                    } catch (JSONException e) {
                        Logger2.error("IvpFruitActivity", "QUIT BCZ:GET PRIZE, json exception!");
                        e.printStackTrace();
                        frDialog = new FruitPromptDialog(mActivity,
                                R.style.imi_fruitDialog, PRIZE_ERROR);
                        showFruitQuitDialog();
                    }
                    break;
                case MSG_FRUIT_ASNYSTATUS_RESULT:

                    JSONObject asnyData = (JSONObject) msg.obj;
                    try {
                        if (bOnStop) {
                            Logger2.info("TAG", "asnyData return,while is onstop");
                        } else {
                            // Same version check as the init reply.
                            int result = asnyData.getInt("result");
                            if (result == -11 || result == -12) {
                                frDialog = new FruitPromptDialog(mActivity,
                                        R.style.imi_fruitDialog, NEW_VERSON);
                                showFruitQuitDialog();
                            } else {
                                if (asnyData.getString("msg").equals("OK")) {

                                    JSONObject asnyObj = asnyData.getJSONObject("data");
                                    int waitingTime = asnyObj.getInt("waitingTime");
                                    String tempRoundSernum = asnyObj.optString("serialId");
                                    mCurRoundNum = tempRoundSernum.substring(6);
                                    Logger2.info("IvpFruitActivity", "AAA asnyData,mCurRoundNum: " + mCurRoundNum);
                                    timerView1.setBackgroundResource(0);
                                    timerView2.setBackgroundResource(0);
                                    // The timer digits are cleared, then the idle countdown starts
                                    // from waitingTime.
                                    start4Timer(waitingTime);

                                }
                            }
                        }

                    } catch (JSONException e) {
                        Logger2.error("IvpFruitActivity", " FRUIT_ASNY: json exception!");
                        e.printStackTrace();
                    }
                    break;
                case MSG_FRUIT_GIFTEXCHANGE_RESULT:
                    // Expects obj to be the raw reply string; when its msg is "OK" a success toast
                    // shows 5 seconds later.
                    String exchangeData = (String) msg.obj;
                    Logger2.info("IvpFruitActivity", "==>fruit exchangeData : = " + exchangeData);
                    try {
                        if (bOnStop) {
                            Logger2.info("TAG", "changeData return,while is onstop");
                        } else {
                            if (new JSONObject(exchangeData).getString("msg").equals("OK")) {
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        showToast(getString(R.string.imi_fruit_change_succ));
                                    }
                                }, 5000);
                            }
                        }
                    } catch (JSONException e) {
                        Logger2.error("IvpFruitActivity", " FRUIT_Change: json exception!");
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        }

    };

    /**
     * Orders the lucky cells so the backward walk from stopPos0 meets stopPos1 first. With stop 10
     * and cells 4 and 7 (both lower) stopPos1 becomes 7; with 4 and 14 (one each side) it becomes
     * 4; with 12 and 15 (both higher) it becomes 15.
     */
    public void setStopPos() {

        Logger2.info("IvpFruitActivity", "000 stopPos1: " + stopPos1);
        Logger2.info("IvpFruitActivity", "000 stopPos2: " + stopPos2);

        if ((stopPos1 < stopPos0 && stopPos2 < stopPos0)
                || (stopPos1 > stopPos0 && stopPos2 > stopPos0)) {
            if (stopPos1 < stopPos2) {
                changePos();
            }
        } else {
            if (stopPos1 > stopPos2) {
                changePos();
            }
        }

        Logger2.info("IvpFruitActivity", "111 stopPos1: " + stopPos1);
        Logger2.info("IvpFruitActivity", "111 stopPos2: " + stopPos2);

    }

    /**
     * Swaps the two lucky stop cells.
     */
    public void changePos() {
        int temp = stopPos1;
        stopPos1 = stopPos2;
        stopPos2 = temp;
    }

    /* 展示退出对话框 */
    public void showFruitQuitDialog() {
        // Shows the prompt, then after 4 s closes it, clears the round and exits the room.
        if (!isFinishing()) {
            frDialog.setContentView(R.layout.ivp_common_fruit_dialog);
            frDialog.show();
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    frDialog.dismiss();
                    cleanGameStatus();
                    doChatroomExit();
                }
            }, 4000);
        }
    }

    public void showHttpErrorDialog() {
        // Button result 1 reloads the room, any other result exits.
        frDialog = new FruitPromptDialog(mActivity, R.style.imi_fruitDialog, CONN_ERROR, new FruitPromptDialog.ResultListener() {
            @Override
            public void onResult(int result) {
                if(result==1){
                    Logger2.info("IvpFruitActivity", "000 httperror,reloadFruitRoom ");
                    reloadFruitRoom();
                }else {
                    doChatroomExit();
                }
            }
        });
        if (!isFinishing()) {
            frDialog.setContentView(R.layout.ivp_common_fruit_dialog);
            frDialog.setCanceledOnTouchOutside(false);
            frDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode,
                                     KeyEvent event) {
                    // Back and search keys are swallowed so the dialog must be answered with a
                    // button.
                    return keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_BACK;
                }
            });
            frDialog.show();
            Logger2.info("IvpFruitActivity", "000 httperror,cleanGameStatus ");
            // The round is cleared while the dialog waits, so no timer or spin keeps running.
            cleanGameStatus();
        }
    }

    public void setPrizeHistory(JSONArray historyJson) {
        try {
            // Reads the last six entries, newest first; slot 11 − i maps the newest to slot 0 when
            // the array holds twelve entries (i = 11 gives slot 0, i = 6 gives slot 5).
            for (int i = historyJson.length() - 1; i >= historyJson.length() - 6; i--) {
                JSONObject item = (JSONObject) historyJson.get(i);
                int fruitId = item.getInt("fruitId");
                int isLucky = item.getInt("luck");
                HashMap<String, Integer> history = new HashMap<String, Integer>();
                history.put("fruitId", fruitId);
                history.put("isLucky", isLucky);
                fruitHistory[11 - i] = history;
                ImageUtil.setFruitIcon(prizeIvs[11 - i], fruitId);
                if (isLucky == 1) {
                    luckys[11 - i].setVisibility(View.VISIBLE);
                } else {
                    luckys[11 - i].setVisibility(View.INVISIBLE);
                }
                // The newest result also shows the first progress bar, and the second one when
                // that result was lucky.
                if (i == historyJson.length() - 1) {
                    prizeBar0.setVisibility(View.VISIBLE);
                    if (isLucky == 1) {
                        prizeBar1.setVisibility(View.VISIBLE);
                    } else {
                        prizeBar1.setVisibility(View.INVISIBLE);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private boolean bTalk2All = true;

    private Handler mAudienceHandler = new Handler();

    private Runnable mAudienceRunnable = new Runnable() {
        @Override
        public void run() {
            // Refreshes only on the audience tab (2) with the screen in front, but re-posts itself
            // every time, so the 30-second cycle continues until onDestroy removes it.
            if (mViewPager.getCurrentItem() == 2 && bIsForeground) {
                mAudiencePanel.resetPaging();
                mAudiencePanel.requestAudience(0, 0, 0);
            }
            mAudienceHandler.postDelayed(this, TIME_REPEAT_AUDIENCE);
        }
    };

    private int countTime;

    private SoundPool soundPool = null;

    /* 倒计时音效 */
    private int soundCountTimerId;

    private int soundPrepareBetId;

    private int soundWaitPrizeId;

    private int soundScrollId;

    private int soundReverseId;

    private int soundPrizeId;

    private boolean soundFlag = false;

    private TextView tvBetStatus;

    private Timer myTimer;

    /**
     * Ticks once a second and runs on the UI thread, playing the countdown sound and driving the
     * phase changes through countTime and currentStatus.
     */
    public class CountTimerTask extends TimerTask {
        @Override
        public void run() {
            IvpFruitActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    playSound(soundCountTimerId); /* 播放倒计时音效 */
                    // While time is left: status 1 shows the bet countdown; any other status above
                    // 15 shows the idle seconds; at 15 or below idle turns into betting.
                    if (countTime > 0) {

                        if (currentStatus == 1) { // 下注阶段
                            // At 15 seconds the non-bet cells are dimmed again.
                            if (countTime == 15) {
                                setBtnAlpha();
                            }

                            ImageUtil.setTimerDigits(timerView1, timerView2,countTime);
                            Logger2.info("IvpFruitActivity", "stage1: countTime= " + countTime);

                            // The fruit guide shows during the first seconds of betting (15 and 14
                            // left) until the guide flag is stored.
                            if (countTime >= 14 && !CommonDataManager.isGuideMode(mActivity)) {
                                iv_guide_bg.setVisibility(View.VISIBLE);
                                iv_guide_fruit.setVisibility(View.VISIBLE);
                                iv_guide_fruit_hand.setVisibility(View.VISIBLE);
                            }
                        } else if (countTime > 15) {

                            // Idle shows countTime − 15, so 25 counts down the idle seconds 10 to
                            // 1 before betting starts at 15.
                            int idleSecondsLeft = countTime - 15;
                            Logger2.info("IvpFruitActivity", "stage4: countTime= " + idleSecondsLeft);
                            ImageUtil.setTimerDigits(timerView1, timerView2, idleSecondsLeft);

                        } else { // 时间重新调整为下注阶段

                            // Idle ends: status returns to 1, bets reopen, old bet totals clear
                            // and the new round number shows.
                            currentStatus = 1;
                            playSound(soundPrepareBetId);
                            bAcceptBet = true;
                            cleanBetInfo();
                            setBtnAlpha();
                             gameTextDesc
                             .setBackgroundResource(R.drawable.ivp_game_fruit_click);
                            ImageUtil.setTimerDigits(timerView1, timerView2, countTime);
                            Logger2.info("IvpFruitActivity", "stage 4->1: countTime= " + countTime);
                            mTvRoundNum.setText(getString(R.string.imi_fruit_roundnum, mCurRoundNum));


                        }
                        countTime--;

                    } else {

                        // When betting time runs out the round moves to spinning and the timer is
                        // cancelled; the idle countdown starts a new timer later.
                        if (currentStatus == 1) { // 状态1转换为状态2
                            currentStatus = 2;
                            scrolling = true;
                            playSound(soundWaitPrizeId); /* 播放等待开奖音效 */
                            start2(false);
                            fl_bet_timer.setVisibility(View.INVISIBLE);
                            timerView1.setBackgroundResource(0);
                            timerView2.setBackgroundResource(0);
                            gameTextDesc
                                    .setBackgroundResource(R.drawable.ivp_game_fruit_wait_prize);
                            bAcceptBet = false;

                            if (myTimer != null) {
                                myTimer.cancel();
                                myTimer = null;
                            }
                        }

                    }
                }
            });
        }


    }

    private boolean scrolling;

    @Override
    public void OnFruitExchange() {
        if (!bOnStop){
        for (HashMap<String, Integer> p : giftList) {
            giftAutoExchange(p);
        }
        }
    }

    @Override
    public void OnFruitUpdate() {
        // With the panel hidden, the next opening redraws the grid; the list is fetched now with
        // status 1.
        if (!isFruitShow) {
            isFirstShowFruit = true;
        }
        getFruitData(1);
    }



    /**
     * Sends the same exchange request as sendFruit with the prize's gift id and count; success
     * refreshes the fruit list with status 1.
     */
    private void giftAutoExchange(HashMap<String, Integer> pb) {
        int giftId = pb.get("giftId");
        int giftNums = pb.get("nums");

        HashMap<String, String> _pm = new HashMap<String, String>();
        _pm.put("callback", "mobile");
        _pm.put("userId", String.valueOf(mRoomData.startCount));
        _pm.put("hostId", "9002");
        _pm.put("userSecretKey", mRoomData.guideText);
        _pm.put("giftId", "" + giftId);
        _pm.put("nums", "" + giftNums);
        RtHttpClient
                .create(IvpFruitActivity.this)
                .setObservable(ApiClient.request(_pm, "user/giftExchange", 2))
                .execute(new ResponseCallback() {
                    @Override
                    public void onNext(Object object) {
                        handleResponse((JSONObject) object);
                    }

                    public void handleResponse(JSONObject responseData) {

                        Logger2.info("IvpFruitActivity", "AAA giftAutoExchange result: " + responseData.toString());
                        int code = responseData.optInt("result");
                        switch (code) {
                            case 1:
                                getFruitData(1);
                                break;
                            default:
                                break;
                        }
                    }
                });
    }

    /**
     * Shows a one-line bet status whose width and colour depend on the result: success 140 dp
     * white, -7 220 dp red, -14 200 dp white, -13 or -999 200 dp red, and anything else 140 dp
     * white.
     */
    private void showBetStatus(int result, int betId){
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) tvBetStatus.getLayoutParams();
        if (result == 1) {
            params.width = (int) (CommonDataManager.screenScale * 140);
            tvBetStatus.setLayoutParams(params);
            tvBetStatus.setTextColor(Color.WHITE);
            tvBetStatus.setText(ImageUtil.getBetName(betId)+" "+
                    getString(R.string.imi_fruit_bet_success));
        } else if (result == -7) { // 不能下注
            params.width = (int) (220 * CommonDataManager.screenScale);
            tvBetStatus.setLayoutParams(params);
            tvBetStatus.setTextColor(Color.RED);
            tvBetStatus.setText(getString(R.string.imi_fruit_not_betting));
        } else if (result == -14) {
            params.width = (int) (CommonDataManager.screenScale * 200);
            tvBetStatus.setLayoutParams(params);
            tvBetStatus.setTextColor(Color.WHITE);
            tvBetStatus.setText(getString(R.string.imi_fruit_bet_again));
        } else if (result == -13 || result == -999) { // 下注失败
            params.width = (int) (CommonDataManager.screenScale * 200);
            tvBetStatus.setLayoutParams(params);
            tvBetStatus.setTextColor(Color.RED);
            tvBetStatus.setText(ImageUtil.getBetName(betId)+" "+
                    getString(R.string.imi_fruit_bet_failed));
        }else{
            params.width = (int) (CommonDataManager.screenScale * 140);
            tvBetStatus.setLayoutParams(params);
            tvBetStatus.setTextColor(Color.WHITE);
            tvBetStatus.setText(R.string.imi_fruit_bet_failed_system);
        }
        tvBetStatus.setVisibility(View.VISIBLE);
        // A pending hide is removed before a new one is posted, so each message stays at least 1 s
        // even when bets come quickly.
        if (statusRunnable != null) {
            statusHdl.removeCallbacks(statusRunnable);
        }

        statusRunnable = new Runnable() {
            @Override
            public void run() {
                tvBetStatus.setVisibility(View.INVISIBLE);
                statusRunnable = null;
            }
        };
        statusHdl.postDelayed(statusRunnable, 1000);
    }


    private Runnable statusRunnable;
    private Handler statusHdl = new Handler();

    public void getBalance() {
        getMoney();

    }

    private void getMoney() {


        // Fetches the balance; on code 200 the amount goes into mRoomData.coinAmount and the
        // balance labels refresh on the main thread.
        RtHttpClient.create(IvpFruitActivity.this).setObservable(ChannelApi.requestSecond(ApiRequestFactory.typeParams(mRoomData.startCount), 1033)).execute(new ResponseCallback() {
            @Override
            public void onNext(Object object) {
                handleResponse((JSONObject) object);
            }

            public void handleResponse(JSONObject baseResponse) {
                Logger2.info("IvpFruitActivity", "AAA getMoney result: " + baseResponse.toString());
                switch (baseResponse.optInt("code")) {
                    case 200:
                        mRoomData.coinAmount = baseResponse.optLong("jdnumber");
                        updateGiftBalancehandler.sendEmptyMessage(BLANCEUPDATE);
                        break;
                    default:
                        break;
                }
            }
        });

    }

}
