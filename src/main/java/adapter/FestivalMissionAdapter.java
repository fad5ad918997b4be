/*
 * Binds festival mission items into rows of one layout through BaseQuickAdapter, which calls
 * convert for each row; convert casts the item and passes it to bindFestivalMission. Each row
 * shows a description, current-over-floor progress, reward tips and an icon, plus an obtain button
 * whose label, background and click handling follow the item's status. Clicks on claimable rows go
 * to the PairCallback given to the constructor.
 */
package adapter;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import app.image.ImageLoader;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.welvidor.natives.ivp.chatroom.entity.FestivalMissionItem;
import com.welvidor.natives.ivp.sdk.R;

import listener.PairCallback;

public class FestivalMissionAdapter extends BaseQuickAdapter{
    /**
     * Receives claim clicks; it is set once in the constructor and used without a null check, so
     * callers must pass one whenever any item can have status 1.
     */
    private PairCallback listener;

    @Override
    protected void convert(com.chad.library.adapter.base.BaseViewHolder helper, Object item) {
        // Every data item must be a FestivalMissionItem, or this cast throws ClassCastException.
        bindFestivalMission(helper, (FestivalMissionItem) item);
    }

    public FestivalMissionAdapter(PairCallback listener) {
        super(R.layout.ivp_item_mission);
        this.listener =listener;
    }

    protected void bindFestivalMission(final com.chad.library.adapter.base.BaseViewHolder helper, final FestivalMissionItem item) {
        helper.setText(R.id.ivp_goddness_tv_name, item.getTaskDesc());
        // Progress is built by string concatenation, so current 3 and floor 10 display as "3/10".
        helper.setText(R.id.ivp_goddness_tv_status, item.getCurNum()+"/"+item.getFloorNum());
        helper.setText(R.id.ivp_goddness_tv_prize, item.getRewardTips());
        ImageLoader.load(mContext, (ImageView) helper.getView(R.id.ivp_goddness_iv_icon), item.getIcon());

        // Status 1 enables claiming, and the callback gets the click-time adapter position and the
        // item's idx. Any other status removes the listener. Status 2 reads 已领取, and other
        // statuses clear the text.
        if (item.getStatus() == 1) {
            helper.setText(R.id.ivp_goddness_btn_obtain, "领取");
            ((Button) helper.getView(R.id.ivp_goddness_btn_obtain)).setBackgroundResource(R.drawable.ivp_bg_btn_goddness_activiting);
            ((Button) helper.getView(R.id.ivp_goddness_btn_obtain)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time, not at bind time, so it reflects the
                    // row's place after any inserts or removals since binding.
                    listener.onPairChanged(helper.getAdapterPosition(), item.getIdx());
                }
            });
        } else {
            // Rows are recycled, so clearing the listener here keeps a listener attached for an
            // earlier claimable item from firing for this one.
            helper.setOnClickListener(R.id.ivp_goddness_btn_obtain, (View.OnClickListener) null);
            if(item.getStatus()==2){
                helper.setText(R.id.ivp_goddness_btn_obtain,"已领取");
            } else {
                helper.setText(R.id.ivp_goddness_btn_obtain, "");
            }
            ((Button) helper.getView(R.id.ivp_goddness_btn_obtain)).setBackgroundResource(R.drawable.ivp_bg_btn_goddness_default);
        }
    }
}
