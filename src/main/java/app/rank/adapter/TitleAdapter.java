/*
 * Shows one tab per title in a recycler view, each with a fixed header icon and a text colour that
 * marks the selected tab. Selection is kept in six RankTitleItem flags, with the first one
 * selected at start. A click updates the flags, rebinds every row and then reports the position to
 * the callback. Positions index titles, titleItems and headerIcons together, so titles may hold at
 * most six entries.
 */
package app.rank.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvidor.natives.ivp.R;

import app.callback2.OnIndexSelectListener;
import rank.data.RankTitleItem;

import java.util.ArrayList;
import java.util.List;

public class TitleAdapter extends RecyclerView.Adapter<TitleAdapter.TitleViewHolder> {

    private String[] titles;
    private Context context;
    /**
     * Starts at 0, matching the one item the constructor creates as selected.
     */
    private int selectedIndex;
    private OnIndexSelectListener callback;
    private List<RankTitleItem> titleItems = new ArrayList<>();
    /**
     * One icon per title position, in the same order as titles.
     */
    private int[] headerIcons = new int[]{
            R.drawable.ivp_rank_header_lottery,
            R.drawable.ivp_rank_header_star,
            R.drawable.ivp_rank_header_gift,
            R.drawable.ivp_rank_header_week,
            R.drawable.ivp_rank_header_girl,
            R.drawable.ivp_rank_header_collection
    };

    public TitleAdapter(Context context, String[] titles, OnIndexSelectListener callback) {
        this.titles = titles;
        this.context = context;
        this.callback = callback;

        titleItems.add(new RankTitleItem(true));
        titleItems.add(new RankTitleItem(false));
        titleItems.add(new RankTitleItem(false));
        titleItems.add(new RankTitleItem(false));
        titleItems.add(new RankTitleItem(false));
        titleItems.add(new RankTitleItem(false));
    }

    @Override
    public TitleAdapter.TitleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createTitleHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(TitleViewHolder holder, int position) {
        bindTitle(holder, position);
    }

    public TitleViewHolder createTitleHolder(ViewGroup parent, int viewType) {
        View titleView = View.inflate(parent.getContext(), R.layout.ivp_rank_item_title, null);
        return new TitleViewHolder(titleView);
    }

    /**
     * Red text marks the selected title and the normal text colour marks the rest. Both cases are
     * set because holders are reused.
     */
    public void bindTitle(TitleViewHolder holder, final int position) {
        holder.titleView.setText(titles[position]);
        if (titleItems.get(position).isSelected()) {
            holder.titleView.setTextColor(context.getResources().getColor(R.color.imi_red));
        } else {
            holder.titleView.setTextColor(context.getResources().getColor(R.color.imi_text_color));
        }

        holder.iconView.setImageDrawable(context.getResources().getDrawable(headerIcons[position]));

        holder.itemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Selection is updated before the callback is told about the position.
                selectTitle(position);
                callback.onIndexSelected(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return titles.length;
    }

    /**
     * Clears the old flag before setting the new one, so clicking the title that is already
     * selected leaves it selected. The full refresh then repaints both rows.
     */
    private void selectTitle(int position) {
        titleItems.get(selectedIndex).setSelected(false);
        titleItems.get(position).setSelected(true);

        selectedIndex = position;

        notifyDataSetChanged();
    }

    class TitleViewHolder extends RecyclerView.ViewHolder {

        TextView titleView;
        ImageView iconView;

        public TitleViewHolder(View itemView) {
            super(itemView);
            iconView = (ImageView) itemView.findViewById(R.id.ivp_rank_item_iv);
            titleView = (TextView) itemView.findViewById(R.id.ivp_rank_item_tv);
        }
    }
}
