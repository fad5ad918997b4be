/*
 * Supplies a ViewPager with one fragment per gift page, using fragments and page data as parallel
 * lists that share indexes. Each time a page is instantiated, its GiftFragment gets that page's
 * gifts. updatePages swaps both lists and makes every page rebuild.
 */
package adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import app.gift.GiftFragment;

import com.welvidor.natives.ivp.chatroom.ui.GiftView;

import java.util.List;

public class GiftPageAdapter extends FragmentPagerAdapter {
    private String TAG = "GiftPageAdapter";

    private List<Fragment> fragments;
    private List<GiftView.GiftPage> gifts;
    
    public GiftPageAdapter(FragmentManager fm,List<Fragment> fragments,List<GiftView.GiftPage> gifts) {
        super(fm);
        this.fragments=fragments;
        this.gifts=gifts;
    }

    @Override
    public Fragment getItem(int position) {
        // A null or empty fragment list yields no fragment, matching getCount, which returns 0 in
        // both cases.
        if(fragments==null || fragments.size()==0)return null;
        return fragments.get(position);
    }
    
    @Override
    public int getCount() {
        return fragments == null ? 0 : fragments.size();
    }

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// The superclass may return a fragment already held by the FragmentManager without calling
		// getItem, so the gifts are set here on every instantiation. Every fragment must therefore
		// be a GiftFragment, and the gifts list needs an entry at each fragment position.
		GiftFragment fragment = (GiftFragment) super.instantiateItem(container, position);
		fragment.setGifts(gifts.get(position).getGifts());
		return fragment;
	}

	@Override
	public int getItemPosition(Object object) {
		// Returning POSITION_NONE makes ViewPager treat every page as removed on
		// notifyDataSetChanged, so updatePages rebuilds all of them.
		return POSITION_NONE;
	}

	public void updatePages(List<GiftView.GiftPage> gifts, List<Fragment> fragments) {
		this.gifts = gifts;
		this.fragments = fragments;
		// Both lists are replaced before notifying, so the rebuild reads matching new data.
		notifyDataSetChanged();
	}
}
