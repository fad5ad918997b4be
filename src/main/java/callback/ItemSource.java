/*
 * Contract for a list fed with string items, with a private target name, an enable flag and a
 * refresh.
 */
package callback;

import java.util.List;

public interface ItemSource {
    String getPrivateTargetName();

    void addItem(String msg);

    void clearItems();

    List getItems();

    boolean isEnabled();

    void refresh();
}
