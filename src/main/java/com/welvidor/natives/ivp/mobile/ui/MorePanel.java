/*
 * A FrameLayout showing a four-column grid of entries for a live room's "more" panel: charge,
 * first-charge package, mine, guards, share, and up to two activities. The two-argument
 * constructor inflates the grid and connects ShakeAdapter to the shared items list, with the panel
 * itself handling clicks. Each click is turned into an action id and passed to
 * OnShakeActionListener along with whether any entry still shows a red point. setSlideOffset must
 * be called before showActivities, because it builds the translate animation that call starts. An
 * activity's red point compares its update time with the one stored in preferences under
 * "activeRed" plus its id, and clicking the activity stores that time.
 */
package com.welvidor.natives.ivp.mobile.ui;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvidor.natives.ivp.chatroom.entity.ShakeNormalBean;
import com.welvidor.natives.ivp.common.bean.ActivitiesInfo;
import com.welvidor.natives.ivp.common.util.PreferenceHelper;
import com.welvidor.natives.ivp.common.util.SystemUtils;
import com.welvidor.natives.ivp.common.util.Logger2;
import com.welvidor.natives.ivp.sdk.R;

import app.image.ImageLoader;
import listener.ViewClickListener;

import java.util.ArrayList;
import java.util.List;

public class MorePanel extends FrameLayout implements ViewClickListener {

    private static final String TAG = "MobMorePanel";

    private RecyclerView recyclerView;

    private Context context;
    /**
     * The same list object is handed to ShakeAdapter, so changing it and then calling
     * notifyDataSetChanged updates the grid.
     */
    private List<ShakeNormalBean> items;

    private TranslateAnimation showAnimation, hideAnimation;

    private OnShakeActionListener listener;

    /**
     * Set only by buildItems when the first activity list is non-empty; onViewClicked reads it for
     * ids 9 and 10, which exist only in that case.
     */
    private List<ActivitiesInfo> activities;
    /**
     * Vertical distance in pixels; it is the start of the show animation and the end of the hide
     * animation.
     */
    private int slideOffset = 0;

    public MorePanel(Context context) {
        super(context);
    }

    public MorePanel(Context context, OnShakeActionListener callback) {
        super(context);
        this.context = context;

        items = new ArrayList<>();

        View rootView = LayoutInflater.from(this.context).inflate(R.layout.ivp_mob_more_panel_view, null); // 根布局
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler);
        // Four columns; at most seven entries fit in two rows.
        recyclerView.setLayoutManager(new GridLayoutManager(context, 4));
        recyclerView.setHasFixedSize(false);

        ShakeAdapter adapter = new ShakeAdapter(context, items);
        adapter.setClickListener(this); // 把 this 作为客户端点击事件的处理者
        recyclerView.setAdapter(adapter);

        addView(rootView);

