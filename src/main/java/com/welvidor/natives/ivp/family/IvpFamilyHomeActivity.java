/*
 * Shows one family's home page and lets the user act on it. `onCreate` binds the views and
 * listeners, and each `onResume` loads the family home and, for a logged-in user, that user's own
 * family list. `parseFamilyHome` turns the home response into the header, rank badges, donation
 * ticker, emcee grid, VIP row and invitation banner. `parseUserFamilies` fills the fields that the
 * "my family" dialog reads later. The `familyId` field is overwritten from each home response, so
 * mall, donate, detail, check-in and join requests always target the family currently shown.
 */
package com.welvidor.natives.ivp.family;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.welvidor.natives.ivp.IvpProfileActivity;
import com.welvidor.natives.ivp.R;
import com.welvidor.natives.ivp.common.BaseActivity2;
import com.welvidor.natives.ivp.common.CommonDataManager;
import com.welvidor.natives.ivp.common.http.RtHttpClient;
import com.welvidor.natives.ivp.common.util.Logger2;
import com.welvidor.natives.ivp.common.util.ToastUtils;
import params.ApiRequestFactory;
import request.ChannelApi;
import callback.ResponseCallback;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements `OnClickListener` itself so that the header, donation log, the three rank rows and
 * the action button all share the single `onClick` switch.
 */
public class IvpFamilyHomeActivity extends BaseActivity2 implements OnClickListener {
    private static final String logTag = "IvpFamilyHomeActivity";

    /**
     * Stays null until the first home response is bound, so `onActionButtonClicked` does nothing
     * on a tap that comes before that response arrives.
     */
    private FamilyStatus familyStatus = null;

    private ImageView familyIcon;
    private ImageView levelIcon;
    private TextView familyNameView;
    private Button actionButton;

    private ImageView popularRankImg;
    private ImageView consumeRankImg;
    private ImageView fightRankImg;

    private ViewFlipper donateFlipper;
    /**
     * Starts from the launch extra and is then replaced by `baseInfo.familyId` in every home
     * response.
     */
    private int familyId;
    private GridView emceesGrid;
    private EmceeGridAdapter emceesAdapter;
    private LinearLayout vipGroup;

    private View inviteLayout;
    private TextView inviteMsgView;
    private FamilyInfoListener familyCallback;
    /**
     * Set to the kind of invitation whose text is currently put in the banner.
     */
    private InviteType inviteType = null;
    /**
     * Holds one `Bundle` per entry of the user-families response, rebuilt on each parse;
     * `showMyFamilyDialog` reads it positionally.
     */
    private ArrayList<Bundle> myFamilies;

    /**
     * These four fields and `isEmcee`/`hasFamily` below are written only by `parseUserFamilies`
     * and read by `showMyFamilyDialog` to build the header row.
     */
    private int ownFamilyId;
    private String badgeWord;
    private int userBadgeType;

    /**
     * `isVip` and `isMember` come from the latest home response and are forwarded to the detail
     * screen by `openFamilyDetail`.
     */
    private boolean isVip = false;
    private boolean isMember = false;
    private boolean isEmcee = false;
    private boolean hasFamily = false;
    /**
     * Shared with the `respondToInvite` callback. Each invite button sets it just before calling,
     * so the request status and the toast follow the button that was pressed.
     */
    boolean accepting = false;

    /**
     * Drives both the action button text and what `onActionButtonClicked` does, chosen in
     * `bindBaseInfo` from `isFamilyMember` and `isSignedToday`.
     */
    private enum FamilyStatus {
        NeedJoinFamily, NeedCheckIn, AlreadyCheckedIn
    }

    private enum InviteType {
        EmceesInvite, VipInvite
    }

    /**
     * Launches this screen for a family; the "familyId" extra key must match the one read back in
     * `setupViews`.
     */
    static public void start(Context context, int familyId) {
        Intent i = new Intent(context, IvpFamilyHomeActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("familyId", familyId);
        i.putExtras(bundle);
        context.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ivp_common_activity_family_home);
        bindViews();
        setupViews();
    }

