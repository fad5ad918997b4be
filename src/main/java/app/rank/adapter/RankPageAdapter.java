/*
 * Supplies the four ranking pages of the tab row: titles come from a fixed four-entry array and
 * getItem builds a RankTabFragment from the rank type and the response held at that moment.
 * Positions map to types 0→1, 1→2, 2→4, 3→5, the same mapping RankMultAdapter uses for tabType.
 * setResponse only affects fragments created after it is called.
 */
package app.rank.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.welvidor.natives.ivp.common.bean.mainpage.RankTabPageResponse;
import com.welvidor.natives.ivp.common.util.Logger2;
import rank.fragment.RankTabFragment;

public class RankPageAdapter extends FragmentPagerAdapter {


    private final static String TAG = "RankPageAdapter";
    private String[] pageTitles;
    private RankTabPageResponse response;
    private int rankType;
    private Context context;

    public RankPageAdapter(FragmentManager fm, Context context, RankTabPageResponse response) {
        super(fm);
        this.response = response;
        this.context = context;
        pageTitles = new String[4];
        pageTitles[0] = "富豪榜";
        pageTitles[1] = "明星榜";
        pageTitles[2] = "周星榜";
        pageTitles[3] = "礼物榜";
    }

    public RankTabPageResponse getResponse() {
        return response;
    }

    public void setResponse(RankTabPageResponse response) {
        this.response = response;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return pageTitles[position];
    }

    @Override
    public Fragment getItem(int position) {
        Logger2.debug(TAG, "getItem() rankType:"+(position + 1));
        // rankType is overwritten on every call, so it only holds the type of the most recently
        // created page.
        if (position < 2) {
            rankType = position + 1;
        } else {
            rankType = position + 2;
        }
        return RankTabFragment.newInstance(rankType,response);
    }

    @Override
    public int getCount() {
        return pageTitles.length;
    }
}
