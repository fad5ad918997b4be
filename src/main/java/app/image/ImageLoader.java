package app.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.text.TextUtils;
import android.widget.ImageView;

import bc.f_2;
import bc.l_2;
import bc.p_2;

import cc.h_2;

import cd.j_2;

import com.welvidor.natives.ivp.common.util.Logger2;
import com.welvidor.natives.ivp.common.util.ResizeTransform;

import ep.i_2;

import java.io.File;
import java.util.concurrent.ExecutionException;

/**
 * The static helpers start a request at once and only print exceptions, so callers get no failure
 * signal. An instance has a request only when made by Builder.
 */
public class ImageLoader {
    private static final String TAG = "BitmapHelper";
    f_2 request;

    public static void load(Context context, ImageView view, String url) {
        try {
            l_2.c(context).a(url).a(view);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static void loadResource(Context context, ImageView view, int id) {
        try {
            l_2.c(context).a(id).p().a(bj.c_2.SOURCE).a(view);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void loadSource(Context context, ImageView view, String url) {
        try {
            l_2.c(context).a(url).p().a(bj.c_2.SOURCE).a(view);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void loadWithPlaceholder(Context context, ImageView view, String url, @DrawableRes int placeholder) {
        try {
            l_2.c(context).a(url).d(placeholder).j(placeholder).a(view);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void loadWithTransform(Context context, ImageView view, String url) {
        try {
            l_2.c(context).a(url).a(new ep.d_2(context)).a(view);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void loadWithPlaceholderTransform(Context context, ImageView view, String url, @DrawableRes int placeholder) {
        try {
            l_2.c(context).a(url).d(placeholder).j(placeholder).a(new ep.d_2(context)).a(view);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void loadCircle(Context context, ImageView view, String url) {
        try {
            l_2.c(context).a(url).a(new ep.g_2(context), new ep.d_2(context)).a(view);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void loadWithRoundedCorners(Context context, ImageView view, int color, String url, @DrawableRes int placeholder) {
        try {
            l_2.c(context).a(url).d(placeholder).j(placeholder).a(new i_2(context, color, 0)).a(view);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Blocks the calling thread until get returns. Returns null on interruption or on any failure.
     */
    public static Bitmap getBitmap(Context context, String url) {
        try {
            return l_2.c(context).a(url).j().f(Integer.MIN_VALUE, Integer.MIN_VALUE).get();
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
     * Blocks like getBitmap and returns null on any failure.
     */
    public static File getFile(Context context, String url) {
        try {
            return l_2.c(context).a(url).a(Integer.MIN_VALUE, Integer.MIN_VALUE).get();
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
     * Does nothing when there is no request. The callback receives resource.getCurrent().
     */
    public void setDrawableCallback(final DrawableCallback callback) {
        if (request != null)
            request.b(new j_2<bt.b_2>() {
                @Override
                public void a(bt.b_2 resource, cc.c_2<? super bt.b_2> transition) {
                    callback.onDrawableLoaded(resource.getCurrent());
                }
            });
    }

    public void display(ImageView v) {
        if (request != null)
            request.a(v);
    }

    public void setTarget(j_2 target) {
        if (request != null)
            request.b(target);
    }


    /**
     * Unset fields stay 0, false or null and are skipped in build. The enable and set flags can't
     * be switched back off.
     */
    public static class Builder {
        String url;
        int resourceId;
        float thumbnailScale;
        boolean crossFade, skipMemoryCache, centerCrop, circleCrop, centerInside, roundedCorners;
        int placeholder, errorRes;
        int overrideWidth, overrideHeight, resizeWidth, resizeHeight;
        bj.c_2 cacheType;
        Context context;
        File file;
        h_2.a_2 diskCacheStrategy;
        p_2 requestListener;

        public Builder setErrorRes(@DrawableRes int errorRes) {
            this.errorRes = errorRes;
            return this;
        }

        public Builder setDiskCacheStrategy(h_2.a_2 diskCacheStrategy) {
            this.diskCacheStrategy = diskCacheStrategy;
            return this;
        }

        public Builder setListener(p_2 requestListener) {
            this.requestListener = requestListener;
            return this;
        }

        public Builder setSize(int resizeWidth, int resizeHeight) {
            this.resizeWidth = resizeWidth;
            this.resizeHeight = resizeHeight;
            return this;
        }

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

        public Builder setThumbnail(float thumbnailScale) {
            this.thumbnailScale = thumbnailScale;
            return this;
        }

        public Builder setResourceId(int resourceId) {
            this.resourceId = resourceId;
            return this;
        }

        public Builder setFile(File file) {
            this.file = file;
            return this;
        }

        public Builder setCacheType(bj.c_2 cacheType) {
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

        public Builder setRoundedCorners() {
            this.roundedCorners = true;
            return this;
        }


        public Builder setCenterCrop() {
            this.centerCrop = true;
            return this;
        }

        public Builder setCenterInside() {
            this.centerInside = true;
            return this;
        }

        public Builder setOverrideSize(int overrideWidth, int overrideHeight) {
            this.overrideWidth = overrideWidth;
            this.overrideHeight = overrideHeight;
            return this;
        }

        /**
         * Source priority: a non-empty url, then file, then a non-zero resourceId. If none is set,
         * the request is built from an empty string and a debug line is logged.
         */
        public ImageLoader build() {
            ImageLoader loader = new ImageLoader();
            if (!TextUtils.isEmpty(url)) {
                loader.request = l_2.c(context).a(url);
            } else if (file != null) {
                loader.request = l_2.c(context).a(file);
            } else if (resourceId != 0) {
                loader.request = l_2.c(context).a(resourceId);
            } else {
                loader.request = l_2.c(context).a("");
                Logger2.debug(TAG, "create() returned: url is null");
            }
            if (cacheType != null) {
                loader.request.a(cacheType);
            }

            // Applied only when the id is positive. The same id is passed to both d and j.
            if (placeholder > 0) {
                loader.request.d(placeholder).j(placeholder);
            }
            if (skipMemoryCache) {
                loader.request = loader.request.a(true);
            }


            // A scale of 0 means unset.
            if (thumbnailScale != 0) {
                loader.request.a(thumbnailScale);
            }
            if (roundedCorners) {
                loader.request.a(new ep.a_2(context, 5));
            }
            if (requestListener != null) {
                loader.request.a(requestListener);
            }

            if (diskCacheStrategy != null) {
                loader.request.a(diskCacheStrategy);
            }

            // Both sizes must be positive. For example, (100, 0) is ignored.
            if (overrideWidth > 0 && overrideHeight > 0) {
                loader.request.e(overrideWidth, overrideHeight);
            }
            // The flags are independent. Setting several applies each one, in this order.
            if (centerCrop) {
                loader.request = loader.request.d();
            }
            if (centerInside) {
                loader.request = loader.request.e();
            }
            if (circleCrop) {
                loader.request = loader.request.a(new ep.d_2(context));
            }


            // Applied when both are non-zero, so negative sizes pass. ResizeTransform gets width,
            // 0, height.
            if (resizeWidth != 0 && resizeHeight != 0) {
                loader.request = loader.request.a(new com.bumptech.glide.load.resource.bitmap.f_2(context), new ResizeTransform(context, resizeWidth, 0, resizeHeight));
            }
            if (crossFade) {
                loader.request = loader.request.g();
            }


            // Unlike placeholder, any non-zero id is applied, including negatives.
            if (errorRes != 0) {
                loader.request = loader.request.b(errorRes);
            }



            return loader;
        }


    }

    /**
     * Receives the loaded resource's current drawable.
     */
    public interface DrawableCallback {
        void onDrawableLoaded(Drawable drawable);
    }
}
