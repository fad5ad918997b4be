/*
 * Drives the chat room's four tabs. It hands a ViewPager one cached fragment per tab, builds each
 * tab header with its title and icon, tracks which header is selected, and blinks a small dot on
 * the second tab. Callers must build headers with createTabView for positions 0 to 3, in order,
 * before calling selectTab. They must also build position 1 before setPointVisible, because that
 * call captures the dot view. One ObjectAnimator drives the blinking, with its start and end
 * posted to the dot view's queue; release tears it down.
 */
package adapter;

import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import com.welvidor.natives.ivp.chatroom.ChatRoomState;
import com.welvidor.natives.ivp.sdk.R;
import app.mission.AudienceFragment;
import app.mission.HonorFragment;
import app.mission.PrimaryChatFragment;
import app.mission.PublicChatFragment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

// 直播间标签Adapter
public class RoomTabPagerAdapter extends FragmentPagerAdapter {

    private AudienceFragment audienceFragment;
    private PublicChatFragment publicFragment;
    private PrimaryChatFragment privateFragment;
    private HonorFragment honorFragment;
    private ChatRoomState tabListener;

    private View pointView;
    /**
     * Created lazily by setPointVisible and read directly by PointVisibilityTask; it is null until
     * the dot is first shown or hidden, and again after release.
     */
    ObjectAnimator animator;
    private ValueAnimator fadeAnimator;

    /**
     * Filled by createTabView at the tab's position, so index i holds tab i's view; selectTab
     * reads it by that same index.
     */
    private List<View> tabViews = new ArrayList<View>();
    private List<TextView> tabTitleViews = new ArrayList<TextView>();
    private List<View> tabContainers = new ArrayList<View>();
    private View.OnTouchListener touchListener;
    private int tabIndex;
    private String[] tabTitles;
    /**
     * The length of four sets getCount, so the title array loaded in the constructor needs at
     * least four entries.
     */
    private int[] tabIcons = {
            R.drawable.ivp_chatroom_tab_public_icon_selector,
            R.drawable.ivp_chatroom_tab_private_icon_selector,
            R.drawable.ivp_chatroom_tab_audience_icon_selector,
            R.drawable.ivp_chatroom_tab_honor_icon_selector};
    private Context context;

    public void setTabListener(ChatRoomState listener) {
        this.tabListener = listener;
    }

    public RoomTabPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        this.context = context;
        tabTitles = this.context.getResources().getStringArray(R.array.imi_chat_room_tab_titles);
    }

    public View.OnTouchListener getTouchListener() {
        return touchListener;
    }

    public void setTouchListener(View.OnTouchListener touchListener) {
        this.touchListener = touchListener;
    }

    /**
     * Stops the dot animation and drops both the animator and the dot view. A later
     * setPointVisible builds a fresh animator, but it needs createTabView(1) to have run again to
     * supply a dot. Listeners are removed only after cancel, so the end listener can still hide
     * the dot while cancelling.
     */
    public void release() {
        if (animator != null) {
            animator.setRepeatCount(1);
            animator.cancel();
            animator.removeAllListeners();
            animator = null;
            pointView = null;
        }
    }

    @Override
    public int getCount() {
        return tabIcons.length;
    }

    public void selectTab(int index) {
        // Loops over every getCount position, so all four headers must already exist. The chosen
        // index is selected and every other one is cleared; an out-of-range index clears all of
        // them.
        for (int i = 0; i <= this.getCount() - 1; i++) {
            if (i == index) {
                tabViews.get(i).setSelected(true);
                tabTitleViews.get(i).setSelected(true);
            } else {
                tabViews.get(i).setSelected(false);
                tabTitleViews.get(i).setSelected(false);
            }
        }
    }

    /**
     * Builds the alpha animator on first use from the current dot view. It then posts a start or
     * an end to the dot's message queue, so the animator is driven on that view's thread. Starting
     * shows the dot and fades it between opaque and transparent; ending triggers onAnimationEnd,
     * which hides the dot.
     */
    public void setPointVisible(boolean show) {

        if (animator == null) {
            animator = ObjectAnimator.ofFloat(pointView, "alpha", new float[]{1.0f, 0.0f});
            // repeat forever, reversing direction each time
            animator.setRepeatCount(-1);
            animator.setRepeatMode(2);

            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // The listeners read the pointView field when they fire, not the view the
                    // animator was built with.
                    pointView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    pointView.setVisibility(View.GONE);
                }
            });
        }

        if (show) {
            pointView.post(new PointVisibilityTask(this, true));
        } else {
            pointView.post(new PointVisibilityTask(this, false));
        }
    }

    /**
     * Static and holding the adapter only weakly, so a pending post does not keep the adapter
     * alive. If the adapter is gone, or release has nulled the animator before the task runs, the
     * task does nothing.
     */
    static class PointVisibilityTask implements Runnable {

        private WeakReference<RoomTabPagerAdapter> owner;
        private boolean start;

        public PointVisibilityTask(RoomTabPagerAdapter adapter, boolean start) {
            this.start = start;
            owner = new WeakReference<RoomTabPagerAdapter>(adapter);
        }

        @Override
        public void run() {
            RoomTabPagerAdapter adapter = owner.get();
            if (adapter != null && adapter.animator != null) {
                if (start) {
                    adapter.animator.start();
                } else {
                    // end jumps to the final value and notifies the end listener even though the
                    // repeat count is infinite.
                    adapter.animator.end();
                }
            }
        }
    }

    /**
     * Inflates one header without a parent and sets its title text and icon background from the
     * arrays at position. It then records the title at that index, and the first header starts
     * selected. List.add(index) throws when the index exceeds the current size, so positions must
     * be built in ascending order from 0. Building the same position twice shifts the later
     * entries.
     */
    public View createTabView(final int position) {
        View view = LayoutInflater.from(context).inflate(R.layout.ivp_common_tab_web_room, null);
        TextView tv = (TextView) view.findViewById(R.id.ivp_common_tab_tv);
        if (position == 1) {
            // Only the second tab carries the dot that setPointVisible animates.
            pointView = view.findViewById(R.id.ivp_common_tab_point);
        }
        tabTitleViews.add(position, tv);
        tv.setText(tabTitles[position]);
        tabViews.add(position, tv);
        tv.setBackgroundResource(tabIcons[position]);
        if (position == 0) {
            tabViews.get(0).setSelected(true);
            tabTitleViews.get(0).setSelected(true);
        }
        return view;
    }

    @Override
    public Fragment getItem(int position) {
        // Each tab's fragment is created once and kept in a field, so repeated calls for the same
        // position return the same instance.
        Fragment ret;
        switch (position) {
            case 0:
                if (publicFragment == null) {
                    publicFragment = new PublicChatFragment();
                }
                ret = publicFragment;
                break;
            case 1:
                if (privateFragment == null) {
                    privateFragment = new PrimaryChatFragment();
                }
                ret = privateFragment;
                break;
            case 2:
                if (audienceFragment == null) {
                    audienceFragment = new AudienceFragment();
                }
                ret = audienceFragment;
                break;
            case 3:
                if (honorFragment == null) {
                    honorFragment = new HonorFragment();
                }
                ret = honorFragment;
                break;
            default:
                // Positions past 3 lie outside getCount; they get a blank fragment instead of
                // null.
                ret = new Fragment();
                break;
        }
        return ret;
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }
}
