/*
 * Receives a NormalGiftView once that view is ready.
 */
package app.gift.callback;

import com.welvidor.natives.ivp.mobile.ui.NormalGiftView;

public interface NormalGiftCallback {
    void onGiftViewReady(NormalGiftView normalGiftView);
}
