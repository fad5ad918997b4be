/*
 * Binds shake-activity entries to the top row of a RecyclerView. Each cell shows a new-item dot,
 * an icon and a title, and forwards clicks with the cell position to a single ViewClickListener.
 * For activity types 3, 6 and 7 the icon is a fixed drawable; otherwise it comes from the bean's
 * URL, or from an inactive drawable when there is no URL. The title background switches to an
 * inactive style when the name equals a localized label. Cells are tagged 0 so a shared click
 * listener can tell them apart from bottom items, which are tagged 1.
 */
package adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvidor.natives.ivp.chatroom.entity.ShakeItemBean;
import com.welvidor.natives.ivp.chatroom.entity.ShakeResponse;
import com.welvidor.natives.ivp.sdk.R;

import app.image.ImageLoader;
import listener.ViewClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 顶部摇一摇项.
 */
public class ShakeTopAdapter extends RecyclerView.Adapter {

    private Context context;
    /**
     * The constructor replaces this with the caller's list without copying it. The list must not
     * be null, because getItemCount reads its size.
     */
    private List<ShakeItemBean> items = new ArrayList<>();
    private ViewClickListener listener;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((TopViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    public ShakeTopAdapter(List<ShakeItemBean> items) {
        this.items = items;
    }

    /**
     * Records the parent's context for bindItem, which needs it for both image loading and string
     * lookup; RecyclerView creates a holder before it binds one.
     */
    public TopViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.ivp_chatroom_shake_top_items, parent, false);
        return new TopViewHolder(view);
    }

    public void bindItem(TopViewHolder holder, final int position) {
        final ShakeItemBean item = items.get(position);
        holder.pointView.setVisibility(item.hasNew() ? View.VISIBLE : View.GONE);

        final ShakeResponse.ShakeActiveBean bean = item.getShakeActiveBean();
        final String url = bean.getIcon();
        int iconId = 0;
        // A known type wins over any URL. For example, a type 6 bean with an icon URL still shows
        // the bundled drawable, while a type 5 bean with an empty URL gets the inactive drawable.
        switch (bean.getType()) {
            case 3:
                iconId = R.drawable.ivp_chatroom_shake_top_fruit;
                break;
            case 6:
                iconId = R.drawable.ivp_chatroom_shake_top_niu;
                break;
            case 7:
                iconId = R.drawable.ivp_chatroom_shake_top_liao;
                break;
            default:
        }
        // Zero means no type matched, since Android resource ids are never 0.
        if (iconId != 0) {
            holder.iconView.setImageResource(iconId);
        } else if (url == null || url.isEmpty()) {
            holder.iconView.setImageResource(R.drawable.ivp_chatroom_shake_top_inactive);
        } else {
            ImageLoader.load(context, holder.iconView, url);
        }
        holder.titleView.setText(bean.getName());

        // Picks the background by comparing the shown name with the localized inactive label;
        // getName must not return null here, because equals is called on it.
        if (bean.getName().equals(context.getString(R.string.imi_room_shake_inactive))) {
            holder.titleView.setBackgroundResource(R.drawable.ivp_chatroom_shake_top_inactive_bg);
        } else {
            holder.titleView.setBackgroundResource(R.drawable.ivp_chatroom_shake_top_active_bg);
        }
        // 0 marks a top item
        holder.itemView.setTag(0);

        // The position is fixed at bind time, while the listener field is read when the click
        // happens.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onViewClicked(v, position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class TopViewHolder extends RecyclerView.ViewHolder {

        ImageView pointView;
        ImageView iconView;
        TextView titleView;

        public TopViewHolder(View itemView) {
            super(itemView);

            pointView = (ImageView) itemView.findViewById(R.id.iv_shake_item_point);
            iconView = (ImageView) itemView.findViewById(R.id.iv_shake_item_icon);
            titleView = (TextView) itemView.findViewById(R.id.tv_shake_item_title);
        }
    }

    public void setOnItemClickListener(ViewClickListener listener) {
        this.listener = listener;
    }
}
