/*
 * Displays audience avatars in a RecyclerView, one avatar per row, with a placeholder shown while
 * the image loads. Tapping an avatar passes that user's uid to the GiftEventListener.
 * updateAudiences swaps in a new list and redraws every row. setClickListener must be called
 * before any avatar is tapped, because the tap handler calls the listener without a null check.
 */
package app.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.gift.callback.GiftEventListener;
import app.image.ImageLoader;
import com.welvidor.natives.ivp.common.widget.UserInfoDialog2;
import com.welvidor.natives.ivp.mobile.bean.AudienceUserBean;
import com.welvidor.natives.ivp.sdk.R;

import java.util.ArrayList;

public class AudienceListAdapter extends RecyclerView.Adapter {
    private String tag = "AudienceListAdapter";

    private Context context;
    /**
     * This empty list is replaced by the constructor argument. The adapter keeps the caller's list
     * reference and does not copy it.
     */
    private ArrayList<AudienceUserBean> audiences = new ArrayList<>();
    private String source;
    /**
     * Stored by the constructor but not read by the binding code.
     */
    private int columns = 2;

    private UserInfoDialog2 helper;

    private GiftEventListener clickListener;

    public AudienceListAdapter(Context context, ArrayList<AudienceUserBean> audiences, String from, int columns) {
        this.audiences = audiences;
        this.source = from;
        this.context = context;
        this.columns = columns;
    }

    /**
     * Replaces the list reference. notifyDataSetChanged then rebinds every visible row, since no
     * finer-grained change is reported.
     */
    public void updateAudiences(ArrayList<AudienceUserBean> audiences) {
        this.audiences = audiences;
        notifyDataSetChanged();
    }

    public void setClickListener(GiftEventListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int position) {
        return createAudienceHolder(parent, position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindAudienceHolder((AudienceViewHolder) holder, position);
    }

    public AudienceViewHolder createAudienceHolder(ViewGroup parent, int position) {
        View v = View.inflate(parent.getContext(), R.layout.ivp_audience_list_item, null);
        AudienceViewHolder holder = new AudienceViewHolder(v);

        return holder;
    }

    public void bindAudienceHolder(AudienceViewHolder holder, final int position) {
        // The position must be in range for the current list, so the list must not shrink without
        // a notify call.
        final AudienceUserBean audience = audiences.get(position);

        ImageLoader.loadWithPlaceholderTransform(context, holder.avatarView, audience.getAvatarUrl(), R.drawable.ivp_common_defualt_avatar_72);

        // A new listener is attached on every bind. A recycled holder therefore always reports the
        // uid of the user bound to it most recently.
        holder.avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickListener.onItemSelected(audience.getUid());
            }

        });
    }

    @Override
    public int getItemCount() {
        return audiences.size();
    }

    class AudienceViewHolder extends RecyclerView.ViewHolder {
        ImageView avatarView;

        public AudienceViewHolder(View v) {
            super(v);
            avatarView = (ImageView) v.findViewById(R.id.audience_list_item_iv);
        }
    }
}