    /**
     * Looks up the views and attaches listeners. It must run after `setContentView`, and before
     * `setupViews`, which uses `donateFlipper` and `emceesGrid`.
     */
    private void bindViews() {
        findViewById(R.id.family_header_layout).setOnClickListener(this);
        findViewById(R.id.donate_log_layout).setOnClickListener(this);
        findViewById(R.id.popular_rank_layout).setOnClickListener(this);
        findViewById(R.id.consume_rank_layout).setOnClickListener(this);
        findViewById(R.id.fight_rank_layout).setOnClickListener(this);

        inviteLayout = findViewById(R.id.invite_layout);
        inviteMsgView = (TextView) findViewById(R.id.invite_msg_tv);
        // Puts the banner text in the selected state, which a marquee ellipsize setting in the
        // layout needs before it will scroll.
        inviteMsgView.setSelected(true);
        // `INVISIBLE` rather than `GONE` keeps the banner's space reserved, so showing it later
        // does not shift the layout.
        inviteLayout.setVisibility(View.INVISIBLE);

        familyIcon = (ImageView) findViewById(R.id.family_icon);
        levelIcon = (ImageView) findViewById(R.id.family_home_level);
        popularRankImg = (ImageView) findViewById(R.id.popular_rank_img);
        consumeRankImg = (ImageView) findViewById(R.id.consume_rank_img);
        fightRankImg = (ImageView) findViewById(R.id.fight_rank_img);
        familyNameView = (TextView) findViewById(R.id.family_home_name);
        actionButton = (Button) findViewById(R.id.family_home_action_button);
        actionButton.setOnClickListener(this);
        vipGroup = (LinearLayout) findViewById(R.id.vip_group);
        donateFlipper = (ViewFlipper) findViewById(R.id.donate_viewFlipper);
        ImageView emptyView = (ImageView) findViewById(R.id.grid_empty_view);
        emceesGrid = (GridView) findViewById(R.id.emcees_gridView);
        // The grid shows this image instead of itself whenever the adapter count is zero,
        // including before the first response.
        emceesGrid.setEmptyView(emptyView);
    }

