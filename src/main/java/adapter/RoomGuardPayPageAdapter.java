/*
 * Builds the guard payment pager. The page count and titles come from a string array resource, and
 * each page is a GuardPayFragment created from its position, the room id and the guard type passed
 * to the constructor.
 */
package adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import app.mission.GuardPayFragment;

import com.welvidor.natives.ivp.common.util.Logger2;
import com.welvidor.natives.ivp.sdk.R;

public class RoomGuardPayPageAdapter extends FragmentPagerAdapter {
    private static final String TAG = "RoomGuardPayPageAdapter";
    private String roomId;
    private String[] titles;
    private int guardType;

    public RoomGuardPayPageAdapter(Context context, String roomId, int payType, FragmentManager fm) {
        super(fm);
        this.roomId = roomId;
        this.guardType = payType;
        // Titles are read once here, so the page count stays fixed for the adapter's life.
        titles = context.getResources().getStringArray(R.array.ivp_room_guard_pay_title);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public Fragment getItem(int position) {
        Logger2.debug(TAG,"position:"+position);
        // FragmentPagerAdapter calls getItem only when the FragmentManager holds no fragment for
        // that position yet, so a fragment is created once per page rather than on every visit.
        return GuardPayFragment.newInstance(position,roomId,guardType);
    }
}
