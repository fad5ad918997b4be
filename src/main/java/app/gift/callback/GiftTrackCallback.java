/*
 * Receives gift display output: tip and message spans (shown, appended or prepended), gift track
 * beans, int-keyed track updates with an object payload, banner fields, and a finish signal.
 */
package app.gift.callback;

import android.text.SpannableString;
import android.text.SpannableStringBuilder;

import com.welvidor.natives.ivp.common.bean.GiftTrackBean;

public interface GiftTrackCallback {
    void showTip(SpannableString tipContent);

    void showMessage(SpannableStringBuilder spannableStringBuilder);

    void showGiftTrack(GiftTrackBean giftTrackBean);

    void onFinish2();

    void updateTrack(int msgOne, Object obj);

    void showBanner(String nickName, String giftName, String num, String tempJpg);

    void appendMessage(SpannableStringBuilder spannableStringBuilder);

    void prependMessage(SpannableStringBuilder prependMessageSb);
}
