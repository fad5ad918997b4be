/*
 * Builds and drives a profile card for a chatroom audience member: avatar, nickname, VIP icon, ID
 * or special number, up to ten badges and a car, plus an optional page of action rows in a
 * two-page ViewPager. Callers must use showWithRoom, showWithType or showWithParams; each sets the
 * audience, room state and viewer role, creates the badge, car and seal detail dialogs, sets the
 * content view and runs initViews, but none of them calls show(). After that, onClick routes every
 * tap. Badge and car taps open detail dialogs. Action rows either report a numeric code to the
 * ActionListener or send a mute, kick or follow request and report the code when it succeeds.
 */
package com.welvidor.natives.ivp.common.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvidor.natives.ivp.chatroom.BaseChatroomActivity;
import com.welvidor.natives.ivp.chatroom.ChatRoomState;
import com.welvidor.natives.ivp.common.CommonDataManager;
import com.welvidor.natives.ivp.common.IvpMallActivity;
import com.welvidor.natives.ivp.common.bean.RoomAudienceInfo;
import com.welvidor.natives.ivp.common.http.RtHttpClient;
import com.welvidor.natives.ivp.common.util.IdListParser;
import com.welvidor.natives.ivp.common.util.LevelIconUtils;
import com.welvidor.natives.ivp.common.util.Logger2;
import com.welvidor.natives.ivp.common.util.ToastUtils;
import com.welvidor.natives.ivp.sdk.R;
import com.tencent.TIMConversationType;
import com.tencent.qcloud.timchat.ImLoginHelper;
import com.tencent.qcloud.timchat.ui.ChatFragmentDialog;

