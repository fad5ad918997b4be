/*
 * Supplies the gift pages of a ViewPager, pairing the fragment and the gift page at the same
 * index. Every time a page is instantiated, its fragment is given that page's gifts. Each fragment
 * must be a GiftListFragment, and the two lists must have the same length, because instantiateItem
 * indexes pages by the fragment position.
 */
package app.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import app.gift2.GiftListFragment;
import com.welvidor.natives.ivp.mobile.ui.MobGiftView;

import java.util.List;

/**
 * 礼物信息提供类
 */
public class GiftPageAdapter extends FragmentPagerAdapter {
    private String tag = "GiftPageAdapter";

    private List<Fragment> fragments;
    private List<MobGiftView.GiftPage> pages;

    public GiftPageAdapter(FragmentManager fm, List<Fragment> fragments, List<MobGiftView.GiftPage> pages) {
        super(fm);
        this.fragments = fragments;
        this.pages = pages;
    }

    @Override
    public Fragment getItem(int arg0) {
        // With no fragments, getCount is 0, so this null return is not reached in normal paging.
        if (fragments == null || fragments.size() == 0)
            return null;
        Fragment   f = fragments.get(arg0);

        return f;
    }

    @Override
    public int getCount() {
        return fragments == null ? 0 : fragments.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The superclass may return a fragment that the FragmentManager already holds. Its gifts
        // are reset anyway, so a reused fragment shows the current page data.
        GiftListFragment fragment = (GiftListFragment) super.instantiateItem(container, position);
        fragment.setGifts(pages.get(position).getGifts());
        return fragment;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE: 每次 notifyDataSetChanged 都重新创建页面
        return -2;
    }

    /**
     * Both lists are replaced before the notify call. Because getItemPosition returns
     * POSITION_NONE, every page is then rebuilt from the new lists.
     */
    public void updatePages(List<MobGiftView.GiftPage> pages, List<Fragment> fragments) {
    	this.pages = pages;
        this.fragments = fragments;

        notifyDataSetChanged();
    }
}
