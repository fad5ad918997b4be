/*
 * Shows a three-page swipeable guide, shown once, and then opens the screen named by the
 * "nextActivity" extra. getViewReference finds the pager and dot row, and doEvent must run after
 * it because it uses both. doEvent reads the launch extras, picks the target, and attaches the
 * adapter and page listener. Swiping moves the highlighted dot. The third page's enter button
 * calls finishGuide, which saves that the guide was seen and forwards either the activity URL or
 * the room data.
 */
package com.welvidor.natives.ivp;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.welvidor.natives.ivp.common.BaseActivity;
import com.welvidor.natives.ivp.mainpage.IvpMainActivity;

/**
 * 用户引导界面
 */
public class AppGuideMapActivity extends BaseActivity {
	/**
	 * Number of guide pages, used by both the adapter and the dot loop, so the dot row needs at
	 * least this many children.
	 */
	public static final int PAGE_COUNT = 3;
	private ViewPager guideViewPager;
	private LinearLayout dotsGroup;
	private String roomId;
	private String actUrl;
	private String title;

	/**
	 * Created in the constructor so doEvent can set its target and finishGuide can add extras and
	 * start it.
	 */
	private Intent nextIntent;

	public AppGuideMapActivity() {
		nextIntent = new Intent();
	}

	@Override
	public void setContentLayout() {
		setContentView(R.layout.activity_app_guide_map);
	}

	@Override
	public void getViewReference() {
		dotsGroup = (LinearLayout) findViewById(R.id.dots_group_ll);// 横点
		guideViewPager = (ViewPager) findViewById(R.id.guide_view_pager);
		// Highlights the first dot because the pager opens on page 0 and onPageSelected has not
		// fired yet.
		dotsGroup.getChildAt(0).setSelected(true);
	}

	// pageview横点控制
	private void selectDot(int position) {
		// Selects exactly one dot; for example, position 1 selects child 1 and clears children 0
		// and 2.
		for (int i = 0; i < PAGE_COUNT; i++) {
			if (i == position) {
				dotsGroup.getChildAt(i).setSelected(true);
			} else {
				dotsGroup.getChildAt(i).setSelected(false);
			}
		}
	}

	@Override
	public void doEvent() {
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			roomId = extras.getString("roomId");
			actUrl = extras.getString("actUrl");
			title = extras.getString("title");

			// Only "main" and "welcome" set a target; with no extras or any other value,
			// nextIntent keeps no component.
			String next = extras.getString("nextActivity");
			if (next != null && next.equals("main")) {
				nextIntent.setClass(this, IvpMainActivity.class);
			} else if (next != null && next.equals("welcome")) {
				nextIntent
						.setComponent(new ComponentName(getPackageName(),
								"com.welvidor.natives.ivp.login.IvpWelcomeActivity"));
			}
		}

		GuidePagerAdapter adapter = new GuidePagerAdapter();
		guideViewPager.setAdapter(adapter);
		guideViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				selectDot(position);
			}
		});
	}

	@Override
	public void onClick(View v) {

	}

	private void finishGuide() {
		// 该值设为false，下次不再引导
		getSharedPreferences("FirstGuide", Context.MODE_PRIVATE).edit()
				.putBoolean("showGuide", false).commit();
		Bundle bundle = new Bundle();
		// An activity URL takes priority; the room fields are sent only when actUrl is empty and
		// roomId is not.
		if (!TextUtils.isEmpty(actUrl)) {
			bundle.putString("actUrl", actUrl);
			bundle.putString("title", title);
		} else if (!TextUtils.isEmpty(roomId)) {
			bundle.putString("roomId", roomId);
			Bundle extras = getIntent().getExtras();
			if (extras != null) {
				bundle.putString("mediaUrl", extras.getString("mediaUrl"));
				// Bundle.getInt gives 0 when the original intent had no hostId.
				bundle.putInt("hostId", extras.getInt("hostId"));
			}
		}

		nextIntent.putExtras(bundle);
		startActivity(nextIntent);
		finish();
	}

	class GuidePagerAdapter extends PagerAdapter {

		// GuidePagerAdapter返回共有多少屏
		@Override
		public int getCount() {
			return PAGE_COUNT;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Identity check works because instantiateItem returns the page view itself as the key
			// object.
			return view == object;
		}

		// 载入第index屏的操作
		@Override
		public Object instantiateItem(ViewGroup container, int index) {
			View view = null;
			switch (index) {
			case 0:
				view = new ImageView(container.getContext());
				((ImageView) view).setImageResource(R.drawable.guide_1);
				((ImageView) view).setScaleType(ImageView.ScaleType.FIT_XY);
				break;
			case 1:
				view = new ImageView(container.getContext());
				((ImageView) view).setImageResource(R.drawable.guide_2);
				((ImageView) view).setScaleType(ImageView.ScaleType.FIT_XY);
				break;

			case 2:
				view = View.inflate(container.getContext(),
						R.layout.ivp_app_guide_page3_layout, null);
				view.findViewById(R.id.enter_iv).setOnClickListener(
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								finishGuide();
							}
						});
				break;
			// Unreachable while getCount is 3, and a null view is then not added to the container.
			default:
				break;
			}

			if (view != null) {
				container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT);
			}
			return view;
		}

		// 移除第position屏的视图
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

	}
}
