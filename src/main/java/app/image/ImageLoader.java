/*
 * Wraps Glide for loading images in two ways. Static helpers start a request straight into an
 * ImageView, or block until they get a Bitmap or File. The Builder turns its collected options
 * into one DrawableRequestBuilder and stores it in a new ImageLoader. That stored request starts
 * only when display, setTarget or setDrawableCallback is called. The static helpers catch every
 * exception and print it, so no failure reaches the caller, and the blocking getters return null
 * instead.
 */
package app.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.animation.ViewPropertyAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import com.welvidor.natives.ivp.common.util.Logger2;
import com.welvidor.natives.ivp.common.util.ResizeTransform;

import jp.wasabeef.glide.transformations.BlurTransformation;
import jp.wasabeef.glide.transformations.CropCircleTransformation;
import jp.wasabeef.glide.transformations.GrayscaleTransformation;
import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

import java.io.File;
import java.util.concurrent.ExecutionException;

public class ImageLoader {
    private static final String TAG = "BitmapHelper";
    /**
     * Set only by Builder.build. A loader created with new ImageLoader() keeps null here, so all
     * three start methods do nothing.
     */
    DrawableRequestBuilder request;

    public static void load(Context context, ImageView view, String url) {
        try {
            Glide.with(context).load(url).into(view);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static void loadResource(Context context, ImageView view, int id) {
        try {
            // Decodes the resource as a GIF and keeps only the source data in the disk cache, not
            // transformed results.
            Glide.with(context).load(id).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(view);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void loadSource(Context context, ImageView view, String url) {
        try {
            // Same GIF decoding and source-only disk caching as loadResource, but for a URL.
            Glide.with(context).load(url).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(view);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void loadWithPlaceholder(Context context, ImageView view, String url, @DrawableRes int placeholder) {
        try {
            // The one drawable is shown while loading and again if loading fails.
            Glide.with(context).load(url).placeholder(placeholder).error(placeholder).into(view);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void loadWithTransform(Context context, ImageView view, String url) {
        try {
            // The bitmap pool comes from the Glide singleton, so the circle crop can reuse bitmaps
            // instead of allocating new ones.
            Glide.with(context).load(url).bitmapTransform(new CropCircleTransformation(Glide.get(context).getBitmapPool())).into(view);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void loadWithPlaceholderTransform(Context context, ImageView view, String url, @DrawableRes int placeholder) {
        try {
            Glide.with(context).load(url).placeholder(placeholder).error(placeholder).bitmapTransform(new CropCircleTransformation(Glide.get(context).getBitmapPool())).into(view);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void loadCircle(Context context, ImageView view, String url) {
        try {
            // Transformations run in the order given: grayscale first, then the circle crop.
            Glide.with(context).load(url).bitmapTransform(new GrayscaleTransformation(Glide.get(context).getBitmapPool()), new CropCircleTransformation(Glide.get(context).getBitmapPool())).into(view);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void loadWithRoundedCorners(Context context, ImageView view, int radius, String url, @DrawableRes int placeholder) {
        try {
            // The radius is in pixels; the final 0 is the margin argument.
            Glide.with(context).load(url).placeholder(placeholder).error(placeholder).bitmapTransform(new RoundedCornersTransformation(Glide.get(context).getBitmapPool(), radius, 0)).into(view);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static Bitmap getBitmap(Context context, String url) {
        try {
            // Integer.MIN_VALUE for both sizes asks for the original dimensions. get() blocks the
            // calling thread until the load ends, and any failure yields null.
            return Glide.with(context).load(url).asBitmap().into(Integer.MIN_VALUE, Integer.MIN_VALUE).get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static File getFile(Context context, String url) {
        try {
            // Downloads into Glide's disk cache and blocks until it can return that cached file,
            // or null on any failure.
            return Glide.with(context).load(url).downloadOnly(Integer.MIN_VALUE, Integer.MIN_VALUE).get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Only onResourceReady is overridden, so the callback runs on success only and a failed load
     * never calls it.
     */
    public void setDrawableCallback(final DrawableCallback callback) {
        if (request != null)
            request.into(new SimpleTarget<GlideDrawable>() {
                @Override
                public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> transition) {
                    // getCurrent passes on the drawable currently in use rather than the
                    // GlideDrawable wrapper.
                    callback.onDrawableLoaded(resource.getCurrent());
                }
            });
    }

    public void display(ImageView v) {
        if (request != null)
            request.into(v);
    }

    public void setTarget(SimpleTarget target) {
        if (request != null)
            request.into(target);
    }


    /**
     * Collects options in plain fields; Glide is not touched until build. Some setter names differ
     * from what they store: setDiskCacheStrategy stores an animator and setListener stores a
     * Priority.
     */
    public static class Builder {
        String url;
        int resourceId;
        float thumbnailScale;
        boolean crossFade, skipMemoryCache, centerCrop, circleCrop, centerInside, roundedCorners;
        int placeholder, errorRes;
        int overrideWidth, overrideHeight, resizeWidth, resizeHeight;
        DiskCacheStrategy cacheType;
        Context context;
        File file;
        ViewPropertyAnimation.Animator diskCacheStrategy;
        Priority requestListener;

        /**
         * build passes a non-zero value to crossFade(int), the cross-fade duration in
         * milliseconds, not to error().
         */
        public Builder setErrorRes(@DrawableRes int errorRes) {
            this.errorRes = errorRes;
            return this;
        }

        /**
         * build passes this to request.animate.
         */
        public Builder setDiskCacheStrategy(ViewPropertyAnimation.Animator diskCacheStrategy) {
            this.diskCacheStrategy = diskCacheStrategy;
            return this;
        }

        /**
         * build passes this to request.priority.
         */
        public Builder setListener(Priority requestListener) {
            this.requestListener = requestListener;
            return this;
        }

        /**
         * Applied only when both values are non-zero; build then adds a CenterCrop followed by a
         * ResizeTransform.
         */
        public Builder setSize(int resizeWidth, int resizeHeight) {
            this.resizeWidth = resizeWidth;
            this.resizeHeight = resizeHeight;
            return this;
        }

        /**
         * The context is needed by build for Glide.with and for the bitmap pool of each
         * transformation.
         */
        public Builder(Context context) {
            this.context = context;
        }

        public Builder setSkipMemoryCache(boolean skipMemoryCache) {
            this.skipMemoryCache = skipMemoryCache;
            return this;
        }

        public Builder enableCrossFade() {
            this.crossFade = true;
            return this;
        }

        /**
         * 0 disables the thumbnail. For example, 0.25f first shows a copy at a quarter of the full
         * size.
         */
        public Builder setThumbnail(float thumbnailScale) {
            this.thumbnailScale = thumbnailScale;
            return this;
        }

        /**
         * Used only when the URL is empty and no file is set.
         */
        public Builder setResourceId(int resourceId) {
            this.resourceId = resourceId;
            return this;
        }

        public Builder setFile(File file) {
            this.file = file;
            return this;
        }

        public Builder setCacheType(DiskCacheStrategy cacheType) {
            this.cacheType = cacheType;
            return this;
        }

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        public Builder setPlaceholder(@DrawableRes int placeholder) {
            this.placeholder = placeholder;
            return this;
        }

        public Builder setCircleCrop(boolean circleCrop) {
            this.circleCrop = circleCrop;
            return this;
        }

        /**
         * For this flag build applies a BlurTransformation with radius 5.
         */
        public Builder setRoundedCorners() {
            this.roundedCorners = true;
            return this;
        }


        public Builder setCenterCrop() {
            this.centerCrop = true;
            return this;
        }

        /**
         * build maps this flag to fitCenter.
         */
        public Builder setCenterInside() {
            this.centerInside = true;
            return this;
        }

        /**
         * Ignored by build unless both values are greater than zero.
         */
        public Builder setOverrideSize(int overrideWidth, int overrideHeight) {
            this.overrideWidth = overrideWidth;
            this.overrideHeight = overrideHeight;
            return this;
        }

        /**
         * The source is chosen in this order: a non-empty URL, then the file, then a non-zero
         * resource id, else an empty string with a debug log. The request is therefore never null
         * after build. For example, an empty URL with a file set loads the file.
         */
        public ImageLoader build() {
            ImageLoader loader = new ImageLoader();
            if (!TextUtils.isEmpty(url)) {
                loader.request = Glide.with(context).load(url);
            } else if (file != null) {
                loader.request = Glide.with(context).load(file);
            } else if (resourceId != 0) {
                loader.request = Glide.with(context).load(resourceId);
            } else {
                loader.request = Glide.with(context).load("");
                Logger2.debug(TAG, "create() returned: url is null");
            }
            if (cacheType != null) {
                // Glide's builder methods change the builder itself and return it, so options
                // still apply here although the result is not reassigned.
                loader.request.diskCacheStrategy(cacheType);
            }

            // Applied only when the id is positive. The same id is passed to both placeholder and error.
            if (placeholder > 0) {
                loader.request.placeholder(placeholder).error(placeholder);
            }
            if (skipMemoryCache) {
                loader.request = loader.request.skipMemoryCache(true);
            }


            if (thumbnailScale != 0) {
                loader.request.thumbnail(thumbnailScale);
            }
            if (roundedCorners) {
                loader.request.bitmapTransform(new BlurTransformation(context, Glide.get(context).getBitmapPool(), 5));
            }
            if (requestListener != null) {
                loader.request.priority(requestListener);
            }

            if (diskCacheStrategy != null) {
                loader.request.animate(diskCacheStrategy);
            }

            if (overrideWidth > 0 && overrideHeight > 0) {
                loader.request.override(overrideWidth, overrideHeight);
            }
            // In Glide each later transform call (centerCrop, fitCenter or bitmapTransform)
            // replaces the earlier one. With several shape flags set, only the last one applied
            // below takes effect; for example, centerCrop plus circleCrop gives only the circle
            // crop.
            if (centerCrop) {
                loader.request = loader.request.centerCrop();
            }
            if (centerInside) {
                loader.request = loader.request.fitCenter();
            }
            if (circleCrop) {
                loader.request = loader.request.bitmapTransform(new CropCircleTransformation(Glide.get(context).getBitmapPool()));
            }


            if (resizeWidth != 0 && resizeHeight != 0) {
                // Both transformations are passed in a single call, so they run together in order:
                // first CenterCrop, then ResizeTransform.
                loader.request = loader.request.bitmapTransform(new com.bumptech.glide.load.resource.bitmap.CenterCrop(context), new ResizeTransform(context, resizeWidth, 0, resizeHeight));
            }
            if (crossFade) {
                loader.request = loader.request.crossFade();
            }


            if (errorRes != 0) {
                loader.request = loader.request.crossFade(errorRes);
            }



            return loader;
        }


    }

    /**
     * Called by setDrawableCallback once the request succeeds.
     */
    public interface DrawableCallback {
        void onDrawableLoaded(Drawable drawable);
    }
}
