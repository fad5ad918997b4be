/*
 * Shows a room audience member's profile card: avatar, nickname, VIP icon, ID or special number,
 * up to ten badge icons and a car icon or a mall prompt. Either show overload stores the viewer
 * and a fan rank, builds the two child detail dialogs, sets the layout and then binds and fills
 * every view in initViews. The fan rank is either passed in or looked up from the chat room state.
 * The badge numbers parsed in initViews drive both the images loaded by loadBadges and which badge
 * taps open the badge detail dialog. A car tap opens the car dialog and closes this card, the mall
 * text starts the mall screen for a result, and the close icon dismisses.
 */
package com.welvidor.natives.ivp.common.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.image.ImageLoader;

import com.welvidor.natives.ivp.chatroom.ChatRoomState;
import com.welvidor.natives.ivp.common.CommonDataManager;
import com.welvidor.natives.ivp.common.IvpMallActivity;
import com.welvidor.natives.ivp.common.bean.RoomAudienceInfo;
import com.welvidor.natives.ivp.common.bean.response.EnterRoomData;
import com.welvidor.natives.ivp.common.util.IdListParser;
import com.welvidor.natives.ivp.common.util.LevelIconUtils;
import com.welvidor.natives.ivp.common.util.Logger2;
import com.welvidor.natives.ivp.sdk.R;

import java.util.ArrayList;
import java.util.List;

