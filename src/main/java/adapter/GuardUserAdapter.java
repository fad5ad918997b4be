/*
 * Lists guard users through BaseListAdapter, and each row gets an avatar, a nickname and an icon
 * for the guard type.
 */
package adapter;

import android.widget.ImageView;
import android.widget.TextView;

import app.image.ImageLoader;
import app.ui.BaseListAdapter;
import app.ui.CommonViewHolder;

import com.welvidor.natives.ivp.common.bean.GuardUserInfo;
import com.welvidor.natives.ivp.sdk.R;

import java.util.List;

/**
 * 守护列表
 */

public class GuardUserAdapter extends BaseListAdapter<GuardUserInfo> {

    public GuardUserAdapter(List<GuardUserInfo> items) {
        super(items);
    }

    @Override
    protected int getItemLayout(int position) {
        return R.layout.ivp_guard_list_item;
    }

    @Override
    protected void bindItem(CommonViewHolder holder, int position, GuardUserInfo item) {
        ImageView avatarImageView = holder.getImageView(R.id.iv_guard_avatar);
        TextView usernameTextView = holder.getTextView(R.id.tv_guard_username);
        ImageView typeImageView = holder.getImageView(R.id.iv_guard_type);

        // An isLive of 0 gets a circular avatar from loadCircle; any other value goes through
        // loadWithTransform instead.
        if(item.getIsLive()==0){
            ImageLoader.loadCircle(context, avatarImageView, item.getAvatar());
        }else{
            ImageLoader.loadWithTransform(context, avatarImageView, item.getAvatar());
        }
        usernameTextView.setText(item.getNickname());

        // Types 1, 2 and 3 map to the copper, silver and gold icons. Any other type keeps 0, and
        // setImageResource(0) leaves the view with no image, so a recycled row does not keep the
        // previous user's icon.
        int guardIcon = 0;
        switch (item.getType()){
            case 1:
                guardIcon = R.drawable.ivp_guard_copper;
                break;
            case 2:
                guardIcon = R.drawable.ivp_guard_silver;
                break;
            case 3:
                guardIcon = R.drawable.ivp_guard_gold;
                break;
        }
        typeImageView.setImageResource(guardIcon);
    }
}
