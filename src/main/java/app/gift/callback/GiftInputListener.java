/*
 * Callbacks for a key code from the edit box and for the gift-count dialog closing.
 */
package app.gift.callback;

/**
 * 输入框弹出事件监听
 */

public interface GiftInputListener {
    void onEditDown(int keyCode);

    void onGiftNumDialogDismiss();
}
