/*
 * Binds goddess mission beans into rows through BaseQuickAdapter, which calls convert for each
 * row; convert casts the bean and delegates to bindMission. A row shows the name, progress text,
 * prize and icon, plus an obtain button whose label, background and listener follow the bean's
 * status. Clicks on claimable rows call onMissionProgress on the listener given to the
 * constructor.
 */
package adapter;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import app.image.ImageLoader;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.welvidor.natives.ivp.chatroom.entity.GoddnessMissionBean;
import com.welvidor.natives.ivp.sdk.R;

import listener.GoddessMissionListener;

public class GoddessMissionAdapter extends BaseQuickAdapter{
    private GoddessMissionListener listener;

    @Override
    protected void convert(com.chad.library.adapter.base.BaseViewHolder helper, Object item) {
        // Every data item must be a GoddnessMissionBean, or this cast throws ClassCastException.
        bindMission(helper, (GoddnessMissionBean) item);
    }

    public GoddessMissionAdapter(GoddessMissionListener listener) {
        super(R.layout.ivp_item_shark_goddness_mission);
        this.listener = listener;
    }

    protected void bindMission(final com.chad.library.adapter.base.BaseViewHolder helper, final GoddnessMissionBean bean) {
        helper.setText(R.id.ivp_goddness_tv_name, bean.getName());
        // The progress text is shown exactly as the bean gives it, with no formatting.
        helper.setText(R.id.ivp_goddness_tv_status, bean.getProcess());
        helper.setText(R.id.ivp_goddness_tv_prize, bean.getPrize());
        ImageLoader.load(mContext, (ImageView) helper.getView(R.id.ivp_goddness_iv_icon), bean.getIcon());

        // Status 1 means claimable, and the button reads 领取. Any other status removes the click
        // listener. Status 2 reads 已领取, and other statuses clear the text.
        if (bean.getStatus() == 1) {
            helper.setText(R.id.ivp_goddness_btn_obtain, "领取");
            ((Button) helper.getView(R.id.ivp_goddness_btn_obtain)).setBackgroundResource(R.drawable.ivp_bg_btn_goddness_activiting);
            ((Button) helper.getView(R.id.ivp_goddness_btn_obtain)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time, so it matches the row's current place.
                    // The id passed is the bean's getId, captured when the row was bound.
                    listener.onMissionProgress(helper.getAdapterPosition(), bean.getId());
                }
            });
        } else {
            // Views are recycled, so removing the listener keeps a click handler bound for an
            // earlier claimable bean from reaching the listener.
            helper.setOnClickListener(R.id.ivp_goddness_btn_obtain, (View.OnClickListener) null);
            if(bean.getStatus()==2){
                helper.setText(R.id.ivp_goddness_btn_obtain,"已领取");
            } else {
                helper.setText(R.id.ivp_goddness_btn_obtain, "");
            }
            ((Button) helper.getView(R.id.ivp_goddness_btn_obtain)).setBackgroundResource(R.drawable.ivp_bg_btn_goddness_default);
        }
    }
}
