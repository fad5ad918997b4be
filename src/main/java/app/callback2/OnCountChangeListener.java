package app.callback2;

/**
 * Reports the list position whose count changed.
 */
public interface OnCountChangeListener {
    void onCountChanged(int position);
}