        this.listener = callback;
    }

    /**
     * Both animations are rebuilt on every call, so a new offset takes effect for the next
     * animation started.
     */
    public void setSlideOffset(int slideOffset) {
        this.slideOffset = slideOffset;
        initAnimations();
    }

    @Override
    public void onViewClicked(View view, int position) {

        // Action ids: 0 charge, 4 first-charge package, 3 mine, 11 guards, 12 share, 9 and 10 the first and
        // second activity. Each forwards whether any entry still has a red point.
        ShakeNormalBean item = items.get(position);

        switch (item.getActionId()) {
            case 0:
                listener.onAction(0, hasNewItems());
                break;

            case 3:
                listener.onAction(3, hasNewItems());
                break;

            case 4:
                listener.onAction(4, hasNewItems());
                break;

            case 9:
                // The size check repeats the condition under which entry 9 was created.
                if (activities.size() > 0) {
                    // Storing the current update time means buildItems will find it equal later
                    // and create this entry without a red point. The flag is cleared before
                    // hasNewItems runs, so the forwarded value already ignores this entry.
                    if (item.hasNew()) {
                        String key = "activeRed" + activities.get(0).getId();
                        String value = activities.get(0).getUpdateTime();
                        item.setHasNew(false);
                        PreferenceHelper.putString(key, value, context);
                    }
                    listener.onAction(9, hasNewItems());
                }
                break;

            case 10:
                // Same as entry 9, but for the second activity, keyed by its own id.
                if (activities.size() > 1) {
                    if (item.hasNew()) {
                        String key = "activeRed" + activities.get(1).getId();
                        String value = activities.get(1).getUpdateTime();
                        item.setHasNew(false);
                        PreferenceHelper.putString(key, value, context);
                    }
                    listener.onAction(10, hasNewItems());
                }
                break;
            case 11:
                listener.onAction(11, hasNewItems());
                break;
            case 12:
                listener.onAction(12, hasNewItems());
                break;
        }

    }

    /**
     * Builds the entries on the first call only; later calls just refresh the package's red point.
     * It then redraws the grid and starts the show animation, whose start makes the panel visible.
     */
    public void showActivities(List<ActivitiesInfo> activitiesInfoList, boolean hasRedPoint) {

        buildItems(activitiesInfoList, hasRedPoint);

        recyclerView.getAdapter().notifyDataSetChanged();

        startAnimation(showAnimation);

    }

    public void show() {
        startAnimation(hideAnimation);
    }

    /**
     * Hides the panel at once, without animating.
     */
    public void hide() {
        setVisibility(GONE);
    }

    /**
     * Stops at the first entry with a red point; an empty list gives false.
     */
    private boolean hasNewItems() {
        boolean result = false;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).hasNew()) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * 构建显示背包、活动入口等一系列item
     *
     * @param activitiesInfoList
     * @param hasRedPoint        是否添加充值和礼包入口
     */
    private void buildItems(List<ActivitiesInfo> activitiesInfoList, boolean hasRedPoint) {

        // items is never cleared, so only the first call builds the list; a later activity list or
        // a different hasRedPoint value has no effect on which entries exist.
        if (items.isEmpty()) {
            if (hasRedPoint) {
                items.add(
                    new ShakeNormalBean(
                        0,
                        context.getString(R.string.imi_room_more_charge),
                        R.drawable.ivp_common_chatroom_shake_charge,
                        null,
                        false
                    )
                );

                // The package entry's red point follows the stored "shakeVipPkg" flag.
                boolean vip = PreferenceHelper.getBoolean2("shakeVipPkg", context);
                items.add(
                    new ShakeNormalBean(
                        4,
                        context.getString(R.string.imi_first_charge_vip_pkg_text),
                        R.drawable.ivp_common_chatroom_shake_first_charge_pkg,
                        null,
                        vip
                    )
                );
            }

            // Order is charge and package (only with hasRedPoint), mine, guards, share (unless channel
            // group one), then up to two activities, so at most seven entries.
            items.add(new ShakeNormalBean(3, context.getString(R.string.imi_mob_guard_mine), R.drawable.ivp_common_chatroom_shake_me, null, false));
            // Entry 11 opens the room's guard panel (onViewClicked and the room both answer it).
            items.add(new ShakeNormalBean(11, context.getString(R.string.imi_mob_guard_title), R.drawable.ivp_mob_btn_be_guard, null, false));
            // The share entry is left out when SystemUtils.isChannelGroupOne() returns true.
            if (!SystemUtils.isChannelGroupOne()) {
                items.add(new ShakeNormalBean(12, context.getString(R.string.imi_mob_guard_share), R.drawable.ivp_mob_share_selector, null, false));
            }
            // 添加活动
            if (activitiesInfoList.size() > 0) {
                // Kept so onViewClicked can find the id and update time behind entries 9 and 10.
                this.activities = activitiesInfoList;
                String key1 = "activeRed" + activitiesInfoList.get(0).getId();
                String sharedUpdateTime1 = PreferenceHelper.getString3(key1, context);
                // An icon resource id of 0 makes the adapter load getIcon() as a URL. The red
                // point shows when the update time differs from the stored one, ignoring case;
                // with nothing stored, equalsIgnoreCase(null) is false, so a new activity starts
                // marked. getUpdateTime() must not be null.
                items.add(new ShakeNormalBean(9,
                    activitiesInfoList.get(0).getActivityName(),
                    0,
                    activitiesInfoList.get(0).getIcon(),
                    !activitiesInfoList.get(0).getUpdateTime().equalsIgnoreCase(sharedUpdateTime1)
                ));
            }
            // A size above one implies the first block already ran and set activities.
            if (activitiesInfoList.size() > 1) {
                String key2 = "activeRed" + activitiesInfoList.get(1).getId();
                String sharedUpdateTime2 = PreferenceHelper.getString3(key2, context);
                items.add(new ShakeNormalBean(10,
                    activitiesInfoList.get(1).getActivityName(),
                    0,
                    activitiesInfoList.get(1).getIcon(),
                    !activitiesInfoList.get(1).getUpdateTime().equalsIgnoreCase(sharedUpdateTime2)
                ));
            }
        } else {
            // 更新立即礼包的红点
            boolean vip = PreferenceHelper.getBoolean2("shakeVipPkg", context);
            // Only the package entry, id 4, is refreshed; every other flag keeps its value.
            for (int i = 0; i < items.size(); ++i) {
                ShakeNormalBean item = items.get(i);
                if (item.getActionId() == 4) {
                    item.setHasNew(vip);
                }
            }
        }
    }

    /**
     * Both animations are linear and last 400 ms. The show animation moves from offset down to 0
     * and makes the panel visible as it starts; the hide animation moves from 0 to offset and sets
     * GONE when it ends. With an offset of 600, the panel slides up from 600px below its place.
     */
    private void initAnimations() {
        final int offset = slideOffset;
        Logger2.info(TAG, "000 shakePanelAnimFromY: " + offset);
        showAnimation = new TranslateAnimation(0F, 0F, offset, 0F);
        showAnimation.setInterpolator(new LinearInterpolator());
        showAnimation.setDuration(400);
        showAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }
        });

        hideAnimation = new TranslateAnimation(0F, 0F, 0F, offset);
        hideAnimation.setInterpolator(new LinearInterpolator());
        hideAnimation.setDuration(400);
        hideAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                setVisibility(GONE);
            }
        });
    }

    public interface OnShakeActionListener {

        void onAction(int actionId, boolean hasNew);
    }

    /**
     * Binds each ShakeNormalBean to a grid cell, reading the same list the panel changes.
     */
    public class ShakeAdapter extends RecyclerView.Adapter {

        private Context context;
        private List<ShakeNormalBean> items;
        private ViewClickListener clickListener;

        public ShakeAdapter(Context context, List<ShakeNormalBean> datas) {
            this.context = context;
            this.items = datas;
        }

        // 点击事件回调接口
        public void setClickListener(ViewClickListener listener) {
            clickListener = listener;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // 实例化展示的view
            View v = LayoutInflater.from(context).inflate(R.layout.ivp_mob_shake_item, null);
            // 实例化viewholder
            return new ShakeViewHolder(v, clickListener);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            // 绑定数据
            ShakeViewHolder myholder = (ShakeViewHolder) viewHolder;

            ShakeNormalBean shakeItemBean = items.get(position);

            myholder.nameLabel.setText(shakeItemBean.getActionName());

            // INVISIBLE rather than GONE keeps the cell layout the same whether or not the point
            // shows.
            myholder.redPoint.setVisibility(shakeItemBean.hasNew() ? View.VISIBLE : View.INVISIBLE);

            // A positive resource id uses a local drawable; activity entries carry 0 and load
            // their icon URL through ImageLoader.
            if (shakeItemBean.getIconResId() > 0) {
                myholder.icon.setImageResource(shakeItemBean.getIconResId());
            } else {
                ImageLoader.loadWithTransform(
                    MorePanel.this.context,
                    myholder.icon,
                    shakeItemBean.getIconUrl()
                );
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Both the cell and its icon report to the same listener with the holder's current adapter
         * position.
         */
        class ShakeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            ImageView icon;
            ImageView redPoint;
            TextView nameLabel;
            private ViewClickListener listener;

            public ShakeViewHolder(View itemView, ViewClickListener listener) {
                super(itemView);
                // 设置点击回调接口
                this.listener = listener;
                // 实例化view
                icon = (ImageView) itemView.findViewById(R.id.iv_icon);
                redPoint = (ImageView) itemView.findViewById(R.id.iv_red_point);
                nameLabel = (TextView) itemView.findViewById(R.id.tv_name);

                itemView.setOnClickListener(this);
                icon.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                if (listener != null) listener.onViewClicked(v, getAdapterPosition());
            }
        }
    }

}
