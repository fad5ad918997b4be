/*
 * Holds the rows in one internal ArrayList that is only ever modified in place, so getItems
 * returns the same list the adapter keeps changing. The mutators copy or add elements and call
 * notifyDataSetChanged so an attached list redraws; subclasses supply getView, and item ids are
 * the positions themselves.
 */
package ui.list;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseListAdapter<T> extends BaseAdapter {

    private List<T> items = new ArrayList<>();

    /**
     * Copies the given elements into the existing list rather than keeping the caller's list, so
     * later changes to the argument do not reach the adapter.
     */
    public void setItems(List<T> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    public void addItem(T item) {
        items.add(item);
        notifyDataSetChanged();
    }

    /**
     * pos must lie in 0..getCount(); ArrayList.add throws IndexOutOfBoundsException otherwise.
     */
    public void insertItem(T item, int pos) {
        items.add(pos, item);
        notifyDataSetChanged();
    }

    public void appendItems(List<T> items) {
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    public void clear() {
        items.clear();
    }

    public List<T> getItems() {
        return items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an item's id changes when items are inserted before it.
        return position;
    }
}
