/*
 * RecyclerView adapter for a fixed row of six sign-in cells. Its images come from two typed array
 * resources, obtained when the adapter is attached or first creates a holder and recycled and
 * cleared when it is detached. The sign-in list supplies only each cell's status, which toggles
 * the taken marker. Clicks on a cell's prize image go to the optional ViewClickListener with the
 * cell's current layout position.
 */
package ui.list;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.welvidor.natives.ivp.R;
import com.welvidor.natives.ivp.common.bean.response.SignInStatusResponse;
import listener.ViewClickListener;

import java.util.List;

public class SignInAdapter extends RecyclerView.Adapter<SignInAdapter.SignInViewHolder> {

    /**
     * Resource arrays indexed by cell position; both must be non-null while binding.
     */
    private TypedArray dayNames;
    private TypedArray dayIcons;
    private List<SignInStatusResponse.SignInBean> signInList;
    private ViewClickListener clickListener;

    /**
     * The list is kept by reference, not copied, and must hold at least six entries because
     * onBindViewHolder indexes it up to position 5.
     */
    public SignInAdapter(List<SignInStatusResponse.SignInBean> signInList) {
        this.signInList = signInList;
    }

    @Override
    public SignInViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        // The arrays are obtained once and kept until the adapter is detached.
        if (dayNames == null) {
            dayNames = context.getResources().obtainTypedArray(R.array.sign_in_day);
        }
        if (dayIcons == null) {
            dayIcons = context.getResources().obtainTypedArray(R.array.sign_in_day_icon);
        }
        View view = LayoutInflater.from(context).inflate(R.layout.ivp_dialog_sign_in_item, parent, false);
        SignInViewHolder holder = new SignInViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(final SignInViewHolder holder, int position) {
        // 0 is the fallback id when the array has no resource at this position.
        holder.dayIcon.setImageResource(dayNames.getResourceId(position, 0));
        holder.prizeIcon.setImageResource(dayIcons.getResourceId(position, 0));
        // Status 0 hides the taken marker and 1 shows it; any other value leaves the visibility
        // from the row's previous binding.
        int took = signInList.get(position).getStatus();
        if (took == 0) {
            holder.tookIcon.setVisibility(View.GONE);
        } else if (took == 1) {
            holder.tookIcon.setVisibility(View.VISIBLE);
        }

        // A new listener is set on each bind; it reads getLayoutPosition at click time instead of
        // the bound position, so it reports where the cell is now.
        holder.prizeIcon.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                if (clickListener != null) {
                    clickListener.onViewClicked(view, holder.getLayoutPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // Fixed at six, independent of signInList's size.
        return 6;
    }

    /**
     * May be null or set after binding, since the click handler reads the field only when clicked.
     */
    public void setClickListener(ViewClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        if (dayNames == null) {
            dayNames = recyclerView.getContext().getResources().obtainTypedArray(R.array.sign_in_day);
        }
        if (dayIcons == null) {
            dayIcons = recyclerView.getContext().getResources().obtainTypedArray(R.array.sign_in_day_icon);
        }
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        if (dayNames != null) {
            dayNames.recycle();
            dayNames = null;
        }
        if (dayIcons != null) {
            dayIcons.recycle();
            dayIcons = null;
        }
    }

    class SignInViewHolder extends RecyclerView.ViewHolder {

        private final ImageView dayIcon;
        private final ImageView prizeIcon;
        private final ImageView tookIcon;

        public SignInViewHolder(View itemView) {
            super(itemView);
            dayIcon = (ImageView) itemView.findViewById(R.id.iv_sign_in_day);
            prizeIcon = (ImageView) itemView.findViewById(R.id.iv_sign_in_prize);
            tookIcon = (ImageView) itemView.findViewById(R.id.iv_sign_in_took);
        }
    }
}