    /**
     * Configures the ticker animations and the emcee grid, and reads the launch family id. With no
     * extras, `familyId` keeps its default of 0.
     */
    private void setupViews() {
        getSupportActionBar().setTitle(R.string.imi_family_home);
        donateFlipper.setInAnimation(this, R.anim.scroll_up_in);
        donateFlipper.setOutAnimation(this, R.anim.scroll_up_out);
        emceesAdapter = new EmceeGridAdapter();
        emceesGrid.setAdapter(emceesAdapter);
        emceesGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                GridView gv = (GridView) parent;
                EmceeItem emcee = (EmceeItem) gv.getAdapter().getItem(position);
                // Tapping a grid cell hands that emcee's room id to `enterChatroom`.
                enterChatroom(emcee.roomId);
            }

        });
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            familyId = bundle.getInt("familyId");
        }

        // Wraps `parseUserFamilies` so the static `loadUserFamilies` request can report back into
        // this instance.
        familyCallback = new FamilyInfoListener() {

            @Override
            public void onResponse(String response) {
                parseUserFamilies(response);
            }
        };
    }

    @Override
    protected void onResume() {
        Logger2.debug(logTag, "onResume");
        super.onResume();
        // Reloading on every resume refreshes membership, check-in state and invitations after
        // returning from other screens; it uses whatever family was last shown.
        loadFamilyHome(familyId);
        // The user-families request is skipped for a user id of 0 or below, so `myFamilies` stays
        // null and the dialog then opens with an empty list.
        if (getUserInfo().userId > 0) {
            loadUserFamilies(this, getUserInfo().userId, familyCallback);
        }
    }

    /**
     * Requests the home data for the given family with a wait dialog (request id 2141). Only a
     * successful `onNext` reaches `parseFamilyHome`; the screen is updated from that callback
     * rather than here.
     */
    private void loadFamilyHome(int familyId) {
        HashMap<String, Object> params = ApiRequestFactory.familyParams(CommonDataManager.getUserInfo(this).userId,
                familyId);
        RtHttpClient.create(this)
                .setShowWaitDialog(true)
                .setObservable(ChannelApi.requestSecond(params, 2141))
                .execute(new ResponseCallback() {
                    @Override
                    public void onNext(Object response) {
                        Logger2.debug(logTag, response.toString());
                        parseFamilyHome(response.toString());
                    }
                });
    }

    /**
     * A malformed body is logged and ignored, and any code other than "200" leaves the screen
     * unchanged.
     */
    private void parseFamilyHome(String response) {
        JSONObject json = null;
        try {
            json = new JSONObject(response);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (json != null) {
            if (json.optString("code").equals("200")) {
                JSONObject data = json.optJSONObject("data");
                JSONObject baseInfo = data.optJSONObject("baseInfo");
                JSONObject rankInfo = data.optJSONObject("rankInfo");
                JSONArray donateLog = data.optJSONArray("donateLog");
                JSONArray familyEmcees = data.optJSONArray("familyEmcees");
                JSONArray familyVips = data.optJSONArray("familyVips");
                int isMember = data.optInt("isFamilyMember");
                int isSignedToday = data.optInt("isSignedToday");
                int receiveEmceeInvite = data.optInt("receiveFamilyEmceeInvite");
                int receiveVipInvite = data.optInt("receiveVipEmceeInvite");
                // `bindBaseInfo` must run before `showInvite`, because the invitation message
                // formats the family name that `bindBaseInfo` has just put into `familyNameView`.
                bindBaseInfo(baseInfo, isMember, isSignedToday);
                bindRankInfo(rankInfo);
                showDonateLog(donateLog);
                bindEmcees(familyEmcees);
                bindVips(familyVips);
                // Each flag counts only when it is exactly 1; an absent key reads as 0 through
                // `optInt`.
                showInvite(receiveEmceeInvite, receiveVipInvite);
            }
        }
    }

    /**
     * Shows the VIP invitation one second after an emcee invitation has been answered, so the
     * banner disappears and then reappears with the new text. It only changes the text and
     * visibility; the accept and refuse listeners stay the ones set by `showInvite`.
     */
    private void showVipInvite(int receiveVipInvite) {
        if (receiveVipInvite == 1) {
            inviteType = InviteType.VipInvite;
            String msg = String.format(getString(R.string.imi_invite_vip_msg), familyNameView.getText());
            inviteMsgView.setText(msg);
            inviteLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    inviteLayout.setVisibility(View.VISIBLE);
                }
            }, 1000);
        }
    }

    /**
     * Sends the user's answer to the invitation for the current family (request id 2151). Status 2
     * means accept and 3 means refuse.
     */
    private void respondToInvite() {
        int status = accepting ? 2 : 3;
        HashMap<String, Object> params = ApiRequestFactory.familyStateParams(getUserInfo().userId, familyId, status);
        RtHttpClient.create(this).setShowWaitDialog(true).setObservable(
                ChannelApi.requestSecond(params, 2151)).execute(new ResponseCallback() {

            @Override
            public void onNext(Object response) {
                // An acceptance changes membership, so both the home page and the user's family
                // list are reloaded; a refusal only shows a toast.
                if (accepting) {
                    showToast(R.string.imi_accepted);
                    loadFamilyHome(familyId);
                    loadUserFamilies(IvpFamilyHomeActivity.this, getUserInfo().userId, familyCallback);
                } else {
                    showToast(R.string.imi_refused);
                }
            }
        });
    }

    /**
     * When both invitation flags are 1, the emcee invitation is shown first and the VIP invitation
     * follows once it has been answered. When only the VIP flag is 1, that one is shown directly;
     * with neither, the banner is hidden.
     */
    private void showInvite(int receiveEmceeInvite, final int receiveVipInvite) {
        if (receiveEmceeInvite == 1) {
            inviteType = InviteType.EmceesInvite;
            String msg = String.format(getString(R.string.imi_invite_emcees_msg), familyNameView.getText());
            inviteMsgView.setText(msg);
            inviteLayout.setVisibility(View.VISIBLE);
            findViewById(R.id.accept).setOnClickListener(new OnClickListener() {
                // Each listener keeps its own flag, so it triggers the follow-up VIP invitation at
                // most once. Later clicks on the same button only send the response again.
                boolean flag = false;

                @Override
                public void onClick(View v) {
                    inviteLayout.setVisibility(View.INVISIBLE);
                    accepting = true;
                    respondToInvite();
                    if (!flag) {
                        // `showVipInvite` checks the VIP flag itself, so an emcee-only invitation
                        // ends here with the banner hidden.
                        showVipInvite(receiveVipInvite);
                        flag = true;
                    }
                }
            });
            findViewById(R.id.cancel_accept).setOnClickListener(new OnClickListener() {
                boolean flag = false;

                @Override
                public void onClick(View v) {
                    inviteLayout.setVisibility(View.INVISIBLE);
                    accepting = false;
                    respondToInvite();
                    if (!flag) {
                        showVipInvite(receiveVipInvite);
                        flag = true;
                    }
                }
            });
        } else if (receiveVipInvite == 1) {
            inviteType = InviteType.VipInvite;
            String msg = String.format(getString(R.string.imi_invite_vip_msg), familyNameView.getText());
            inviteMsgView.setText(msg);
            inviteLayout.setVisibility(View.VISIBLE);
            findViewById(R.id.accept).setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    inviteLayout.setVisibility(View.INVISIBLE);
                    accepting = true;
                    respondToInvite();
                }
            });
            findViewById(R.id.cancel_accept).setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    inviteLayout.setVisibility(View.INVISIBLE);
                    accepting = false;
                    respondToInvite();
                }
            });

        } else {
            // Hides a banner that may still be visible from a previously shown family.
            inviteLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Fills the header and picks the action state. For example, member 1 and signed 0 gives the
     * "check in" text and `NeedCheckIn`, while member 0 always gives `NeedJoinFamily`, whatever
     * the signed flag says.
     */
    private void bindBaseInfo(JSONObject baseInfo, int isMember, int isSignedToday) {

        // Overwrites the field so that later actions use the family actually returned, e.g. after
        // switching families from the dialog.
        familyId = baseInfo.optInt("familyId");
        String familyName = baseInfo.optString("familyName");
        String familyImgUrl = baseInfo.optString("familyImgUrl");
        int familyLevel = baseInfo.optInt("familyLevel");

        // An empty name keeps the previous text, which the invitation message would then reuse.
        if (!TextUtils.isEmpty(familyName)) {
            familyNameView.setText(familyName);
            familyNameView.setSelected(true);
        }
        loadImageFromUrl(familyIcon, familyImgUrl);
        // The level is passed straight through as a drawable level, so the level-list drawable
        // must define each level the server sends.
        levelIcon.setImageLevel(familyLevel);
        if (isMember == 1) {
            this.isMember = true;
            if (isSignedToday == 1) {
                actionButton.setText(R.string.imi_already_checked_in);
                familyStatus = FamilyStatus.AlreadyCheckedIn;
            } else {
                actionButton.setText(R.string.imi_check_in);
                familyStatus = FamilyStatus.NeedCheckIn;
            }
        } else {
            this.isMember = false;
            actionButton.setText(R.string.imi_apply_for_join);
            familyStatus = FamilyStatus.NeedJoinFamily;
        }
    }

    /**
     * Maps each rank to an image level, clamping anything above 20 to a single level 21. For
     * example, rank 7 gives level 7 and rank 35 gives 21; a missing rank gives 0.
     */
    private void bindRankInfo(JSONObject rankInfo) {
        int popularRank = rankInfo.optInt("popularRank");
        int consumeRank = rankInfo.optInt("consumeRank");
        int fightRank = rankInfo.optInt("fightRank");
        popularRankImg.setImageLevel(popularRank > 20 ? 21 : popularRank);
        consumeRankImg.setImageLevel(consumeRank > 20 ? 21 : consumeRank);
        fightRankImg.setImageLevel(fightRank > 20 ? 21 : fightRank);
    }

    /**
     * Copies at most three donation lines into the flipper's first three children, which must
     * exist in the layout. For example, five entries fill children 0 to 2, while two entries fill
     * 0 and 1 and leave child 2 with its previous text.
     */
    private void showDonateLog(JSONArray donateLog) {
        int count = donateLog.length() >= 3 ? 3 : donateLog.length();
        for (int index = 0; index < count; index++) {
            String log = donateLog.optJSONObject(index).optString("log");
            TextView tv = (TextView) donateFlipper.getChildAt(index);
            tv.setText(log);
        }
        donateFlipper.startFlipping();
    }

    /**
     * Rebuilds the emcee list in server order from each JSON object. Missing fields read as 0 or
     * an empty string.
     */
    private void bindEmcees(JSONArray familyEmcees) {
        // Empties the old list first, in case the grid redraws before the new list is set.
        emceesAdapter.clear();
        ArrayList<EmceeItem> emceeList = new ArrayList<EmceeItem>();
        for (int i = 0; i < familyEmcees.length(); i++) {
            EmceeItem eItem = new EmceeItem();
            JSONObject obj = familyEmcees.optJSONObject(i);
            eItem.uid = obj.optInt("uid");
            eItem.isLive = obj.optInt("isLive");
            eItem.level = obj.optInt("level");
            eItem.roomPeople = obj.optInt("roomPeople");
            eItem.nickName = obj.optString("nickName");
            eItem.imgUrl = obj.optString("imgUrl");
            eItem.roomId = obj.optString("roomId");
            eItem.city = obj.optString("city");
            emceeList.add(eItem);
        }
        emceesAdapter.setEmcees(emceeList);
    }

    /**
     * Rebuilds the VIP row from scratch. An empty array gives one untagged placeholder item, and
     * each listed VIP gets an avatar item tagged with its user id that opens that user's profile.
     */
    private void bindVips(JSONArray familyVips) {
        vipGroup.removeAllViews();
        // Reset before the loop so that switching to a family where the user is not a VIP clears
        // the value left by the previous one.
        isVip = false;
        int vipCount = familyVips.length();
        if (vipCount == 0) {
            View v = View.inflate(this, R.layout.ivp_common_item_vip_item, null);
            vipGroup.addView(v, newVipLayoutParams());
        } else if (vipCount > 0) {
            for (int j = 0; j < vipCount; j++) {
                JSONObject obj = familyVips.optJSONObject(j);
                final String nickName = obj.optString("nickName");
                String avatarUrl = obj.optString("avatarUrl");
                final int uid = obj.optInt("userId");
                if (getUserInfo().userId == uid) {
                    isVip = true;
                }

                View v = View.inflate(this, R.layout.ivp_common_item_vip_item, null);
                // The `Integer` tag is what `indexOfSelfInVips` compares against the logged-in
                // user's id.
                v.setTag(uid);
                ImageView avatarView = (ImageView) v.findViewById(R.id.settled_vip_avatar);
                TextView nameView = (TextView) v.findViewById(R.id.settled_vip_name);
                loadImageFromUrl(avatarView, avatarUrl, true);
                nameView.setText(nickName);
                nameView.setSelected(true);
                v.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        openProfile(uid, nickName);
                    }
                });
                vipGroup.addView(v, newVipLayoutParams());
            }
        }
    }

    /**
     * Opens the profile screen with the "uid" and "nickname" extras.
     */
    private void openProfile(int uid, String nickname) {
        Intent i = new Intent(this, IvpProfileActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("uid", uid);
        bundle.putString("nickname", nickname);
        i.putExtras(bundle);
        startActivity(i);
    }

    /**
     * Builds fresh params for each VIP item, with a 20 dp left margin converted to pixels. At
     * density 2.0 that is 40 px, and the cast truncates, so 1.5 × 20 gives exactly 30.
     */
    private LinearLayout.LayoutParams newVipLayoutParams() {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        float density = getResources().getDisplayMetrics().density;
        lp.setMargins((int) (density * 20), 0, 0, 0);
        return lp;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.family_home_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // True for the two handled items; any other item is left to the base class.
        boolean consumed = true;
        switch (item.getItemId()) {
            case R.id.family_home_my_family:
                // The "my family" dialog needs a logged-in user; otherwise the user is prompted
                // and sent to log in.
                if (getUserInfo().userId > 0) {
                    showMyFamilyDialog();
                } else {
                    showToast(R.string.imi_login_prompt_dlg_msg);
                    doLogin();
                }
                break;
            case R.id.family_home_mall:
                openMall();
                break;

            default:
                consumed = super.onOptionsItemSelected(item);
                break;
        }
        return consumed;
    }

    /**
     * Opens the mall screen for the family currently shown.
     */
    private void openMall() {
        Intent i = new Intent(this, IvpFamilyMallActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("familyId", familyId);
        i.putExtras(bundle);
        startActivity(i);
    }

    /**
     * Dispatches every click registered in `bindViews` by view id; ids not listed are ignored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.family_header_layout:
                openFamilyDetail();
                break;
            case R.id.donate_log_layout:
                openDonate();
                break;
            case R.id.popular_rank_layout:
                openRankList(FamilyListType.Popular);
                break;
            case R.id.consume_rank_layout:
                openRankList(FamilyListType.Consume);
                break;
            case R.id.fight_rank_layout:
                openRankList(FamilyListType.Fight);
                break;
            case R.id.family_home_action_button:
                onActionButtonClicked();
                break;
        }
    }

    private void openDonate() {
        Intent i = new Intent(this, IvpFamilyDonateActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("familyId", familyId);
        i.putExtras(bundle);
        startActivity(i);
    }

    /**
     * Opens the detail screen with the current membership flags. Request code 819 ties its result
     * to `onActivityResult`.
     */
    private void openFamilyDetail() {
        Intent i = new Intent(this, IvpFamilyDetailInfoActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("familyId", familyId);
        bundle.putBoolean("isVIP", isVip);
        bundle.putBoolean("isMember", isMember);
        i.putExtras(bundle);
        startActivityForResult(i, 819);
    }

    /**
     * Only a successful 819 result carrying `exit_family_result` set to true reloads the home
     * page, so the button can change back to "apply to join".
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 819
                && resultCode == RESULT_OK) {
            if (data.getExtras() != null && data.getExtras().getBoolean("exit_family_result")) {
                loadFamilyHome(familyId);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Scans the VIP row for the child whose tag equals the logged-in user id and returns its
     * index, or -1 when none matches. It relies on the tags set in `bindVips`.
     */
    private int indexOfSelfInVips() {
        int uid = getUserInfo().userId;
        int count = vipGroup.getChildCount();
        for (int index = 0; index < count; index++) {
            View v = vipGroup.getChildAt(index);
            if (uid == (Integer) v.getTag()) {
                return index;
            }
        }
        return -1;
    }

    /**
     * Acts on the state chosen by the last home response: check in, apply to join, or report that
     * the user has already checked in today.
     */
    private void onActionButtonClicked() {
        if (familyStatus != null) {
            if (familyStatus == FamilyStatus.NeedCheckIn) {
                checkIn();
            } else if (familyStatus == FamilyStatus.NeedJoinFamily) {
                // Joining needs a logged-in user; a user id of 0 or below only shows a tip.
                if (CommonDataManager.getUserInfo(this).userId > 0) {
                    applyToJoin();
                } else {
                    ToastUtils.showToast(this, R.string.imi_profile_not_login_tips);
                }
            } else if (familyStatus == FamilyStatus.AlreadyCheckedIn) {
                showToast(R.string.imi_check_in_repeat_prompt);
            }
        }
    }

    /**
     * Shows a one-off dialog whose title and message strings are rendered as HTML. It is dismissed
     * only by its OK button or by the default dialog behaviour.
     */
    private void showCheckInSuccessDialog() {
        final Dialog dialog = new Dialog(this, R.style.imi_dialog);
        View view = View.inflate(this, R.layout.ivp_common_dlg_family_checkin_success_dlg, null);
        TextView titleView = (TextView) view.findViewById(R.id.checkin_success_title_tv);
        TextView msgView = (TextView) view.findViewById(R.id.checkin_success_msg_tv);
        titleView.setText(Html.fromHtml(getString(R.string.imi_check_in_success_title)));
        msgView.setText(Html.fromHtml(getString(R.string.imi_check_in_msg)));
        view.findViewById(R.id.check_in_success_okBtn).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(view);
        dialog.show();
    }

    /**
     * Sends a join application for the current family (request id 2144). On success only a toast
     * is shown; the state stays `NeedJoinFamily` until a later home response says otherwise.
     */
    private void applyToJoin() {
        HashMap<String, Object> params = ApiRequestFactory.familyParams(CommonDataManager.getUserInfo(this).userId,
                familyId);
        RtHttpClient.create(this)
                .setShowWaitDialog(true)
                .setObservable(ChannelApi.requestSecond(params, 2144))
                .execute(new ResponseCallback() {
                    @Override
                    public void onNext(Object response) {
                        showToast(R.string.imi_apply_for_join_success);
                    }
                });
    }

    /**
     * Checks in to the current family (request id 2143). On success the button and state are
     * updated locally instead of reloading, so a second tap gives the repeat prompt.
     */
    private void checkIn() {
        HashMap<String, Object> params = ApiRequestFactory.familyParams(CommonDataManager.getUserInfo(this).userId,
                familyId);
        RtHttpClient.create(this)
                .setShowWaitDialog(true)
                .setObservable(ChannelApi.requestSecond(params, 2143))
                .execute(new ResponseCallback() {
                    @Override
                    public void onNext(Object response) {
                        actionButton.setText(R.string.imi_already_checked_in);
                        familyStatus = FamilyStatus.AlreadyCheckedIn;
                        showCheckInSuccessDialog();
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        showToast(R.string.imi_apply_for_join_failed);
                    }
                });
    }

    /**
     * Lists the user's families from the last user-families response. When `hasFamily` is true,
     * the user's own family appears as an extra header row at position 0.
     */
    private void showMyFamilyDialog() {
        final Dialog dialog = new Dialog(this, R.style.imi_dialog);
        View view = View.inflate(this, R.layout.ivp_common_dlg_my_family_dlg, null);
        ListView lv = (ListView) view.findViewById(R.id.dlg_my_family_listview);
        lv.setEmptyView(view.findViewById(R.id.empty_my_family_list));
        ArrayList<FamilyInfo> familyList = new ArrayList<FamilyInfo>();
        if (myFamilies != null) {
            for (Bundle b : myFamilies) {
                FamilyInfo fi = new FamilyInfo();
                fi.familyName = b.getString("familyName");
                fi.familyId = b.getInt("familyId");
                fi.badgeName = b.getString("familyBadgeWord");
                fi.badgeType = b.getInt("userBadgeType");
                familyList.add(fi);
            }
        }
        FamilyAdapter adapter = new FamilyAdapter(familyList, false);
        // `hasFamily` becomes the adapter's `showHeader`, so the row positions here line up with
        // the offset used in the click handler below.
        adapter.setHeader(userBadgeType, badgeWord, isEmcee, hasFamily);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int clickedFamilyId;
                // Maps a row to a family id. With a header row, position 0 is `ownFamilyId` and
                // position 2 reads `myFamilies.get(1)`; without one, the position indexes
                // `myFamilies` directly.
                if (hasFamily) {
                    if (position == 0) {
                        clickedFamilyId = ownFamilyId;
                    } else {
                        clickedFamilyId = myFamilies.get(position - 1).getInt("familyId");
                    }
                } else {
                    clickedFamilyId = myFamilies.get(position).getInt("familyId");
                }
                loadFamilyHome(clickedFamilyId);
                dialog.dismiss();
            }
        });
        dialog.setContentView(view);
        // Disabling outside touches leaves the close button, a row selection or Back as the ways
        // to leave the dialog.
        dialog.setCanceledOnTouchOutside(false);
        view.findViewById(R.id.dlg_myFamily_close_btn).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View itemView) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Opens the rank list, passing the chosen `FamilyListType` as a serializable extra.
     */
    private void openRankList(FamilyListType type) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("familyRankType", type);
        Intent intent = new Intent(IvpFamilyHomeActivity.this, IvpFamilyRankListActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Callback for the static user-families request; it receives the raw response text.
     */
    static public abstract class FamilyInfoListener {
        public abstract void onResponse(String response);
    }

    /**
     * Convenience entry point that always shows the wait dialog.
     */
    public static void loadUserFamilies(Context context, int userId, FamilyInfoListener listener) {
        requestUserFamilies(context, userId, listener, true);
    }

    /**
     * Static, so callers without an instance of this activity can fetch a user's families (request
     * id 2142). The listener gets the body only on `onNext`.
     */
    public static void requestUserFamilies(Context context, int userId, final FamilyInfoListener callback,
            boolean showWaitDialog) {
        HashMap<String, Object> params = ApiRequestFactory.userIdParams(userId);
        RtHttpClient.create(context).setShowWaitDialog(showWaitDialog).setObservable(ChannelApi.requestSecond(params, 2142))
                .execute(new ResponseCallback() {

                    @Override
                    public void onNext(Object response) {
                        Logger2.debug(logTag, response.toString());
                        callback.onResponse(response.toString());
                    }

                });
    }

    /**
     * Stores the user's own-family fields and rebuilds `myFamilies`. A malformed body or a code
     * other than "200" leaves every previous value in place.
     */
    private void parseUserFamilies(String response) {
        JSONObject json = null;
        try {
            json = new JSONObject(response);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (json != null) {
            if (json.optString("code").equals("200")) {
                JSONObject data = json.optJSONObject("data");
                int hasFamilyValue = data.optInt("hasFamily");
                // Only the exact value 1 counts as having a family; a missing key reads as 0.
                hasFamily = hasFamilyValue == 1;
                ownFamilyId = data.optInt("familyId");
                badgeWord = data.optString("familyBadgeWord");
                userBadgeType = data.optInt("userBadgeType");
                isEmcee = data.optInt("isEmcee") == 1;
                // Each element must be an object with `familyId`, `familyName`, `familyBadgeWord`
                // and `userBadgeType`. These become the `Bundle` keys that `showMyFamilyDialog`
                // reads back.
                JSONArray families = data.optJSONArray("gustFamilyIds");
                // The list is reused and cleared rather than replaced, so a response without the
                // array leaves it empty instead of null.
                if (myFamilies == null) {
                    myFamilies = new ArrayList<Bundle>();
                } else {
                    myFamilies.clear();
                }
                if (families != null) {
                    int length = families.length();
                    JSONObject obj;
                    int familyId;
                    String familyName;
                    if (length > 0) {
                        for (int i = 0; i < length; i++) {
                            obj = families.optJSONObject(i);
                            familyId = obj.optInt("familyId");
                            familyName = obj.optString("familyName");
                            Bundle b = new Bundle();
                            b.putInt("familyId", familyId);
                            b.putString("familyName", familyName);
                            b.putString("familyBadgeWord", obj.optString("familyBadgeWord"));
                            b.putInt("userBadgeType", obj.optInt("userBadgeType"));
                            myFamilies.add(b);
                        }
                    }
                }
            }
        }
    }

    /**
     * Plain row model for `FamilyAdapter`, built from the bundles in `myFamilies`.
     */
    public static class FamilyInfo {
        public String familyName;
        public String badgeName;
        public int familyId;
        public int badgeType;
    }

    /**
     * Caches one grid cell's child views in the cell's tag, so recycled cells skip the
     * `findViewById` lookups.
     */
    static class EmceeViewHolder {
        ImageView avatarView;
        TextView nameView;
        TextView roomPeopleView;
    }

    class EmceeItem {
        int uid;
        String nickName;
        String imgUrl;
        int isLive;
        String roomId;
        int level;
        int roomPeople;
        String city;
    }

    /**
     * Backs the emcee grid. `emcees` stays null until the first `setEmcees`, and until then the
     * count is 0, so the grid's empty view shows.
     */
    class EmceeGridAdapter extends BaseAdapter {

        ArrayList<EmceeItem> emcees;

        public void clear() {
            if (emcees != null) {
                emcees.clear();
                notifyDataSetChanged();
            }
        }

        /**
         * Replaces the list reference, so the caller hands over ownership of the list.
         * Invalidating rather than merely notifying makes the grid drop any views it has cached
         * for the old data.
         */
        public void setEmcees(ArrayList<EmceeItem> emcees) {
            this.emcees = emcees;
            notifyDataSetInvalidated();
        }

        public EmceeItem getEmcee(int position) {
            // Returns null only while no list has been set; an out-of-range position still throws
            // from the list.
            return emcees != null ? emcees.get(position) : null;
        }

        @Override
        public int getCount() {
            return emcees != null ? emcees.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return getEmcee(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses `convertView` and its holder when given one, then rebinds the avatar, the name
         * and the room-people count. The count is turned into text with `"" +` so that `setText`
         * does not treat it as a resource id.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            EmceeViewHolder holder;
            if (convertView == null) {
                holder = new EmceeViewHolder();
                convertView = View.inflate(parent.getContext(), R.layout.ivp_common_item_family_zhubo_grid_item, null);
                holder.avatarView = (ImageView) convertView.findViewById(R.id.emcees_avatar);
                holder.nameView = (TextView) convertView.findViewById(R.id.emcees_name);
                holder.roomPeopleView = (TextView) convertView.findViewById(R.id.emcees_roomPeople);
                convertView.setTag(holder);
            } else {
                holder = (EmceeViewHolder) convertView.getTag();
            }

            loadImageFromUrl(holder.avatarView, getEmcee(position).imgUrl);
            holder.nameView.setText(getEmcee(position).nickName);
            holder.roomPeopleView.setText("" + getEmcee(position).roomPeople);
            holder.nameView.setSelected(true);
            holder.roomPeopleView.setSelected(true);
            return convertView;
        }

    }

    /**
     * Serialized into the rank-list intent by `openRankList`, so its constants form part of that
     * screen's input.
     */
    public enum FamilyListType {
        Popular, Consume, Fight
    }

    /**
     * Lists families with an optional leading header row for the user's own family. `isProfile`
     * only chooses the row layout.
     */
    public static class FamilyAdapter extends BaseAdapter {

        boolean showHeader;
        private int headerBadgeLevel;
        private String headerBadgeName;
        private boolean headerIsEmcee;
        boolean isProfile;

        /**
         * `showHeader` stays false until `setHeader` is called, so callers must call `setHeader`
         * before attaching the adapter for the header to be counted.
         */
        public FamilyAdapter(ArrayList<FamilyInfo> families, boolean isProfile) {
            this.families = families;
            this.isProfile = isProfile;
        }

        /**
         * Only swaps the reference; the caller must notify the adapter for a list view to redraw.
         */
        public void setFamilies(ArrayList<FamilyInfo> families) {
            this.families = families;
        }

        ArrayList<FamilyInfo> families;

        /**
         * Adds one row for the header. For example, 3 families with a header gives 4 rows, and a
         * null list with a header still gives the single header row.
         */
        @Override
        public int getCount() {
            return families != null ? (showHeader ? families.size() + 1 : families.size())
                    : (showHeader ? 1 : 0);
        }

        @Override
        public Object getItem(int position) {
            return getFamily(position);
        }

        /**
         * Shifts the index by one when the header is shown, so position 1 returns
         * `families.get(0)`; it must not be called with position 0 in that case.
         */
        public FamilyInfo getFamily(int position) {
            return families != null ? (showHeader ? families.get(position - 1) : families.get(position))
                    : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * The header row shows the user's own badge and the member label. Every other row shows
         * that family's badge, labelled emcee or VIP according to the `headerIsEmcee` flag.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MyFamilyViewHolder holder;
            if (convertView == null) {
                if (isProfile) {
                    convertView = View.inflate(parent.getContext(), R.layout.ivp_common_item_profile_my_family_item,
                            null);
                } else {
                    convertView = View.inflate(parent.getContext(), R.layout.ivp_common_item_my_family_dlg_item, null);
                }
                holder = new MyFamilyViewHolder();
                holder.badgeBgView = (ImageView) convertView.findViewById(R.id.user_badge_bg_iv);
                holder.familyBadgeNameView = (TextView) convertView.findViewById(R.id.family_badge_name_tv);
                holder.userBadgeView = (TextView) convertView.findViewById(R.id.user_badge_tv);
                convertView.setTag(holder);
            } else {
                holder = (MyFamilyViewHolder) convertView.getTag();
            }
            if (showHeader && position == 0) {
                holder.badgeBgView.setImageLevel(headerBadgeLevel);
                holder.familyBadgeNameView.setText(headerBadgeName);
                holder.userBadgeView.setText(parent.getContext().getString(R.string.imi_family_member));
            } else {
                int type = getFamily(position).badgeType;
                holder.badgeBgView.setImageLevel(type);
                holder.familyBadgeNameView.setText(getFamily(position).badgeName);
                if (headerIsEmcee) {
                    holder.userBadgeView.setText(parent.getContext().getString(R.string.imi_family_emcee));
                } else {
                    holder.userBadgeView.setText(parent.getContext().getString(R.string.imi_family_vip));
                }
            }
            return convertView;
        }

        /**
         * The last argument sets `showHeader`; the other arguments fill the header row and the
         * emcee-or-VIP label used on the other rows.
         */
        public void setHeader(int userBadgeType, String badgeWord, boolean isEmcee, boolean profile) {
            showHeader = profile;
            headerBadgeLevel = userBadgeType;
            headerBadgeName = badgeWord;
            headerIsEmcee = isEmcee;
        }

        /**
         * Holds the three views bound by `getView`, stored in each row's tag for reuse.
         */
        class MyFamilyViewHolder {
            ImageView badgeBgView;
            TextView familyBadgeNameView;
            TextView userBadgeView;
        }
    }


}
