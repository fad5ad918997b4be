package app.callback2;

import com.welvidor.natives.ivp.common.bean.mainpage.FoundGiftBean;

/**
 * Reports the gift whose row button was tapped in the found-gift list.
 */
public interface FocusGiftListener {
    void onGiftFound(FoundGiftBean gift, int position, int receiveMax);
}
