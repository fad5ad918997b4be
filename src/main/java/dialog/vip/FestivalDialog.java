/*
 * Shows a festival event dialog that, each time it resumes, requests the event for the current
 * user (request code 2161). It fills a title, date range, detail text and a list of reward tasks
 * from the response. Task status 0 shows progress, 1 offers a claim button and 2 shows a claimed
 * state. Tapping a claimable button sends a claim request (2162) and, on success, flips that row
 * to 2 in place. The detail and recharge buttons stay hidden and disabled until a load succeeds,
 * and a tappable hint appears after a failed request so the user can retry. A row tap opens a
 * separate tips dialog for that task, and an optional callback runs on every dismissal.
 */
package dialog.vip;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.welvidor.natives.ivp.R;
import com.welvidor.natives.ivp.common.CommonDataManager;
import com.welvidor.natives.ivp.common.IvpWebViewActivity;
import com.welvidor.natives.ivp.common.http.RtHttpClient;
import com.welvidor.natives.ivp.mainpage.IvpMainActivity;

import app.callback.DoneCallback;
import callback.ResponseCallback;
import app.image.ImageLoader;
import params.ApiRequestFactory;
import request.ChannelApi;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 节日活动DialogFragment
 */
public class FestivalDialog extends DialogFragment implements View.OnClickListener {

    /**
     * Title read from the fragment arguments in onCreate and shown before any server data arrives;
     * the web page link also uses it as the page title. The name in the server response is only a
     * local in bindFestival and never replaces this value.
     */
    private String festivalName;
    private TextView titleView;
    private TextView detailView;
    private View emptyView;
    private View detailBottomView;
    private View chargeView;
    private TaskAdapter taskAdapter;
    private TextView durationView;
    /**
     * Event id from the last successful load; every claim request sends it together with the
     * tapped task's idx.
     */
    private int taskId;
    /**
     * Web page address set by bindFestival; the detail button that opens it is enabled only once
     * that has run.
     */
    private String activityUrl;
    /**
     * One toast reused by both showToast overloads, so repeated messages replace its text instead
     * of queuing new toasts.
     */
    private Toast toast;
    /**
     * Optional callback run from onDismiss; when null, nothing runs.
     */
    private DoneCallback dismissListener;

    /**
     * Borderless style with the app dialog theme; cancelable, so the back button closes it.
     */
    public FestivalDialog() {
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.imi_dialog);
        setCancelable(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must be non-null here, so the fragment has to be created with a bundle
        // holding festival_name or this line throws.
        festivalName = getArguments().getString("festival_name");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return createContentView(inflater, container, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so coming back from the web page or the recharge screen
        // refreshes task progress.
        loadFestival();
    }

    /**
     * Requests the event state for the current user behind a wait dialog. Success goes to
     * bindFestival and failure reveals the retry hint.
     */
    private void loadFestival() {
        HashMap<String, Object> params = ApiRequestFactory.userIdParams(getUserId());
        RtHttpClient
                .create(getActivity())
                .setShowWaitDialog(true)
                .setObservable(ChannelApi.requestFourth(params, 2161))
                .execute(new ResponseCallback() {
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        emptyView.setVisibility(View.VISIBLE); // 如果查询失败、显示“点击重新加载”提示
                    }

                    @Override
                    public void onNext(Object o) {
                        onFestivalLoaded((JSONObject) o);
                    }

                    public void onFestivalLoaded(JSONObject resp) {
                        // The response can arrive after the dialog has been dismissed; binding
                        // then would call getString on a detached fragment, which throws, and
                        // would write to stale views.
                        if (isAdded()) {
                            bindFestival(resp);
                        }
                    }
                });
    }

    private int getUserId() {
        // User id comes from the shared user info for the host activity.
        return CommonDataManager.getUserInfo(getActivity()).userId;
    }

