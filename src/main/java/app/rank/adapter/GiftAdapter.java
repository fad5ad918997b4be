/*
 * Fills a list view with users who sent gifts, one row per user entry, and draws each row's
 * picture from a second list of gift records at the same position. The row count comes from the
 * user list alone, so the gift list needs an entry at every position that gets bound. Rows reuse
 * the collection row layout, with the rank index icon hidden and the circle background shown.
 * Clicking a row passes the user's uid and nickname to the listener from setListener.
 */
package app.rank.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvidor.natives.ivp.R;
import com.welvidor.natives.ivp.common.CommonDataManager;
import com.welvidor.natives.ivp.common.bean.mainpage.RankGiftBean;
import com.welvidor.natives.ivp.common.bean.mainpage.RankGiftUserBean;
import com.welvidor.natives.ivp.common.util.LevelIconUtils;
import com.welvidor.natives.ivp.common.util.Logger2;

import app.callback2.OnNameChangeListener;
import app.image.ImageLoader;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("deprecation")
public class GiftAdapter extends BaseAdapter {
    private final String logTag = "RankGiftAdapter";
    private Context context;

    /**
     * Read in parallel with giftItems: entry n of each list describes the same row.
     */
    private List<RankGiftUserBean> userItems;
    private List<RankGiftBean> giftItems;
    private OnNameChangeListener listener;

    public GiftAdapter(Context context,
                       List<RankGiftUserBean> userItems, List<RankGiftBean> giftItems) {
        this.context = context;
        this.userItems = userItems;
        this.giftItems = giftItems;
    }

    /**
     * Both lists are replaced together before the redraw, so their positions stay in step.
     */
    public void updateData(List<RankGiftUserBean> userItems,
                           List<RankGiftBean> giftItems) {
        this.userItems = userItems;
        this.giftItems = giftItems;

        notifyDataSetChanged();
    }

    public void setListener(OnNameChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        // A null user list is treated as empty, which gives a count of 0. The gift list is not
        // checked here.
        if (userItems == null) {
            userItems = new ArrayList<RankGiftUserBean>();
        }
        return userItems.size();
    }

    @Override
    public Object getItem(int position) {
        return userItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;

        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.ivp_rank_collection_item, null);
            GiftViewHolder holder = new GiftViewHolder();

            holder.topLine = view.findViewById(R.id.list_rl_topline);
            holder.indexView = (ImageView) view.findViewById(R.id.iv_index);
            holder.nickNameView = (TextView) view.findViewById(R.id.tv_nick_name);
            holder.bgCircleView = (ImageView) view.findViewById(R.id.bg_circler);
            holder.avatarView = (ImageView) view.findViewById(R.id.iv_avatar);
            holder.levelView = (ImageView) view.findViewById(R.id.iv_level);
            holder.countView = (TextView) view.findViewById(R.id.rank_colleciton_tv_count);

            view.setTag(holder);
        }

        final RankGiftUserBean bean = userItems.get(position);
        GiftViewHolder holder = (GiftViewHolder) view.getTag();

        if (position == 0) {// top 1
            holder.topLine.setVisibility(View.VISIBLE);
        } else {
            holder.topLine.setVisibility(View.GONE);
        }

        // These two settings are reapplied on every bind, so each row shows the circle background
        // and no rank index icon, whatever a recycled view showed before.
        holder.bgCircleView.setVisibility(View.VISIBLE);

        holder.indexView.setVisibility(View.GONE);

        // Gives the avatar view a transparent background, so the gift picture is drawn on nothing.
        holder.avatarView.setBackgroundResource(R.color.imi_transparent);
        // The gift picture URL is pngUrlDir + giftSn + ".png". With a null gift entry or a null
        // giftSn, no image is loaded and the view's picture is cleared.
        if ((giftItems.get(position) != null && giftItems.get(position)
                .getGiftSn() != null)) {
            // Logs the same URL that the next statement passes to the image loader.
            Logger2.debug(
                    logTag,
                    "-------:" + CommonDataManager.pngUrlDir
                            + giftItems.get(position).getGiftSn() + ".png");
            ImageLoader.load(context,
                    holder.avatarView, CommonDataManager.pngUrlDir
                            + giftItems.get(position).getGiftSn() + ".png");
        } else {
            holder.avatarView.setImageDrawable(null);
        }

        // The count text places the gift name and gift number inside fixed label text. For
        // example, name G and number 3 give the leading label, then G, then 3, then the suffix.
        holder.countView.setText("送出" + bean.getGiftName() + bean.getGiftNum()
                + "个");
        holder.nickNameView.setText(bean.getNickName());
        holder.levelView.setImageResource(LevelIconUtils.getRichLevelIcon(bean.getLevel()));

        // Attached on each bind, so a click reports the bean of the current position.
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                listener.onNameChanged(bean.getUid(), bean.getNickName());
            }
        });

        return view;
    }

    public class GiftViewHolder {

        public View topLine;
        public ImageView indexView;
        public ImageView avatarView;
        public ImageView bgCircleView;
        public TextView nickNameView;
        public ImageView levelView;
        public TextView countView;
    }
}
