package app.callback2;

/**
 * Reports the index of the selected title.
 */
public interface OnIndexSelectListener {
    void onIndexSelected(int index);
}
