/*
 * Lists guard task completion records through BaseListAdapter, which calls bindItem for each row
 * to fill the name, prize and time into one shared layout.
 */
package adapter;

import app.ui.BaseListAdapter;
import app.ui.CommonViewHolder;

import com.welvidor.natives.ivp.common.bean.response.GuardInfo;
import com.welvidor.natives.ivp.sdk.R;

import java.util.List;

/**
 * 获得守护的完成记录
 */

public class GuardRecordAdapter extends BaseListAdapter<GuardInfo.TaskRecordBean> {
    public GuardRecordAdapter(List<GuardInfo.TaskRecordBean> items) {
        super(items);
    }

    @Override
    protected int getItemLayout(int position) {
        // Every position uses the same layout, so the position argument is ignored.
        return R.layout.ivp_guard_record_item;
    }

    @Override
    protected void bindItem(CommonViewHolder holder, int position, GuardInfo.TaskRecordBean item) {
        holder.getTextView(R.id.guard_record_name).setText(item.getName());
        holder.getTextView(R.id.guard_record_prize).setText(item.getPrize());
        holder.getTextView(R.id.guard_record_time).setText(item.getTime());
    }
}
