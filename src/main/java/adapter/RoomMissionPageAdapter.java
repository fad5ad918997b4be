/*
 * Supplies a room's three mission pages. Positions 0 and 1 both build a DayAndSpiderFragment that
 * receives the position index, and position 2 builds a FestivalMissionFragment from the mission
 * given at construction. getItem creates a fresh fragment on each call, and FragmentPagerAdapter
 * calls it only when it has no stored fragment for that position.
 */
package adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.welvidor.natives.ivp.chatroom.entity.FestivalMission;
import com.welvidor.natives.ivp.common.BaseFragment;
import com.welvidor.natives.ivp.common.util.Logger2;

import app.mission.DayAndSpiderFragment;
import app.mission.FestivalMissionFragment;

public class RoomMissionPageAdapter extends FragmentPagerAdapter {

    private static final String TAG = "RoomMissionPageAdapter";
    private String roomId;
    private FestivalMission mission;

    public RoomMissionPageAdapter(String roomId, FestivalMission mission, FragmentManager fm) {
        super(fm);
        this.roomId = roomId;
        this.mission = mission;
        Logger2.debug(TAG, "RoomMissionPageAdapter():" + roomId);
    }

    @Override
    public Fragment getItem(int i) {

        BaseFragment fragment = null;
        Logger2.debug(TAG, "position:" + i);
        switch (i) {
            case 0:
            case 1:
                fragment = DayAndSpiderFragment.newInstance(roomId, i);
                break;
            case 2:
                fragment = FestivalMissionFragment.newInstance(roomId, mission);
                break;
        }
        // Any index other than 0, 1 or 2 leaves fragment null; getCount keeps the pager inside
        // that range.
        return fragment;
    }

    @Override
    public int getCount() {
        // This count must match the cases handled in getItem.
        return 3;
    }

}
