package callback;

/**
 * Told when the anchor checks before a broadcast have passed and the live can start.
 */
public interface AnchorCallback {
    void onSuccess();
}
