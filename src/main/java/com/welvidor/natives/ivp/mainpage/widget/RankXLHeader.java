/*
 * Serves as the stretchable header of the rank list, a container whose height the list sets during
 * a drag but never below a fixed minimum. A three-value state runs the loading animation only
 * while refreshing. When the height falls back to the minimum, the header returns to normal, hides
 * its content and, if a refresh was running, asks the height listener to add a footer.
 */
package com.welvidor.natives.ivp.mainpage.widget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.welvidor.natives.ivp.R;

import app.callback2.RankHeightListener;

public class RankXLHeader extends LinearLayout {
    public final static int STATE_NORMAL = 0;
    public final static int STATE_READY = 1;
    public final static int STATE_REFRESHING = 2;

    private RankHeightListener callback;
    private LinearLayout container;
    private int state = STATE_NORMAL;
    private ImageView loadingIv;
    private AnimationDrawable loadingAnim;
    private boolean requestNet = false;

    private int headerHeight;
    public void setRequestNet(boolean requestNet){
    	this.requestNet = requestNet;
    	
    }
    public RankXLHeader(Context context) {
        super(context);
        init(context);
    }

    public RankXLHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public void setRankListHeightAction(RankHeightListener callback) {
        this.callback = callback;
    }
    
    public LinearLayout getmContainer(){
    	return container;
    }
    private void init(Context context) {
        // Same dimension the list uses for its top view height, so the header's minimum equals
        // that height.
        headerHeight = context.getResources().getDimensionPixelOffset(R.dimen.imi_fragment_rank_head_height);
        LayoutParams lp = new LayoutParams(
                LayoutParams.FILL_PARENT, headerHeight);
        container = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.ivp_common_xlistview_rank_header, null);
        addView(container, lp);
        setGravity(Gravity.BOTTOM);

        // Looked up through this only after addView, because the image lives inside the container.
        loadingIv = (ImageView) findViewById(R.id.iv_loading);
        container.setVisibility(INVISIBLE);
    }

    public void setState(int state) {
        // Repeating the current state restarts nothing: it stops the animation and, for the normal
        // state, hides the container again.
        if (state == this.state) {
        	 if(state == STATE_NORMAL) {
        		 container.setVisibility(INVISIBLE);
        	 }
            stopLoading();
            return;
        }
        if (state == STATE_REFRESHING) {
            startLoading();
        } else {
            stopLoading();
        }
        switch (state) {
        case STATE_NORMAL:
            if (this.state == STATE_READY) {
            }
            if (this.state == STATE_REFRESHING) {
            }
            container.setVisibility(INVISIBLE);
            break;
        case STATE_READY:
            if (this.state != STATE_READY) {
            }
            break;

        default:
            break;
        }
        this.state = state;
    }

    public void setVisiableHeight(int height) {
        // For a minimum of 200, a request of 150 sets 200 and then counts as back at rest.
        if (height < headerHeight) {
            height = headerHeight;
        }
        LayoutParams lp = (LayoutParams) container.getLayoutParams();
        lp.height = height;
        container.setLayoutParams(lp);

        if (height == headerHeight) {
            if (state == STATE_REFRESHING) {
                // Called without a null check, so the listener must be set before a refresh ends
                // at the minimum height.
                callback.addFooter();
            }
            setState(STATE_NORMAL);
        }
    }

    private void startLoading() {
    	
            loadingAnim = (AnimationDrawable) getResources().getDrawable(R.drawable.ivp_loading_refresh);
            loadingIv.setBackgroundDrawable(loadingAnim);
            loadingAnim.start();
    	
    }

    private void stopLoading() {
        if (loadingAnim != null) {
            loadingAnim.stop();
        }
    }

    /**
     * Returns the laid-out height, so right after setVisiableHeight it still reports the height
     * from the last layout pass.
     */
    public int getVisiableHeight() {
        return container.getHeight();
    }

}
