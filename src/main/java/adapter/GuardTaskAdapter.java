/*
 * Lists guard tasks through BaseListAdapter, showing each task's name and prize and a completion
 * label only for tasks with status 1.
 */
package adapter;

import android.view.View;
import android.widget.TextView;

import app.ui.BaseListAdapter;
import app.ui.CommonViewHolder;

import com.welvidor.natives.ivp.common.bean.response.GuardInfo;
import com.welvidor.natives.ivp.sdk.R;

import java.util.List;

/**
 * 守护任务初始完成进度
 */

public class GuardTaskAdapter extends BaseListAdapter<GuardInfo.TaskListBean> {

    public GuardTaskAdapter(List<GuardInfo.TaskListBean> items) {
        super(items);
    }

    @Override
    protected int getItemLayout(int i) {
        return R.layout.ivp_guard_task_item;
    }

    @Override
    protected void bindItem(CommonViewHolder holder, int position, GuardInfo.TaskListBean item) {
        holder.getTextView(R.id.guard_task_name).setText(item.getName());
        holder.getTextView(R.id.guard_task_prize).setText(item.getPrize());

        TextView completeTextView = holder.getTextView(R.id.guard_task_status);
        // Only status 1 shows the label. Any other value hides it with GONE, so it takes no space.
        // Both branches set the visibility, so a recycled row never keeps the previous task's
        // state.
        if(item.getStatus()==1){
            completeTextView.setText("已完成");
            completeTextView.setVisibility(View.VISIBLE);
        }else{
            completeTextView.setVisibility(View.GONE);
        }
    }
}
