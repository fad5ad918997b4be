/*
 * Overlays a full-size guide layout that walks the user through four hints, one per tap. The
 * constructor inflates the layout, shows and positions the follow hint, and attaches a click
 * handler to the whole guide view. Each tap hides the current hint pair and shows the next, and
 * the fourth tap hides the guide.
 */
package com.welvidor.natives.ivp.chatroom.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.welvidor.natives.ivp.common.util.ScreenUtil;
import com.welvidor.natives.ivp.common.util.ViewFinder;
import com.welvidor.natives.ivp.sdk.R;

public class RoomGuideView extends RelativeLayout implements View.OnClickListener {

    private ImageView followIcon;
    private ImageView followTipIcon;

    private ImageView taskIcon;
    private ImageView taskTipIcon;

    private ImageView giftIcon;
    private ImageView giftTipIcon;

    private ImageView moreIcon;
    private ImageView moreTipIcon;

    /**
     * Counts the taps handled so far; the values 0 to 3 select the next transition in onClick.
     */
    private int guideStep = 0;

    private Context context;

    private View guideView;

    public RoomGuideView(Context context) {
        super(context);
        this.context = context;
        // Inflated with no parent; it is added at the end of the constructor with match-parent
        // params, so the guide fills this layout.
        guideView = LayoutInflater.from(this.context).inflate(R.layout.ivp_common_room_guide, null);
        RelativeLayout.LayoutParams ip = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // initViews and bindClick work on guideView before it is added, since they only need the
        // inflated view tree.
        initViews(context);
        bindClick();

        addView(guideView, ip);
    }

    private void initViews(Context context) {
        followIcon = (ImageView) ViewFinder.findViewById(guideView, R.id.iv_room_guide_follow);
        followTipIcon = (ImageView) ViewFinder.findViewById(guideView, R.id.iv_room_guide_follow_tip);

        taskIcon = (ImageView) ViewFinder.findViewById(guideView, R.id.iv_room_guide_task);
        taskTipIcon = (ImageView) ViewFinder.findViewById(guideView, R.id.iv_room_guide_task_tip);

        giftIcon = (ImageView) ViewFinder.findViewById(guideView, R.id.ivp_room_guide_gift);
        giftTipIcon = (ImageView) ViewFinder.findViewById(guideView, R.id.ivp_room_guide_gift_tip);

        moreIcon = (ImageView) ViewFinder.findViewById(guideView, R.id.iv_room_guide_more);
        moreTipIcon = (ImageView) ViewFinder.findViewById(guideView, R.id.iv_room_guide_more_tip);


        // Follow
        followIcon.setVisibility(View.VISIBLE);
        followTipIcon.setVisibility(View.VISIBLE);

        // 动态设置提示图标位置
        LayoutParams layoutParams = (LayoutParams) followIcon.getLayoutParams();
        layoutParams.addRule(ALIGN_PARENT_RIGHT);
        layoutParams.setMargins(0, ScreenUtil.getScreenWidth(context) * 3/4,
                context.getResources().getDimensionPixelOffset(R.dimen.imi_gap_10dp), 0);
        followIcon.setLayoutParams(layoutParams);
    }

    private void bindClick() {
        // The listener is on the whole guide view, so a tap anywhere on the overlay advances the
        // guide.
        guideView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Hints are hidden with INVISIBLE, which keeps their space in the layout, while the last
        // step hides the whole guide with GONE.
        switch (guideStep) {
            case 0:
                followIcon.setVisibility(INVISIBLE);
                followTipIcon.setVisibility(INVISIBLE);

                taskIcon.setVisibility(View.VISIBLE);
                taskTipIcon.setVisibility(View.VISIBLE);
                break;
            case 1:
                taskIcon.setVisibility(INVISIBLE);
                taskTipIcon.setVisibility(INVISIBLE);

                giftIcon.setVisibility(View.VISIBLE);
                giftTipIcon.setVisibility(View.VISIBLE);
                break;
            case 2:
                giftIcon.setVisibility(INVISIBLE);
                giftTipIcon.setVisibility(INVISIBLE);

                moreIcon.setVisibility(View.VISIBLE);
                moreTipIcon.setVisibility(View.VISIBLE);
                break;
            case 3:
                guideView.setVisibility(GONE);
                break;
        }
        // guideStep grows on every tap, so once it passes 3 no case matches and later taps change
        // nothing.
        guideStep++;
    }
}
