/*
 * Screen that shows four achievement pages in a ViewPager linked to a TabLayout, one page per
 * AchieveTab constant. onCreate must run initViews, initTabs and setupPager in that order, because
 * the pager setup needs both the looked-up views and the tab list. Each tab gets a custom view
 * with a title and a badge image, and setBadgeVisible toggles that badge later.
 */
package com.welvidor.natives.ivp.mainpage.mine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvidor.natives.ivp.R;
import com.welvidor.natives.ivp.common.BaseActivity2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class IvpAchieveActivity extends BaseActivity2 {

	public static void start(Context context) {
		Intent intent = new Intent(context, IvpAchieveActivity.class);
		context.startActivity(intent);
	}

	private TabLayout tabLayout;
	private ViewPager viewPager;
	private List<AchieveTab> achieveTabs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ivp_activity_achieve);
		setTitle(getString(R.string.imi_mine_achieve));
		initViews();
		initTabs();
		setupPager();
	}

	private void initViews() {
		tabLayout = (TabLayout) findViewById(R.id.tab_achieve);
		viewPager = (ViewPager) findViewById(R.id.pager_achieve);
	}

	private void initTabs() {
		achieveTabs = new ArrayList<>();
		AchieveTab[] defaultTabs = AchieveTab.values();
		// Tabs follow enum declaration order, so list position matches each constant's index
		// field.
		Collections.addAll(achieveTabs, defaultTabs);
	}

	private void setupPager() {
		AchievePagerAdapter achievePagerAdapter = new AchievePagerAdapter(this, getSupportFragmentManager(), achieveTabs);
		// With four pages, keeping three off-screen on each side keeps every page alive once it is
		// created.
		viewPager.setOffscreenPageLimit(3);
		viewPager.setAdapter(achievePagerAdapter);
		tabLayout.setupWithViewPager(viewPager);
		for (int i = 0; i < achievePagerAdapter.getCount(); i++) {
			TabLayout.Tab tab = tabLayout.getTabAt(i);
			tab.setCustomView(R.layout.ivp_common_tab_with_badge);
			((TextView) tab.getCustomView().findViewById(R.id.tab_title)).setText(achievePagerAdapter.getPageTitle(i));
		}
		// Marks the first tab's custom view selected by hand so it starts styled as the current
		// tab.
		tabLayout.getTabAt(0).getCustomView().setSelected(true);
	}

	public void refreshSummary() {
		AchieveSummaryFragment.isNeedUpdate = true;
	}

	/**
	 * Needs setupPager to have run and an index from 0 to 3; getTabAt returns null outside the tab
	 * range.
	 */
	public void setBadgeVisible(int index, boolean isVisible) {
		View view = tabLayout.getTabAt(index).getCustomView();
		ImageView imageView = (ImageView) view.findViewById(R.id.tab_badge);
		if (isVisible) {
			imageView.setVisibility(View.VISIBLE);
		} else {
			imageView.setVisibility(View.GONE);
		}
	}

	public enum AchieveTab {
		SUMMARY("概要", AchieveSummaryFragment.class, 0),
		DAILY( "日常", AchieveTaskFragment.class, 1),
		GIFT("送礼", AchieveTaskFragment.class, 2),
		GAME("游戏", AchieveTaskFragment.class, 3);
		/**
		 * position follows declaration order; the daily, gift and game tabs share one fragment
		 * class.
		 */
		AchieveTab(String title, Class<?> clazz, int position) {
			this.title = title;
			fragmentClass = clazz;
			index = position;
		}

		String title;
		Class<?> fragmentClass;
		int index;
	}
}
