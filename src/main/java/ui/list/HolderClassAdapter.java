/*
 * Pairs BaseListAdapter with a holder class. For a new row it instantiates the class through its
 * no-argument constructor and lets the holder inflate the view; for a recycled row it takes the
 * holder from the view's tag, where createView stored it. Either way the holder binds the item at
 * that position and its root view is returned.
 */
package ui.list;

import android.view.View;
import android.view.ViewGroup;

/**
 * Adapter that creates its item holders reflectively from a holder class.
 */
public class HolderClassAdapter<T> extends BaseListAdapter<T> {

    private Class<? extends BaseViewHolder> holderClass;

    public HolderClassAdapter(Class<? extends BaseViewHolder> clazz) {
        holderClass = clazz;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BaseViewHolder<T> holder;
        if (convertView == null) {
            holder = createHolder();
            holder.createView(position, parent);
        } else {
            holder = (BaseViewHolder<T>) convertView.getTag();
        }
        holder.bindData(getItem(position), position);
        return holder.getRootView();
    }

    /**
     * Class.newInstance needs an accessible no-argument constructor; when it fails the stack trace
     * is printed and null is returned.
     */
    private BaseViewHolder<T> createHolder() {
        BaseViewHolder<T> holder = null;
        try {
            holder = holderClass.newInstance();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return holder;
    }

}
