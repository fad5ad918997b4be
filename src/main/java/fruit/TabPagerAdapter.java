/*
 * Supplies the three chat-room pages (PublicChatFragment, PrimaryChatFragment and
 * AudienceFragment) to a ViewPager and builds the matching tab views with titles and icon
 * backgrounds. Fragments are created lazily and cached in fields, so each page keeps one instance.
 * createTabView fills the tab lists and the indicator view, which selectTab and showIndicator then
 * use, so it has to run first. Its positions must arrive so that none exceeds the number of tabs
 * already added; ascending order from 0 works.
 */
package fruit;

import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.welvidor.natives.ivp.sdk.R;

import app.mission.AudienceFragment;
import app.mission.PrimaryChatFragment;
import app.mission.PublicChatFragment;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ObjectAnimator;

import java.util.ArrayList;
import java.util.List;

public class TabPagerAdapter extends FragmentPagerAdapter {
    private List<View> tabViews;
    private List<TextView> tabTextViews;
    private PublicChatFragment publicFragment;
    private  PrimaryChatFragment privateFragment;
    private  AudienceFragment audienceFragment;
    private String[] titles;
    private View indicatorView;
    private Context context;

    /**
     * Its length, 3, sets getCount, so a new page needs an icon here, a title in the string array
     * and a case in getItem.
     */
    private int[] tabIcons= {R.drawable.ivp_chatroom_tab_public_icon_selector,
                             R.drawable.ivp_chatroom_tab_private_icon_selector,
                             R.drawable.ivp_chatroom_tab_audience_icon_selector};

    public TabPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        tabViews = new ArrayList<View>();
        tabTextViews = new ArrayList<TextView>();
        this.context = context;
        // createTabView reads titles[position], so the array needs at least getCount entries.
        titles = this.context.getResources().getStringArray(R.array.imi_fruit_room_tab_titles);
    }


    @Override
    public int getCount() {
        return tabIcons.length;
    }

    /**
     * Selects only the tab at page and clears the others, so the selectors show one active tab; a
     * page outside 0 to 2 clears them all.
     */
    public void selectTab(int page) {
        for(int i = 0; i <= getCount()-1;i++){
            if(i==page){
                tabViews.get(i).setSelected(true);
                tabTextViews.get(i).setSelected(true);
            }else {
                tabViews.get(i).setSelected(false);
                tabTextViews.get(i).setSelected(false);
            }

        }
    }

    private ValueAnimator indicatorAnimator;
    ObjectAnimator fadeAnimator;

    /**
     * The animator is built on the first call against the current indicatorView, so
     * createTabView(1) must run before it. Repeat count -1 with mode 2 makes the alpha fade from 1
     * to 0 and back without end. Start and end are posted to the view, so they run on its UI
     * thread.
     */
    public void showIndicator(boolean show) {
        if(fadeAnimator == null){
            fadeAnimator = ObjectAnimator.ofFloat(indicatorView, "alpha", new float[]{1.0F, 0.0F});
            fadeAnimator.setRepeatCount(-1);
            fadeAnimator.setRepeatMode(2);
        }
        if(show){
            indicatorView.post(new Runnable() {
                @Override
                public void run() {
                    fadeAnimator.setDuration(1000).start();
                }
            });
        }else {
            indicatorView.post(new Runnable() {
                @Override
                public void run() {
                    fadeAnimator.end();
                }
            });
        }
        // The previous listener is replaced on every call, after the post above, and the animator
        // is built only once.
        fadeAnimator.removeAllListeners();
        // Because start shows the dot and end hides it, showIndicator(false) both stops the
        // blinking and removes the dot.
        fadeAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                indicatorView.setVisibility(View.VISIBLE);
            }


            @Override
            public void onAnimationEnd(Animator animator2) {
                indicatorView.setVisibility(View.GONE);
            }
        });
    }

    public View createTabView(int position) {

        View tabView = LayoutInflater.from(context).inflate(R.layout.ivp_common_tab_web_room, null);
        TextView tv = (TextView) tabView.findViewById(R.id.ivp_common_tab_tv);
        // Only the second tab owns the indicator. Calling this again for position 1 replaces
        // indicatorView, but not an animator that is already built.
        if(position == 1) {
            indicatorView = tabView.findViewById(R.id.ivp_common_tab_point);
        }
        tabTextViews.add(position,tv);
        tv.setText(titles[position]);
        tabViews.add(position,tv);
        tv.setBackgroundResource(tabIcons[position]);
        // Preselects the first tab, so the tab row shows a selection before any selectTab call.
        if(position==0){
            tabViews.get(0).setSelected(true);
            tabTextViews.get(0).setSelected(true);
        }
        return tabView;
    }

    /**
     * The cached fields return the same instance whenever a position is asked for again. Positions
     * above 2 get a blank Fragment, which getCount keeps from being requested.
     */
    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        switch (position){
            case 0:
                if (publicFragment == null) {
                    publicFragment = new PublicChatFragment();
                }
                fragment = publicFragment;
                break;
            case 1:
                if (privateFragment == null) {
                    privateFragment = new PrimaryChatFragment();
                }
                fragment = privateFragment;
                break;
            case 2:
                if (audienceFragment == null) {
                    audienceFragment = new AudienceFragment();
                }
                fragment = audienceFragment;
                break;
            default:
                fragment = new Fragment();
        }
        return fragment;
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }
}