    /**
     * Copies event fields into the views and rebuilds the task list; missing keys fall back to 0
     * from optInt and an empty string from optString. The duration text fills the resource format
     * with startTime first and endTime second.
     */
    private void bindFestival(JSONObject resp) {
        int taskNum = resp.optInt("taskNum");
        taskId = resp.optInt("taskId");
        String festivalName = resp.optString("name");
        activityUrl = resp.optString("activityUrl");
        String durationStart = resp.optString("startTime");
        String durationEnd = resp.optString("endTime");
        String duration = String.format(getString(R.string.imi_festival_duration_text),
                durationStart, durationEnd);
        durationView.setText(duration);
        detailView.setText(Html.fromHtml(getString(R.string.imi_festival_detail)));
        // A taskNum of 0 leaves the adapter's previous list as it was, so rows from an earlier
        // load stay on screen. Otherwise the length of taskList, not taskNum, decides how many
        // rows are built.
        if (taskNum != 0) {
            JSONArray taskList = resp.optJSONArray("taskList");
            ArrayList<FestivalTask> tasks = new ArrayList<FestivalTask>();
            for (int i = 0; i < taskList.length(); i++) {
                JSONObject taskObj = taskList.optJSONObject(i);
                // Each reload builds fresh task objects whose claiming flag starts false.
                FestivalTask task = new FestivalTask();
                task.index = taskObj.optInt("idx");
                task.type = taskObj.optInt("type");
                task.giftId = taskObj.optInt("giftId");
                task.period = taskObj.optInt("period");
                task.floorNum = taskObj.optInt("floorNum");
                task.curNum = taskObj.optInt("curNum");
                task.status = taskObj.optInt("status");
                task.rewardTips = taskObj.optString("rewardTips");
                task.desc = taskObj.optString("taskDesc");
                task.icon = taskObj.optString("icon");
                tasks.add(task);
            }
            // Replaces the whole list and refreshes the ListView.
            taskAdapter.setTasks(tasks);
        }
        // Enables and reveals the two buttons that createContentView hid, now that activityUrl has
        // been read.
        detailBottomView.setEnabled(true);
        chargeView.setEnabled(true);
        chargeView.setVisibility(View.VISIBLE);
        detailBottomView.setVisibility(View.VISIBLE);
    }

