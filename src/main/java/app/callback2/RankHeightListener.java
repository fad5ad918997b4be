package app.callback2;

/**
 * Called when the rank list header is back at its normal height after a refresh.
 */
public interface RankHeightListener {
    void addFooter();
}
