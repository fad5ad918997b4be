/*
 * Supplies the live page's tabs: one title per entry of the imi_main_page_live string array and a
 * new fragment for each position. The first tab is a feed and the last a select page. The others
 * are host lists that get their tab id and protocol id through a Bundle.
 */
package com.welvidor.natives.ivp.mainpage.live.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.welvidor.natives.ivp.R;
import com.welvidor.natives.ivp.common.util.Logger2;

import app.live.fragment.LiveBaseFragment;
import app.live.fragment.LiveFeedFragment;
import app.live.fragment.LiveHostOtherFragment;
import app.live.fragment.LiveSelectFragment;

public class LivePageAdatper extends FragmentStatePagerAdapter {

    private Context context;
    private String[] titles;

    private static final String TAG = "LivePageAdatper";

    public LivePageAdatper(FragmentManager fm, Context context) {
        super(fm);
        this.context = context;
        titles = context.getResources().getStringArray(R.array.imi_main_page_live);
    }

    @Override
    public int getCount() {
        // The tab count follows the string array length.
        return titles.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }

    private static final int TAB_ID_NEARBY = 1;
    private static final int TAB_ID_HOT = 2;
    private static final int TAB_ID_NEW = 3;
    private static final int TAB_ID_SELECT = 0;
    private static final int TAB_ID_MOB = 1;
    private static final int TAB_ID_FOCUS = 4;
    private static final int TAB_ID_MLIVE = 5;
    private static final int TAB_ID_OTHER = 3;
    private static final int TAB_ID_FULL = 1;

    /**
     * Holds only the fragment made by the latest getItem call.
     */
    private LiveBaseFragment curFragment;

    @Override
    public Fragment getItem(int position) {
        Logger2.debug(TAG, "position:" + position);
        // Position 0 is checked first and the last position next. So with two titles, position 1
        // gets LiveSelectFragment rather than the all-hosts tab.
        if (position == TAB_ID_SELECT) {
            curFragment = new LiveFeedFragment();
        } else if (position == (titles.length - 1)) {
            curFragment = new LiveSelectFragment();
        } else if (position == TAB_ID_FULL) {
            curFragment = new LiveHostOtherFragment();
            Bundle bundle = new Bundle();
            //standtute "-1" indicated all BroadCast
            bundle.putInt("KEY_BUNDLE_TABID", -1);
            int prtocolId = 2339;
            bundle.putInt("KEY_BUNDLE_PROTOCOLID", prtocolId);
            curFragment.setArguments(bundle);
        } else {
            curFragment = new LiveHostOtherFragment();
            Bundle bundle = new Bundle();
            // Middle tabs pass their position minus one with protocol 2340. Example: position 3
            // passes tab id 2.
            int id = position - 1;
            bundle.putInt("KEY_BUNDLE_TABID", id);
            int prtocolId = 2340;
            bundle.putInt("KEY_BUNDLE_PROTOCOLID", prtocolId);
            curFragment.setArguments(bundle);
        }

        return curFragment;
    }

}
