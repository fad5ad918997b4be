/*
 * Looks up a gift's display name from its integer id.
 */
package app.gift.callback;

/**
 * 提供礼物名称
 */

public interface GiftNameProvider {
    String getGiftName(int giftId);
}
