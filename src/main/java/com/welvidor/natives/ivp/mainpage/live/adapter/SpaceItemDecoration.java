package com.welvidor.natives.ivp.mainpage.live.adapter;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.welvidor.natives.ivp.common.util.DensityUtil;

public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Only views for which parent.getChildAdapterPosition returns below 8 get a 28dp bottom offset. Other offsets
        // stay as passed in.
        if (parent.getChildAdapterPosition(view) < 8) {
            outRect.bottom = DensityUtil.dip2px(parent.getContext(), 28.0F);
        }
    }
}
