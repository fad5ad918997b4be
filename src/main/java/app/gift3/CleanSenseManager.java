/*
 * Keeps one shared record of the live room's screen state and a measured header height. Callers
 * reach it through getInstance, which creates the object on the first call. State starts at
 * PREPARE, can be set to any value, and reset returns it to PREPARE. isLiving and isLivingClean
 * each match exactly one state.
 */
package app.gift3;

import android.view.View;

import com.welvidor.natives.ivp.common.util.ScreenUtil;
import com.welvidor.natives.ivp.common.util.Logger2;

/**
 * Holds the live room's clean-screen state and header height.
 */


public class CleanSenseManager {
    private static final String TAG = "CleanSenseUtil";
    private float liveHeaderHeight;
    private static CleanSenseManager instance;
    private CleanState state = CleanState.PREPARE;

    public void updateHeaderHeight(View headerView, int remainHeight) {
        // Example: a header measured at 120 with remainHeight 20 stores 140. The value stays until
        // the next call and is 0 before the first call.
        liveHeaderHeight = ScreenUtil.getViewHeight(headerView) + remainHeight;
        Logger2.debug(TAG, "liveHeaderHeight:" + liveHeaderHeight);
    }

    public float getLiveHeaderHeight() {
        return liveHeaderHeight;
    }

    public enum CleanState {
        PREPARE, LIVING, LIVING_CLEAN, FINISH
    }

    public static CleanSenseManager getInstance() {
        if (instance == null) {
            instance = new CleanSenseManager();
        }

        return instance;
    }

    public CleanState getState() {
        return state;
    }

    public void setState(CleanState state) {
        if (this.state == state) {
            return;
        }
        this.state = state;
    }

    public void reset() {
        instance.state = CleanState.PREPARE;
    }

    public boolean isLivingClean() {
        return state == CleanState.LIVING_CLEAN;
    }

    public boolean isLiving() {
        return state == CleanState.LIVING;
    }
}
