/*
 * A RecyclerView adapter base class for a list of items. Subclasses give the layout for each view
 * type and bind each item. The base class inflates rows, attaches an optional click listener and
 * keeps the parent's context for string lookups.
 */
package app.ui;

import android.content.Context;
import android.support.annotation.StringRes;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import listener.ViewClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * use for list data most is a bean; and the item layout is a xml for layout ,include one or more viewType
 */
public abstract class BaseListAdapter<T> extends RecyclerView.Adapter<CommonViewHolder> {
    /**
     * The caller's list is kept by reference, so changes made to it elsewhere need a matching
     * notify call.
     */
    protected List<T> items;
    protected Context context;
    private ViewClickListener itemClickListener;


    public BaseListAdapter(List<T> items) {
        // A null list becomes an empty one, so getItemCount and onBindViewHolder never see null.
        this.items = items==null?new ArrayList<T>():items;
    }

    /**
     * The position must be within the list or the list throws; the item is removed, then the new
     * one is inserted at the same index.
     */
    public void replaceItem(int position, T item) {
        items.remove(position);
        items.add(position, item);
        notifyItemChanged(position);
    }



    @Override
    public CommonViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        // The context is set only here, so getString called before the first view holder is
        // created throws NullPointerException.
        context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(getItemLayout(viewType), parent, false);
        final CommonViewHolder holder = new CommonViewHolder(view);
        // The listener is attached only when a holder is created; a listener set later never
        // reaches holders that already exist.
        if (itemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time, so it stays current after items move.
                    itemClickListener.onViewClicked(holder.itemView, holder.getLayoutPosition());
                }
            });
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(CommonViewHolder holder, int position) {
        bindItem(holder, position, items.get(position));
    }

    protected abstract void bindItem(CommonViewHolder holder, int position, T t);

    protected String getString(@StringRes int resId) {
        return context.getString(resId);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    public void setItemClickListener(ViewClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    protected abstract int getItemLayout(int viewType);

}
