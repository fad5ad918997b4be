/*
 * Binds a charge record to one row: VIP and rich-level icons chosen through LevelIconUtils, the
 * nickname, the add time, and an icon picked by record type.
 */
package ui.list;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvidor.natives.ivp.R;
import com.welvidor.natives.ivp.common.bean.ChargeRecordBean;
import com.welvidor.natives.ivp.common.util.LevelIconUtils;

public class ChargeRecordHolder extends BaseViewHolder<ChargeRecordBean> {

    private ImageView vipIcon;
    private ImageView richLevelIcon;
    private TextView userName;
    private ImageView valueIcon;
    private TextView dateText;

    @Override
    protected int getLayoutId() {
        return R.layout.ivp_live_manager_charge_item;
    }

    @Override
    protected void initViews(Context context, View rootView) {
        vipIcon = findView(R.id.iv_vip);
        richLevelIcon = findView(R.id.iv_richlevel);
        userName = findView(R.id.tv_user);
        valueIcon = findView(R.id.iv_value);
        dateText = findView(R.id.tv_date);
    }

    @Override
    public void bindData(ChargeRecordBean data, int position) {
        // getVipLevel is a string parsed to int, so a non-numeric value throws
        // NumberFormatException; getRichLevel is passed on as returned.
        vipIcon.setImageResource(LevelIconUtils.getVipIcon(Integer.parseInt(data.getVipLevel())));
        richLevelIcon.setImageResource(LevelIconUtils.getRichLevelIcon(data.getRichLevel()));
        userName.setText(data.getNickname());
        dateText.setText(data.getAddTime());
        // Types 1, 2 and 3 each map to one drawable; any other type leaves valueIcon as it was,
        // which on a recycled row is the image from the row's earlier binding.
        int type = data.getType();
        if (type == 1) {
            valueIcon.setImageResource(R.drawable.ivp_common_profile_charge1);
        } else if (type == 2) {
            valueIcon.setImageResource(R.drawable.ivp_common_profile_charge2);
        } else if (type == 3) {
            valueIcon.setImageResource(R.drawable.ivp_common_profile_charge3);
        }
    }
}
