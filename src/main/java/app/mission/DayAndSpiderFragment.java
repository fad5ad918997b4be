/*
 * Shows room missions of one type and acts on taps that the MissionAdapter reports through the
 * GoddessMissionListener callbacks. newInstance stores the room id and type. The BaseFragment
 * hooks read them, inflate the layout and connect a RecyclerView to the adapter, and initAll
 * finally calls loadMissions. initArguments depends on the rootView from initData and the type
 * from initViews. A progress tap claims a reward and marks the row done. An update tap dismisses
 * the host's mission dialog and opens login, charge, gifts, web pages or a game, chosen by the
 * mission's guide id and id.
 */
package app.mission;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.view.View;
import android.widget.TextView;

import com.welvidor.natives.ivp.chatroom.RoomLayoutInitActivity;
import com.welvidor.natives.ivp.chatroom.entity.GoddnessMissionBean;
import com.welvidor.natives.ivp.chatroom.entity.GoddnessMissionResponse;
import com.welvidor.natives.ivp.chatroom.entity.ObtainGoddnessMissionResponse;
import com.welvidor.natives.ivp.common.BaseFragment;
import com.welvidor.natives.ivp.common.CommonDataManager;
import com.welvidor.natives.ivp.common.IvpWebViewActivity;
import com.welvidor.natives.ivp.common.http.RtHttpClient;
import com.welvidor.natives.ivp.common.util.AlignedImageSpan;
import com.welvidor.natives.ivp.common.util.AppMarketHelper;
import com.welvidor.natives.ivp.common.util.Logger2;
import com.welvidor.natives.ivp.common.util.ToastUtils;
import com.welvidor.natives.ivp.common.util.ViewFinder;
import com.welvidor.natives.ivp.sdk.R;

import adapter.MissionAdapter;

import app.image.ImiSdkClient;

import listener.GoddessMissionListener;

import params.ApiRequestFactory;
import params.ServerUrls;

import request.ApiService;

