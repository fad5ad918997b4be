/*
 * Callback contract for room events: actions by id, lifecycle hooks, adding, clicking, updating,
 * removing and enabling tabs by index, showing and hiding a panel, and room info with title, ids,
 * live flag and member count.
 */
package callback;

public interface RoomActionCallback {
    void onAction(int id);

    void onResume2();

    void onPause2();

    void onDestroy2();

    void onTabAdded(int id, String txt, int icon);

    void onTabClicked(int index);

    void onTabUpdated(int index, String txt, int icon);

    void onTabRemoved(int i);

    void setTabEnabled(int index, boolean enabled);

    void hidePanel();

    void showPanel();

    void onRoomInfo(
            String title,
            int rid,
            int sid,
            boolean isLive,
            int memberCount
    );
}
