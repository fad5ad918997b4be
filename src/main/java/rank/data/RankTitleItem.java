/*
 * Holds one selection flag, set first by the constructor and changed later by setSelected.
 */
package rank.data;

public class RankTitleItem {

    private boolean selected = false;

    public RankTitleItem(boolean selected) {
        this.selected = selected;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
