/*
 * Draws an ImageSpan drawable centred on the midpoint between the text's ascent and descent around
 * the baseline y. Line height is left to ImageSpan's own getSize.
 */
package com.welvidor.natives.ivp.common.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.text.style.ImageSpan;

/**
 * 使表情图片与文字垂直居中对齐的ImageSpan
 */

public class ImageSpanCompat extends ImageSpan {

    public ImageSpanCompat(Drawable b) {
        super(b);
    }

    public ImageSpanCompat(Context context, int resourceId) {
        super(context, resourceId);
    }

    /*
     * @see android.text.style.ReplacementSpan#draw(android.graphics.Canvas,
     * java.lang.CharSequence, int, int, float, int, int, int,
     * android.graphics.Paint)
     */
    @Override
    public void draw(@NonNull Canvas canvas, CharSequence text,
            int start, int end, float x,
            int top, int y, int bottom, @NonNull Paint paint) {
        Drawable b = getDrawable();
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        // transY is that midpoint minus half the drawable height. With y 100, ascent -30, descent
        // 8 and bounds bottom 20: 178 / 2 = 89, minus 10 gives 79.
        int transY = y + fm.descent + y + fm.ascent;
        transY = transY / 2 - b.getBounds().bottom / 2;

        canvas.save();
        canvas.translate(x, transY);
        b.draw(canvas);
        canvas.restore();

    }
}
