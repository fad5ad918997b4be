/*
 * Shows one user's profile: identity, VIP, host and rich level progress, follow and fan counts,
 * badges, cars and, unless ProtocolUtils.fromType is 1114, the families the user belongs to.
 * onCreate takes the target uid from the launch extras, or falls back to the logged-in user, wires
 * the views and calls loadProfile. Its response goes through applyProfile into the ProfileInfo
 * holder, and refreshViews draws everything from that holder. onResume reloads the family list
 * each time the screen comes back. The action button toggles following through the API, and every
 * finish hands the current follow state back to the caller.
 */
package com.welvidor.natives.ivp;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.image.ImageLoader;
import com.welvidor.natives.ivp.common.BaseActivity2;
import com.welvidor.natives.ivp.common.CommonDataManager;
import com.welvidor.natives.ivp.common.bean.mainpage.CarInfo;
import com.welvidor.natives.ivp.common.http.RtHttpClient;
import com.welvidor.natives.ivp.common.util.IdListParser;
import com.welvidor.natives.ivp.common.util.LevelIconUtils;
import com.welvidor.natives.ivp.common.util.Logger2;
import com.welvidor.natives.ivp.common.util.ProtocolUtils;
import com.welvidor.natives.ivp.widget.CustomGridView;
import com.welvidor.natives.ivp.family.IvpFamilyHomeActivity;
import com.welvidor.natives.ivp.follow.IvpFollowActivity;
import callback.ResponseCallback;
import params.ApiRequestFactory;
import request.ChannelApi;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One screen instance shows one profile; the fields below are filled by initViews, onCreate and
 * the network callbacks, all on the UI thread.
 */
public class IvpProfileActivity extends BaseActivity2 implements View.OnClickListener {

    /**
     * Log tag used when the family request returns an unexpected code.
     */
    private static final String TAG = "IvpProfileActivity";
    private static final int REQUEST_CODE_PROFILE = 0X03E9;

    /**
     * Set from the family response; when true, list row 0 is treated as the user's own family and
     * a click on it opens familyId.
     */
    private boolean hasFamily;// 是否有家族
    private int familyId;
    /**
     * Null until the first family response arrives, then reused and cleared on each later
     * response.
     */
    private ArrayList<IvpFamilyHomeActivity.FamilyInfo> familyList;
    private IvpFamilyHomeActivity.FamilyAdapter familyAdapter;

    /**
     * Request code used when opening both the following list and the fans list.
     */
    private static final int REQUEST_CODE_FOLLOW = 0X03EA;

