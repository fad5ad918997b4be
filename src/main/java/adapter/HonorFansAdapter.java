/*
 * Shows fan rankings in a ListView whose list can hold several ranking sections in a row, each
 * starting at an item with rank index 0. That first item shows a title whose image and text are
 * chosen by the item's type. The divider under an item is hidden where the next item starts a new
 * section or the list ends. setItems replaces the content and notifies the list, and getView
 * reuses convert views through a holder stored in each view's tag.
 */
package adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.image.ImageLoader;

import com.welvidor.natives.ivp.chatroom.entity.FansRankResponseInfo;
import com.welvidor.natives.ivp.common.util.LevelIconUtils;
import com.welvidor.natives.ivp.common.util.Logger2;
import com.welvidor.natives.ivp.sdk.R;

import java.util.ArrayList;

public class HonorFansAdapter extends BaseAdapter {
    private final static String TAG = "HonorFansAdapter";

    private Activity activity;
    /**
     * Owned by the adapter: setItems copies references into it instead of keeping the caller's
     * list, so later changes to that list are not seen until setItems is called again.
     */
    private ArrayList<FansRankResponseInfo> items = new ArrayList<>();

    public HonorFansAdapter(Activity activity) {
        this.activity = activity;
    }

    public void setItems(ArrayList<FansRankResponseInfo> rankList) {
        if (!items.isEmpty()) {
            items.clear();
        }
        // rankList must be non-null, since addAll throws on null. An empty list leaves the adapter
        // empty.
        items.addAll(rankList);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they do not stay with a given user across setItems.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated and its views are looked up only once. The holder goes into the
        // tag, so reused rows skip findViewById.
        if (convertView == null) {
            // With a null parent, the root's layout_width and layout_height attributes are
            // ignored.
            convertView = LayoutInflater.from(activity).inflate(R.layout.ivp_common_rank_honor_fans_item, null);
            HonorFansViewHolder holder = new HonorFansViewHolder();
            holder.titleLayout = (RelativeLayout) convertView.findViewById(R.id.rl_rank_title);
            holder.rankImage = (ImageView) convertView.findViewById(R.id.iv_rank_img);
            holder.divider = (ImageView) convertView.findViewById(R.id.iv_fans_item_divider);
            holder.rankDesc = (TextView) convertView.findViewById(R.id.tv_rank_desc);
            holder.indexImage = (ImageView) convertView.findViewById(R.id.iv_index);
            holder.nickName = (TextView) convertView.findViewById(R.id.tv_nick_name);
            holder.avatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
            holder.richLevel = (ImageView) convertView.findViewById(R.id.iv_richlevel);
            holder.vipIcon = (ImageView) convertView.findViewById(R.id.iv_vip);
            holder.score = (TextView) convertView.findViewById(R.id.tv_score);
            convertView.setTag(holder);
        }

        FansRankResponseInfo fansRankInfo = items.get(position);
        Logger2.info(TAG, "user: "+fansRankInfo.getNickName());
        HonorFansViewHolder holder = (HonorFansViewHolder) convertView.getTag();

        // Rank index 0 marks the first item of a section. Types 0 to 3 choose the hour, day, week
        // and month image and text, and any other type leaves those two views unchanged while the
        // title stays visible.
        if (fansRankInfo.getRankIndex() == 0) {
            holder.titleLayout.setVisibility(View.VISIBLE);
            switch (fansRankInfo.getType()){
                case 0:
                    holder.rankImage.setBackgroundResource(R.drawable.ivp_chatroom_honor_hour);
                    holder.rankDesc.setText(activity.getString(R.string.imi_chatroom_honor_hour));
                    break;
                case 1: // 当天
                    holder.rankImage.setBackgroundResource(R.drawable.ivp_chatroom_honor_day);
                    holder.rankDesc.setText(activity.getString(R.string.imi_chatroom_honor_day));
                    break;
                case 2: // 本周
                    holder.rankImage.setBackgroundResource(R.drawable.ivp_chatroom_honor_week);
                    holder.rankDesc.setText(activity.getString(R.string.imi_chatroom_honor_week));
                    break;
                case 3: // 本月
                    holder.rankImage.setBackgroundResource(R.drawable.ivp_chatroom_honor_month);
                    holder.rankDesc.setText(activity.getString(R.string.imi_chatroom_honor_month));
                    break;
                default:
                    break;
            }
        } else {
            holder.titleLayout.setVisibility(View.GONE);
        }


        // The divider is hidden under the last item and under any item followed by a rank-index-0
        // item. For example, with rank indexes 0, 1, 2, 0, 1 the divider shows only under
        // positions 0, 1 and 3. INVISIBLE keeps the divider's space.
        if (position < items.size()-1) {
            if (items.get(position + 1).getRankIndex() == 0) {
                holder.divider.setVisibility(View.INVISIBLE);
            } else {
                holder.divider.setVisibility(View.VISIBLE);
            }
        } else {
            holder.divider.setVisibility(View.INVISIBLE);
        }

        // The rank icon is set as a background, while the level and VIP icons use
        // setImageResource. LevelIconUtils maps each from the item's values.
        holder.indexImage.setBackgroundResource(LevelIconUtils.getRankIndexIcon(fansRankInfo.getRankIndex()));
        loadAvatar(holder.avatar,fansRankInfo.getAvatar());
        holder.nickName.setText(fansRankInfo.getNickName());
        holder.richLevel.setImageResource(LevelIconUtils.getHostLevelIcon(fansRankInfo.getLevel()));
        holder.vipIcon.setImageResource(LevelIconUtils.getVipIcon(fansRankInfo.getVip()));
        // Concatenating with "" turns the score into text. Passing a bare int to setText would be
        // read as a string resource id.
        holder.score.setText(fansRankInfo.getScore() + "");

        return convertView;
    }

    /**
     * Uses the Activity as the image-loading context, the same one used for inflation and string
     * lookups.
     */
    public void loadAvatar(ImageView avatarImage,String avatarUrl){
        ImageLoader.loadWithTransform(activity,avatarImage,avatarUrl);
    }

    /**
     * The fields are filled once when the row is inflated and then read back on every getView
     * through the convert view's tag.
     */
    public class HonorFansViewHolder {
        public RelativeLayout titleLayout;
        public ImageView rankImage,divider,indexImage,avatar,richLevel,vipIcon;
        public TextView rankDesc,nickName,score;
    }
}
