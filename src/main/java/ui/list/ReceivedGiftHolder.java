/*
 * Binds a received-gift record to one row: level icons, nickname, date, and two lines formatted
 * from string resources and rendered as HTML.
 */
package ui.list;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvidor.natives.ivp.R;
import com.welvidor.natives.ivp.common.bean.ReceivedGiftsBean;
import com.welvidor.natives.ivp.common.util.LevelIconUtils;

public class ReceivedGiftHolder extends BaseViewHolder<ReceivedGiftsBean> {

    private ImageView vipIcon;
    private ImageView richLevelIcon;
    private TextView userName;
    private TextView giftText;
    private TextView valueText;
    private TextView dateText;

    /**
     * Kept from initViews because bindData needs it to format string resources.
     */
    private Context context;

    @Override
    protected int getLayoutId() {
        return R.layout.ivp_live_manager_gifts_item;
    }

    @Override
    protected void initViews(Context context, View rootView) {
        this.context = context;
        vipIcon = findView(R.id.iv_vip);
        richLevelIcon = findView(R.id.iv_richlevel);
        userName = findView(R.id.tv_user);
        giftText = findView(R.id.tv_gift);
        valueText = findView(R.id.tv_value);
        dateText = findView(R.id.tv_date);
    }

    @Override
    public void bindData(ReceivedGiftsBean data, int position) {
        // Both level fields arrive as strings and are parsed to int; a non-numeric value throws
        // NumberFormatException.
        vipIcon.setImageResource(LevelIconUtils.getVipIcon(Integer.parseInt(data.getVipLevel())));
        richLevelIcon.setImageResource(LevelIconUtils.getRichLevelIcon(Integer.parseInt(data.getRichLevel())));
        userName.setText(data.getNickname());
        // The gift name and count fill the resource's format arguments, and Html.fromHtml turns
        // markup in the formatted text into styled spans.
        String giftStr = context.getString(R.string.imi_profile_live_manager_gift_num, data.getGiftName(), data.getGiftNum());
        giftText.setText(Html.fromHtml(giftStr));
        // The accepted integral value is formatted and rendered the same way.
        String giftBeansStr = context.getString(R.string.imi_profile_live_manager_gift_value, data.getGiftAcceptIntegral());
        valueText.setText(Html.fromHtml(giftBeansStr));
        dateText.setText(data.getAddTime());
    }
}
