/*
 * Binds achievement-task rows and lets the user claim a task's reward. bindItem fills in the name,
 * description, icon, progress and reward from the bean, then sets the claim button's look and
 * listener from the task status. Only status 1 gets a listener, which calls takeReward with the
 * holder's current adapter position. takeReward sends the claim request. On result 1 it tells the
 * OnCountChangeListener the position and shows a success toast; any other result shows a failure
 * toast.
 */
package app.mainpage.achieve;

import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.callback2.OnCountChangeListener;
import app.ui.BaseListAdapter;
import app.ui.CommonViewHolder;

import com.welvidor.natives.ivp.R;
import com.welvidor.natives.ivp.common.CommonDataManager;
import com.welvidor.natives.ivp.common.bean.mainpage.AchieveTaskResponse;
import com.welvidor.natives.ivp.common.bean.mainpage.CommonResultResponse;
import com.welvidor.natives.ivp.common.http.RtHttpClient;
import com.welvidor.natives.ivp.common.util.ToastUtils;

import callback.ResponseCallback;
import app.image.ImageLoader;
import params.ApiRequestFactory;
import request.ApiService;

import java.util.List;
import java.util.Locale;

public class AchieveTaskAdapter extends BaseListAdapter<AchieveTaskResponse.AchieveTaskBean> {

    // 定义点击item 中控件的回调
    private OnCountChangeListener listener;

    public AchieveTaskAdapter(List<AchieveTaskResponse.AchieveTaskBean> dataList) {
        super(dataList);
    }

    @Override
    protected int getItemLayout(int type) {
        return R.layout.ivp_item_fragment_achieve_task;
    }

    @Override
    protected void bindItem(final CommonViewHolder holder, int position, final AchieveTaskResponse.AchieveTaskBean bean) {


        TextView tvReward = holder.getTextView(R.id.tv_reward_num);
        final Button btnTake = holder.getButton(R.id.btn_task_take);

        // 任务名
        holder.getTextView(R.id.tv_task_name).setText(bean.getAchieveName());
        // 任务描述
        holder.getTextView(R.id.tv_task_desc).setText(bean.getAchieveDesc());
        // 任务图标
        ImageLoader.load(context, holder.getImageView(R.id.iv_task), bean.getAchieveIcon());
        // 任务完成情况
        holder.getTextView(R.id.tv_achieve_num).setText(
                Html.fromHtml(String.format(Locale.getDefault(), getString(R.string.imi_mine_achieve_num),
                        bean.getAchieveNum())));
        //任务对应的金额
        int sweetCoinNum = bean.getAchieveAward();
        // A zero award hides the reward text. Any other amount is formatted into the reward
        // string, for example 50 is placed into imi_mine_achieve_reward_num.
        if (sweetCoinNum == 0) {

            tvReward.setVisibility(View.GONE);

        } else {
            // 奖励的金额
            tvReward.setVisibility(View.VISIBLE);
            tvReward.setText(String.format(Locale.getDefault(),
                    getString(R.string.imi_mine_achieve_reward_num), sweetCoinNum));
        }

        // 额外补充
        holder.getTextView(R.id.tv_reward_desc).setText(bean.getExtraPrize());

        // 任务状态
        switch (bean.getAchieveStatus()) {

            // Statuses 0 and 2 clear the listener because row views are reused; without this a
            // recycled row could still claim the task bound to it before.
            case 0:
                // 尚未达到领取条件
                btnTake.setBackgroundResource(R.drawable.ivp_btn_achieve);
                btnTake.setText(R.string.imi_mine_achieve_take);
                btnTake.setOnClickListener(null); // 取消监听
                break;
            case 1:
                // 达到领取条件，未领取
                btnTake.setBackgroundResource(R.drawable.ivp_common_btn_dialog_ok_selector);
                btnTake.setText(R.string.imi_mine_achieve_take);
                // holder.getAdapterPosition() is read when the button is clicked, not when the row
                // is bound, so the reported position follows any row moves made since binding.
                btnTake.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 领取奖励
                        takeReward(holder.getAdapterPosition(), bean.getId());
                    }
                });
                break;
            case 2:
                // 达到领取条件，已领取
                btnTake.setBackgroundResource(R.drawable.ivp_btn_achieve);
                btnTake.setText(R.string.imi_mine_achieve_took);
                btnTake.setOnClickListener(null);
                break;
            default:
                break;
        }

        // Padding is reset after the background change, because setting a background drawable can
        // apply that drawable's own padding to the button.
        btnTake.setPadding(0, 0, 0, 0);
    }

    /**
     * 领取奖励
     */
    private void takeReward(final int position, String achieveId) {

        // Builds the claim request from the current user id and achieveId and runs it through
        // RtHttpClient; the result arrives in onNext.
        RtHttpClient.create(context)
                .setObservable(ApiService.requestEndpoint27(ApiRequestFactory.userIdStrParams(
                        CommonDataManager.getUserId(),
                        achieveId), 2354))
                .execute(new ResponseCallback() {
                    @Override
                    public void onNext(Object o) {
                        // The cast expects a CommonResultResponse; any other object type throws
                        // ClassCastException here.
                        handleResult((CommonResultResponse) o);
                    }

                    public void handleResult(CommonResultResponse response) {
                        // Only a result of 1 counts as success.
                        if (response.getResult() == 1) {
                            // 领取成功
                            if (listener != null) {
                                // The listener is optional; without one the success toast still
                                // shows but no count update is sent.
                                listener.onCountChanged(position);
                            }
                            ToastUtils.showToast(context,
                                    getString(R.string.imi_mine_achieve_take_success));
                        } else {
                            // 领取失败
                            ToastUtils.showToast(context,
                                    getString(R.string.imi_mine_achieve_take_fail));
                        }
                    }
                });
    }

    public void setListener(OnCountChangeListener listener) {
        this.listener = listener;
    }
}
