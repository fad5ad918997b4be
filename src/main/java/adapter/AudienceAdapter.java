/*
 * Builds the rows of an audience list in one of two layouts, chosen by mode, and tracks which
 * single row has its drop-down toolbar open. getView inflates a row or reuses one, then
 * AudienceViewHolder.bind fills in the name, avatar, level, VIP and seal icons. bind also shows or
 * hides the toolbar by comparing the row's position with expandedPosition, and it updates
 * expandedView as rows are rebound. Callers choose the open row through setExpandedItem and read
 * it back with the two getters. A click on any button in a row is wrapped in a Message with what
 * 1002 and the clicked view as obj, then handed to the GiftSender.
 */
package adapter;

import android.content.Context;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.image.ImageLoader;
import app.ui.BaseGiftAdapter;
import com.welvidor.natives.ivp.chatroom.entity.AudienceInfo;
import com.welvidor.natives.ivp.common.bean.EntityInfo;
import com.welvidor.natives.ivp.common.util.LevelIconUtils;
import com.welvidor.natives.ivp.common.util.Logger2;
import com.welvidor.natives.ivp.sdk.R;
import listener.GiftSender;

import java.util.ArrayList;

/**
 * ListView adapter whose rows share expandedPosition and expandedView, so at most one row at a
 * time is treated as open.
 */
public class AudienceAdapter extends BaseGiftAdapter {

    private static final String TAG = "AudienceAdapter";
    private GiftSender messageSender;
    /**
     * The toolbar view of the row that is open now; bind sets it when a row opens and clears it
     * only when that same toolbar closes.
     */
    private View expandedView;
    /**
     * Position of the open row, or -1 for none; positions start at 0, so -1 never matches a row.
     */
    private int expandedPosition;
    private ArrayList<AudienceInfo> audiences;
    /**
     * 1 or 2; it picks the row layout, and only mode 1 looks up and wires a gift button.
     */
    private int mode;

    public AudienceAdapter(Context context,
            ArrayList<? extends EntityInfo> newsInfos, int mode,
            GiftSender messageSender) {
        super(context, newsInfos);
        this.mode = mode;
        this.mContext = context;
        // Unchecked cast: the list is assumed to hold AudienceInfo elements, and a wrong element
        // type only fails when bind reads it through audiences.get.
        this.audiences = (ArrayList<AudienceInfo>) newsInfos;
        this.messageSender = messageSender;
        this.expandedPosition = -1;
        this.expandedView = null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AudienceViewHolder holder;
        if (convertView == null) {
            if (1 == mode) {
                convertView = LayoutInflater.from(mContext).inflate(
                        R.layout.ivp_common_audience_list_item, null);
            } else if (2 == mode) {
                convertView = LayoutInflater.from(mContext).inflate(
                        R.layout.ivp_common_audience_list_fruit_item, null);
            }
            // The holder caches the row's child views, so a recycled row skips the findViewById
            // lookups.
            holder = new AudienceViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (AudienceViewHolder) convertView.getTag();
        }
        // The current position is passed on so the toolbar state follows this position, not the
        // one the recycled view showed before.
        holder.bind(audiences.get(position), position);

        return convertView;
    }

    /**
     * Only records the choice; rows change on their next bind, because this method does not
     * refresh the list itself.
     */
    public void setExpandedItem(int position, View view) {
        this.expandedPosition = position;
        this.expandedView = view;
    }

    public View getExpandedView() {
        return expandedView;
    }

    public int getExpandedPosition() {
        return expandedPosition;
    }

    /**
     * One holder per inflated row; it also acts as the click listener for every button in that
     * row.
     */
    class AudienceViewHolder implements View.OnClickListener {
        private TextView nameView;
        private ImageView iconView;
        private ImageView levelView;
        private ImageView vipView;
        private ImageView sealView;
        private View dropBar;
        private Button profileButton;
        private Button chatButton;
        private Button whisperButton;
        private Button sealButton;
        private Button giftButton;

