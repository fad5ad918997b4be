/*
 * Lists the achievement tasks of one type inside IvpAchieveActivity and keeps that tab's badge in
 * step with them. The type comes from the "taskType" argument read in onAttach. onActivityCreated
 * then creates an empty list, wires it to the adapter and loads it from the server. When a claim
 * succeeds, the fragment asks the activity to refresh its summary, fetches the whole list again
 * and replaces only the claimed row. The host must be an IvpAchieveActivity, since both onAttach
 * and the listener cast to it.
 */
package com.welvidor.natives.ivp.mainpage.mine;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welvidor.natives.ivp.R;
import com.welvidor.natives.ivp.common.CommonDataManager;
import com.welvidor.natives.ivp.common.bean.mainpage.AchieveTaskResponse;
import com.welvidor.natives.ivp.common.http.RtHttpClient;

import java.util.ArrayList;
import java.util.List;

import app.mainpage.achieve.AchieveTaskAdapter;
import callback.ResponseCallback;
import app.callback2.OnCountChangeListener;
import params.ApiRequestFactory;
import request.ApiService;

public class AchieveTaskFragment extends Fragment {

    private Context context;
    private IvpAchieveActivity activity;

    private RecyclerView recyclerView;
    private AchieveTaskAdapter adapter;
    /**
     * Shared with the adapter, so it is changed in place with clear and addAll rather than
     * reassigned after initData.
     */
    private List<AchieveTaskResponse.AchieveTaskBean> tasks;

    private int userId;
    private int taskType;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        activity = (IvpAchieveActivity) getActivity();
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Without arguments, taskType stays 0.
            taskType = bundle.getInt("taskType");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ivp_fragment_achieve_task, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        recyclerView = (RecyclerView) view.findViewById(R.id.list_achieve_task);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initData must run before initRecycler, which hands the tasks list to the adapter. Both
        // must run before loadTasks fills the list.
        initData();
        initRecycler();
        loadTasks();
    }

    private void initData() {
        userId = CommonDataManager.getUserId();
        tasks = new ArrayList<>();
    }

    private void initRecycler() {
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        adapter = new AchieveTaskAdapter(tasks);
        recyclerView.setAdapter(adapter);
        recyclerView.setItemAnimator(new AchieveItemAnimator());
        // This 800 ms change animation plays when replaceItem notifies a single row.
        recyclerView.getItemAnimator().setChangeDuration(800L);
        adapter.setListener(new OnCountChangeListener() {
            @Override
            public void onCountChanged(int position) {
                ((IvpAchieveActivity) getActivity()).refreshSummary();

                // Tasks are matched by the first four characters of their id, so an id shorter
                // than four characters makes substring throw. The prefix is read here, before the
                // refresh request replaces any data.
                final String taskId = tasks.get(position).getId().substring(0, 4);
                refreshTask(position, taskId);
            }
        });
    }

    private void loadTasks() {
        RtHttpClient.create(context).setObservable(ApiService.requestEndpoint26(ApiRequestFactory.taskTypeParams(userId, taskType),
                2351))
                .execute(new ResponseCallback() {

                    @Override
                    public void onNext(Object response) {
                        handleResponse((AchieveTaskResponse) response);
                    }

                    public void handleResponse(AchieveTaskResponse response) {
                        List<AchieveTaskResponse.AchieveTaskBean> tempTasks = response.getList();

                        // The badge is updated from the fresh list before the rows are swapped in.
                        updateTaskState(tempTasks);

                        tasks.clear();
                        tasks.addAll(tempTasks);
                        adapter.notifyDataSetChanged();
                    }
                });
    }

    /**
     * Re-fetches the full list for this type but updates only the row at position, using the fresh
     * task whose id prefix equals tempTaskId; other rows keep their old data. If no fresh task
     * matches, nothing changes. If several match, each replaces the same row in turn and the last
     * one stays.
     */
    private void refreshTask(final int position, final String tempTaskId) {
        RtHttpClient.create(context).setObservable(ApiService.requestEndpoint26(ApiRequestFactory.taskTypeParams(userId, taskType),
                2351))
                .execute(new ResponseCallback() {

                    @Override
                    public void onNext(Object response) {
                        handleResponse((AchieveTaskResponse) response);
                    }

                    public void handleResponse(AchieveTaskResponse response) {
                        List<AchieveTaskResponse.AchieveTaskBean> tempTasks = response.getList();

                        updateTaskState(tempTasks);

                        for (int i = 0; i < tempTasks.size(); i++) {
                            String taskId = tempTasks.get(i).getId().substring(0, 4);
                            if (taskId.equals(tempTaskId)) {
                                adapter.replaceItem(position, tempTasks.get(i));
                            }
                        }
                    }
                });
    }

    /**
     * Shows the tab's badge when any task has status 1 and hides it otherwise. For example,
     * statuses 2, 0, 1 set false, false, then true and break. An empty list leaves the badge as it
     * was.
     */
    private void updateTaskState(List<AchieveTaskResponse.AchieveTaskBean> tempTasks) {
        for (AchieveTaskResponse.AchieveTaskBean task : tempTasks) {
            if (task.getAchieveStatus() == 1) {
                activity.setBadgeVisible(taskType, true);
                break;
            }
            activity.setBadgeVisible(taskType, false);
        }
    }
}
