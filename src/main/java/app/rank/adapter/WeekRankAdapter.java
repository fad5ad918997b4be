/*
 * Keeps both weeks' lists at once, and amountMode picks which one getCount, getItem and getView
 * read. setData replaces both lists and setAmountMode switches between them, each followed by a
 * redraw. One row layout serves both modes, so each branch of getView sets the same children:
 * visibility, images, text and click listener. This undoes whatever the other mode left on a
 * recycled row.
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
import com.welvidor.natives.ivp.common.bean.mainpage.LastWeekBean;
import com.welvidor.natives.ivp.common.bean.mainpage.ThisWeekBean;
import com.welvidor.natives.ivp.common.util.LevelIconUtils;

import app.callback2.OnNameChangeListener;
import app.image.ImageLoader;

import java.util.List;

/**
 * Rows of the weekly rank (2048). Amount mode 0 lists this week's gifts (picture and name); mode
 * 1 lists last week's top host of each gift (avatar, name, host level, gift and count), and a tap
 * opens that host's profile.
 */
public class WeekRankAdapter extends BaseAdapter {

    private Context context;
    private List<LastWeekBean> lastWeekList;
    private List<ThisWeekBean> thisWeekList;
    private int amountMode;
    private OnNameChangeListener listener;

    public WeekRankAdapter(Context context, List<LastWeekBean> lastWeekList,
                           List<ThisWeekBean> thisWeekList, int amountMode) {
        this.context = context;
        this.lastWeekList = lastWeekList;
        this.thisWeekList = thisWeekList;
        this.amountMode = amountMode;
    }

    public void setListener(OnNameChangeListener listener) {
        this.listener = listener;
    }

    /**
     * The arguments are in the opposite order to the constructor's: this week first, then last
     * week.
     */
    public void setData(List<ThisWeekBean> thisWeekList, List<LastWeekBean> lastWeekList) {
        this.thisWeekList = thisWeekList;
        this.lastWeekList = lastWeekList;
        notifyDataSetChanged();
    }

    public void setAmountMode(int amountMode) {
        this.amountMode = amountMode;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Any mode other than 0 reads last week's list; a null list counts as zero rows.
        List<?> items = amountMode == 0 ? thisWeekList : lastWeekList;
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        // The item's type depends on the mode, ThisWeekBean or LastWeekBean, so a caller must
        // check it before casting.
        return amountMode == 0 ? thisWeekList.get(position) : lastWeekList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.ivp_rank_collection_item, null);
            ViewHolder holder = new ViewHolder();
            holder.topLine = view.findViewById(R.id.list_rl_topline);
            holder.indexView = (ImageView) view.findViewById(R.id.iv_index);
            holder.nickNameView = (TextView) view.findViewById(R.id.tv_nick_name);
            holder.avatarView = (ImageView) view.findViewById(R.id.iv_avatar);
            holder.levelView = (ImageView) view.findViewById(R.id.iv_level);
            // Only this adapter fills countView: mode 1 sets it and mode 0 clears it.
            holder.countView = (TextView) view.findViewById(R.id.rank_colleciton_tv_count);
            view.setTag(holder);
        }
        ViewHolder holder = (ViewHolder) view.getTag();
        // Only the first row shows the top line; it is set both ways for recycled rows.
        holder.topLine.setVisibility(position == 0 ? View.VISIBLE : View.GONE);

        if (amountMode == 0) {
            ThisWeekBean gift = thisWeekList.get(position);
            // Gift rows have no rank or level, so both icons are hidden; mode 1 shows them again.
            holder.indexView.setVisibility(View.GONE);
            holder.levelView.setVisibility(View.GONE);
            // The gift picture reuses the avatar view.
            ImageLoader.load(context, holder.avatarView, gift.getGiftImag());
            holder.nickNameView.setText(gift.getGiftName());
            // Cleared so a row recycled from mode 1 does not keep the last gift count.
            holder.countView.setText("");
            // Gift rows are not tappable, and this removes a host listener left on a recycled row.
            view.setOnClickListener(null);
        } else {
            final LastWeekBean host = lastWeekList.get(position);
            holder.indexView.setVisibility(View.VISIBLE);
            // Rank icons count from 1, so position 0 asks for rank 1.
            holder.indexView.setBackgroundResource(LevelIconUtils.getRankIndexIcon(position + 1));
            holder.levelView.setVisibility(View.VISIBLE);
            holder.levelView.setImageResource(LevelIconUtils.getHostLevelIcon(host.getLevel()));
            // A null or empty avatar URL falls back to the bundled default avatar.
            if (host.getAvatar() == null || host.getAvatar().equals("")) {
                holder.avatarView.setImageResource(R.drawable.ivp_common_defualt_avatar_48);
            } else {
                ImageLoader.load(context, holder.avatarView, host.getAvatar());
            }
            holder.nickNameView.setText(host.getNickname());
            // Shows the gift name directly followed by the count: a name of Rose and a count of 12
            // show as Rose12.
            holder.countView.setText(host.getGiftName() + host.getGiftCount());
            // Captures this row's host, so a recycled view reports the host it now shows.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onNameChanged(host.getEmceeId(), host.getNickname());
                }
            });
        }
        return view;
    }

    /**
     * The row's child views, looked up once at inflation and shared by both modes.
     */
    class ViewHolder {
        View topLine;
        ImageView indexView;
        ImageView avatarView;
        TextView nickNameView;
        ImageView levelView;
        TextView countView;
    }
}
