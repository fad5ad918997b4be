/*
 * Binds a withdrawal record to one row, showing its add time and its amount as text.
 */
package ui.list;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.welvidor.natives.ivp.R;
import com.welvidor.natives.ivp.common.bean.WithdrawBean;

public class WithdrawHolder extends BaseViewHolder<WithdrawBean> {

    private TextView dateText;
    private TextView amountText;

    @Override
    protected int getLayoutId() {
        return R.layout.ivp_live_manager_withdraw_item;
    }

    @Override
    protected void initViews(Context context, View rootView) {
        dateText = findView(R.id.tv_date);
        amountText = findView(R.id.tv_amount);
    }

    @Override
    public void bindData(WithdrawBean data, int position) {
        dateText.setText(data.getAddTime());
        // String.valueOf sends the amount to the text overload of setText, so a numeric amount is
        // not taken as a resource id.
        amountText.setText(String.valueOf(data.getAmount()));
    }
}
