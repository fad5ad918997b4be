/*
 * Feeds a list view with ranked users, showing at most the first ten entries of the bound list.
 * Each row is inflated once and then reused, with its child views cached in a holder stored as the
 * view's tag. Every getView call rebinds the row with a rank icon, avatar, score text, nickname
 * and level icon. A row click passes the user's id and nickname to the listener given to
 * setListener.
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
import com.welvidor.natives.ivp.common.bean.mainpage.CollectionBean;
import com.welvidor.natives.ivp.common.util.LevelIconUtils;

import app.callback2.OnNameChangeListener;
import app.image.ImageLoader;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("deprecation")
public class CollectionAdapter extends BaseAdapter {

    private Context context;
    private List<CollectionBean> items;
    private OnNameChangeListener listener;

    /**
     * Row cap: with 25 items getCount reports 10, and with 3 items it reports 3, so items past the
     * tenth are never bound.
     */
    private final int maxCount = 10;


    public CollectionAdapter(Context context, List<CollectionBean> items) {
        this.context = context;
        this.items = items;
    }


    /**
     * Replaces the list reference and asks the list view to redraw. Null is accepted because
     * getCount swaps it for an empty list.
     */
    public void setItems(List<CollectionBean> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void setListener(OnNameChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        if (items == null) {
            items = new ArrayList<CollectionBean>();
        }
        return Math.min(maxCount, items.size());
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;

        // Only a freshly inflated row gets a new holder, because a recycled convertView already
        // carries its holder in the tag.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.ivp_rank_collection_item, null);
            CollectionViewHolder holder = new CollectionViewHolder();

            holder.topLine = view.findViewById(R.id.list_rl_topline);
            holder.indexView = (ImageView) view.findViewById(R.id.iv_index);
            holder.nickNameView = (TextView) view.findViewById(R.id.tv_nick_name);
            holder.avatarView = (ImageView) view.findViewById(R.id.iv_avatar);
            holder.levelView = (ImageView) view.findViewById(R.id.iv_level);
            holder.countView = (TextView) view.findViewById(R.id.rank_colleciton_tv_count);
            view.setTag(holder);
        }

        final CollectionBean bean = items.get(position);
        CollectionViewHolder holder = (CollectionViewHolder) view.getTag();

        // Both branches set the visibility because a recycled row may have been shown at position
        // 0 and still show the line.
        if (position == 0) {// top 1
            holder.topLine.setVisibility(View.VISIBLE);
        } else {
            holder.topLine.setVisibility(View.GONE);
        }

        // Positions start at 0 while rank icons are requested from 1, so the first row asks for
        // icon 1.
        holder.indexView.setBackgroundResource(LevelIconUtils.getRankIndexIcon(position + 1));

        // A null or empty URL falls back to the default avatar, which also replaces any picture
        // left on a recycled row.
        if (bean.getAvatar() == null || bean.getAvatar().equalsIgnoreCase("")) {
            holder.avatarView.setImageResource(R.drawable.ivp_common_defualt_avatar_48);
        } else {
            ImageLoader.load(context, holder.avatarView, bean.getAvatar());
        }

        holder.countView.setText("本周积分" + bean.getScore() + "分");
        holder.nickNameView.setText(bean.getNickname());
        holder.levelView.setImageResource(LevelIconUtils.getRichLevelIcon(bean.getRichlevel()));

        // A new listener is attached on each bind, so a click reports the bean captured for this
        // position and not one from an earlier use of the view.
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                listener.onNameChanged(bean.getUserId(), bean.getNickname());
            }
        });

        return view;
    }

    public class CollectionViewHolder {

        public View topLine;
        public ImageView indexView;
        public ImageView avatarView;
        public TextView nickNameView;
        public ImageView levelView;
        public TextView countView;
    }
}
