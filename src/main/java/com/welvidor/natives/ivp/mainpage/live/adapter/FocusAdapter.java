/*
 * Fills a popup list with followed hosts and then watched hosts, one row per FocusBean in a shared
 * list, with a header row at the start of each group. The caller passes the header counts through
 * getFollowData and getWatchedData. mFollowSize marks where the watched group starts, so these
 * must be set before the list draws. Each row shows a name, an avatar and a live badge. A tap
 * opens the host's room through ImiSdkClient and then dismisses the popup window given at
 * construction.
 */
package com.welvidor.natives.ivp.mainpage.live.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welvidor.natives.ivp.R;
import com.welvidor.natives.ivp.common.bean.mainpage.FocusBean;
import com.welvidor.natives.ivp.mainpage.IvpMainActivity;

import app.image.ImageLoader;
import app.image.ImiSdkClient;

import java.util.List;

public class FocusAdapter extends BaseAdapter {

    private List<FocusBean> mList;

    /**
     * Dismissed after every row tap, whichever room action ran.
     */
    private PopupWindow mFocusWindow;

    private int mFollowLiveNum;
    private int mFollowNum;
    /**
     * Number of follow rows at the head of mList; the row at this index starts the watched group.
     */
    private int mFollowSize;

    private int mWatchedLiveNum;
    private int mWatchedNum;

    private IvpMainActivity mContext;

    public FocusAdapter(Context context, List<FocusBean> list, PopupWindow focusWindow) {
        // The cast requires the context to be an IvpMainActivity; any other context throws
        // ClassCastException here.
        mContext = (IvpMainActivity) context;
        mList = list;
        mFocusWindow = focusWindow;
    }

    /**
     * Only stores the numbers and triggers no refresh, so set them before the list binds or call
     * notifyDataSetChanged afterwards.
     */
    public void getFollowData(int liveNum, int followNum, int size) {
        mFollowLiveNum = liveNum;
        mFollowNum = followNum;
        mFollowSize = size;
    }

    public void getWatchedData(int watchedLiveNum, int watchedNum) {
        mWatchedLiveNum = watchedLiveNum;
        mWatchedNum = watchedNum;
    }

    public void clear() {
        // Empties the list passed to the constructor, since mList holds that same reference.
        mList.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public FocusBean getItem(int i) {
        return mList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder = null;
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.layout_live_focus_item, viewGroup, false);
            // The holder tags itself onto the view, so a recycled view returns it through getTag.
            holder = new ViewHolder(view);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // Headers show at index 0 and at mFollowSize. Example: 3 followed and 2 watched entries
        // give headers at rows 0 and 3. With no followed entries, both tests hit row 0 and it gets
        // the watched header.
        if (i == 0 || i == mFollowSize) {
            holder.mLlTitle.setVisibility(View.VISIBLE);
        } else {
            holder.mLlTitle.setVisibility(View.GONE);
        }

        String followStr = viewGroup.getContext().getResources()
                .getString(R.string.imi_follow_title);
        String watchedStr = viewGroup.getContext().getResources()
                .getString(R.string.imi_watch_title);
        // Each format string receives the live count first, then the second count.
        if (i == 0 && mFollowSize != 0) {
            holder.mTvTitle.setText(String.format(followStr, mFollowLiveNum, mFollowNum));
        } else if (i == mFollowSize) {
            holder.mTvTitle.setText(String.format(watchedStr, mWatchedLiveNum, mWatchedNum));
        }

        final FocusBean item = mList.get(i);
        holder.mTvName.setText(item.getNickName().trim());
        ImageLoader.loadWithPlaceholder(mContext, holder.mIvAvatar, item.getImageUrl(), R.drawable.ivp_common_defualt_avatar_60);
        // isLive 0 hides the badge and any other value shows it. The badge is a recommend badge
        // when isRecommend is 1, otherwise a live badge with a device icon.
        if (item.getIsLive() == 0) {
            holder.mLlType.setVisibility(View.GONE);
        } else {
            holder.mLlType.setVisibility(View.VISIBLE);
            if (item.getIsRecommend() == 1) {
                holder.mTvType.setText("推荐");
                holder.mLlType.setBackgroundResource(R.drawable.shape_live_recommend);
                holder.mIvType.setVisibility(View.GONE);
            } else {
                holder.mTvType.setText("直播");
                holder.mLlType.setBackgroundResource(R.drawable.shape_live_follow);
                holder.mIvType.setVisibility(View.VISIBLE);
                // Room type 1 uses the PC icon and 9 the mobile icon; other types keep whatever
                // image the recycled view held.
                if (item.getRoomType() == 1) {
                    holder.mIvType.setImageResource(R.drawable.icon_focus_pc);
                } else if (item.getRoomType() == 9) {
                    holder.mIvType.setImageResource(R.drawable.icon_focus_mobile);
                }
            }
        }

        holder.mLlItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Room type 1 enters by room id. Type 9 logs in with the emcee id parsed by
                // Integer.valueOf, which throws NumberFormatException on a non-numeric id. Other
                // types run no room call but still close the popup.
                if (item.getRoomType() == 1) {
                    ImiSdkClient.getInstance().enterRoomById(item.getRoomId());
                } else if (item.getRoomType() == 9) {
                    ImiSdkClient.getInstance().login(mContext, 9, item.getRoomId(),
                            Integer.valueOf(item.getEmceeId()), item.getMediaUrl());
                }
                mFocusWindow.dismiss();
            }
        });

        return view;
    }

    class ViewHolder {

        View mView;

        private final View mLlTitle;
        private final TextView mTvTitle;

        private final ImageView mIvAvatar;
        private final View mLlType;
        private final ImageView mIvType;
        private final TextView mTvType;
        private final TextView mTvName;
        private final View mLlItem;

        public ViewHolder(View view) {
            mView = view;
            mView.setTag(this);

            mTvName = (TextView) mView.findViewById(R.id.tv_focus_name);
            mLlItem = mView.findViewById(R.id.ll_item);

            mLlTitle = mView.findViewById(R.id.ll_focus_title);
            mTvTitle = (TextView) mView.findViewById(R.id.tv_focus_title);

            mIvAvatar = (ImageView) mView.findViewById(R.id.iv_focus_avatar);
            mLlType = mView.findViewById(R.id.ll_focus_type);
            mIvType = (ImageView) mView.findViewById(R.id.iv_focus_type);
            mTvType = (TextView) mView.findViewById(R.id.tv_focus_type);
        }
    }

}
