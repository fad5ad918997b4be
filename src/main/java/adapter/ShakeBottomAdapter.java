/*
 * Binds shake-activity entries to the bottom rows of a RecyclerView. Each row shows a new-item
 * dot, an icon, a title and a description, and reports clicks with the row position to a single
 * ViewClickListener. onCreateViewHolder inflates the rows and records the parent's context, which
 * bindItem later uses to load remote icons. RecyclerView always creates a holder before binding
 * it, so the context is set by then. Rows are tagged 1 so a shared click listener can tell them
 * apart from top items, which are tagged 0.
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
 * 底部摇一摇项.
 */
public class ShakeBottomAdapter extends RecyclerView.Adapter {

    private Context context;
    /**
     * The constructor replaces this with the caller's list without copying it, so the caller's
     * later changes show after a notify. The list must not be null, because getItemCount reads its
     * size.
     */
    private List<ShakeItemBean> items = new ArrayList<>();
    private ViewClickListener listener;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((BottomViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    public ShakeBottomAdapter(List<ShakeItemBean> items) {
        this.items = items;
    }

    /**
     * viewType is ignored, so every row uses the same layout. It is inflated against the parent
     * without attaching, which leaves RecyclerView to add it.
     */
    public BottomViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.ivp_chatroom_shake_bottom_items, parent, false);
        return new BottomViewHolder(view);
    }

    public void bindItem(BottomViewHolder holder, final int position) {
        final ShakeItemBean item = items.get(position);
        holder.pointView.setVisibility(item.hasNew() ? View.VISIBLE : View.GONE);

        final ShakeResponse.ShakeActiveBean bean = item.getShakeActiveBean();
        // The bundled icon is set first, so it stays whenever the bean has no icon URL; otherwise
        // ImageLoader is given the URL for the same view.
        holder.iconView.setImageResource(item.getIconResId());
        if (bean.getIcon() != null && !bean.getIcon().isEmpty()) {
            ImageLoader.load(context, holder.iconView, bean.getIcon());
        }
        holder.titleView.setText(bean.getName());
        holder.descView.setText(bean.getDesc());
        // 1 marks a bottom item
        holder.itemView.setTag(1);

        // The position is captured when the row is bound, while the listener field is read at
        // click time, so a listener set after binding still receives clicks.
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

    class BottomViewHolder extends RecyclerView.ViewHolder {

        ImageView pointView;
        ImageView iconView;
        TextView titleView;
        TextView descView;

        public BottomViewHolder(View itemView) {
            super(itemView);

            pointView = (ImageView) itemView.findViewById(R.id.iv_shake_item_point);
            iconView = (ImageView) itemView.findViewById(R.id.iv_shake_item_icon);
            titleView = (TextView) itemView.findViewById(R.id.tv_shake_item_title);
            descView = (TextView) itemView.findViewById(R.id.tv_shake_item_desc);
        }
    }

    public void setOnItemClickListener(ViewClickListener listener) {
        this.listener = listener;
    }
}
