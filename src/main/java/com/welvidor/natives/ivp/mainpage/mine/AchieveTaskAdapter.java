/*
 * Shows achievement tasks in a RecyclerView and lets the user claim a task's reward. Each row is
 * bound from the task list passed in. Only rows whose status is 1 get a click handler, which sends
 * a claim request for that task's id. On a successful claim the adapter reports the row position
 * through the optional OnCountChangeListener. The owner is then expected to fetch fresh data and
 * hand the new task back through replaceItem.
 */
package com.welvidor.natives.ivp.mainpage.mine;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvidor.natives.ivp.R;
import com.welvidor.natives.ivp.common.CommonDataManager;
import com.welvidor.natives.ivp.common.bean.mainpage.AchieveTaskResponse;
import com.welvidor.natives.ivp.common.bean.mainpage.CommonResultResponse;
import com.welvidor.natives.ivp.common.http.RtHttpClient;
import com.welvidor.natives.ivp.common.util.Logger2;
import com.welvidor.natives.ivp.common.util.ToastUtils;

import java.util.List;
import java.util.Locale;

import callback.ResponseCallback;
import app.image.ImageLoader;
import app.callback2.OnCountChangeListener;
import params.ApiRequestFactory;
import request.ApiService;

public class AchieveTaskAdapter extends RecyclerView.Adapter<AchieveTaskAdapter.AchieveTaskViewHolder> {
    private Context context;
    private List<AchieveTaskResponse.AchieveTaskBean> tasks;
    /**
     * Optional; when it is null, a successful claim only shows the success toast and the row is
     * not refreshed.
     */
    private OnCountChangeListener listener;

    public AchieveTaskAdapter(Context context, List<AchieveTaskResponse.AchieveTaskBean> taskList) {
        this.context = context;
        tasks = taskList;
    }

    @Override
    public AchieveTaskViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.ivp_item_fragment_achieve_task, parent, false);
        return new AchieveTaskViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final AchieveTaskViewHolder holder, int position) {
        // The task is captured as final so the click handler sends the id of the task bound here,
        // while the position is read again at click time.
        final AchieveTaskResponse.AchieveTaskBean task = tasks.get(position);
        ImageLoader.load(context, holder.iconIv, task.getAchieveIcon());
        holder.nameTv.setText(task.getAchieveName());
        holder.descTv.setText(task.getAchieveDesc());
        // Goes through Html.fromHtml so any markup in the formatted string resource is rendered
        // rather than shown as text.
        holder.achieveNumTv.setText(Html.fromHtml(
                String.format(Locale.getDefault(), context.getString(R.string.imi_mine_achieve_num), task.getAchieveNum())));

        int rewardNum = task.getAchieveAward();
        // A reward of 0 hides the count. Visibility is set in both branches because a recycled
        // holder may still carry the previous row's state.
        if (rewardNum == 0) {
            holder.rewardNumTv.setVisibility(View.GONE);
        } else {
            holder.rewardNumTv.setVisibility(View.VISIBLE);
            holder.rewardNumTv.setText(String.format(Locale.getDefault(), context.getString(R.string.imi_mine_achieve_reward_num), rewardNum));

        }
        holder.rewardDescTv.setText(task.getExtraPrize());

        // Only status 1 is claimable and gets a click handler. Statuses 0 and 2 share the plain
        // background with the listener cleared and differ only in label. Any other value leaves
        // the button exactly as the recycled holder had it.
        switch (task.getAchieveStatus()) {
            case 0:
                holder.takeBtn.setBackgroundResource(R.drawable.ivp_btn_achieve);
                holder.takeBtn.setText(R.string.imi_mine_achieve_take);
                holder.takeBtn.setOnClickListener(null);
                break;
            case 1:
                holder.takeBtn.setBackgroundResource(R.drawable.ivp_common_btn_dialog_ok_selector);
                holder.takeBtn.setText(R.string.imi_mine_achieve_take);
                holder.takeBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        takeReward(holder.getAdapterPosition(), task.getId());
                    }
                });
                break;
            case 2:
                holder.takeBtn.setBackgroundResource(R.drawable.ivp_btn_achieve);
                holder.takeBtn.setText(R.string.imi_mine_achieve_took);
                holder.takeBtn.setOnClickListener(null);
                break;
            default:
                break;
        }
        // Setting a background drawable can change the view's padding, so the padding is reset to
        // zero after the background is chosen.
        holder.takeBtn.setPadding(0, 0, 0, 0);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return tasks.size();
    }

    /**
     * Swaps in a refreshed task without changing the list size, so only that row is rebound and
     * the change animation plays. The position must be inside the list, or remove throws.
     */
    public void replaceItem(int position, AchieveTaskResponse.AchieveTaskBean task) {
        tasks.remove(position);
        tasks.add(position, task);
        notifyItemChanged(position);
    }

    class AchieveTaskViewHolder extends RecyclerView.ViewHolder {
        private TextView nameTv;
        private ImageView iconIv;
        private TextView descTv;
        private TextView achieveNumTv;
        private TextView rewardNumTv;
        private TextView rewardDescTv;
        private Button takeBtn;

        public AchieveTaskViewHolder(View itemView) {
            super(itemView);
            nameTv = (TextView) itemView.findViewById(R.id.tv_task_name);
            iconIv = (ImageView) itemView.findViewById(R.id.iv_task);
            descTv = (TextView) itemView.findViewById(R.id.tv_task_desc);
            achieveNumTv = (TextView) itemView.findViewById(R.id.tv_achieve_num);
            rewardNumTv = (TextView) itemView.findViewById(R.id.tv_reward_num);
            rewardDescTv = (TextView) itemView.findViewById(R.id.tv_reward_desc);
            takeBtn = (Button) itemView.findViewById(R.id.btn_task_take);
        }
    }

    /**
     * Sends the claim for the task id together with the current user id. The position is the
     * adapter position taken at click time and is passed on so the listener can find the row to
     * refresh.
     */
    private void takeReward(final int position, String id) {
        RtHttpClient.create(context).setObservable(ApiService.requestEndpoint27(
                ApiRequestFactory.userIdStrParams(CommonDataManager.getUserId(), id),
                2354))
                .execute(new ResponseCallback() {
                    @Override
                    public void onNext(Object response) {
                        // The cast assumes this endpoint answers with a CommonResultResponse.
                        handleResult((CommonResultResponse) response);
                    }

                    public void handleResult(CommonResultResponse response) {
                        Logger2.debug(response.toString());
                        // A result of 1 counts as success. Any other value only shows the failure
                        // toast and leaves the row unchanged.
                        if (response.getResult() == 1) {
                            if (listener != null) {
                                listener.onCountChanged(position);
                            }
                            ToastUtils.showToast(context, context.getString(R.string.imi_mine_achieve_take_success));
                        } else {
                            ToastUtils.showToast(context, context.getString(R.string.imi_mine_achieve_take_fail));
                        }
                    }
                });

    }

    /**
     * Must be set before a claim succeeds for the row to refresh. Setting it again replaces the
     * previous listener.
     */
    public void setListener(OnCountChangeListener listener) {
        this.listener = listener;
    }
}
