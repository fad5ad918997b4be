/*
 * Fills a RecyclerView with one tab cell per entry of a string-array resource, pairing each title
 * with the drawable at the same index of a parallel typed array. Clicks flow back through one
 * listener: each inflated cell uses the adapter as its click handler, onBindViewHolder tags the
 * cell with its position, and onClick reads that tag to report which tab was hit.
 */
package com.welvidor.natives.ivp.mainpage.live.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvidor.natives.ivp.R;

import listener.ViewClickListener;

/**
 * 直播页Tab Adapter
 */
public class TabsAdapter extends RecyclerView.Adapter<TabsAdapter.ViewHolder> implements View.OnClickListener {

    private String[] titles;

    private TypedArray imageIds;

    /**
     * Holds only the most recently inflated cell; each onCreateViewHolder call overwrites it.
     */
    private View mView;

    private ViewClickListener mOnRecyclerViewItemClickListener;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView mTextView;
        final ImageView mIv;

        public ViewHolder(View itemView) {
            super(itemView);
            mTextView = (TextView) itemView.findViewById(R.id.tv_tab);
            mIv = (ImageView) itemView.findViewById(R.id.iv_tab);
        }
    }

    public TabsAdapter(Context context) {
        titles = context.getResources().getStringArray(R.array.imi_main_page_live);
        imageIds = context.getResources().obtainTypedArray(R.array.image_live_tab);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.popup_tabs_item, parent, false);
        mView = view;
        mView.setOnClickListener(this);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.mTextView.setText(titles[position]);
        // An index with no drawable in the image array yields 0, which clears the image.
        holder.mIv.setImageResource(imageIds.getResourceId(position, 0));
        // The tag is refreshed on every bind, so a recycled cell reports its current position to
        // onClick.
        holder.itemView.setTag(position);
    }

    @Override
    public int getItemCount() {
        // The count comes from titles alone, so the image array must have at least as many
        // entries.
        return titles.length;
    }

    public void setOnItemClickListener(ViewClickListener listener) {
        this.mOnRecyclerViewItemClickListener = listener;
    }

    @Override
    public void onClick(View v) {
        if (mOnRecyclerViewItemClickListener != null) {
            //注意这里使用getTag方法获取position
            mOnRecyclerViewItemClickListener.onViewClicked(v, (int) v.getTag());
        }
    }
}