import callback.ResponseCallback;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DayAndSpiderFragment extends BaseFragment implements GoddessMissionListener {

    /**
     * TYPE_DAY is the only value that changes the request params and endpoint codes. TYPE_SPIDER
     * also shows the bottom strip.
     */
    public final static int TYPE_DAY = 0;
    public final static int TYPE_SPIDER = 1;
    public final static int TYPE_FESTIVAL = 2;
    /**
     * Public request code for login. It has the same value as REQUEST_ROOM_ACTION.
     */
    public final static int REQUEST_LOGIN = 1002;
    private static final String TAG = "DayAndSpiderFragment";
    private static final int REQUEST_CHARGE = 1001;
    private static final int REQUEST_ROOM_ACTION = 1002;

    private RecyclerView recyclerView;
    private MissionAdapter adapter;
    private String roomId;
    private int type;
    private int selectedPosition;
    private static final String ARG_ROOM_ID = "roomId";
    private static final String ARG_TYPE = "type";

    public static DayAndSpiderFragment newInstance(String roomId, int type) {
        DayAndSpiderFragment fragment = new DayAndSpiderFragment();
        Bundle bundle = new Bundle();
        bundle.putString(ARG_ROOM_ID, roomId);
        bundle.putInt(ARG_TYPE, type);
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    public void initViews() {
        Bundle arguments = getArguments();
        // Arguments must come from newInstance. getInt returns 0, which is TYPE_DAY, when the type
        // is absent.
        roomId = arguments.getString(ARG_ROOM_ID);
        type = arguments.getInt(ARG_TYPE);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    protected void initData() {
        super.initData();
        // inflater and container come from BaseFragment. rootView must exist before initArguments
        // looks up views in it.
        rootView = inflater.inflate(R.layout.ivp_fragment_spider, container, false);
    }

    @Override
    protected void initArguments() {
        super.initArguments();
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler);
        TextView ivp_shark_goddness_tv_default_1 = (TextView) rootView.findViewById(R.id.imi_shark_goddness_tv_default_1);
        // type must already have been read, since both the adapter and the bottom strip depend on
        // it.
        adapter = new MissionAdapter(this, type);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter);

        // Only type 1 makes the bottom strip visible; other types keep the layout's default.
        if (type == 1) {
            View ivp_shark_goddness_bottom = (View) ViewFinder.findViewById(rootView, R.id
                    .imi_shark_goddness_bottom);
            ivp_shark_goddness_bottom.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void initAdapter() {
        super.initAdapter();
    }

    @Override
    protected void initAll() {
        super.initAll();
        loadMissions();
    }

    private void loadMissions() {
        // The day type sends user-id params with code 2371. Spider and festival types send
        // task-version params with code 2366.
        HashMap<String, Object> growthSchemeParms = type == TYPE_DAY
                ? ApiRequestFactory.paramsWithUserId()
                : ApiRequestFactory.taskVersionParams();
        RtHttpClient.create(context)
                .setObservable(ApiService.requestEndpoint32(growthSchemeParms, type == 0 ? 2371 : 2366))
                .execute(new ResponseCallback() {
                    @Override
                    public void onNext(Object o) {
                        GoddnessMissionResponse response = (GoddnessMissionResponse) o;
                        onMissionsLoaded(response);
                    }

                    public void onMissionsLoaded(GoddnessMissionResponse response) {
                        // A null list keeps the adapter's existing rows. Otherwise the rows are
                        // replaced by the filtered list.
                        if (response.getList() != null) {
                            adapter.setNewData(filterMissions(response.getList()));
                            adapter.notifyDataSetChanged();
                        }

                    }

                });
    }

    @Override
    protected void onInitComplete() {
        super.onInitComplete();
    }

    public void obtainReward(final int position, final int currentTask) {
        // Claims the task given as currentTask. The code is 2372 for the day type and 2367
        // otherwise.
        HashMap<String, Object> grwothGetBonusParams = ApiRequestFactory.taskRoomUserParams(roomId,
                currentTask);
        RtHttpClient.create(context)
                .setObservable(ApiService.requestEndpoint33(grwothGetBonusParams, type == 0 ? 2372 : 2367))
                .execute(new ResponseCallback() {
                    @Override
                    public void onNext(Object o) {
                        ObtainGoddnessMissionResponse response = (ObtainGoddnessMissionResponse) o;
                        onRewardObtained(response);
                    }

                    public void onRewardObtained(ObtainGoddnessMissionResponse response) {
                        // Result 0 only shows the server's message. Result 1 sets the row's status
                        // to 2 and redraws it, and for task 5 it also shows the message. Any other
                        // result changes nothing. position must still point at the same row, since
                        // the list is not reloaded.
                        if (response.getResult() == 0) {
                            ToastUtils.showToast(context, response.getMessage());
                        } else if (response.getResult() == 1) {
                            if (currentTask == 5) {
                                ToastUtils.showToast(context, response.getMessage());
                            }
                            ((GoddnessMissionBean) adapter.getData().get(position)).setStatus(2);
                            adapter.notifyItemChanged(position);
                        }

                    }

                });
    }

    //装饰一下
    private void applyDecoration(TextView tv) {
        // Places the image span over character index 33, so the text must be at least 34
        // characters long or setSpan throws.
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        AlignedImageSpan mImageSpan = new AlignedImageSpan(context, R.drawable
                .ivp_bg_goddnes_mission_bottom_tv);
        SpannableString mSpannableString = new SpannableString(tv.getText().toString());
        mSpannableString.setSpan(mImageSpan, 33, 34,
                Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        ssb.append(mSpannableString);
        tv.setText(ssb);

    }

    @Override
    public void onMissionProgress(int position, int currentTask) {
        // A progress tap goes straight to claiming that mission's reward.
        obtainReward(position, currentTask);
    }

    @Override
    public void onMissionUpdated(int position, int guideId, GoddnessMissionBean bean) {

        // The bean's guide id picks the action, not the guideId argument. For guide 0 the mission
        // id decides. Unmatched ids do nothing.
        switch (bean.getGuideId()) {
            case 0:
                switch (bean.getId()) {
                    // Id 1 casts context without checking its type, so it needs a
                    // RoomLayoutInitActivity host. It remembers the position and opens login with
                    // REQUEST_LOGIN.
                    case 1:
                        this.selectedPosition = position;
                        ((RoomLayoutInitActivity) context).getRoomMissionDialog().dismiss();
                        ImiSdkClient.getInstance().openLoginForResult(context, REQUEST_LOGIN);
                        break;
                    // Id 5 dismisses the dialog and opens the app market rating page.
                    case 5:// 应用市场评分
                        openSpiderGame(position);
                        break;
                    // Id 6 attaches the charge flow to this fragment with REQUEST_CHARGE, but only
                    // on a RoomLayoutInitActivity host.
                    case 6:
                        if (context instanceof RoomLayoutInitActivity) {
                            ((RoomLayoutInitActivity) context).getRoomMissionDialog().dismiss();
                            ImiSdkClient.getInstance().attachFragment(this, context
                                    , REQUEST_CHARGE);
                        }
                        break;
                    // The dialog is dismissed before the type check, so id 16 needs a
                    // RoomLayoutInitActivity host for both steps.
                    case 16:
                        ((RoomLayoutInitActivity) context).getRoomMissionDialog().dismiss();
                        if (context instanceof RoomLayoutInitActivity) {
                            // 播放牛牛
                            ((RoomLayoutInitActivity) context).playNiuNiuGame();
                        }
                        break;
                    // Id 13 shows the login prompt with code 2333 to a logged-out user. A
                    // logged-in user gets the room's web panel instead.
                    case 13:
                        if (context instanceof RoomLayoutInitActivity) {
                            ((RoomLayoutInitActivity) context).getRoomMissionDialog().dismiss();
                            // 打开检查有没有登陆
                            if (!isLoggedIn()) {
                                ((RoomLayoutInitActivity) context).showLoginPromptDlg(2333);
                            } else {
                                ((RoomLayoutInitActivity) context).showWebPanelByUrl(ServerUrls
                                        .getLiaoMeiUrl(roomId));
                            }
                        }
                        break;
                }
                break;
            // Charge opens the amount picker with REQUEST_LOGIN as its request code.
            case 1:// 充值
                if (context instanceof RoomLayoutInitActivity) {
                    ((RoomLayoutInitActivity) context).getRoomMissionDialog().dismiss();
                    ImiSdkClient.getInstance().openChooseAmount(context, roomId, REQUEST_LOGIN);
                }
                break;
            case 2:// 送一次礼物
                if (context instanceof RoomLayoutInitActivity) {
                    ((RoomLayoutInitActivity) context).getRoomMissionDialog().dismiss();
                    // 打开礼物面板
                    if (((RoomLayoutInitActivity) context).getmGiftPanel() != null) {
                        ((RoomLayoutInitActivity) context).getmGiftPanel().slideIn();
                    } else {
                        ToastUtils.showToast(context, getString(R.string
                                .imi_toast_gift_loading_tip));
                    }
                }
                break;
            // A logged-out user gets the login prompt and the method returns. Otherwise it calls
            // requestAttention and at once marks the row 1/1 with status 1. Unlike the other
            // branches, it leaves the dialog open.
            case 3:// 关注偶像
                if (context instanceof RoomLayoutInitActivity) {

                    if (!isLoggedIn()) {
                        ((RoomLayoutInitActivity) context).showLoginPromptDlg(2333);
                        return;
                    }
                    ((RoomLayoutInitActivity) context).requestAttention(context);
                    ((GoddnessMissionBean) adapter.getData().get(position)).setProcess("1/1");
                    ((GoddnessMissionBean) adapter.getData().get(position)).setStatus(1);
                    adapter.notifyItemChanged(position);
                }
                break;
            // The web guide opens the bean's guide URL titled with its guide name, on any host.
            case 4:// 打开网页
                IvpWebViewActivity.startWithUrl(context, ((GoddnessMissionBean) bean).getGuideUrl(), ((GoddnessMissionBean) bean).getGuideName(), null);
                break;
            case 5:// 提示
                ToastUtils.showToast(context, bean.getGuideMessage());
                break;
        }
    }

    private List<GoddnessMissionBean> filterMissions(List<GoddnessMissionBean> list) {
        // The helper is created lazily and shared with openSpiderGame.
        if (helper == null) {
            helper = new AppMarketHelper();
        }
        // Removes the first mission with id 5 once the user has rated on the market. The break
        // right after remove ends the for-each, which would otherwise fail on the changed list.
        // The list is changed in place and returned.
        for (GoddnessMissionBean bean : list) {
            if (bean.getId() == 5 && helper.hasRatedOnMarket(context)) {
                list.remove(bean);
                break;
            }
        }
        return list;
    }

    private void openSpiderGame(int position) {
        // 打开应用市场评分
        ((RoomLayoutInitActivity) context).getRoomMissionDialog().dismiss();
        if (helper == null)
            helper = new AppMarketHelper();
        helper.openMarketRating(context);
    }

    private AppMarketHelper helper;

    /**
     * A user id above 0 counts as logged in.
     */
    private boolean isLoggedIn() {
        return CommonDataManager.getUserId() > 0;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger2.debug(TAG, "requestCode:" + requestCode + " resultCode:" + resultCode);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                default:
                    break;
            }

        }
    }
}
