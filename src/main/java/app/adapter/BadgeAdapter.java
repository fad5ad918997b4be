/*
 * Shows badge icons in a RecyclerView, one per entry of a list of integer badge ids. Each id is
 * turned into a remote PNG URL. The value -1 instead shows a built-in drawable.
 */
package app.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.image.ImageLoader;
import com.welvidor.natives.ivp.common.CommonDataManager;
import com.welvidor.natives.ivp.sdk.R;

import java.util.ArrayList;

public class BadgeAdapter extends RecyclerView.Adapter {

    private Context context;
    /**
     * Elements must be non-null, because the comparison with -1 in bindBadgeHolder unboxes them.
     */
    private ArrayList<Integer> badges;

    public BadgeAdapter(Context context, ArrayList<Integer> badges) {
        this.context = context;
        this.badges = badges;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int position) {
        return createBadgeHolder(parent, position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindBadgeHolder((BadgeViewHolder) holder, position);
    }

    public BadgeViewHolder createBadgeHolder(ViewGroup parent, int position) {
        final View v = View.inflate(parent.getContext(), R.layout.ivp_mob_user_fragment_item, null);
        return new BadgeViewHolder(v);
    }

    public void bindBadgeHolder(BadgeViewHolder holder, int position) {
        // The value -1 marks an empty slot, which gets the local badge background. Any other id
        // builds the URL as badgePngUrlDir + id + ".png". For example, id 12 gives the directory
        // followed by "12.png".
        if (badges.get(position) != -1) {
            ImageLoader.load(context, holder.badgeIcon,
                    CommonDataManager.badgePngUrlDir + String.valueOf(badges.get(position)) + ".png");

        } else {
            // The drawable must be set explicitly here so a recycled holder does not keep the
            // previous badge image.
            holder.badgeIcon.setImageResource(R.drawable.ivp_user_mob_badge_bg);
        }
    }

    @Override
    public int getItemCount() {
        return badges.size();
    }

    class BadgeViewHolder extends RecyclerView.ViewHolder {

        ImageView badgeIcon;

        public BadgeViewHolder(View v) {
            super(v);

            badgeIcon = (ImageView) v.findViewById(R.id.iv);
        }
    }
}
