/*
 * Fills a ListView with fan-ranking rows. Each row shows the rank icon, avatar, nickname, wealth
 * and VIP level icons, and score. A row whose rankIndex is 0 also shows a header, with the image
 * and caption picked by the entry's type from 0 to 3. setHonors copies the given entries into the
 * adapter's own list and refreshes the view.
 */
package app.adapter;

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

public class MobHonorAdapter extends BaseAdapter {

    private static final String TAG = "MobHonorAdapter";
    /**
     * The adapter owns this list. Later changes to the list passed to setHonors do not affect it.
     */
    private ArrayList<FansRankResponseInfo> honors = new ArrayList<FansRankResponseInfo>();

    private Activity activity;

    public MobHonorAdapter(Activity activity) {
        super();
        this.activity = activity;
    }

    /**
     * The argument must be non-null. An empty list clears every row.
     */
    public void setHonors(ArrayList<FansRankResponseInfo> honors) {
        if (!this.honors.isEmpty()) {
            this.honors.clear();
        }
        this.honors.addAll(honors);

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return honors.size();
    }

    @Override
    public Object getItem(int position) {
        return honors.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The item id is just the position, so ids do not stay the same when the data is reloaded.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HonorViewHolder holder = null;
        // The holder's views are looked up only when a row is inflated. The holder is read back
        // from the tag below for both new and recycled rows.
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.ivp_mob_rank_honor_fans_item, null);
            holder = new HonorViewHolder();
            holder.rankTitle = (RelativeLayout) convertView.findViewById(R.id.rl_rank_title);
            holder.rankImage = (ImageView) convertView.findViewById(R.id.iv_rank_img);
            holder.rankDesc = (TextView) convertView.findViewById(R.id.tv_rank_desc);
            holder.rankIndexIcon = (ImageView) convertView.findViewById(R.id.iv_index);
            holder.nickName = (TextView) convertView.findViewById(R.id.tv_nick_name);
            holder.avatarView = (ImageView) convertView.findViewById(R.id.iv_avatar);
            holder.richLevelIcon = (ImageView) convertView.findViewById(R.id.iv_richlevel);
            holder.vipIcon = (ImageView) convertView.findViewById(R.id.iv_vip);
            holder.score = (TextView) convertView.findViewById(R.id.tv_score);
            convertView.setTag(holder);
        }
        FansRankResponseInfo player = honors.get(position);
        Logger2.info(TAG, "user: " + player.getNickName());

        holder = (HonorViewHolder) convertView.getTag();
        // Other rows hide the header explicitly, because a recycled row may still have it visible.
        if (player.getRankIndex() == 0) { //0 的时候， 显示标题

            holder.rankTitle.setVisibility(View.VISIBLE);

            // A type outside 0 to 3 changes neither the header image nor its text.
            switch (player.getType()) {
                case 0:
                    holder.rankImage.setBackgroundResource(R.drawable.ivp_chatroom_honor_hour);
                    holder.rankDesc.setText(activity.getString(R.string.imi_chatroom_honor_hour));
                    break;
                case 1:
                    holder.rankImage.setBackgroundResource(R.drawable.ivp_chatroom_honor_day);
                    holder.rankDesc.setText(activity.getString(R.string.imi_chatroom_honor_day));
                    break;
                case 2:
                    holder.rankImage.setBackgroundResource(R.drawable.ivp_chatroom_honor_week);
                    holder.rankDesc.setText(activity.getString(R.string.imi_chatroom_honor_week));
                    break;
                case 3:
                    holder.rankImage.setBackgroundResource(R.drawable.ivp_chatroom_honor_month);
                    holder.rankDesc.setText(activity.getString(R.string.imi_chatroom_honor_month));
                    break;
                default:
                    break;
            }
        } else {
            holder.rankTitle.setVisibility(View.GONE);
        }

        // draw content
        holder.rankIndexIcon.setBackgroundResource(LevelIconUtils.getRankIndexIcon(player.getRankIndex()));

        loadAvatar(holder.avatarView, player.getAvatar());

        holder.nickName.setText(player.getNickName());
        holder.richLevelIcon.setImageResource(LevelIconUtils.getRichLevelIcon(player.getLevel()));
        holder.vipIcon.setImageResource(LevelIconUtils.getVipIcon(player.getVip()));

        // The score is converted with String.valueOf. Passing an int to setText directly would be
        // treated as a string resource id.
        holder.score.setText(String.valueOf(player.getScore()));

        return convertView;
    }

    /**
     * The image is loaded through ImageLoader's transform variant, using the activity as the
     * context.
     */
    public void loadAvatar(ImageView imageView, String mPicUrlPath) {
        ImageLoader.loadWithTransform(activity, imageView, mPicUrlPath);
    }

    /**
     * Each field is filled once, when its row is inflated.
     */
    public class HonorViewHolder {
        RelativeLayout rankTitle;
        ImageView rankImage;
        TextView rankDesc;
        ImageView rankIndexIcon;
        ImageView avatarView;
        TextView nickName;
        ImageView richLevelIcon;
        ImageView vipIcon;
        TextView score;
    }

}
