/*
 * RecyclerView adapter for honor badges that are appended one at a time through addBadge.
 * inflateHolder stores the parent's context, which bindHolder and ensureDialog use later, so
 * holders must be created before any bind. bindHolder shows a local icon, either as it is or
 * grayscaled by a progress factor, or loads a gray image by URL when the icon id is 0. Tapping a
 * badge opens a single HostBadgeDialog with that badge's info; the dialog is sized to 340 by 420
 * scaled units and built anew after each dismiss.
 */
package adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import app.image.ImageLoader;
import com.welvidor.natives.ivp.chatroom.entity.HonorBadgeResponseInfo;
import com.welvidor.natives.ivp.common.CommonDataManager;
import com.welvidor.natives.ivp.common.util.SystemUtils;
import com.welvidor.natives.ivp.common.widget.HostBadgeDialog;
import com.welvidor.natives.ivp.sdk.R;

import java.util.ArrayList;
import java.util.List;

public class HonorBadgeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<HonorBadgeResponseInfo> badges = new ArrayList<>();
    private Context context;
    /**
     * Null until the first tap, and set back to null on every dismiss.
     */
    private HostBadgeDialog honorDialog;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((HonorBadgeViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
            int viewType) {
        return inflateHolder(parent, viewType);
    }

    public void addBadge(HonorBadgeResponseInfo badge) {
        badges.add(badge);
        // Refreshes every item, not only the appended one.
        notifyDataSetChanged();
    }

    class HonorBadgeViewHolder extends RecyclerView.ViewHolder {
        ImageView badgeIcon;
        TextView badgeCount;

        public HonorBadgeViewHolder(View itemView) {
            super(itemView);
            badgeIcon = (ImageView) itemView.findViewById(R.id.iv_honor_badge);
            badgeCount = (TextView) itemView.findViewById(R.id.iv_honor_badge_num);
        }
    }

    public HonorBadgeViewHolder inflateHolder(ViewGroup parent,
            int viewType) {
        // Saved for bindHolder's grayscale bitmaps and image loads, and for building the dialog.
        this.context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.ivp_common_room_chat_honor_list_headview_item, parent, false);

        return new HonorBadgeViewHolder(view);
    }

    public void bindHolder(HonorBadgeViewHolder holder, int position) {

        ImageView badgeIcon = holder.badgeIcon;
        final HonorBadgeResponseInfo badgeInfo = badges.get(position);
        int bitmapIconId = badgeInfo.getIcon();
        if (bitmapIconId != 0) {
            int type = badgeInfo.getType();
            // Types 5 and 6 show the icon in full color, with no progress factor.
            if (type == 5 || type == 6) {
                badgeIcon.setImageResource(bitmapIconId);
            } else {
                double factor = badgeInfo.getProcess();
                // type 7 reports progress in percent; a count of 5 means complete
                if (type == 7) {
                    // Worked example for type 7: progress 45 gives 0.45, and 130 gives 1.3, which
                    // is capped at 1.0. A car count of 5 gives 1.0 whatever the progress is.
                    factor = badgeInfo.getProgress() / 100.00;
                    if (factor > 1 || badgeInfo.getCarCount() == 5) {
                        factor = 1.0;
                    }
                }
                badgeIcon.setImageBitmap(SystemUtils.toGrayscaleBitmap(context,
                        bitmapIconId, factor));
            }
            int carCount = badgeInfo.getCarCount();
            // The count label is shown only for type 7 with a positive car count; the other cases
            // hide it, so a recycled holder never keeps an old number.
            if (type == 7 && carCount > 0) {
                holder.badgeCount.setVisibility(View.VISIBLE);
                holder.badgeCount.setText(String.valueOf(carCount));
            } else {
                holder.badgeCount.setVisibility(View.GONE);
            }
        } else {
            // An icon id of 0 means there is no local resource, so a circle-cropped gray image is
            // loaded from the badge's URL instead.
            new ImageLoader.Builder(context)
                    .setUrl(badgeInfo.getBadgeImgGray())
                    .setCircleCrop(true)
                    .build()
                    .display(badgeIcon);
            holder.badgeCount.setVisibility(View.GONE);
        }

        badgeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ensureDialog();
                // A tap while the dialog is showing does nothing. Each open passes the badge info,
                // shows the dialog, then applies the size to the dialog's window.
                if (!honorDialog.isShowing()) {
                    honorDialog.show(badgeInfo);
                    honorDialog.show();
                    sizeDialog(honorDialog);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return badges.size();
    }

    private void ensureDialog() {
        if (honorDialog == null) {
            honorDialog = new HostBadgeDialog(context, R.style.imi_GiftStarDialog);
            honorDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Dropping the reference makes the next tap build a fresh dialog through
                    // ensureDialog.
                    honorDialog = null;
                }
            });
        }
    }

    /**
     * Sets the window to 340 by 420 units times screenScale; a scale of 3 gives 1020 by 1260 px. A
     * dialog with no window is left unchanged.
     */
    public void sizeDialog(Dialog dialog) {
        if (dialog.getWindow() != null) {
            WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
            lp.width = (int) (340 * CommonDataManager.screenScale);
            lp.height = (int) (420 * CommonDataManager.screenScale);
            dialog.getWindow().setAttributes(lp);
        }
    }
}
