/*
 * Supplies one page per achievement tab to a view pager, reading titles and the page count from
 * the same tab list. Each page is a new instance of the tab's fragmentClass, created by class
 * name, with the tab's index passed as the "taskType" argument.
 */
package com.welvidor.natives.ivp.mainpage.mine;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public class AchievePagerAdapter extends FragmentPagerAdapter {

    private List<IvpAchieveActivity.AchieveTab> tabs;
    private Context context;

    public AchievePagerAdapter(Context context, FragmentManager fm, List<IvpAchieveActivity.AchieveTab> tabList) {
        super(fm);
        this.context = context;
        tabs = tabList;
    }

    @Override
    public Fragment getItem(int position) {
        Bundle bundle = new Bundle();
        // "taskType" is the key AchieveTaskFragment reads in onAttach, so the two must stay in
        // step.
        bundle.putInt("taskType", tabs.get(position).index);
        return Fragment.instantiate(context, tabs.get(position).fragmentClass.getName(), bundle);
    }

    @Override
    public int getCount() {
        return tabs.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabs.get(position).title;
    }
}
