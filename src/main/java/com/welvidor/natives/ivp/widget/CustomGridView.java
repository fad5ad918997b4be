/*
 * GridView whose selector is transparent, so pressed or selected items draw no highlight. It also
 * measures to its full content height, for use inside an outer scrolling container.
 */
package com.welvidor.natives.ivp.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.widget.GridView;

public class CustomGridView extends GridView {

    public CustomGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Each constructor installs the transparent selector, so it applies however the view is
        // created.
        setSelector(new ColorDrawable(Color.TRANSPARENT));
    }

    public CustomGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSelector(new ColorDrawable(Color.TRANSPARENT));
    }

    public CustomGridView(Context context) {
        super(context);
        setSelector(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * 设置不滚动
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // AT_MOST with Integer.MAX_VALUE >> 2, the largest size a MeasureSpec can hold, lets every
        // row be measured and shown instead of clipping to a viewport.
        int expandSpec = MeasureSpec.makeMeasureSpec(
                Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);

    }
}
