/*
 * A view holder that caches each findViewById result by id in a SparseArray, so repeated binds of
 * the same row skip the view-tree search. The typed getters share this cache and just cast the
 * result.
 */
package app.ui;

import android.support.annotation.IdRes;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * a simple viewHolder
 * no click lisenr
 */
public class CommonViewHolder extends RecyclerView.ViewHolder {
    private final SparseArray<View> views;

    public CommonViewHolder(View itemView) {
        super(itemView);
        views = new SparseArray<View>();
    }

    @SuppressWarnings("unchecked")
    private <T extends View> T findView(@IdRes int resId) {
        View view = views.get(resId);
        // An id that is not found stores null, so that id is searched again on every call.
        if (view == null) {
            view = itemView.findViewById(resId);
            views.put(resId, view);
        }
        // The cast is unchecked, so a wrong type fails at the caller's assignment and not here.
        return (T) view;
    }


    public View getView(@IdRes int resId) {
        return findView(resId);
    }

    public TextView getTextView(@IdRes int resId) {
        // Throws ClassCastException if the view with this id is not a TextView; the image and
        // button getters work the same way.
        return (TextView) findView(resId);
    }

    public ImageView getImageView(@IdRes int resId) {
        return (ImageView) findView(resId);
    }

    public Button getButton(@IdRes int resId) {
        return (Button) findView(resId);
    }
}
