/*
 * Picks the rows from two pieces of state, the selected sort and the amount mode. Both setters
 * trigger a redraw. getCount, getItem and getView all read through currentList, so they agree on
 * the rows. Rows are recycled through a holder kept in each view's tag, and taps go to the
 * listener given to setListener.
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
import com.welvidor.natives.ivp.common.bean.mainpage.StarTypeBean;
import com.welvidor.natives.ivp.common.bean.mainpage.StarTypeSortBean;
import com.welvidor.natives.ivp.common.util.LevelIconUtils;

import app.callback2.OnNameChangeListener;
import app.image.ImageLoader;

import java.util.List;

/**
 * Rows of the star-type rank: the hosts of the selected sort for the chosen period. Amount mode
 * 0, 1 and 2 are the day, week and month lists, in the order of imi_fragment_rank_star_type. A
 * tap opens the host's profile.
 */
public class StarTypeAdapter extends BaseAdapter {

    private Context context;
    private StarTypeSortBean selectedSort;
    /**
     * An index into the sort's three lists; any other value gives no rows.
     */
    private int amountMode;
    /**
     * Receives onNameChanged with the tapped host's id and nickname.
     */
    private OnNameChangeListener listener;

    /**
     * fragmentType is the kind of board; the fragment already uses it to pick the sort it passes
     * to setSelectedSort.
     */
    public StarTypeAdapter(Context context, StarTypeSortBean selectedSort, int amountMode, int fragmentType) {
        this.context = context;
        this.selectedSort = selectedSort;
        this.amountMode = amountMode;
    }

    public void setListener(OnNameChangeListener listener) {
        this.listener = listener;
    }

    /**
     * A new sort brings new lists even if the mode stays the same, so the list is redrawn.
     */
    public void setSelectedSort(StarTypeSortBean selectedSort) {
        this.selectedSort = selectedSort;
        notifyDataSetChanged();
    }

    public void setAmountMode(int amountMode) {
        this.amountMode = amountMode;
        notifyDataSetChanged();
    }

    /**
     * The list for the current mode; null when there is no sort yet or the server sent none.
     */
    private List<StarTypeBean> currentList() {
        if (selectedSort == null) {
            return null;
        }
        switch (amountMode) {
            case 0:
                return selectedSort.getRankDayList();
            case 1:
                return selectedSort.getRankWeekList();
            case 2:
                return selectedSort.getRankMonthList();
            default:
                return null;
        }
    }

    @Override
    public int getCount() {
        List<StarTypeBean> items = currentList();
        // A missing list is shown as zero rows.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return currentList().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            // Inflated with no parent, so the root's layout params are not applied. Recycled views
            // skip this step and reuse the holder from their tag.
            view = LayoutInflater.from(context).inflate(R.layout.ivp_rank_collection_item, null);
            ViewHolder holder = new ViewHolder();
            holder.topLine = view.findViewById(R.id.list_rl_topline);
            holder.indexView = (ImageView) view.findViewById(R.id.iv_index);
            holder.nickNameView = (TextView) view.findViewById(R.id.tv_nick_name);
            holder.avatarView = (ImageView) view.findViewById(R.id.iv_avatar);
            holder.levelView = (ImageView) view.findViewById(R.id.iv_level);
            view.setTag(holder);
        }

        // Read again through currentList so the row matches the present mode and sort.
        final StarTypeBean bean = currentList().get(position);
        ViewHolder holder = (ViewHolder) view.getTag();

        // Only the first row shows the top line. Both states are set because a recycled row that
        // was once first must hide it again.
        holder.topLine.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
        // Rank icons count from 1, so position 0 asks for rank 1.
        holder.indexView.setBackgroundResource(LevelIconUtils.getRankIndexIcon(position + 1));
        // A null or empty avatar URL falls back to the bundled default, so every row gets an
        // image.
        if (bean.getAvatar() == null || bean.getAvatar().equals("")) {
            holder.avatarView.setImageResource(R.drawable.ivp_common_defualt_avatar_48);
        } else {
            ImageLoader.load(context, holder.avatarView, bean.getAvatar());
        }
        holder.nickNameView.setText(bean.getNickname());
        holder.levelView.setImageResource(LevelIconUtils.getHostLevelIcon(bean.getLevel()));

        // A fresh listener on each bind captures this row's bean, so a recycled view reports the
        // host it now shows.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onNameChanged(bean.getEmceeId(), bean.getNickname());
            }
        });
        return view;
    }

    /**
     * The row's child views, looked up once at inflation and reused on each bind.
     */
    class ViewHolder {
        View topLine;
        ImageView indexView;
        ImageView avatarView;
        TextView nickNameView;
        ImageView levelView;
    }
}
