/*
 * Shows a festival mission's task list with its time range, a details link and a charge button. An
 * empty view replaces the list when there are no tasks or the load fails. newInstance stores the
 * room id and mission, and the BaseFragment hooks read them, inflate the layout, find the views
 * and attach this fragment as the click listener. initAll then loads the tasks with code 2161. The
 * loaded response is kept in a field that onClick and onPairChanged read, so both depend on a
 * finished load.
 */
package app.mission;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvidor.natives.ivp.chatroom.entity.FestivalMission;
import com.welvidor.natives.ivp.chatroom.entity.FestivalMissionItem;
import com.welvidor.natives.ivp.chatroom.entity.FestivalMissionResponse;
import com.welvidor.natives.ivp.common.BaseFragment;
import com.welvidor.natives.ivp.common.CommonDataManager;
import com.welvidor.natives.ivp.common.IvpWebViewActivity;
import com.welvidor.natives.ivp.common.http.RtHttpClient;
import com.welvidor.natives.ivp.common.util.ViewFinder;
import com.welvidor.natives.ivp.sdk.R;

import adapter.FestivalMissionAdapter;

import app.image.ImiSdkClient;

import listener.PairCallback;

import params.ApiRequestFactory;

import request.ApiService;
import request.ChannelApi;

import callback.ResponseCallback;

import java.util.HashMap;

import org.json.JSONObject;

public class FestivalMissionFragment extends BaseFragment implements PairCallback {


    private RecyclerView recyclerView;

    private FestivalMission mission;
    private FestivalMissionAdapter adapter;
    private ImageView chargeIcon;

    private static final int REQUEST_CHARGE = 1001;
    private View bottomBar;
    /**
     * Set only by a successful load. It is null until then, yet onClick and onPairChanged read it.
     */
    private FestivalMissionResponse response;
    private TextView timeText;
    private TextView detailText;
    private String roomId;
    private View emptyView;
    private static final String ARG_ROOM_ID = "bundle_roomid";
    private static final String ARG_MISSION = "bundle_festival_mission";

    public static FestivalMissionFragment newInstance(String roomId, FestivalMission mission) {
        FestivalMissionFragment fragment = new FestivalMissionFragment();
        Bundle bundle = new Bundle();
        bundle.putString(ARG_ROOM_ID, roomId);
        bundle.putSerializable(ARG_MISSION, mission);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void initViews() {
        super.initViews();

        Bundle arguments = getArguments();
        // getSerializable returns null if the mission argument is missing. onClick later reads
        // mission for the page title.
        mission = (FestivalMission) arguments.getSerializable(ARG_MISSION);
        roomId = arguments.getString(ARG_ROOM_ID);

    }


    @Override
    protected void initData() {
        super.initData();

        // rootView must exist before initArguments looks up its views.
        rootView = inflater.inflate(R.layout.ivp_fragment_festival, container, false);
    }

    @Override
    protected void initArguments() {
        super.initArguments();

        recyclerView = (RecyclerView) ViewFinder.findViewById(rootView, R.id.recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        adapter = new FestivalMissionAdapter(this);
        recyclerView.setAdapter(adapter);
        timeText = (TextView) ViewFinder.findViewById(rootView, R.id.ivp_mission_festival_tv_time);
        bottomBar = (View) ViewFinder.findViewById(rootView, R.id.ivp_mission_festival_bottom);
        detailText = (TextView) ViewFinder.findViewById(rootView, R.id.ivp_mission_festival_tv_detail);
        chargeIcon = (ImageView) ViewFinder.findViewById(rootView, R.id.ivp_mission_festival_iv_charge);
        emptyView = (View) ViewFinder.findViewById(rootView, R.id.ivp_mission_festival_rl_empty);

    }

    @Override
    protected void initAdapter() {
        super.initAdapter();
        // Both views send their clicks to onClick, which tells them apart by view id.
        detailText.setOnClickListener(this);
        chargeIcon.setOnClickListener(this);

    }

    @Override
    protected void initAll() {
        super.initAll();
        loadMissions();
    }

    public void loadMissions() {
        // The request carries only the current user's id; the room id is not sent.
        HashMap<String, Object> params = ApiRequestFactory.userIdParams(CommonDataManager.getUserId());
        RtHttpClient.create(getActivity())
                .setObservable(ApiService.requestEndpoint39(params, 2161))
                .execute(new ResponseCallback() {
                    @Override
                    public void onNext(Object o) {
                        FestivalMissionResponse response = (FestivalMissionResponse) o;
                        handleResponse(response);
                    }

                    public void handleResponse(FestivalMissionResponse response) {
                        // Stores the response for later clicks and claims before drawing it.
                        FestivalMissionFragment.this.response = response;
                        showMissions();

                    }


                    @Override
                    public void onError(Throwable e) {

                        // On error the empty view replaces the list. response keeps its earlier
                        // value, which is null on a first load.
                        super.onError(e);
                        showEmpty();

                    }
                });
    }


    private void showMissions() {

        // A task count of 0 is treated as empty even if a task list is present. Otherwise the
        // start and end times are formatted into the duration text, and the task list fills the
        // adapter.
        if (response.getTaskNum() != 0) {
            emptyView.setVisibility(View.GONE);
            bottomBar.setVisibility(View.VISIBLE);
            String timeTextShow = String.format(getString(R.string.imi_festival_duration_text), response.getStartTime(), response.getEndTime());
            timeText.setText(timeTextShow);
            detailText.setText(Html.fromHtml(getResources().getString(R.string.imi_festival_detail)));
            adapter.setNewData(response.getTaskList());

        } else {
            showEmpty();
        }

    }

    private void showEmpty() {

        // Hides the list and the bottom bar together, so neither the details link nor the charge
        // button can be tapped while empty.
        recyclerView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
        bottomBar.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        int id = v.getId();
        if (id == R.id.ivp_mission_festival_tv_detail) {
            // Opens the activity URL from the loaded response, titled with the festival task name.
            IvpWebViewActivity.startWithUrl(context, response.getActivityUrl(), mission.getFestivalTaskName(), null);
        } else if (id == R.id.ivp_mission_festival_iv_charge) {
            // Charge opens the amount picker for the current room with REQUEST_CHARGE.
            ImiSdkClient.getInstance().openChooseAmount(context, roomId, REQUEST_CHARGE);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);


    }

    @Override
    public void onPairChanged(final int position, int taskIdx) {

        // Builds the claim from the user id, the loaded response's task id and the tapped task
        // index. It uses code 2162.
        HashMap<String, Object> params = ApiRequestFactory.taskIdxParams(CommonDataManager.getUserId(), response.getTaskId(), taskIdx);
        RtHttpClient.create(getActivity())
                .setObservable(ChannelApi.requestFourth(params, 2162))
                .execute(new ResponseCallback() {
                    @Override
                    public void onNext(Object o) {
                        JSONObject json = (JSONObject) o;
                        onItemUpdated(json);
                    }

                    // Any successful reply sets the captured row to status 2 without reading the
                    // JSON.
                    public void onItemUpdated(JSONObject json) {
                        ((FestivalMissionItem) adapter.getItem(position)).setStatus(2);
                        adapter.notifyItemChanged(position);
                    }

                });

    }
}
