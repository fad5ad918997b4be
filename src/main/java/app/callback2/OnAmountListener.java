package app.callback2;

/**
 * Reports the index picked in an amount list.
 */
public interface OnAmountListener {
    void onAmountChanged(int index);
}
