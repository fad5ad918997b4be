/*
 * Shows a caller-supplied list of prebuilt views as pager pages. instantiateItem adds the page at
 * position to the container and returns the view as its own key, and destroyItem removes it.
 * saveState returns nothing, so pages are rebuilt from the list and no state is kept across a
 * restore.
 */
package adapter;

import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.List;

public class ViewPagerAdapterAlt extends PagerAdapter {

    /**
     * Read on every call, so changing the list needs notifyDataSetChanged. Each view may appear
     * only once, since it is added to the container as a child.
     */
    public List<View> pages;

    public ViewPagerAdapterAlt(List<View> pages) {
        this.pages = pages;
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView(pages.get(position));
    }

    @Override
    public void finishUpdate(View container) {
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public Object instantiateItem(View container, int position) {
        ((ViewPager) container).addView(pages.get(position), 0);
        return pages.get(position);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity comparison suffices because instantiateItem returns the page view itself as the
        // key.
        return view == object;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    @Override
    public Parcelable saveState() {
        return null;
    }

    @Override
    public void startUpdate(View container) {
    }
}