public class HonorFansDialog extends Dialog implements
        android.view.View.OnClickListener {

    /**
     * Owner of the child dialogs and the activity that starts the mall screen, so its own
     * onActivityResult receives request code 2.
     */
    private Activity activity;

    private ImageView avatarView;

    private TextView nicknameView;

    private ImageView vipView;

    private TextView idView;

    private ImageView closeView;

    private static final String TAG = "HonorFansDialog";

    private ImageView userBadgeView0, userBadgeView1, userBadgeView2,
            userBadgeView3,
            userBadgeView4, userBadgeView5, userBadgeView6, userBadgeView7,
            userBadgeView8,
            userBadgeView9;

    /**
     * Badge slots in display order: index i is slot i, the same index onClick checks and
     * loadBadges fills. Rebuilt on each initViews call.
     */
    private List<ImageView> badgeViews = new ArrayList<>();

    private RoomAudienceInfo audienceInfo;

    private ImageView carView;

    private UserBadgeDialog giftStarDialog;

    private UserCarDialog carDialog;

    private String[] badgeIds;

    /**
     * Parsed badge numbers, where entry i feeds slot i and a value of zero or less means an empty
     * slot. Replaced on each initViews call.
     */
    private ArrayList<Integer> badgeNums = new ArrayList<>();

    private RelativeLayout noCarLayout;

    private TextView mallView;

    /**
     * Fan rank handed to the badge parser; stays 0 until a show overload sets it.
     */
    private int fansRank = 0;

    /**
     * Set only by the three-argument show overload; onClick reads the room ID from it when the
     * mall text is tapped.
     */
    private EnterRoomData enterRoomData;

    private ChatRoomState chatRoomManager;

    public HonorFansDialog(Activity context) {
        super(context);
        activity = context;
    }

    public HonorFansDialog(Activity context, int theme) {
        super(context, theme);
        activity = context;
    }

    /**
     * Takes the fan rank from the chat room state by the viewer's ID. setContentView must run
     * before initViews, because every findViewById there searches the content view. Each call
     * builds fresh child dialogs.
     */
    public void show(RoomAudienceInfo viewer, ChatRoomState chatRoomManager) {
        this.audienceInfo = viewer;
        this.chatRoomManager = chatRoomManager;
        this.fansRank = this.chatRoomManager.getUserType(viewer.getId());

        giftStarDialog = new UserBadgeDialog(activity, R.style.imi_GiftStarDialog);
        carDialog = new UserCarDialog(activity, R.style.imi_GiftStarDialog);
        setContentView(R.layout.ivp_common_honorfans_dialog);
        initViews();
    }

    /**
     * Same setup as the other overload, but the caller supplies the fan rank and the room data
     * used by the mall shortcut.
     */
    public void show(RoomAudienceInfo viewer, int fansRank, EnterRoomData enterRoomData) {
        this.audienceInfo = viewer;
        this.fansRank = fansRank;
        this.enterRoomData = enterRoomData;

        giftStarDialog = new UserBadgeDialog(activity, R.style.imi_GiftStarDialog);
        carDialog = new UserCarDialog(activity, R.style.imi_GiftStarDialog);
        setContentView(R.layout.ivp_common_honorfans_dialog);
        initViews();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    // 初始化控件及数据
    private void initViews() {
        avatarView = (ImageView) findViewById(R.id.iv_honorfans_avatar);
        loadImage(avatarView, audienceInfo.getAvatarUrl(), true);

        nicknameView = (TextView) findViewById(R.id.tv_honorfans_nickname);
        nicknameView.setText(audienceInfo.getName());

        vipView = (ImageView) findViewById(R.id.iv_honorfans_vip);
        // A VIP level of zero or below hides the icon as INVISIBLE, which keeps its space in the
        // layout; a positive level gets its icon from LevelIconUtils.
        if (audienceInfo.getVip() > 0) {
            vipView.setVisibility(View.VISIBLE);
            vipView.setImageResource(LevelIconUtils.getVipIcon(audienceInfo.getVip()));
        } else {
            vipView.setVisibility(View.INVISIBLE);
        }

        idView = (TextView) findViewById(R.id.tv_honorfans_id);
        idView.setText(audienceInfo.getId() + "");

        // A positive special number replaces the plain ID text and adds a leading icon: below
        // 10000 gets the zunnum drawable, 10000 and up the goodnum drawable. So 8888 shows the
        // zunnum icon with "8888", while 0 keeps the plain ID with no icon.
        if (audienceInfo.getGoodNum() > 0) {
            if (audienceInfo.getGoodNum() < 10000) {
                idView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ivp_common_zunnum,
                        0, 0, 0);
            } else {
                idView.setCompoundDrawablesWithIntrinsicBounds(
                        R.drawable.ivp_common_goodnum, 0, 0, 0);
            }
            idView.setText(audienceInfo.getGoodNum() + "");

        }

        closeView = (ImageView) findViewById(R.id.iv_honorfans_close);
        closeView.setOnClickListener(this);

        userBadgeView0 = (ImageView) findViewById(R.id.iv_user_badge_0);
        userBadgeView1 = (ImageView) findViewById(R.id.iv_user_badge_1);
        userBadgeView2 = (ImageView) findViewById(R.id.iv_user_badge_2);
        userBadgeView3 = (ImageView) findViewById(R.id.iv_user_badge_3);
        userBadgeView4 = (ImageView) findViewById(R.id.iv_user_badge_4);
        userBadgeView5 = (ImageView) findViewById(R.id.iv_user_badge_5);
        userBadgeView6 = (ImageView) findViewById(R.id.iv_user_badge_6);
        userBadgeView7 = (ImageView) findViewById(R.id.iv_user_badge_7);
        userBadgeView8 = (ImageView) findViewById(R.id.iv_user_badge_8);
        userBadgeView9 = (ImageView) findViewById(R.id.iv_user_badge_9);
        // Every slot gets the listener even when empty; onClick decides whether a tap does
        // anything.
        userBadgeView0.setOnClickListener(this);
        userBadgeView1.setOnClickListener(this);
        userBadgeView2.setOnClickListener(this);
        userBadgeView3.setOnClickListener(this);
        userBadgeView4.setOnClickListener(this);
        userBadgeView5.setOnClickListener(this);
        userBadgeView6.setOnClickListener(this);
        userBadgeView7.setOnClickListener(this);
        userBadgeView8.setOnClickListener(this);
        userBadgeView9.setOnClickListener(this);

        // badgeViews outlives a single show call, so it is emptied first. Otherwise a second show
        // would append ten new views after the old ones, and slots 0 to 9 would still point at the
        // previous layout's views.
        if (!badgeViews.isEmpty()) {
            badgeViews.clear();
        }

        badgeViews.add(userBadgeView0);
        badgeViews.add(userBadgeView1);
        badgeViews.add(userBadgeView2);
        badgeViews.add(userBadgeView3);
        badgeViews.add(userBadgeView4);
        badgeViews.add(userBadgeView5);
        badgeViews.add(userBadgeView6);
        badgeViews.add(userBadgeView7);
        badgeViews.add(userBadgeView8);
        badgeViews.add(userBadgeView9);

        badgeIds = audienceInfo.getBadgeIds().split(",");
        // The fan rank and rich level go to the parser together with the comma-separated IDs; the
        // list it returns is what loadBadges and onClick use.
        badgeNums = IdListParser.parseIdsWithFlag(audienceInfo.getBadgeIds(), ",", fansRank,
                audienceInfo.getRichLevel());
        loadBadges();

        carView = (ImageView) findViewById(R.id.iv_user_car);
        carView.setOnClickListener(this);

        noCarLayout = (RelativeLayout) findViewById(R.id.rl_no_car);

        mallView = (TextView) findViewById(R.id.tv_go_mall);
        mallView.setOnClickListener(this);

        // Car 0 means no car: the icon goes INVISIBLE, so it takes no taps, and the mall prompt is
        // shown. Otherwise the URL is carPngBigUrlDir + ID + ".png", so car 12 gives carPngBigUrlDir +
        // "12.png".
        if (audienceInfo.getCar() == 0) {
            carView.setVisibility(View.INVISIBLE);
            noCarLayout.setVisibility(View.VISIBLE);
        } else {
            loadImage(carView, CommonDataManager.carPngBigUrlDir + audienceInfo.getCar()
                    + ".png", false);
        }
    }

    /**
     * An empty list leaves every slot at its layout default. Entries of zero or less are skipped
     * without shifting later badges. For example, badge 305 loads badgePngBigUrlDir + "305.png".
     */
    public void loadBadges() {
        if (badgeNums.size() == 0) {
            return;
        }
        // 最多显示10个勋章
        for (int i = 0; i < badgeNums.size() && i < 10; i++) {
            if (badgeNums.get(i) > 0) {
                String badgeUrl = CommonDataManager.badgePngBigUrlDir
                        + String.valueOf(badgeNums.get(i)) + ".png";
                Logger2.info(TAG, "badgeUrl: " + badgeUrl);
                loadImage(badgeViews.get(i), badgeUrl, true);
            }
        }
    }

    /**
     * Images are scaled to fit inside the view; isFace adds a circle crop, used for the avatar and
     * the badges but not for the car.
     */
    public void loadImage(ImageView imgView, String url, boolean isFace) {
        new ImageLoader.Builder(getContext())
                .setUrl(url).setCenterInside()
                .setCircleCrop(isFace)
                .build()
                .display(imgView);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tv_go_mall) {
            Intent intent = new Intent(activity, IvpMallActivity.class);
            intent.putExtra("classify", "2");
            intent.putExtra("roomId", enterRoomData.getRoomId());
            // The result of this request comes back to the owning activity, not to this dialog.
            activity.startActivityForResult(intent, 2);
        } else if (view.getId() == R.id.iv_honorfans_close) {
            dismiss();
        } else if (view.getId() == R.id.iv_user_badge_0) {
            // Each badge tap repeats the test loadBadges used: a slot opens the detail dialog only
            // if the list has that index and its number is positive, so empty or unfilled slots
            // ignore taps.
            if ((badgeNums.size() > 0) && (badgeNums.get(0) > 0))
                showGiftStarDialog(badgeNums.get(0));
        } else if (view.getId() == R.id.iv_user_badge_1) {
            if ((badgeNums.size() > 1) && (badgeNums.get(1) > 0))
                showGiftStarDialog(badgeNums.get(1));
        } else if (view.getId() == R.id.iv_user_badge_2) {
            if ((badgeNums.size() > 2) && (badgeNums.get(2) > 0))
                showGiftStarDialog(badgeNums.get(2));
        } else if (view.getId() == R.id.iv_user_badge_3) {
            if ((badgeNums.size() > 3) && (badgeNums.get(3) > 0))
                showGiftStarDialog(badgeNums.get(3));
        } else if (view.getId() == R.id.iv_user_badge_4) {
            if ((badgeNums.size() > 4) && (badgeNums.get(4) > 0))
                showGiftStarDialog(badgeNums.get(4));
        } else if (view.getId() == R.id.iv_user_badge_5) {
            if ((badgeNums.size() > 5) && (badgeNums.get(5) > 0))
                showGiftStarDialog(badgeNums.get(5));
        } else if (view.getId() == R.id.iv_user_badge_6) {
            if ((badgeNums.size() > 6) && (badgeNums.get(6) > 0))
                showGiftStarDialog(badgeNums.get(6));
        } else if (view.getId() == R.id.iv_user_badge_7) {
            if ((badgeNums.size() > 7) && (badgeNums.get(7) > 0))
                showGiftStarDialog(badgeNums.get(7));
        } else if (view.getId() == R.id.iv_user_badge_8) {
            if ((badgeNums.size() > 8) && (badgeNums.get(8) > 0))
                showGiftStarDialog(badgeNums.get(8));
        } else if (view.getId() == R.id.iv_user_badge_9) {
            if ((badgeNums.size() > 9) && (badgeNums.get(9) > 0))
                showGiftStarDialog(badgeNums.get(9));
        } else if (view.getId() == R.id.iv_user_car) {
            // The car dialog is shown first and then this card is dismissed, so the car detail
            // takes its place.
            showCarDialog(audienceInfo.getCar());
            this.dismiss();
        }
    }

    public void showGiftStarDialog(int starLevel) {
        // A tap while the badge detail is already open does nothing. The badge number is passed on
        // as a string.
        if (!giftStarDialog.isShowing()) {
            giftStarDialog.setBadgeId(starLevel + "");
            giftStarDialog.show();
            // The size is set after show, as 340 by 420 scaled by screenScale; at a scale of 2.0
            // that gives 680 by 840 pixels, and the int cast drops any fraction.
            WindowManager.LayoutParams lp = giftStarDialog
                    .getWindow().getAttributes();
            lp.width = (int) (340.0f * CommonDataManager.screenScale);
            lp.height = (int) (420.0f * CommonDataManager.screenScale);
            giftStarDialog.getWindow().setAttributes(lp);
        }
    }

    public void showCarDialog(int carId) {
        if (!carDialog.isShowing()) {
            // show(carId) hands over the car ID before the plain show call; the window then gets
            // the same scaled 340 by 420 size as the badge dialog.
            carDialog.show(carId);
            carDialog.show();
            WindowManager.LayoutParams lp = carDialog
                    .getWindow().getAttributes();
            lp.width = (int) (340.0f * CommonDataManager.screenScale);
            lp.height = (int) (420.0f * CommonDataManager.screenScale);
            carDialog.getWindow().setAttributes(lp);
        }
    }

}