    /**
     * Created in onCreate before any request, so renders, click handlers and finish can all read
     * it.
     */
    private ProfileInfo profileInfo;
    private ImageView avatarView;
    private TextView nicknameView;
    private Button actionButton;
    private ImageView vipView;
    private TextView idView;
    private LinearLayout badgeListLayout;
    private LinearLayout hostLevelLayout;
    private ImageView hostLevelIcon;
    private ProgressBar hostLevelProgress;
    private TextView hostExpView;
    private TextView nextHostExpView;
    private LinearLayout richLevelLayout;
    private ImageView richLevelIcon;
    private ProgressBar richLevelProgress;
    private TextView richExpView;
    private TextView nextRichExpView;
    private TextView followText;
    private TextView fansText;
    private LinearLayout carLayout;
    private CustomGridView carGrid;
    private LinearLayout followLayout;
    private LinearLayout fansLayout;
    /**
     * Reads its rows straight from profileInfo's car list, so that list must be filled before
     * notifyDataSetChanged.
     */
    private CarAdapter carAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, because every findViewById there looks it up.
        setContentView(R.layout.ivp_common_activity_profile);
        initViews();
        profileInfo = new ProfileInfo();
        // Empty lists are installed up front so CarAdapter.getCount and updateBadges have a list
        // to read before the profile response arrives.
        profileInfo.setCars(new ArrayList<CarInfo>());
        profileInfo.setBadgeIds(new ArrayList<Integer>());
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Bundle.getInt returns 0 when "uid" is absent, and onResume then finishes the screen
            // because the id is not positive.
            profileInfo.setUserId(bundle.getInt("uid"));
            profileInfo.setNickname(bundle.getString("nickname"));
        } else {
            // With no extras, the screen shows the logged-in user's own profile.
            profileInfo.setUserId(CommonDataManager.getUserInfo(this).userId);
        }
        // The title stays blank until refreshViews sets it to the loaded nickname.
        setTitle("");
        carAdapter = new CarAdapter();
        carGrid.setAdapter(carAdapter);
        // The car grid is display only: clicks are off, and the transparent selector hides the
        // press highlight.
        carGrid.setClickable(false);
        carGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
        // The request is asynchronous; the views keep their layout defaults until applyProfile
        // runs.
        loadProfile();

    }

    /**
     * Starts the profile for another user; the "uid" and "nickname" keys must match those read in
     * onCreate.
     */
    public static void launch(Context context, int uid, String nickname) {
        Intent intent = new Intent(context, IvpProfileActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("uid", uid);
        bundle.putString("nickname", nickname);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * Binds every view once; the casts must match the view types in the profile layout.
     */
    private void initViews() {
        avatarView = (ImageView) findViewById(R.id.iv_avatar);
        nicknameView = (TextView) findViewById(R.id.tv_nickname);
        actionButton = (Button) findViewById(R.id.btn_action);
        vipView = (ImageView) findViewById(R.id.iv_vip);
        idView = (TextView) findViewById(R.id.tv_id);
        badgeListLayout = (LinearLayout) findViewById(R.id.ll_badge_list);
        hostLevelLayout = (LinearLayout) findViewById(R.id.ll_hostlevel);
        hostLevelIcon = (ImageView) findViewById(R.id.iv_curhostlvl);
        hostLevelProgress = (ProgressBar) findViewById(R.id.pb_hostlvl);
        hostExpView = (TextView) findViewById(R.id.tv_curhostexp);
        nextHostExpView = (TextView) findViewById(R.id.tv_nexthostexp);
        richLevelLayout = (LinearLayout) findViewById(R.id.ll_richlevel);
        richLevelIcon = (ImageView) findViewById(R.id.iv_currichlvl);
        richLevelProgress = (ProgressBar) findViewById(R.id.pb_richlvl);
        richExpView = (TextView) findViewById(R.id.tv_currichexp);
        nextRichExpView = (TextView) findViewById(R.id.tv_nextrichexp);
        followText = (TextView) findViewById(R.id.tv_follow);
        fansText = (TextView) findViewById(R.id.tv_fans);
        carLayout = (LinearLayout) findViewById(R.id.ll_car);
        carGrid = (CustomGridView) findViewById(R.id.grid_car_list);
        followLayout = (LinearLayout) findViewById(R.id.ll_follow);
        fansLayout = (LinearLayout) findViewById(R.id.ll_fans);

        // All three views share this activity as listener, and onClick tells them apart by id.
        actionButton.setOnClickListener(this);
        followLayout.setOnClickListener(this);
        fansLayout.setOnClickListener(this);

        // When fromType is 1114 the whole family section is hidden and familyAdapter stays null;
        // onResume skips the family request in that same case.
        if (ProtocolUtils.fromType == 1114) {
            View view = findViewById(R.id.family_ll_vg);
            view.setVisibility(View.GONE);
        } else {
            // --------------------家族布局
            ListView familyListView = (ListView) findViewById(R.id.profile_family_list_view);
            // The empty view shows whenever the adapter reports no rows.
            familyListView.setEmptyView(findViewById(R.id.profile_empty_family_tv));
            // familyList is still null here; handleFamilyResponse later hands over the filled list
            // through setFamilies.
            familyAdapter = new IvpFamilyHomeActivity.FamilyAdapter(familyList, true);
            familyListView.setAdapter(familyAdapter);
            familyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    int fid;
                    // Row 0 stands for the user's own family only when hasFamily is true, so its
                    // id comes from the response's familyId rather than from the adapter.
                    if (hasFamily && position == 0) {
                        fid = familyId;
                    } else {
                        IvpFamilyHomeActivity.FamilyInfo fm = familyAdapter.getFamily(position);
                        fid = fm.familyId;
                    }
                    IvpFamilyHomeActivity.start(IvpProfileActivity.this, fid);

                }
            });

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs after onCreate and on every return to the screen. A non-positive id, such as a
        // launch without "uid", closes the screen at once.
        if (profileInfo.getUserId() <= 0) {
            finish();
        } else if (ProtocolUtils.fromType != 1114) {
            // The family list is requested again on each resume, so changes made on a family page
            // show up on return.
            IvpFamilyHomeActivity.loadUserFamilies(this, profileInfo.getUserId(),
                    new IvpFamilyHomeActivity.FamilyInfoListener() {
                @Override
                public void onResponse(String response) {
                    handleFamilyResponse(response);
                }
            });
        }

    }

    /**
     * Parses the family response. Unparseable text only prints a stack trace. Code "200" rebuilds
     * the list, "401" or "10032" asks the user to log in again, and any other code logs and shows
     * the server's message.
     */
    private void handleFamilyResponse(String response) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(response);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (jsonObject != null) {
            String code = jsonObject.optString("code");
            if (code.equals("200")) {
                JSONObject info = jsonObject.optJSONObject("data");
                // optInt returns 0 for a missing key, so a response without "hasFamily" counts as
                // having no family.
                hasFamily = info.optInt("hasFamily") == 1;
                familyId = info.optInt("familyId");
                String badgeWord = info.optString("familyBadgeWord");
                int badgeType = info.optInt("userBadgeType");
                boolean isEmcee = info.optInt("isEmcee") == 1;
                // The key is used exactly as the server spells it. Each entry is an object
                // carrying familyId, userBadgeType, familyName and familyBadgeWord.
                JSONArray familyIds = info.optJSONArray("gustFamilyIds");// 他所在家族列表
                // Clearing the existing list keeps repeated onResume loads from piling up
                // duplicate rows.
                if (familyList == null) {
                    familyList = new ArrayList<IvpFamilyHomeActivity.FamilyInfo>();
                } else {
                    familyList.clear();
                }
                // A missing or empty array leaves the list empty, but the header row below is
                // still set.
                if (familyIds != null) {
                    int size = familyIds.length();
                    if (size > 0) {
                        for (int i = 0; i < size; ++i) {
                            JSONObject familyObject = familyIds.optJSONObject(i);
                            IvpFamilyHomeActivity.FamilyInfo family = new IvpFamilyHomeActivity.FamilyInfo();
                            family.familyId = familyObject.optInt("familyId");
                            family.badgeType = familyObject.optInt("userBadgeType"); // 家族徽章
                            family.familyName = familyObject.optString("familyName");// 家族名字
                            family.badgeName = familyObject.optString("familyBadgeWord");// 家族徽章文字
                            familyList.add(family);
                        }
                    }
                }
                // The header uses the user's own badge fields. It is set before the families and
                // the redraw, so both appear in the same pass.
                familyAdapter.setHeader(badgeType, badgeWord, isEmcee, hasFamily);
                familyAdapter.setFamilies(familyList);
                familyAdapter.notifyDataSetChanged();
            } else if ("401".equals(code) || "10032".equals(code)) {// access
                // fail
                showToast(getString(R.string.imi_toast_common_session_error));
                // After the session-error toast, the base activity's login flow is started.
                doLogin();

            } else {
                Logger2.info(TAG, "==> get failed code = " + code);
                showToast(jsonObject.optString("message"));
            }
        }
    }

    @Override
    public void finish() {
        // Every way out, including the early finish in onResume and the one in onNeedLogin,
        // returns RESULT_OK with isAttention set to the current follow flag.
        Intent intent = new Intent();
        intent.putExtra("isAttention", profileInfo.isFollowing());
        setResult(RESULT_OK, intent);
        super.finish();
    }

    @Override
    public void onClick(View v) {
        // Routes clicks by view id. Ids with no case are ignored.
        switch (v.getId()) {
        case R.id.btn_action:
            btnActionOnClick(v);
            break;
        case R.id.ll_follow:
            followOnClick(v);
            break;
        case R.id.ll_fans:
            fansOnClick(v);
            break;
        default:
            break;
        }
    }

    public void btnActionOnClick(View v) {
        if (profileInfo != null) {
            // A non-positive id for the logged-in user means nobody is logged in, so login runs
            // first instead of the follow request.
            final int myId = CommonDataManager.getUserInfo(this).userId;
            if (myId <= 0) {
                doLogin();
            } else {
                toggleFollow();
            }
        }
    }

    public void followOnClick(View v) {
        if (profileInfo != null) {
            // The counts come from the last profile response and are 0 before it arrives, so early
            // taps only show the toast.
            if (profileInfo.getFollowCount() == 0) {
                showToast(getString(R.string.imi_toast_profile_none_followed));
            } else {
                Intent intent = new Intent(this, IvpFollowActivity.class);
                intent.putExtra("uid", profileInfo.getUserId());
                // Type 1 opens the list of users this profile follows; the fans branch below sends
                // type 0 for the same screen.
                intent.putExtra("type", 1);
                startActivityForResult(intent, REQUEST_CODE_FOLLOW);
            }
        }
    }

    public void fansOnClick(View v) {
        if (profileInfo != null) {
            if (profileInfo.getFansCount() == 0) {
                showToast(getString(R.string.imi_toast_profile_none_fans));
            } else {
                Intent intent = new Intent(this, IvpFollowActivity.class);
                intent.putExtra("uid", profileInfo.getUserId());
                intent.putExtra("type", 0);
                startActivityForResult(intent, REQUEST_CODE_FOLLOW);
            }
        }
    }

    /**
     * Requests the profile with API number 1005, passing both the logged-in user's id and the
     * target id, while a wait dialog is shown.
     */
    private void loadProfile() {
        HashMap<String, Object> queryMap = ApiRequestFactory.zUserParams(CommonDataManager
                .getUserId(), profileInfo.getUserId());
        RtHttpClient.create(this).setShowWaitDialog(true)
                .setObservable(ChannelApi.requestFourth(queryMap, 1005))
                .execute(new ResponseCallback() {
                    @Override
                    public void onNext(Object o) {
                        // The result is cast to JSONObject and handed to applyProfile.
                        handleResponse((JSONObject) o);
                    }

                    public void handleResponse(JSONObject response) {
                        applyProfile(response);
                    }

                    @Override
                    public void onNeedLogin() {
                        // After the base handling of an expired session, this screen closes, which
                        // still runs the overridden finish.
                        super.onNeedLogin();
                        IvpProfileActivity.this.finish();
                    }
                });
    }

    private void toggleFollow() {
        final int targetId = profileInfo.getUserId();
        final int apiName;
        // 1025 is sent when the user is not yet following and 1026 when already following, both
        // with the same follower and target parameters.
        if (!profileInfo.isFollowing()) {
            apiName = 1025;
        } else {
            apiName = 1026;
        }
        HashMap<String, Object> params = ApiRequestFactory.followParams(
                CommonDataManager.getUserInfo(this).userId, targetId);
        RtHttpClient.create(IvpProfileActivity.this).setShowWaitDialog(true)
                .setObservable(ChannelApi.requestFourth(params, apiName))
                .execute(new ResponseCallback() {
                    @Override
                    public void onNext(Object o) {
                        JSONObject response = (JSONObject) o;
                        handleToggleResult(response);
                    }

                    public void handleToggleResult(JSONObject response) {
                        // Each success callback flips the local flag and redraws the button;
                        // nothing is read from the response body.
                        profileInfo.setFollowing(!profileInfo.isFollowing());
                        updateFollowButton();
                    }
                });

    }

    /**
     * Required fields use the throwing getters, so a missing key stops parsing there. Fields set
     * before that keep their new values, and refreshViews is skipped.
     */
    private void applyProfile(JSONObject response) {
        try {
            profileInfo.setNickname(response.getString("userNickname"));
            profileInfo.setAvatarUrl(response.getString("userAvatarUrl"));
            profileInfo.setAuthenticated(response.getInt("isAuthenticated") == 1);
            // The user id is overwritten with the "zUserId" the server returns.
            profileInfo.setUserId(response.getInt("zUserId"));
            profileInfo.setGoodNum(response.getInt("goodnum"));
            profileInfo.setGender(response.getInt("gender"));
            profileInfo.setRichLevel(response.getInt("richLevel"));
            profileInfo.setFollowing(response.getInt("isFollowingUser") == 1);
            profileInfo.setFollowCount(response.getInt("followingNum"));
            profileInfo.setFansCount(response.getInt("followedNum"));
            profileInfo.setVipLevel(response.getInt("vip"));

            profileInfo.setRichExp(response.getLong("levelamount"));
            // -1 marks the top level. Next is then set equal to current, so with levelamount 5000
            // the bar shows 5000*100/5000 = 100.
            if (response.getLong("nextlevelamount") == -1) {// 最高等级无下一级
                profileInfo.setNextRichExp(response.getLong("levelamount"));
            } else {
                profileInfo.setNextRichExp(response.getLong("nextlevelamount"));
            }
            profileInfo.setHostExp(response.getLong("levelscore"));
            // The host experience gets the same top-level rule, using levelscore and
            // nextlevelscore.
            if (response.getLong("nextlevelscore") == -1) {// 最高等级无下一级
                profileInfo.setNextHostExp(response.getLong("levelscore"));
            } else {
                profileInfo.setNextHostExp(response.getLong("nextlevelscore"));
            }
            // Notice, live state and host level are read only for authenticated users; for others
            // they keep their previous values.
            if (profileInfo.isAuthenticated()) {
                profileInfo.setNotice(response.getString("pnotice"));
                profileInfo.setLive(response.getInt("isLive") == 1);
                profileInfo.setHostLevel(response.getInt("level"));
            }
            // 解析车辆
            profileInfo.getCars().clear();
            // "car" holds a JSON array encoded as a string, so it is read as a string and parsed
            // again; text that is not an array throws JSONException.
            JSONArray carsArray = new JSONArray(response.getString("car"));
            if (carsArray != null && carsArray.length() > 0) {
                for (int i = 0; i < carsArray.length(); i++) {
                    JSONObject car = carsArray.getJSONObject(i);
                    int carSn = car.getInt("carSn");
                    String carName = car.getString("carName");
                    String expireTime = car.getString("expireTime");
                    // An empty expiry is shown as the localized "forever" text.
                    if (expireTime == null || expireTime.equals("")) {
                        expireTime = getString(R.string.imi_forever);
                    }
                    boolean isUse = car.getInt("isUse") == 1;
                    // These two keys are optional: typeLevel defaults to 0, which shows no type
                    // badge, and isLock defaults to "0".
                    int typeLevel = car.optInt("typeLevel");
                    String isLock = car.optString("isLock", "0");
                    CarInfo carInfo = new CarInfo(carSn, carName, expireTime, isUse, typeLevel,
                            isLock);
                    profileInfo.getCars().add(carInfo);
                }
            }
            profileInfo.getBadgeIds().clear();
            // The comma-separated "badgeIds" string is parsed into a new list, together with the
            // rich level, and that list replaces the cleared one.
            profileInfo.setBadgeIds(IdListParser.parseIds(response.getString("badgeIds"), ",",
                    profileInfo.getRichLevel()));

            // Views are redrawn only when every required field parsed without error.
            refreshViews();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Draws the whole screen from profileInfo. It runs after each successful profile parse, and
     * updateBadges rebuilds its row on each call.
     */
    private void refreshViews() {
        // Rebuilds the options menu so it is created against the loaded profile.
        supportInvalidateOptionsMenu();// 创建菜单
        loadAvatar(profileInfo.getAvatarUrl());
        nicknameView.setText(profileInfo.getNickname());
        idView.setText("" + profileInfo.getUserId());
        // A positive goodNum replaces the user id in the id field: 8888 shows the zunnum icon,
        // while 10000 or more shows the goodnum icon. With 0 the plain id is shown with no icon.
        if (profileInfo.getGoodNum() > 0) {
            if (profileInfo.getGoodNum() < 10000) {
                idView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ivp_common_zunnum, 0, 0,
                        0);
            } else {
                idView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ivp_common_goodnum, 0, 0,
                        0);
            }
            idView.setText("" + profileInfo.getGoodNum());
        } else {
            idView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }

        // The VIP icon appears only for a positive VIP level.
        if (profileInfo.getVipLevel() > 0) {
            vipView.setVisibility(View.VISIBLE);
            vipView.setImageResource(LevelIconUtils.getVipIcon(profileInfo.getVipLevel()));
        } else {
            vipView.setVisibility(View.GONE);
        }

        // Authenticated users show the host level block and hide the follow count block; other
        // users show the reverse.
        if (profileInfo.isAuthenticated()) {
            followLayout.setVisibility(View.GONE);
            hostLevelLayout.setVisibility(View.VISIBLE);
            hostExpView.setText("" + profileInfo.getHostExp());
            nextHostExpView.setText("" + profileInfo.getNextHostExp());
            hostLevelIcon.setImageResource(LevelIconUtils.getHostLevelIcon(profileInfo.getHostLevel()));
            // A next value of 0 is forced to full so the division below never divides by zero.
            if (profileInfo.getNextHostExp() == 0) {
                hostLevelProgress.setProgress(100);// 默认当前等级等于最大等级，等于进度条
            } else {
                // Uses long arithmetic and multiplies before dividing, so 300 of 1200 gives
                // 300*100/1200 = 25 rather than a truncated 0.
                hostLevelProgress
                        .setProgress((int) (profileInfo.getHostExp() * 100 / profileInfo
                                .getNextHostExp()));
            }
        } else {
            followLayout.setVisibility(View.VISIBLE);
            hostLevelLayout.setVisibility(View.GONE);
        }
        // The rich level block shows for every user; 750 of 1000 fills it to 75.
        richLevelLayout.setVisibility(View.VISIBLE);
        richExpView.setText("" + profileInfo.getRichExp());
        nextRichExpView.setText("" + profileInfo.getNextRichExp());
        richLevelIcon.setImageResource(LevelIconUtils.getRichLevelIcon(profileInfo.getRichLevel()));
        if (profileInfo.getNextRichExp() == 0) {
            richLevelProgress.setProgress(100); // 默认当前等级等于最大等级，等于进度条
        } else {
            richLevelProgress
                    .setProgress((int) (profileInfo.getRichExp() * 100 / profileInfo.getNextRichExp()));
        }

        setTitle(profileInfo.getNickname());
        followText.setText(String.valueOf(profileInfo.getFollowCount()));
        fansText.setText(String.valueOf(profileInfo.getFansCount()));

        // The button, badges and cars are refreshed last, each from the same profileInfo.
        updateFollowButton();
        updateBadges();
        // The car section shows only when the parsed list holds entries; the notify makes the grid
        // read that list again.
        if (profileInfo.cars.size() > 0) {
            carLayout.setVisibility(View.VISIBLE);
            carAdapter.notifyDataSetChanged();
        } else {
            carLayout.setVisibility(View.GONE);
        }

    }

    private void updateFollowButton() {
        // Made visible first, then the branches below choose the final state.
        actionButton.setVisibility(View.VISIBLE);

        // Viewing one's own profile hides the button entirely.
        if (profileInfo.getUserId() == CommonDataManager.getUserId()) {
            actionButton.setVisibility(View.GONE);
        } else {
            actionButton.setVisibility(View.VISIBLE);
            // Once following, the button reads as already followed, loses its background, turns
            // red and stops taking clicks.
            if (profileInfo.isFollowing()) {
                actionButton.setText(R.string.imi_zone_foucs_already);
                actionButton.setBackgroundResource(0);
                actionButton.setTextColor(0xffba0000);
                actionButton.setClickable(false);
            } else {
                actionButton.setText(R.string.imi_follow_do_attention);
            }
        }
    }

    /**
     * Always builds seven badge slots, so the row keeps a fixed width. It loads images only for
     * the first min(count, 7) badge ids.
     */
    private void updateBadges() {
        // Old slots are removed first so repeated refreshes don't stack up rows.
        badgeListLayout.removeAllViews();
        final int quantity = 7;
        final int realQuantity;//有可能没有这么多，依然全显示
        // With 3 badge ids, realQuantity is 3: all seven slots are added, the first three load
        // images and the other four show only the background color.
        if (profileInfo.getBadgeIds().size() > quantity) {
            realQuantity = quantity;
        } else {
            realQuantity = profileInfo.getBadgeIds().size();
        }

        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Converts 22dp to pixels; at a density of 2.0 that is 44px, and the 4dp gap becomes 8px.
        int badgeSize = (int) (22 * dm.density);// dp
        for (int i = 0; i < quantity; i++) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(badgeSize, badgeSize);
            if (i == 0) {
                params.leftMargin = 0;
            } else {
                params.leftMargin = (int) (4 * dm.density);// dp
            }
            ImageView badge = new ImageView(this);
            badge.setBackgroundColor(this.getResources().getColor(R.color.imi_mine_medal_background));
            badge.setLayoutParams(params);
            badgeListLayout.addView(badge);
            if (i < realQuantity) {
                // Each badge image URL is the badge folder plus the id plus ".png".
                loadImage(CommonDataManager.badgePngUrlDir
                        + String.valueOf(profileInfo.getBadgeIds().get(i)) + ".png", badge);
            }
        }
    }

    // ------------------------ Image load methods -----------------------
    private void loadAvatar(String url) {
        // The avatar passes an extra true flag to the base activity's loader, unlike the badge
        // images.
        loadImageFromUrl(avatarView, url, true);
    }

    private void loadImage(String url, ImageView imageView) {
        loadImageFromUrl(imageView, url);
    }

    // ------------------------- profile information class ------------------
    private class ProfileInfo {
        private String nickname;
        private String avatarUrl;
        private String notice;
        private String extraInfo;
        private String remark;

        private boolean following;
        private boolean live;
        private boolean authenticated;

        private int userId;
        private int hostLevel;
        private int richLevel;
        private int vipLevel;
        private int followCount;
        private int fansCount;
        private int goodNum;

        private long levelCap;
        private int gender;
        private long richExp;
        private long nextRichExp;
        private long hostExp;
        private long nextHostExp;
        private long richScoreCap;
        private long richScoreMax;

        /**
         * The same list instance is read by CarAdapter, so applyProfile clears and refills it
         * rather than replacing it.
         */
        private ArrayList<CarInfo> cars;
        /**
         * applyProfile replaces this list wholesale on each load.
         */
        private ArrayList<Integer> badgeIds;

        public String getRemark() {
            return remark;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }

        public ProfileInfo() {

        }

        public int getGoodNum() {
            return goodNum;
        }

        public void setGoodNum(int goodNum) {
            this.goodNum = goodNum;
        }

        public boolean isFollowing() {
            return following;
        }

        public void setFollowing(boolean following) {
            this.following = following;
        }

        public boolean isLive() {
            return live;
        }

        public void setLive(boolean live) {
            this.live = live;
        }

        public boolean isAuthenticated() {
            return authenticated;
        }

        public void setAuthenticated(boolean authenticated) {
            this.authenticated = authenticated;
        }

        public int getUserId() {
            return userId;
        }

        public void setUserId(int userId) {
            this.userId = userId;
        }

        public String getNotice() {
            return notice;
        }

        public void setNotice(String notice) {
            this.notice = notice;
        }

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public int getHostLevel() {
            return hostLevel;
        }

        public void setHostLevel(int hostLevel) {
            this.hostLevel = hostLevel;
        }

        public int getRichLevel() {
            return richLevel;
        }

        public void setRichLevel(int richLevel) {
            this.richLevel = richLevel;
        }

        public int getVipLevel() {
            return vipLevel;
        }

        public void setVipLevel(int vipLevel) {
            this.vipLevel = vipLevel;
        }

        public String getAvatarUrl() {
            return avatarUrl;
        }

        public void setAvatarUrl(String avatarUrl) {
            this.avatarUrl = avatarUrl;
        }

        public int getFollowCount() {
            return followCount;
        }

        public void setFollowCount(int followCount) {
            this.followCount = followCount;
        }

        public int getFansCount() {
            return fansCount;
        }

        public void setFansCount(int fansCount) {
            this.fansCount = fansCount;
        }

        public long getLevelCap() {
            return levelCap;
        }

        public void setLevelCap(long levelCap) {
            this.levelCap = levelCap;
        }

        public int getGender() {
            return gender;
        }

        public void setGender(int gender) {
            this.gender = gender;
        }

        public String getExtraInfo() {
            return extraInfo;
        }

        public void setExtraInfo(String extraInfo) {
            this.extraInfo = extraInfo;
        }

        public long getRichExp() {
            return richExp;
        }

        public void setRichExp(long richExp) {
            this.richExp = richExp;
        }

        public long getNextRichExp() {
            return nextRichExp;
        }

        public void setNextRichExp(long nextRichExp) {
            this.nextRichExp = nextRichExp;
        }

        public long getHostExp() {
            return hostExp;
        }

        public void setHostExp(long hostExp) {
            this.hostExp = hostExp;
        }

        public long getNextHostExp() {
            return nextHostExp;
        }

        public void setNextHostExp(long nextHostExp) {
            this.nextHostExp = nextHostExp;
        }

        public long getRichScoreCap() {
            return richScoreCap;
        }

        public void setRichScoreCap(long richScoreCap) {
            this.richScoreCap = richScoreCap;
        }

        public long getRichScoreMax() {
            return richScoreMax;
        }

        public void setRichScoreMax(long richScoreMax) {
            this.richScoreMax = richScoreMax;
        }

        public ArrayList<CarInfo> getCars() {
            return cars;
        }

        public void setCars(ArrayList<CarInfo> cars) {
            this.cars = cars;
        }

        public ArrayList<Integer> getBadgeIds() {
            return badgeIds;
        }

        public void setBadgeIds(ArrayList<Integer> badgeIds) {
            this.badgeIds = badgeIds;
        }

    }

    // ---------------------- Adapters ------------------------
    class CarAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Reads the live list on each call, so the count follows the latest parse.
            return profileInfo.getCars() != null ? profileInfo.getCars().size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the row id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CarViewHolder holder;
            // Views without a CarViewHolder tag are inflated afresh; otherwise the cached child
            // views are reused.
            if (convertView == null || convertView.getTag() == null) {
                convertView = LayoutInflater.from(IvpProfileActivity.this).inflate(
                        R.layout.ivp_common_garage_car_item, parent, false);
                holder = new CarViewHolder();
                holder.carImage = (ImageView) convertView.findViewById(R.id.iv_car);
                holder.typeBadge = (TextView) convertView.findViewById(R.id.tv_car_type);
                holder.useIcon = (ImageView) convertView.findViewById(R.id.iv_car_use_icon);
                holder.carNameText = (TextView) convertView.findViewById(R.id.tv_carname);
                holder.expText = (TextView) convertView.findViewById(R.id.tv_carexp);
                holder.horizontalDivider = (ImageView) convertView.findViewById(R.id.iv_horizontal_divider);
                holder.verticalDivider = (ImageView) convertView.findViewById(R.id.iv_vertical_divider);
                convertView.setTag(holder);
            } else {
                holder = (CarViewHolder) convertView.getTag();
            }
            // Binding runs only once the grid has a measured width. Earlier, the cell is returned
            // unbound at its inflated size, and the later notifyDataSetChanged binds it.
            if (parent.getMeasuredWidth() != 0) {
                DisplayMetrics metrics = new DisplayMetrics();
                metrics = getResources().getDisplayMetrics();
                // Each cell is a square at half the parent width, so a 720px grid gives 360x360
                // cells.
                int tmpWidth = parent.getMeasuredWidth() / 2;
                ViewGroup.LayoutParams params = convertView.getLayoutParams();
                params.height = tmpWidth;
                params.width = tmpWidth;
                convertView.setLayoutParams(params);

                CarInfo carInfo = profileInfo.getCars().get(position);
                if (carInfo.isUse()) {
                    holder.useIcon.setVisibility(View.VISIBLE);
                    holder.useIcon.setImageResource(R.drawable.ivp_common_profile_car_use);
                } else {
                    holder.useIcon.setVisibility(View.INVISIBLE);
                }

                // Even positions show the vertical divider and odd ones hide it, so it shows only
                // in the first of each pair.
                if (position % 2 == 0) {
                    holder.verticalDivider.setVisibility(View.VISIBLE);
                } else {
                    holder.verticalDivider.setVisibility(View.INVISIBLE);
                }

                // Hides the horizontal divider on the last row. With 5 cars only position 4 hides
                // it; with 6 cars positions 4 and 5 both do.
                if (position == getCount() - 1 || (getCount() % 2 == 0 && position == getCount() - 2)) {
                    holder.horizontalDivider.setVisibility(View.INVISIBLE);// 最后一个不显示水平divider
                } else {
                    holder.horizontalDivider.setVisibility(View.VISIBLE);
                }
                // The image loads only when this recycled cell last showed a different car, which
                // avoids reloading the same picture on each rebind.
                if (holder.carSn != carInfo.getCarSn()) {
                    new ImageLoader.Builder(IvpProfileActivity.this).setUrl(
                            CommonDataManager.carPngBigUrlDir + carInfo.getCarSn() + ".png").setCenterInside().build()
                            .display(holder.carImage);
                    holder.carSn = carInfo.getCarSn();
                }

                int typeLevel = carInfo.getTypeLevel();
                // Type levels 2, 3 and 4 each get their own label and background; any other value
                // hides the badge.
                if (typeLevel == 2) {
                    holder.typeBadge.setVisibility(View.VISIBLE);
                    holder.typeBadge.setText(R.string.imi_garage_type_tale);
                    holder.typeBadge.setBackgroundResource(R.drawable.imi_bg_garage_car_tale);
                } else if (typeLevel == 3) {
                    holder.typeBadge.setVisibility(View.VISIBLE);
                    holder.typeBadge.setText(R.string.imi_garage_type_epic);
                    holder.typeBadge.setBackgroundResource(R.drawable.imi_bg_garage_car_epic);

                } else if (typeLevel == 4) {
                    holder.typeBadge.setVisibility(View.VISIBLE);
                    holder.typeBadge.setText(R.string.imi_garage_type_limit);
                    holder.typeBadge.setBackgroundResource(R.drawable.imi_bg_garage_car_limit);
                } else {
                    holder.typeBadge.setVisibility(View.GONE);
                }

                holder.carNameText.setText(carInfo.getCarName());
                // The expiry text is always hidden in this grid, even though expireTime was
                // parsed.
                holder.expText.setVisibility(View.INVISIBLE);
            }
            return convertView;
        }
    }

    /**
     * Caches one cell's child views, plus the car whose image it last loaded, so recycled cells
     * skip findViewById and repeat image loads.
     */
    public class CarViewHolder {
        public ImageView carImage;
        public TextView typeBadge;
        public ImageView useIcon;
        public TextView carNameText;
        public TextView expText;
        public int carSn; // car image currently shown, to avoid reloading it
        public ImageView horizontalDivider;
        public ImageView verticalDivider;
    }

}
