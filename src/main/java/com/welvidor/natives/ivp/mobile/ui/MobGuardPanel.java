/*
 * Shows a host's header (avatar, nickname with level icon, introduction) above a ViewPager of
 * guard users, ten per page in a five-column grid, with an optional trailing join entry. setGuards
 * must run before showPanel, hidePanel or addGuard, because it builds the slide animations and the
 * pager adapter; setData fills the header on its own. The panel's guard list is the same list
 * object the pager adapter pages through, and each page's grid adapter works on a subList view of
 * it. A tap on an avatar reports its position within the page to GuardPagerAdapter, which turns it
 * into onAddGuardClicked or onGuardItemClicked on the caller's listener.
 */
package com.welvidor.natives.ivp.mobile.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import app.image.ImageLoader;

import com.welvidor.natives.ivp.common.bean.GuardUserInfo;
import com.welvidor.natives.ivp.common.util.DensityUtil;
import com.welvidor.natives.ivp.common.util.LevelIconUtils;
import com.welvidor.natives.ivp.common.util.Logger2;
import com.welvidor.natives.ivp.mobile.bean.MobHostBean;
import com.welvidor.natives.ivp.sdk.R;

import listener.ViewClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 主播页面守护面板
 * 一共可展示10个守护用户 超过用Viewpager展示
 */
public class MobGuardPanel extends FrameLayout implements View.OnClickListener{

    private Context context;
    private TranslateAnimation showAnimation;
    private TranslateAnimation hideAnimation;
    /**
     * Slide distance for the show and hide animations, set by setGuards.
     */
    private int offsetY = 0;

    private ImageView avatarView;
    private TextView nickView;
    private TextView descView;

    /**
     * Same list object as GuardPagerAdapter.guards once setGuards runs, so additions made here are
     * what the pager pages through.
     */
    private List<GuardUserInfo> guardUsers;


    private TextView guardButton;
    private GuardPagerAdapter pagerAdapter;
    /**
     * Uid that addGuard looks for among the listed guards.
     */
    private int hostUid;

    public MobGuardPanel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public MobGuardPanel(Context context) {
        this(context, null);
    }