import adapter.ViewPagerAdapter;
import app.image.ImageLoader;
import callback.ResponseCallback;
import params.ApiRequestFactory;
import request.ChannelApi;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class UserInfoDialog2 extends Dialog implements View.OnClickListener {
    private static final String TAG = "UserInfoDialog";
    private Context context;
    private ImageView avatarView;
    private ImageView vipView;
    private TextView nicknameView;
    private TextView idView;
    private ViewPager pager;
    private ImageView firstDot;
    private ImageView secondDot;
    private View dotsLayout;
    /**
     * Pages handed to the ViewPager, in order: the action page when the dialog type inflates one,
     * then descView.
     */
    private List<View> pageViews = new ArrayList<>();
    /**
     * The ten badge slots in order, so index i always displays badgeIds at index i.
     */
    private List<ImageView> badgeViews = new ArrayList<>();
    /**
     * Badge ids parsed from the audience's badge string; an entry of zero or less leaves its slot
     * unloaded and ignores taps on it.
     */
    private ArrayList<Integer> badgeIds = new ArrayList<>();
    /**
     * Chooses the action layout and which rows get click listeners. 0 is the full action set, and
     * the TYPE_ constants select the others. It must be set before initViews runs.
     */
    private int dialogType = 0;
    private ImageView userBadge0;
    private ImageView userBadge1;
    private ImageView userBadge2;
    private ImageView userBadge3;
    private ImageView userBadge4;
    private ImageView userBadge5;
    private ImageView userBadge6;
    private ImageView userBadge7;
    private ImageView userBadge8;
    private ImageView userBadge9;
    private RelativeLayout sealRow;
    private RelativeLayout chatRow;
    private RelativeLayout giftRow;
    private View secondFirstView;
    private View secondSecondView;
    private RelativeLayout whisperRow;
    private RelativeLayout shutRow;
    private RelativeLayout kickRow;
    private RelativeLayout privateMsgRow;
    private RelativeLayout attentionRow;
    private View descView;
    private View actionView;
    /**
     * Comes from roomInfo.getUserType or from showWithParams, and is passed to the badge parser
     * together with the rich level.
     */
    private int viewerRole = 0;
    private RoomAudienceInfo audience;
    /**
     * Receives the action codes from onClick; only the three-argument constructor sets it.
     */
    private ActionListener listener;
    /**
     * Supplies roomId, hostId and audienceInfo to the HTTP requests, and is handed as a whole to
     * the seal dialog.
     */
    private ChatRoomState roomInfo;
    /**
     * 用户徽章详细弹出框
     */
    private UserBadgeDialog badgeDetailDialog;

    /**
     * 坐骑详情
     */
    private UserCarDialog carDetailDialog;
    private UserInfoSealDialog sealDialog;
    private ImageView carView;
    private RelativeLayout noCarRow;
    private TextView goMallView;

    public UserInfoDialog2(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * This is the only constructor that stores an ActionListener.
     */
    public UserInfoDialog2(Context context, int themeResId, ActionListener listener) {
        super(context, themeResId);
        this.context = context;
        this.listener = listener;
    }

    public UserInfoDialog2(BaseChatroomActivity context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    /**
     * The audience is also written into the caller's ChatRoomState, because the mute, kick and
     * follow requests and the seal dialog read it from roomInfo.audienceInfo. The viewer role is
     * computed before initViews, because badge parsing depends on it.
     */
    public void showWithRoom(RoomAudienceInfo audience, ChatRoomState roomInfo) {
        this.audience = audience;
        this.roomInfo = roomInfo;
        this.roomInfo.audienceInfo = audience;

        // The detail dialogs are recreated on every call, so they always use the current context
        // and theme.
        badgeDetailDialog = new UserBadgeDialog(context, R.style.imi_GiftStarDialog);
        carDetailDialog = new UserCarDialog(context, R.style.imi_GiftStarDialog);
        sealDialog = new UserInfoSealDialog(context, R.style.imi_GiftStarDialog);

        viewerRole = this.roomInfo.getUserType(audience.getId());
        setContentView(R.layout.ivp_common_userinfo_dialog);
        initViews();
    }

    /**
     * dialogType is assigned first because showWithRoom ends in initViews, which reads it in both
     * switches.
     */
    public void showWithType(RoomAudienceInfo audience, ChatRoomState roomInfo, int dialogType) {
        this.dialogType = dialogType;
        showWithRoom(audience, roomInfo);
    }

    /**
     * Builds a fresh ChatRoomState instead of using a caller's, so fields not set here keep
     * ChatRoomState's defaults. The viewer role is taken as given rather than looked up.
     */
    public void showWithParams(RoomAudienceInfo audience, String roomId, int startCount, int dialogType, int hostId, int viewerRole) {
        this.audience = audience;
        this.dialogType = dialogType;
        this.roomInfo = new ChatRoomState();
        roomInfo.audienceInfo = audience;
        roomInfo.roomId = roomId;
        roomInfo.startCount = startCount;

        this.viewerRole = viewerRole;

        badgeDetailDialog = new UserBadgeDialog(context, R.style.imi_GiftStarDialog);
        carDetailDialog = new UserCarDialog(context, R.style.imi_GiftStarDialog);
        sealDialog = new UserInfoSealDialog(context, R.style.imi_GiftStarDialog);

        setContentView(R.layout.ivp_common_userinfo_dialog);
        initViews();

    }


    /**
     * Only logs; all view binding happens in initViews, which the show methods call after
     * setContentView.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Logger2.info(TAG, "userinfo dialog oncreate is run !");

    }

    /**
     * Binds every view of the content layout, inflates the pages, fills the header and description
     * from audience, and wires click listeners according to dialogType. It needs audience,
     * dialogType and viewerRole to be set already.
     */
    private void initViews() {
        secondFirstView = findViewById(R.id.ivp_common_dialog_second_first);
        secondSecondView = findViewById(R.id.ivp_common_dialog_second_second);

        avatarView = (ImageView) findViewById(R.id.iv_userinfo_avatar);
        loadImage(avatarView, audience.getAvatarUrl(), true);

        nicknameView = (TextView) findViewById(R.id.tv_userinfo_nickname);
        nicknameView.setText(audience.getName());

        vipView = (ImageView) findViewById(R.id.iv_userinfo_vip);
        if (audience.getVip() > 0) {
            vipView.setVisibility(View.VISIBLE);
            vipView.setImageResource(LevelIconUtils.getVipIcon(audience.getVip()));
        } else {
            vipView.setVisibility(View.INVISIBLE);
        }

        idView = (TextView) findViewById(R.id.tv_userinfo_id);
        idView.setText(audience.getId() + "");
        // A positive special number replaces the plain ID in the text and adds an icon on the
        // left. For example, 888 shows "888" with the zunnum icon, and 123456 shows the goodnum
        // icon.
        if (audience.getGoodNum() > 0) {
            if (audience.getGoodNum() < 10000) {
                idView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ivp_common_zunnum, 0, 0, 0);
            } else {
                idView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ivp_common_goodnum, 0, 0, 0);
            }
            idView.setText(audience.getGoodNum() + "");
        }
        findViewById(R.id.iv_userinfo_close).setOnClickListener(this);

        pageViews = new ArrayList<>();
        LayoutInflater inflater = getLayoutInflater();
        Logger2.debug(dialogType + "");
        // An unknown type leaves actionView at its previous value, which is null on the first
        // call.
        switch (dialogType) {
            case 0:
                actionView = inflater.inflate(R.layout.ivp_common_chatroom_userinfo_action, null);
                break;
            case TYPE_USER:
                actionView = inflater.inflate(R.layout.ivp_common_chatroom_userinfo_user, null);
                break;
            case TYPE_SEND_GIFT:
                actionView = inflater.inflate(R.layout.ivp_common_chatroom_userinfo_send_gift, null);
                break;
            case TYPE_NONE:
                actionView = null;
                break;
            case TYPE_ACTION_IM:
                actionView = inflater.inflate(R.layout.ivp_common_chatroom_userinfo_action_im, null);
                break;
            default:
                break;
        }
        // With TYPE_NONE only descView is added, so the pager has a single page.
        if (actionView != null) {
            pageViews.add(actionView);
        }

        descView = inflater.inflate(R.layout.ivp_common_chatroom_userinfo_desc, null);
        pageViews.add(descView);

        pager = (ViewPager) findViewById(R.id.vp_userinfo);
        pager.setAdapter(new ViewPagerAdapter(pageViews));
        pager.setCurrentItem(0);
        pager.setId(0);
        // Keeps the two dots in step with the selected page through updateDots.
        pager.addOnPageChangeListener(new PageChangeListener());
        firstDot = (ImageView) findViewById(R.id.iv_userinfo_dot1);
        secondDot = (ImageView) findViewById(R.id.iv_userinfo_dot2);
        dotsLayout = findViewById(R.id.ll_dots);

        userBadge0 = (ImageView) descView.findViewById(R.id.iv_user_badge_0);
        userBadge1 = (ImageView) descView.findViewById(R.id.iv_user_badge_1);
        userBadge2 = (ImageView) descView.findViewById(R.id.iv_user_badge_2);
        userBadge3 = (ImageView) descView.findViewById(R.id.iv_user_badge_3);
        userBadge4 = (ImageView) descView.findViewById(R.id.iv_user_badge_4);
        userBadge5 = (ImageView) descView.findViewById(R.id.iv_user_badge_5);
        userBadge6 = (ImageView) descView.findViewById(R.id.iv_user_badge_6);
        userBadge7 = (ImageView) descView.findViewById(R.id.iv_user_badge_7);
        userBadge8 = (ImageView) descView.findViewById(R.id.iv_user_badge_8);
        userBadge9 = (ImageView) descView.findViewById(R.id.iv_user_badge_9);

        userBadge0.setOnClickListener(this);
        userBadge1.setOnClickListener(this);
        userBadge2.setOnClickListener(this);
        userBadge3.setOnClickListener(this);
        userBadge4.setOnClickListener(this);
        userBadge5.setOnClickListener(this);
        userBadge6.setOnClickListener(this);
        userBadge7.setOnClickListener(this);
        userBadge8.setOnClickListener(this);
        userBadge9.setOnClickListener(this);

        // Cleared first, so calling initViews again keeps the list at exactly ten slots aligned
        // with badgeIds.
        if (!badgeViews.isEmpty()) badgeViews.clear();
        badgeViews.add(userBadge0);
        badgeViews.add(userBadge1);
        badgeViews.add(userBadge2);
        badgeViews.add(userBadge3);
        badgeViews.add(userBadge4);
        badgeViews.add(userBadge5);
        badgeViews.add(userBadge6);
        badgeViews.add(userBadge7);
        badgeViews.add(userBadge8);
        badgeViews.add(userBadge9);
        // The parser takes the raw comma-separated badge string plus viewerRole and the rich
        // level, so the same user can show different badges to different viewers.
        badgeIds = IdListParser.parseIdsWithFlag(audience.getBadgeIds(), ",", viewerRole, audience.getRichLevel());
        showBadges();

        carView = (ImageView) descView.findViewById(R.id.iv_user_car);
        carView.setOnClickListener(this);
        noCarRow = (RelativeLayout) descView.findViewById(R.id.rl_no_car);
        goMallView = (TextView) descView.findViewById(R.id.tv_go_mall);
        goMallView.setOnClickListener(this);
        // A car id of 0 means no car: the car image is hidden and the no-car row with its mall
        // link is shown. Otherwise the image is dir + id + ".png"; for example, car 12 loads
        // ".../12.png" without circle crop.
        if (audience.getCar() == 0) {
            carView.setVisibility(View.INVISIBLE);
            noCarRow.setVisibility(View.VISIBLE);
        } else {
            loadImage(carView, CommonDataManager.carPngBigUrlDir + audience.getCar() + ".png", false);
        }

        // The action rows exist only inside the action page, so they are looked up only when one
        // was inflated.
        if (actionView != null) {
            sealRow = (RelativeLayout) actionView.findViewById(R.id.rl_userinfo_seal);
            giftRow = (RelativeLayout) actionView.findViewById(R.id.rl_userinfo_gift);
            chatRow = (RelativeLayout) actionView.findViewById(R.id.rl_userinfo_chat);
            whisperRow = (RelativeLayout) actionView.findViewById(R.id.rl_userinfo_whisper);
            shutRow = (RelativeLayout) actionView.findViewById(R.id.rl_userinfo_shut);
            kickRow = (RelativeLayout) actionView.findViewById(R.id.rl_userinfo_kick);
            privateMsgRow = (RelativeLayout) actionView.findViewById(R.id.rl_userinfo_pri_msg);
            attentionRow = (RelativeLayout) actionView.findViewById(R.id.rl_userinfo_attention);
        }
        // Each type wires only the rows it needs. Type 0 leaves the private-message row unwired,
        // while TYPE_ACTION_IM wires all eight. TYPE_NONE hides the dots because there is only one
        // page.
        switch (dialogType) {
            case 0:
                sealRow.setOnClickListener(this);
                giftRow.setOnClickListener(this);
                chatRow.setOnClickListener(this);
                whisperRow.setOnClickListener(this);
                shutRow.setOnClickListener(this);
                kickRow.setOnClickListener(this);
                attentionRow.setOnClickListener(this);
                break;
            case TYPE_USER:
                kickRow.setOnClickListener(this);
                shutRow.setOnClickListener(this);
                break;
            case TYPE_SEND_GIFT:
                giftRow.setOnClickListener(this);
                break;
            case TYPE_NONE:
                dotsLayout.setVisibility(View.GONE);
                break;
            case TYPE_ACTION_IM:
                sealRow.setOnClickListener(this);
                giftRow.setOnClickListener(this);
                chatRow.setOnClickListener(this);
                whisperRow.setOnClickListener(this);
                shutRow.setOnClickListener(this);
                kickRow.setOnClickListener(this);
                privateMsgRow.setOnClickListener(this);
                attentionRow.setOnClickListener(this);
                break;
            default:
                break;
        }
    }

    /**
     * Loads badge images into the slots by position, stopping after ten. Ids of zero or less are
     * skipped and their slot is left as it is. For example, [5, 0, 12] loads 5.png into slot 0,
     * leaves slot 1 alone and loads 12.png into slot 2.
     */
    public void showBadges() {
        if (badgeIds.size() != 0) {
            for (int i = 0; i < badgeIds.size(); i++) {
                if (i >= 10) break;
                if (badgeIds.get(i) > 0) {
                    String badgeUrl = CommonDataManager.badgePngBigUrlDir + String.valueOf(badgeIds.get(i)) + ".png";
                    Logger2.debug(TAG, "badgeUrl: " + badgeUrl);
                    loadImage(badgeViews.get(i), badgeUrl, true);
                }
            }
        }
    }

    /**
     * Page 0 highlights the first dot and page 1 highlights the second. Any other index changes
     * nothing, which matches the pager having at most two pages.
     */
    private void updateDots(int currentPageIndex) {
        Logger2.info(TAG, "setDots index>>" + currentPageIndex);
        if (currentPageIndex == 0) {
            firstDot.setBackgroundResource(R.drawable.ivp_common_viewpager_dot_highlight);
            secondDot.setBackgroundResource(R.drawable.ivp_common_viewpager_dot_normal);
            secondDot.setVisibility(View.VISIBLE);
        } else if (currentPageIndex == 1) {
            firstDot.setBackgroundResource(R.drawable.ivp_common_viewpager_dot_normal);
            secondDot.setBackgroundResource(R.drawable.ivp_common_viewpager_dot_highlight);
            secondDot.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Images are scaled center-inside; the flag adds a circle crop, which is used for the avatar
     * and badges but not the car.
     */
    public void loadImage(ImageView imageview, String imageUrl, boolean cricle) {
        ImageLoader.Builder builder = new ImageLoader.Builder(getContext());
        builder.setUrl(imageUrl)
                .setCenterInside()
                .setCircleCrop(cricle)
                .build()
                .display(imageview);
    }

    /**
     * Dispatches on the id of the tapped view. Action rows share ids across the inflated layouts,
     * so one handler serves every dialog type.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Opens the mall with classify "2" and the current room. The cast requires the dialog to
        // be built with an Activity context, and request code 2 comes back to that activity's
        // onActivityResult. The dialog stays open.
        if (id == R.id.tv_go_mall) {
            Intent intent = new Intent(context, IvpMallActivity.class);
            intent.putExtra("classify", "2");
            intent.putExtra("roomId", roomInfo.roomId);
            ((Activity) context).startActivityForResult(intent, 2);
        } else if (id == R.id.iv_userinfo_close) {
            dismiss();
        } else if (id == R.id.iv_user_badge_0) {
            if (badgeIds.size() > 0 && badgeIds.get(0) > 0) {
                showBadgeDetail(badgeIds.get(0));
            }
        } else if (id == R.id.iv_user_badge_1) {
            if (badgeIds.size() > 1 && badgeIds.get(1) > 0) {
                showBadgeDetail(badgeIds.get(1));
            }
        } else if (id == R.id.iv_user_badge_2) {
            if (badgeIds.size() > 2 && badgeIds.get(2) > 0) {
                showBadgeDetail(badgeIds.get(2));
            }
        } else if (id == R.id.iv_user_badge_3) {
            if (badgeIds.size() > 3 && badgeIds.get(3) > 0) {
                showBadgeDetail(badgeIds.get(3));
            }
        } else if (id == R.id.iv_user_badge_4) {
            if (badgeIds.size() > 4 && badgeIds.get(4) > 0) {
                showBadgeDetail(badgeIds.get(4));
            }
        } else if (id == R.id.iv_user_badge_5) {
            if (badgeIds.size() > 5 && badgeIds.get(5) > 0) {
                showBadgeDetail(badgeIds.get(5));
            }
        } else if (id == R.id.iv_user_badge_6) {
            if (badgeIds.size() > 6 && badgeIds.get(6) > 0) {
                showBadgeDetail(badgeIds.get(6));
            }
        } else if (id == R.id.iv_user_badge_7) {
            if (badgeIds.size() > 7 && badgeIds.get(7) > 0) {
                showBadgeDetail(badgeIds.get(7));
            }
        } else if (id == R.id.iv_user_badge_8) {
            if (badgeIds.size() > 8 && badgeIds.get(8) > 0) {
                showBadgeDetail(badgeIds.get(8));
            }
        } else if (id == R.id.iv_user_badge_9) {
            if (badgeIds.size() > 9 && badgeIds.get(9) > 0) {
                showBadgeDetail(badgeIds.get(9));
            }
        } else if (id == R.id.iv_user_car) {
            // The car detail is shown before this dialog is dismissed, so the detail dialog stays
            // on screen on its own.
            showCarDetail(audience.getCar());
            this.dismiss();
        } else if (id == R.id.rl_userinfo_seal) {
            // This dialog closes before the seal dialog opens, and the seal dialog is given the
            // shared roomInfo.
            this.dismiss();
            showSealDialog();
        } else if (id == R.id.rl_userinfo_chat) {
            // Action codes sent to the listener: 8002 gift, 8003 chat, 8004 whisper, 8005 mute
            // done, 8006 kick done, 8007 private message, 8008 followed the host.
            listener.onAction(8003);
            this.dismiss();
        } else if (id == R.id.rl_userinfo_gift) {
            // Sending a gift to yourself is refused with a toast, and the dialog stays open.
            if (CommonDataManager.getUserInfo(context).userId == audience.getId()) {
                ToastUtils.showToast(context, context.getString(R.string.imi_const_tip_sendgift_notself));
            } else {
                listener.onAction(8002);
                this.dismiss();
            }
        } else if (id == R.id.rl_userinfo_whisper) {
            listener.onAction(8004);
            this.dismiss();
        } else if (id == R.id.rl_userinfo_shut) {
            // A negative current user id is treated as not logged in, and no request is sent.
            if (CommonDataManager.getUserInfo(context).userId < 0) {
                ToastUtils.showToast(context.getApplicationContext(), R.string.imi_chatroom_not_login_prompt);
            } else {
                // Request 2186 carries the current user, the target and the room. Only on success
                // does the callback show a toast, dismiss the dialog and report 8005, so a failed
                // request leaves the dialog open.
                RtHttpClient.create(context)
                        .setObservable(ChannelApi.requestFourth(ApiRequestFactory.toUserRoomParams(CommonDataManager.getUserInfo(context).userId, roomInfo.audienceInfo.getId(), roomInfo.roomId), 2186))
                        .execute(new ResponseCallback() {
                            @Override
                            public void onNext(Object o) {
                                // The response object is cast straight to JSONObject before it is
                                // handled.
                                onSuccess((JSONObject) o);
                            }

                            public void onSuccess(JSONObject jsonObject) {
                                ToastUtils.showToast(context.getApplicationContext(), R.string.imi_chatroom_shut_success);
                                UserInfoDialog2.this.dismiss();
                                listener.onAction(8005);
                            }
                        });
            }
        } else if (id == R.id.rl_userinfo_kick) {
            // Same flow as muting, but it uses request 2187 with toUserRoomParams2 and reports
            // 8006.
            if (CommonDataManager.getUserInfo(context).userId < 0) {
                ToastUtils.showToast(context.getApplicationContext(), R.string.imi_chatroom_not_login_prompt);
            } else {
                RtHttpClient.create(context)
                        .setObservable(ChannelApi.requestFourth(ApiRequestFactory.toUserRoomParams2(CommonDataManager.getUserInfo(context).userId, roomInfo.audienceInfo.getId(), roomInfo.roomId), 2187))
                        .execute(new ResponseCallback() {
                            @Override
                            public void onNext(Object o) {
                                onSuccess((JSONObject) o);
                            }

                            public void onSuccess(JSONObject jsonObject) {
                                ToastUtils.showToast(context.getApplicationContext(), R.string.imi_chatroom_kick_success);
                                UserInfoDialog2.this.dismiss();
                                listener.onAction(8006);
                            }
                        });
            }
        } else if (id == R.id.rl_userinfo_pri_msg) {
            // The dialog closes and 8007 is reported before the IM state is checked. When online,
            // the chat opens. When offline, a login starts and a toast says IM is not ready. In
            // any other state only the toast appears.
            this.dismiss();
            listener.onAction(8007);

            ImLoginHelper.STATUS status = ImLoginHelper.getInstance().getStatus();
            if (status == ImLoginHelper.STATUS.ONLINE) {
                openPrivateChat();
            } else {
                if (status == ImLoginHelper.STATUS.OFFLINE) {
                    ImLoginHelper.getInstance().Login(context);
                }
                ToastUtils.showToast(context, context.getString(R.string.imi_im_login_unfinish));
            }
        } else if (id == R.id.rl_userinfo_attention) {
            // Following yourself is refused with a toast. Otherwise request 1025 is sent, and on
            // success the dialog closes.
            if (CommonDataManager.getUserInfo(context).userId == roomInfo.audienceInfo.getId()) {
                ToastUtils.showToast(context.getApplicationContext(), R.string.imi_follow_self_tip);
            } else {
                RtHttpClient.create(context)
                        .setObservable(ChannelApi.requestFourth(ApiRequestFactory.followParams(
                                CommonDataManager.getUserInfo(context).userId, roomInfo.audienceInfo.getId()),
                                1025))
                        .execute(new ResponseCallback() {

                            @Override
                            public void onNext(Object o) {
                                onSuccess((JSONObject) o);
                            }

                            public void onSuccess(JSONObject jsonObject) {
                                ToastUtils.showToast(context.getApplicationContext(),
                                        R.string.imi_toast_attention_following_seccess);
                                UserInfoDialog2.this.dismiss();
                                // 8008 is reported only when the followed user is the room host,
                                // so the room can update its follow state for the host.
                                if (roomInfo.hostId == roomInfo.audienceInfo.getId()) {
                                    listener.onAction(8008);
                                }
                            }
                        });
            }
        }
    }

    /**
     * Opens a one-to-one conversation keyed by the audience id as a string. It needs a
     * FragmentActivity context for the fragment manager; with any other context nothing happens.
     */
    private void openPrivateChat() {
        if (context instanceof FragmentActivity) {
            FragmentActivity activity = (FragmentActivity) context;
            ChatFragmentDialog fragmentDialog = ChatFragmentDialog.newInstance(
                    String.valueOf(roomInfo.audienceInfo.getId()),
                    TIMConversationType.C2C);
            fragmentDialog.show(activity.getSupportFragmentManager(), "chatFragmentDialog");
        }
    }

    /**
     * Does nothing if the badge dialog is already showing. The size is set after show(), because
     * the window attributes are applied to the shown window. The 340x420 base is scaled by
     * screenScale; for example, 2.0 gives 680x840 pixels.
     */
    public void showBadgeDetail(int badgeId) {
        if (!badgeDetailDialog.isShowing()) {
            badgeDetailDialog.setBadgeId("" + badgeId);
            badgeDetailDialog.show();
            WindowManager.LayoutParams params = badgeDetailDialog.getWindow().getAttributes();
            params.width = (int) (340.0f * CommonDataManager.screenScale);
            params.height = (int) (420.0f * CommonDataManager.screenScale);
            badgeDetailDialog.getWindow().setAttributes(params);
        }
    }

    /**
     * The car id is passed through show(carId) before the plain show() call, then the same scaled
     * 340x420 size is applied as for badges.
     */
    public void showCarDetail(int carId) {
        if (!carDetailDialog.isShowing()) {
            carDetailDialog.show(carId);
            carDetailDialog.show();
            WindowManager.LayoutParams params = carDetailDialog.getWindow().getAttributes();
            params.width = (int) (340.0f * CommonDataManager.screenScale);
            params.height = (int) (420.0f * CommonDataManager.screenScale);
            carDetailDialog.getWindow().setAttributes(params);
        }
    }

    /**
     * initDialog receives roomInfo before show(), so the seal dialog has the room and target user
     * when it appears; the sizing matches the other detail dialogs.
     */
    public void showSealDialog() {
        if (!sealDialog.isShowing()) {
            sealDialog.initDialog(roomInfo);
            sealDialog.show();
            WindowManager.LayoutParams params = sealDialog.getWindow().getAttributes();
            params.width = (int) (340.0f * CommonDataManager.screenScale);
            params.height = (int) (420.0f * CommonDataManager.screenScale);
            sealDialog.getWindow().setAttributes(params);
        }
    }

    /**
     * Implemented by the host screen to act on the numeric codes that onClick reports.
     */
    public interface ActionListener {
        public void onAction(int actionType);
    }

    /**
     * Values for dialogType; 0 is the unnamed full-action layout.
     */
    public static final int TYPE_USER = 1;
    public static final int TYPE_SEND_GIFT = 2;
    public static final int TYPE_NONE = 3;
    public static final int TYPE_ACTION_IM = 4;

    /**
     * Only page selection matters; it refreshes the dots, and the scroll callbacks are left empty.
     */
    public class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int currentPageIndex, float arg1, int arg2) {
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageSelected(int currentPageIndex) {
            updateDots(currentPageIndex);
        }
    }

}
