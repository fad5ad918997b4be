/*
 * Builds the pages of a user profile pager, chosen by type. A host gets a stats page and a badge
 * page. A user gets a badge page and a car page. A car gets one car page. The bean for the chosen
 * type must be set before getItem runs. The setters do not call notifyDataSetChanged.
 */
package app.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import app.gift2.CarFragment;
import app.gift2.HostStatsFragment;
import app.gift2.MallFragment;
import com.welvidor.natives.ivp.common.util.Logger2;
import com.welvidor.natives.ivp.mobile.bean.MobCarBean;
import com.welvidor.natives.ivp.mobile.bean.MobHostBean;
import com.welvidor.natives.ivp.mobile.bean.MobUserBean;

public class UserPageAdapter extends FragmentPagerAdapter {

    public static final int TYPE_HOST = 0;
    public static final int TYPE_USER = 1;
    public static final int TYPE_CAR = 2;
    private MobHostBean host;
    /**
     * The constructor does not take a car, so setCar must be called before a TYPE_CAR page is
     * created.
     */
    private MobCarBean car;
    private MobUserBean user;
    private int type;
    private final static String TAG = "MobUserPageAdapter";

    public void setHost(MobHostBean host) {
        this.host = host;
    }

    public void setCar(MobCarBean car) {
        this.car = car;
    }

    public void setUser(MobUserBean user) {
        this.user = user;
    }

    public void setType(int type) {
        this.type = type;
    }

    public UserPageAdapter(FragmentManager fm, int type, MobHostBean host, MobUserBean user) {
        super(fm);
        this.host = host;
        this.user = user;
        this.type = type;
    }

    @Override
    public int getCount() {
        // A type that matches no case keeps the default of 2 pages.
        int count = 2;
        switch (type) {
            case TYPE_HOST:
                count = 2;
                break;
            case TYPE_USER:
                count = 2;
                break;
            case TYPE_CAR:
                count = 1;
                break;
        }
        return count;
    }

    @Override
    public Fragment getItem(int arg0) {

        Fragment fragment = null;
        switch (arg0) {
            case 0:
                if (type == TYPE_HOST) {
                    // For TYPE_HOST, host must be non-null. Its following, followed and viewer
                    // counts become the arguments of the stats fragment.
                    fragment = HostStatsFragment.newInstance(
                            host.getFollowingNum(), host.getFollowedNum(), host.getViewerCount());
                } else if (type == TYPE_USER) {
                    fragment = MallFragment.newInstance(user.getBadgeIdsArray());
                } else if (type == TYPE_CAR) {
                    fragment = CarFragment.newInstance(car);
                }
                break;
            case 1:
                if (type == TYPE_HOST) {
                    fragment = MallFragment.newInstance(host.getBadgeIdsArray());
                } else if (type == TYPE_USER) {
                    Logger2.debug(TAG, "car:" + user.getCar());
                    // Passes null for the badge ids together with the user's car, so this
                    // MallFragment gets only the car.
                    fragment = MallFragment.newInstance(null, user.getCar());
                }
                break;
        }
        return fragment;
    }


}