        AudienceViewHolder(View view) {
            this.nameView = (TextView) view.findViewById(R.id.tv_audiencen_name);
            this.iconView = (ImageView) view.findViewById(R.id.iv_audience_icon);
            this.levelView = (ImageView) view.findViewById(R.id.iv_audience_level);
            this.vipView = (ImageView) view.findViewById(R.id.iv_audience_vip);
            this.sealView = (ImageView) view.findViewById(R.id.iv_seal);
            this.profileButton = (Button) view.findViewById(R.id.btn_profile);
            this.chatButton = (Button) view.findViewById(R.id.btn_chat);
            this.whisperButton = (Button) view.findViewById(R.id.btn_whisper);
            this.sealButton = (Button) view.findViewById(R.id.btn_seal);
            this.dropBar = view.findViewById(R.id.ll_audience_dropbar);
            // Only the mode 1 layout is searched for the gift button, so giftButton stays null in
            // mode 2, and bind touches it only under the same check.
            if (1 == mode) {
                this.giftButton = (Button) view.findViewById(R.id.btn_gift);
            }
        }

        void bind(AudienceInfo audience, int position) {
            nameView.setText(audience.getName());
            ImageLoader.loadCircle(mContext, iconView, audience.getAvatarUrl());
            // Authenticated audience members show the host level icon; all others show their rich
            // level icon.
            if (audience.getIsHasAuthen()) {
                levelView.setImageResource(LevelIconUtils.getHostLevelIcon(audience.getLevel()));
            } else {
                levelView.setImageResource(LevelIconUtils.getRichLevelIcon(audience.getRichLevel()));
            }
            // A VIP value of zero or less clears the image, so a recycled row never keeps the
            // previous member's VIP icon.
            if (audience.getVip() > 0) {
                vipView.setImageResource(LevelIconUtils.getVipIcon(audience.getVip()));
            } else {
                vipView.setImageDrawable(null);
            }

            if (audience.getSeal() > 0) {
                sealView.setImageResource(LevelIconUtils.getSealIcon(audience.getSeal()));
                sealView.setVisibility(View.VISIBLE);
            } else {
                sealView.setVisibility(View.GONE);
            }

            profileButton.setOnClickListener(this);
            chatButton.setOnClickListener(this);
            whisperButton.setOnClickListener(this);
            sealButton.setOnClickListener(this);
            if (1 == mode) {
                giftButton.setOnClickListener(this);
            }

            Logger2.debug(TAG, "mExpandAudiencePosition =" + expandedPosition
                    + ",position = " + position + ",mToolbar.bottomMargin="
                    + ((RelativeLayout.LayoutParams) dropBar.getLayoutParams()).bottomMargin);

            // only the expanded row shows its toolbar; others hide it below the item
            RelativeLayout.LayoutParams toolbarLp = (RelativeLayout.LayoutParams) dropBar.getLayoutParams();
            // A bottomMargin of 0 means the toolbar is shown, and a margin of minus its height
            // means it is pushed below the item. The margin checks skip work when the toolbar is
            // already in the wanted state. For example, a 120 px toolbar that closes gets margin
            // -120; when its row becomes the open one, the margin goes back to 0 and it becomes
            // expandedView.
            if (expandedPosition == position) {
                if (toolbarLp.bottomMargin != 0) {
                    dropBar.setVisibility(View.VISIBLE);
                    toolbarLp.bottomMargin = 0;
                    expandedView = dropBar;
                }
            } else {
                if (toolbarLp.bottomMargin == 0) {
                    dropBar.setVisibility(View.GONE);
                    toolbarLp.bottomMargin = 0 - dropBar.getHeight();
                    // Cleared only when the toolbar being closed is the tracked one, so an open
                    // toolbar in another row stays recorded.
                    if (expandedView == dropBar) {
                        expandedView = null;
                    }
                }
            }
        }

        @Override
        public void onClick(View v) {
            // The clicked view goes in obj, so the receiver can tell by its id which button was
            // pressed.
            Message msg = new Message();
            msg.what = 1002;
            msg.obj = v;
            messageSender.onSendMsg(msg);
        }
    }
}