    /**
     * Claims the reward for the row at position and sends the event id with the task's idx.
     * Position is used afterwards to find the row to update; idx only goes to the server. The
     * button handler sets claiming before calling, so taps while this request runs are ignored.
     */
    private void receiveTaskReward(final int position, int idx) {
        HashMap<String, Object> params = ApiRequestFactory.taskIdxParams(getUserId(), taskId, idx);
        // Captured before the request so the error path clears the flag on the same object that
        // was tapped.
        final FestivalTask task = taskAdapter.getTask(position);
        RtHttpClient
                .create(getActivity())
                .setObservable(ChannelApi.requestFourth(params, 2162))
                .execute(new ResponseCallback() {
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // Clearing the flag lets the user tap the claim button again after a
                        // failure.
                        task.claiming = false;
                        emptyView.setVisibility(View.VISIBLE); // 如果查询失败、显示“点击重新加载”提示
                    }

                    @Override
                    public void onNext(Object o) {
                        onRewardReceived((JSONObject) o);
                    }

                    public void onRewardReceived(JSONObject resp) {
                        // Marks the row claimed locally without reloading. The button handler only
                        // acts on status 1 with no claim pending, so the row cannot be claimed twice.
                        taskAdapter.getTask(position).status = 2;
                        taskAdapter.notifyDataSetChanged();
                    }
                });
    }

    /**
     * Creates the toast on first use and afterwards only swaps its text, so quick repeated calls
     * update a single toast.
     */
    public void showToast(String message) {
        if (toast == null) {
            toast = Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT);
        } else {
            toast.setText(message);
        }
        toast.show();
    }

    /**
     * Same reuse as the String overload, with the text taken from a string resource.
     */
    public void showToast(int messageResId) {
        if (toast == null) {
            toast = Toast.makeText(getActivity(), messageResId, Toast.LENGTH_SHORT);
        } else {
            toast.setText(messageResId);
        }
        toast.show();
    }

    private void openActivityUrl(String website, String festivalName) {
        // Opens the in-app web page with the address and page title passed as the extras actUrl
        // and title.
        Intent intent2 = new Intent(getActivity(), IvpWebViewActivity.class);
        Bundle bundle2 = new Bundle();
        bundle2.putString("actUrl", website);
        bundle2.putString("title", festivalName);
        intent2.putExtras(bundle2);
        startActivity(intent2);
    }

    /**
     * Inflates the layout and caches every view that the other methods write to, so it must run
     * before any load callback reaches bindFestival. Detail and recharge start disabled and
     * invisible, and the retry hint starts invisible.
     */
    private View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View festivalDlgView = inflater.inflate(R.layout.ivp_common_dlg_festival_dlg, container);

        // 活动奖励listView
        ListView allDesListView = (ListView) festivalDlgView.findViewById(R.id.festival_dlg_list_view);

        // 标题
        titleView = (TextView) festivalDlgView.findViewById(R.id.festival_title_tv);
        titleView.setText(festivalName);

        // close
        View closeBtn = festivalDlgView.findViewById(R.id.festival_close_iv);
        closeBtn.setOnClickListener(this);

        // 马上充值
        chargeView = festivalDlgView.findViewById(R.id.charge_quickly_iv);
        chargeView.setOnClickListener(this);
        chargeView.setEnabled(false);

        // INVISIBLE rather than GONE keeps the button's space, so the layout does not shift when a
        // successful load reveals it.
        chargeView.setVisibility(View.INVISIBLE);

        // 活动详情
        detailBottomView = festivalDlgView.findViewById(R.id.festival_detail_bottom_view);
        detailBottomView.setOnClickListener(this);
        detailBottomView.setEnabled(false);
        detailBottomView.setVisibility(View.INVISIBLE);

        // 活动描述
        detailView = (TextView) festivalDlgView.findViewById(R.id.festival_detail_tv);
        // 时间
        durationView = (TextView) festivalDlgView.findViewById(R.id.festival_duration_tv);

        // 活动任务adapter
        taskAdapter = new TaskAdapter();
        allDesListView.setAdapter(taskAdapter);

        // loading或者load失败view
        emptyView = festivalDlgView.findViewById(R.id.festival_empty_hint_tv);
        // Stays hidden until a request fails; tapping it then retries the load through onClick.
        emptyView.setVisibility(View.INVISIBLE);
        emptyView.setOnClickListener(this);

        allDesListView.setSelectionAfterHeaderView();
        // Tapping anywhere on a row, not just its button, opens the tips dialog for that task.
        allDesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showTaskTips(position);
            }
        });
        return festivalDlgView;
    }

    /**
     * Dispatches by id the four views registered in createContentView.
     */
    public void onClick(View v) {
        if (v.getId() == R.id.festival_close_iv) { // 关闭
            dismiss();
        } else if (v.getId() == R.id.festival_empty_hint_tv) { // hint
            // Hides the hint before retrying, so it reappears only if the new request also fails.
            v.setVisibility(View.INVISIBLE);
            loadFestival();
        } else if (v.getId() == R.id.festival_detail_bottom_view) { // 活动详情  (活动web)
            openActivityUrl(activityUrl, festivalName);
        } else if (v.getId() == R.id.charge_quickly_iv) { // 马上充值
            openRecharge();
        }
    }

    private void openRecharge() {
        // The host activity must be IvpMainActivity; the cast throws ClassCastException for any
        // other host.
        IvpMainActivity mainActivity = (IvpMainActivity) getActivity();
        mainActivity.doPay();
    }

    protected void loadImage(ImageView iv, String url) {
        loadImage(iv, url, false);
    }

    /**
     * Loads the image with the failed-load icon as placeholder; circle picks the transform
     * variant.
     */
    protected void loadImage(ImageView iv, String url, boolean circle) {
        if (circle) {
            ImageLoader.loadWithPlaceholderTransform(getContext(), iv, url, R.drawable.ivp_common_festival_failed_load_icon);
        } else {
            ImageLoader.loadWithPlaceholder(getContext(), iv, url, R.drawable.ivp_common_festival_failed_load_icon);
        }
    }

    // 任务的描述内容
    private void showTaskTips(int position) {
        // Builds a new tips dialog on every row tap: title from the task's desc, body from
        // rewardTips, image from icon.
        final Dialog tipsDialog = new Dialog(getActivity(), R.style.imi_festival_tips_dialog_style);
        View dialogView = View.inflate(getActivity(), R.layout.ivp_common_dlg_festival_tips_dlg, null);
        View closeBtn = dialogView.findViewById(R.id.festival_tips_close_iv);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tipsDialog.dismiss();
            }
        });
        TextView title = (TextView) dialogView.findViewById(R.id.festival_tips_title_tv);
        TextView content = (TextView) dialogView.findViewById(R.id.festival_tips_content_tv);
        ImageView tipsDialogCoinIv = (ImageView) dialogView.findViewById(R.id.festival_tips_icon_iv);
        title.setText(taskAdapter.getTask(position).desc);
        content.setText(taskAdapter.getTask(position).rewardTips);
        loadImage(tipsDialogCoinIv, taskAdapter.getTask(position).icon);
        tipsDialog.setContentView(dialogView);
        // Outside touches do not close it; the close button or back does.
        tipsDialog.setCanceledOnTouchOutside(false);
        tipsDialog.show();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Runs the listener on every dismissal, whether from the close button or from back,
        // because cancelling also ends in onDismiss.
        super.onDismiss(dialog);
        if (dismissListener != null) {
            dismissListener.onDone();
        }
    }

    public void setDismissListener(DoneCallback dismissListener) {
        this.dismissListener = dismissListener;
    }

    /**
     * One row parsed from taskList. Status 0 is in progress, 1 claimable and 2 claimed; claiming
     * marks a claim request in flight. curNum and floorNum feed the progress text.
     */
    class FestivalTask {

        int index;
        int type;
        int giftId;
        int period;
        int floorNum;
        int curNum;
        int status;
        boolean claiming;
        String rewardTips;
        String desc;
        String icon;
    }

    /**
     * Row views cached in the row's tag, so recycled rows skip findViewById.
     */
    class TaskViewHolder {
        ImageView iconView;
        TextView titleView;
        TextView progressView;
        Button actionButton;
    }

    /**
     * Backs the task list; tasks stays null until the first setTasks, and getCount treats that as
     * zero rows.
     */
    class TaskAdapter extends BaseAdapter {
        ArrayList<FestivalTask> tasks;

        @Override
        public int getCount() {
            return tasks != null ? tasks.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return getTask(position);
        }


        public FestivalTask getTask(int position) {
            // Null while no list is set; otherwise it reads the list directly, so a position past
            // the end throws.
            return tasks != null ? tasks.get(position) : null;
        }

        public void setTasks(ArrayList<FestivalTask> tasks) {
            this.tasks = tasks;
            this.notifyDataSetChanged();
        }

        public void clear() {
            // Clears the current list in place, so a list must already have been set.
            tasks.clear();
            this.notifyDataSetChanged();
        }

        @Override
        public long getItemId(int position) {
            // Row ids are positions, so an id names a different task after the list is replaced.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            TaskViewHolder holder = null;
            if (convertView == null) {
                convertView = View.inflate(parent.getContext(), R.layout.ivp_common_item_festival_task_item, null);
                holder = new TaskViewHolder();
                holder.actionButton = (Button) convertView.findViewById(R.id.festival_item_btn);
                holder.iconView = (ImageView) convertView.findViewById(R.id.festival_item_icon_iv);
                holder.titleView = (TextView) convertView.findViewById(R.id.festival_item_tv);
                holder.progressView = (TextView) convertView.findViewById(R.id.festival_charge_progress_tv);
                convertView.setTag(holder);
            } else {
                holder = (TaskViewHolder) convertView.getTag();
            }
            FestivalTask task = (FestivalTask) getItem(position);
            // Each case sets both button and progress visibility, because a recycled row would
            // otherwise keep the previous task's state.
            switch (task.status) {
                case 0:
                    // 进行中
                    holder.actionButton.setVisibility(View.INVISIBLE);
                    holder.progressView.setVisibility(View.VISIBLE);
                    // Fills the template with curNum then floorNum; for a task at 3 of 10, 3 goes
                    // into the first slot and 10 into the second. The result is parsed as HTML, so
                    // markup in the resource can style it.
                    String progressStr = String.format(getString(R.string.imi_festival_charge_progress),
                            getTask(position).curNum, getTask(position).floorNum);
                    Spanned spannedProgressStr = Html.fromHtml(progressStr);
                    holder.progressView.setText(spannedProgressStr);
                    break;
                case 1:
                    // 可领取
                    holder.actionButton.setText(R.string.imi_festival_obtain_benefit);
                    holder.actionButton.setVisibility(View.VISIBLE);
                    holder.progressView.setVisibility(View.INVISIBLE);
                    holder.actionButton.setBackgroundResource(R.drawable.ivp_common_festival_obtain_benefit_btn);
                    break;
                case 2:
                    // 已经领取
                    holder.actionButton.setText(R.string.imi_festival_obtained_benefit);
                    holder.actionButton.setVisibility(View.VISIBLE);
                    holder.progressView.setVisibility(View.INVISIBLE);
                    holder.actionButton.setBackgroundResource(R.drawable.ivp_common_festival_obtain_benefit_disable_btn);
                    break;
            }
            // Set on every bind so it holds this row's position and not a recycled row's. The
            // check reads the live task, so rows that are in progress, already claimed or waiting
            // on a claim ignore taps.
            holder.actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FestivalTask tapped = getTask(position);
                    if (tapped.status == 1 && !tapped.claiming) {
                        // Set before the request goes out, so a second tap before the response is
                        // ignored; the error path resets it.
                        tapped.claiming = true;
                        receiveTaskReward(position, tapped.index);
                    }
                }
            });
            loadImage(holder.iconView, getTask(position).icon);
            holder.titleView.setText(getTask(position).desc);
            return convertView;
        }

    }

}
