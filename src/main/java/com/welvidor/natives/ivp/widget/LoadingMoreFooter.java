/*
 * Footer row for a RecyclerView list that shows one centered line of text. setState() switches it
 * between the loading, hidden and no-more states.
 */
package com.welvidor.natives.ivp.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvidor.natives.ivp.R;

/**
 *加载更多
 */
public class LoadingMoreFooter extends LinearLayout {

    public static final int STATE_LOADING = 0;
    public static final int STATE_HIDDEN = 1;
    public static final int STATE_NO_MORE = 2;

    private TextView loadingText;

    public LoadingMoreFooter(Context context) {
        super(context);
        initView();
    }

    public LoadingMoreFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public void initView(){
        setGravity( Gravity.CENTER);
        // RecyclerView.LayoutParams lets the footer be attached directly as a RecyclerView item
        // spanning the full row width.
        setLayoutParams(new RecyclerView.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));

        loadingText = new TextView(getContext());
        loadingText.setText("正在加载...");
        LayoutParams textParam  = new LayoutParams (LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        // The text sits one imi_gap_10dp dimension in from the left.
        textParam.setMargins((int)getResources().getDimension(R.dimen.imi_gap_10dp), 0, 0, 0);
        loadingText.setLayoutParams(textParam);

        addView(loadingText);
    }

    public void setProgressStyle(int style) {

    }

    /**
     * HIDDEN also resets the text to the loading message, so the footer reads correctly when shown
     * again. Values other than the three constants change nothing.
     */
    public void setState(int state) {
        switch(state) {
            case STATE_LOADING:
                loadingText.setText("正在加载");
                this.setVisibility(VISIBLE);
                break;
            case STATE_HIDDEN:
                loadingText.setText("正在加载");
                this.setVisibility(GONE);
                break;
            case STATE_NO_MORE:
                loadingText.setText("没有更多了");
                this.setVisibility(VISIBLE);
                break;
        }
    }
}