    public MobGuardPanel(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void init(Context context) {
        this.context = context;
        guardUsers = new ArrayList<GuardUserInfo>();
        View root = LayoutInflater.from(this.context).inflate(R.layout.ivp_mob_guard_panel, null);
        addView(root);
        bindViews(root);
    }

    private void bindViews(View root) {
        avatarView = (ImageView) root.findViewById(R.id.iv_mob_host_avatar);
        nickView = (TextView) root.findViewById(R.id.tv_mob_host_nick);
        descView = (TextView) root.findViewById(R.id.tv_mob_host_desc);
        guardButton = (TextView) root.findViewById(R.id.tv_guard);
    }

    public TextView getTvGuard() {
        return guardButton;
    }

    /**
     * Clears the list held before, then adopts the caller's list itself. When needJoinButton is
     * true, it appends an empty GuardUserInfo as the join placeholder, so the caller's list grows
     * by one. A new pager adapter is built on every call.
     */
    public void setGuards(int offsetY, int hostUid, List<GuardUserInfo> list, boolean needJoinButton, OnGuardActionListener listener) {
        guardUsers.clear();
        this.offsetY = offsetY;
        this.hostUid = hostUid;
        // Animations are rebuilt here because they capture offsetY when created.
        createAnimations();
        guardUsers = list;
        ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager_guard);
        if(needJoinButton) {
            guardUsers.add(new GuardUserInfo());
        }
        pagerAdapter = new GuardPagerAdapter(guardUsers, needJoinButton, listener);
        viewPager.setAdapter(pagerAdapter);
        // Consumes every touch that reaches the panel so it does not fall through to views behind
        // it.
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    /**
     * The introduction must be non-null since isEmpty is called on it; an empty one shows the
     * welcome string instead.
     */
    public void setData(MobHostBean bean){
        ImageLoader.loadCircle(context, avatarView,bean.getUserAvatarUrl());
        nickView.setText(bean.getUserNickname());
        // The level icon gets 15 dp square bounds and 6 dp padding before the nickname;
        // setCompoundDrawables draws it using the bounds set on the drawable.
        int levelIconId = LevelIconUtils.getHostLevelIcon(bean.getLevel());
        Drawable drawable = getResources().getDrawable(levelIconId);
        int imageSize = DensityUtil.dip2px(context, 15);
        drawable.setBounds(0, 0, imageSize, imageSize);
        nickView.setCompoundDrawables(drawable, null, null, null);
        nickView.setCompoundDrawablePadding(DensityUtil.dip2px(context, 6));
        String introduce = bean.getIntroduce();
        if (introduce.isEmpty()) {
            descView.setText(R.string.imi_mob_guard_welcome);
        } else {
            descView.setText(introduce);
        }
    }


    /**
     * Both animations exist only after setGuards has run.
     */
    public void showPanel(){
        startAnimation(showAnimation);
    }

    public void hidePanel(){
        startAnimation(hideAnimation);
    }

    /**
     * Hides the panel at once, with no animation.
     */
    public void dismiss(){
        setVisibility(GONE);
    }


    /**
     * Show slides from offsetY to 0 over 500 ms at constant speed and makes the panel visible as
     * it starts. Hide slides from 0 to offsetY and sets GONE when it ends.
     */
    private void createAnimations() {
        showAnimation = new TranslateAnimation(0, 0, offsetY, 0);
        showAnimation.setInterpolator(new LinearInterpolator());
        showAnimation.setDuration(500);
        showAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        hideAnimation = new TranslateAnimation(0, 0, 0, offsetY);
        hideAnimation.setInterpolator(new LinearInterpolator());
        hideAnimation.setDuration(500);
        hideAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                setVisibility(GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    public void onClick(View v){
        switch (v.getId()){
        }
    }



    /**
     * Callbacks for a tap on the join entry or on a guard; the second one carries the guard's uid.
     */
    public interface OnGuardActionListener{
        void onAddGuardClicked();
        void onGuardItemClicked(int uid);
    }



    /**
     * 守护面板
     */
    class GuardPagerAdapter extends PagerAdapter{
        /**
         * Full guard list, including any join placeholder; pages are ten-item slices of it.
         */
        private List<GuardUserInfo> guards;
        private boolean showAddButton;
        private OnGuardActionListener listener;
        /**
         * pageView and listAdapter hold only the most recently instantiated page.
         */
        private View pageView;
        private GuardListAdapter listAdapter;

        public GuardPagerAdapter(List<GuardUserInfo> list, boolean add, OnGuardActionListener listener){
            guards = list;
            showAddButton = add;
            this.listener = listener;
            Logger2.debug(guards.size()+"");
        }

        @Override
        public int getCount() {
            // Ceiling of size over ten: 20 entries give 2 pages, 23 give 3, and an empty list
            // gives 0.
            return guards.size()%10 == 0 ? guards.size()/10 : guards.size()/10+1;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            pageView = LayoutInflater.from(context).inflate(R.layout.ivp_mob_guard_list, container, false);
            RecyclerView recyclerView = (RecyclerView)pageView.findViewById(R.id.recycler_mob_guard);
            GridLayoutManager gridLayoutManager = new GridLayoutManager(context,5);
            recyclerView.setLayoutManager(gridLayoutManager);
            final List<GuardUserInfo> pageGuards;
            // The last page takes the remainder and the others exactly ten, so with 23 entries
            // page 2 is subList(20, 23). subList returns views backed by guards, so the slices
            // hold the same elements.
            if(position == getCount() - 1){
                pageGuards = guards.subList(position*10, guards.size());
                listAdapter = new GuardListAdapter(pageGuards,true, showAddButton);
            }else{
                pageGuards = guards.subList(position*10, (position + 1) *10);
                listAdapter = new GuardListAdapter(pageGuards,false, showAddButton);
            }

            recyclerView.setAdapter(listAdapter);
            // pos is the index within this page. The join placeholder is the final entry of the
            // whole list, so on the last page its index is (size - 1) % 10, which is 2 with 23
            // entries. Any other position resolves to a guard's uid through the page slice.
            listAdapter.setListener(new ViewClickListener() {
                @Override
                public void onViewClicked(View view, int pos) {
                    // the last item of the last page is the join button only when it was added
                    if(showAddButton && position == getCount() - 1 && (guards.size()-1)%10 == pos){
                        listener.onAddGuardClicked();
                    }else{
                        listener.onGuardItemClicked(pageGuards.get(pos).getUid());
                    }
                }
            });
            // Attaches the page and returns the view itself as the key, matching the identity
            // check in isViewFromObject and the removal in destroyItem.
            container.addView(pageView);
            return pageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }


    /**
     *守护列表
     */
    public  class GuardListAdapter extends RecyclerView.Adapter implements  View.OnClickListener{
        private ViewClickListener listener = null;
        /**
         * This page's slice; isLastPage and showAddButton together decide whether its final item
         * is drawn as the join entry.
         */
        private List<GuardUserInfo> guards;
        private boolean isLastPage;
        private boolean showAddButton;
        public GuardListAdapter(List<GuardUserInfo> list, boolean isLastPage, boolean add){
            guards = list;
            this.isLastPage = isLastPage;
            showAddButton = add;
            this.notifyDataSetChanged();
            Logger2.debug(""+guards.size());
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createGuardViewHolder(parent,viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindGuardItem((GuardViewHolder)holder, position);
        }

        @Override
        public int getItemCount() {
            return guards.size();
        }

        public void setListener(ViewClickListener listener){
            this.listener = listener;
        }

        /**
         * Reports the in-page position that bindGuardItem stored in the avatar's tag.
         */
        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onViewClicked(v, (Integer) v.getTag());
            }
        }


        public GuardViewHolder createGuardViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.ivp_mob_guard_list_item, parent, false);
            return new GuardViewHolder(itemView);
        }

        /**
         * The join image and empty-guard text, with the guard icon hidden, appear only on the
         * final item of the last page and only when a join entry was added. Every other item shows
         * guard data. The avatar carries its in-page position as its tag for onClick.
         */
        public void bindGuardItem(GuardViewHolder holder, int position) {
            if(showAddButton){
                if(isLastPage && (position == guards.size()-1)){
                    holder.avatarView.setImageResource(R.drawable.ivp_mob_btn_be_guard);
                    holder.guardIcon.setVisibility(View.GONE);
                    holder.nickView.setText(R.string.imi_mob_guard_empty);
                }else{
                    bindGuardInfo(holder, position);
                }
            }else{
                bindGuardInfo(holder, position);
            }

            holder.avatarView.setOnClickListener(this);
            holder.avatarView.setTag(position);
        }

        class GuardViewHolder extends RecyclerView.ViewHolder {

            private final ImageView avatarView;
            private final TextView nickView;
            private final ImageView guardIcon;

            public GuardViewHolder(View itemView) {
                super(itemView);
                avatarView = (ImageView) itemView.findViewById(R.id.iv_guard_user);
                nickView = (TextView) itemView.findViewById(R.id.tv_guard_user_nick);
                guardIcon = (ImageView) itemView.findViewById(R.id.iv_guard);
            }
        }

        /**
         * Type 1 shows the month guard icon and type 2 the year icon; any other type leaves the
         * icon as it was.
         */
        private void bindGuardInfo(GuardViewHolder holder, int position) {
            GuardUserInfo info = guards.get(position);
            Logger2.debug(info.toString());
            ImageLoader.loadCircle(context, holder.avatarView, info.getAvatar());
            holder.nickView.setText(info.getNickname());
            int type = info.getType();
            if (type == 1) {
                holder.guardIcon.setImageResource(R.drawable.ivp_mob_btn_icon_guard_month);
            } else if (type == 2) {
                holder.guardIcon.setImageResource(R.drawable.ivp_mob_icon_guard_year);
            }

        }
    }


    /**
     * Appends only when no entry in the list has the host's uid, then refreshes the pager; the
     * adapter shares guardUsers, so it sees the new entry. setGuards must run first, since
     * pagerAdapter is created there.
     */
    public void addGuard(GuardUserInfo info){
        if(!containsUid(hostUid)){
            guardUsers.add(info);
            pagerAdapter.notifyDataSetChanged();
            onGuardListChanged();
        }
    }



    private void onGuardListChanged(){


    }

    /**
     * Linear scan of guardUsers for a matching uid, stopping at the first match.
     */
    private boolean containsUid(int uid){
        boolean contains = false;
        for(int i = 0; i < guardUsers.size(); i++){
            if(uid == guardUsers.get(i).getUid()){
                contains = true;
                break;
            }
        }
        return contains;
    }

}
