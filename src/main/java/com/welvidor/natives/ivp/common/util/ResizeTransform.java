package com.welvidor.natives.ivp.common.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.support.v4.content.ContextCompat;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * Rounds the corners of an image (after its crop) and fills the cut corners, and a margin around
 * the image, with a colour, so that list images blend into the background behind them.
 */
public class ResizeTransform extends BitmapTransformation {

    private final int radius;
    private final int margin;
    private final int color;

    /**
     * @param radius corner radius in pixels
     * @param margin space between the bitmap edge and the image, in pixels
     * @param colorRes colour resource for the corners and the margin
     */
    public ResizeTransform(Context context, int radius, int margin, int colorRes) {
        super(context);
        this.radius = radius;
        this.margin = margin;
        this.color = ContextCompat.getColor(context, colorRes);
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        int width = toTransform.getWidth();
        int height = toTransform.getHeight();

        Bitmap result = pool.get(width, height, Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(result);
        canvas.drawColor(color);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setShader(new BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        canvas.drawRoundRect(new RectF(margin, margin, width - margin, height - margin), radius, radius, paint);
        return result;
    }

    @Override
    public String getId() {
        return "ResizeTransform(radius=" + radius + ", margin=" + margin + ", color=" + color + ")";
    }
}
