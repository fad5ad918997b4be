package listener;

import android.os.Message;

import com.welvidor.natives.ivp.common.bean.GiftTrackBean;

/**
 * Gift sending interface
 */
public interface GiftSender {
    /**
     * Send gift track
     *
     * @param giftTrack the gift track data
     */
    void sendGiftTrack(GiftTrackBean giftTrack);

    /**
     * Send generic message
     *
     * @param message the message to send
     */
    void onSendMsg(Message message);

    /**
     * Set fast gift settings
     */
    void onSetFastGift(int giftId, int userId, int count);
}
