/*
 * Declares a single no-argument method, hideTrackView, for implementers to provide.
 */
package listener;

/**
 * 刷新能力接口
 */
public interface Refreshable {
    void hideTrackView();
}
