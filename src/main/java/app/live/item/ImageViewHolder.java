/*
 * Quick-adapter row holder that adds image loading, using the Context given at construction.
 */
package app.live.item;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseViewHolder;

import app.image.ImageLoader;

public class ImageViewHolder extends BaseViewHolder {

    private Context context;

    public ImageViewHolder(View view, Context context) {
        super(view);
        this.context = context;
    }

    /**
     * Finds the ImageView by id and hands url to ImageLoader, then returns this so that calls can
     * be chained.
     */
    public BaseViewHolder loadImage(int viewId, String url) {

        ImageView imageView = getView(viewId);

        new ImageLoader.Builder(context).setUrl(url).build().display(imageView);

        return this;

    }
}
