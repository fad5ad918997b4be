/*
 * Adds a position-based item selection callback to the audience-list listener.
 */
package app.gift.callback;

import listener.AudienceListListener;

public interface GiftEventListener extends AudienceListListener {
    void onItemSelected(int position);
}
