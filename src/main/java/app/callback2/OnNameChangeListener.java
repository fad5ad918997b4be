package app.callback2;

/**
 * Reports a tapped user in a rank list: onNameSelected with the room to enter, onNameChanged with
 * the user whose profile opens.
 */
public interface OnNameChangeListener {
    void onNameSelected(String nickName);

    void onNameChanged(int userId, String nickName);
}
