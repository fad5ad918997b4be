/*
 * Fills a list view with ranked users split into groups. A row whose bean reports isShowGirlPic
 * heads the rows below it until the next head. A head row shows a type icon picked from four
 * giftSn values. Every row's count text takes its prefix from the nearest matching head at or
 * above it, which prefixFor finds. Each row's rank number is its distance from the nearest head,
 * found by findHeadPosition and written back into the bean. rankType, set by updateData, picks
 * which bean fields supply the count, the nickname and the id sent on click.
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
import com.welvidor.natives.ivp.common.bean.mainpage.GirlBean;
import com.welvidor.natives.ivp.common.util.LevelIconUtils;

import app.callback2.OnNameChangeListener;
import app.image.ImageLoader;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("deprecation")
public class GirlAdapter extends BaseAdapter {

    private Context context;
    private List<GirlBean> items;
    private OnNameChangeListener listener;
    /**
     * Stays 0 until updateData sets it. Only the values 0 and 1 make getView write the count and
     * nickname text.
     */
    private int rankType;

    /**
     * Position of the nearest head row at or above the row being bound, found in list order.
     */
    private int headPosition;

    /**
     * Shared by all rows. It keeps the prefix from the nearest head row at or above the bound row
     * whose giftSn matched one of the four values.
     */
    String prefix = "";


    public GirlAdapter(Context context, List<GirlBean> items) {
        this.context = context;
        this.items = items;
    }

    public void updateData(List<GirlBean> items, int rankType) {
        this.items = items;
        this.rankType = rankType;

        notifyDataSetChanged();
    }

    public void setListener(OnNameChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        if (items == null) {
            items = new ArrayList<GirlBean>();
        }
        return items.size();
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

        if (view == null) {
            view = LayoutInflater.from(context).inflate(
                    R.layout.ivp_rank_girl_item, null);
            GirlViewHolder holder = new GirlViewHolder();

            holder.topLine = view.findViewById(R.id.list_rl_topline);
            holder.indexView = (ImageView) view.findViewById(R.id.iv_index);
            holder.typeView = (ImageView) view
                    .findViewById(R.id.ivp_rank_girl_iv_type);
            holder.nickNameView = (TextView) view
                    .findViewById(R.id.tv_nick_name);
            holder.avatarView = (ImageView) view.findViewById(R.id.iv_avatar);
            holder.levelView = (ImageView) view.findViewById(R.id.iv_level);
            holder.countView = (TextView) view
                    .findViewById(R.id.rank_colleciton_tv_count);
            holder.clickView = view.findViewById(R.id.ivp_rank_girl_clickView);
            view.setTag(holder);
        }

        final GirlBean bean = items.get(position);
        GirlViewHolder holder = (GirlViewHolder) view.getTag();

        /**
         * 女神榜边框
         */
        if (position == 0) {// top 1
            holder.topLine.setVisibility(View.VISIBLE);
        } else {
            holder.topLine.setVisibility(View.GONE);
        }

        // On a head row the type icon is set from giftSn. Rows that are not heads hide the icon.
        if (bean.isShowGirlPic()) {

            headPosition = position;

            holder.typeView.setVisibility(View.VISIBLE);
            // A head whose giftSn is null, or is not one of the four values, gets a transparent
            // icon.
            int resId = R.color.imi_transparent;
            if (bean.getGiftSn() != null && bean.getGiftSn().equals("1944")) {
                resId = R.drawable.ivp_iv_rank_feng;
                prefix = "收到风精灵";
            } else if (bean.getGiftSn() != null
                    && bean.getGiftSn().equals("1945")) {
                resId = R.drawable.ivp_iv_rank_hua;
                prefix = "收到花精灵";
            } else if (bean.getGiftSn() != null
                    && bean.getGiftSn().equals("1946")) {
                resId = R.drawable.ivp_iv_rank_xue;
                prefix = "收到雪精灵:";
            } else if (bean.getGiftSn() != null
                    && bean.getGiftSn().equals("1947")) {
                resId = R.drawable.ivp_iv_rank_yue;
                prefix = "收到月精灵:";
            }
            holder.typeView.setImageResource(resId);
        } else {
            holder.typeView.setVisibility(View.GONE);
        }
        // Recomputed for every row by scanning upward, so a non-head row gets its group's prefix
        // even when rows are bound out of order. The result replaces whatever the head branch just
        // set.
        prefix = prefixFor(position);

        // The text is built once and cached in the bean with setGiftTypeName, and later binds show
        // the cached text even if the prefix or count has changed. For example, prefix P and count
        // 5 give P, then 5, then a fixed suffix.
        if (rankType == 0) {
            if (bean.getGiftTypeName() == null) {
                holder.countView.setText(prefix + bean.getCount() + "个");
                bean.setGiftTypeName(prefix + bean.getCount() + "个");
            } else {
                holder.countView.setText(bean.getGiftTypeName());
            }
            holder.nickNameView.setText(bean.getNickname());

        } else if (rankType == 1) {

            // Same caching as the branch above, but built from getGiftNum and getNickName.
            if (bean.getGiftTypeName() == null) {
                holder.countView.setText(prefix + bean.getGiftNum() + "个");
                bean.setGiftTypeName(prefix + bean.getGiftNum() + "个");
            } else {
                holder.countView.setText(bean.getGiftTypeName());
            }
            holder.nickNameView.setText(bean.getNickName());
        }

        // Example: a head at position 3 and this row at position 5 give index 2, which is stored
        // as the bean's rank index. A head row gets index 0 and keeps the rank index its bean
        // already had. With no head above, the result is 0, so the row's own position becomes its
        // index.
        headPosition = findHeadPosition(position);
        int index = position - headPosition;
        if(index > 0 ) {
            items.get(position).setRankIndex(index);
        }
        // The icon is read from the bean, so it shows the value just written or, when the index
        // was 0, the bean's existing value.
        holder.indexView.setBackgroundResource(LevelIconUtils.getRankIndexIcon(items.get(position).getRankIndex()));

        if (bean.getAvatar() == null
                || bean.getAvatar().equalsIgnoreCase("")) {
            holder.avatarView
                    .setImageResource(R.drawable.ivp_common_defualt_avatar_48);
        } else {
            ImageLoader.load(context, holder.avatarView,
                    bean.getAvatar());
        }

        // Uses the host level icon table, where the collection and gift lists use rich level
        // icons.
        holder.levelView.setImageResource(LevelIconUtils.getHostLevelIcon(bean.getLevel()));

        // The click is bound to clickView rather than the whole row. rankType 1 sends uid, and any
        // other value sends userId, each turned into text.
        holder.clickView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (rankType == 1) {
                    listener.onNameSelected(bean.getUid() + "");
                } else {
                    listener.onNameSelected(bean.getUserId() + "");
                }
            }
        });

        return view;

    }

    /**
     * Walks from position toward 0 and returns the first head it finds, or 0 when there is none.
     * Each call reads up to position + 1 beans.
     */
    private int findHeadPosition(int position) {
        for (int i = position; i >= 0; i--) {
            if (items.get(i).isShowGirlPic()) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Walks upward and skips non-heads and heads with a null giftSn. A head whose giftSn matches
     * none of the four values is also passed over, so the prefix comes from an earlier head.
     * Example: a head at 0 with 1944 and a head at 2 with an unlisted value give row 3 the 1944
     * prefix. With no match at all the prefix is empty.
     */
    private String prefixFor(int position) {
        for (int i = position; i >= 0; i--) {
            GirlBean b = items.get(i);
            if (!b.isShowGirlPic() || b.getGiftSn() == null) {
                continue;
            }
            if (b.getGiftSn().equals("1944")) {
                return "收到风精灵";
            } else if (b.getGiftSn().equals("1945")) {
                return "收到花精灵";
            } else if (b.getGiftSn().equals("1946")) {
                return "收到雪精灵:";
            } else if (b.getGiftSn().equals("1947")) {
                return "收到月精灵:";
            }
        }
        return "";
    }

    public class GirlViewHolder {

        public View topLine;
        public ImageView indexView;
        public ImageView avatarView;
        public TextView nickNameView;
        public ImageView levelView;
        public TextView countView;
        public ImageView typeView;
        public View clickView;
    }
}
