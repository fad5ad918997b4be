/*
 * Draws the ring and the arc as one circle sized to the smaller side of the padded area, centred
 * in it, with the percentage text at its centre. setProgress is the only way progress changes; it
 * clamps the value and asks for a redraw, and onDraw reads only the current progress and the three
 * paints.
 */
package com.welvidor.natives.ivp.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Round progress indicator: a grey ring with an arc over it for the progress out of 100, and the
 * percentage written in the middle.
 */
public class NumberCircleProgressBar extends View {

    /**
     * The value of a full circle: the arc sweeps 360 * progress / MAX degrees.
     */
    private static final int MAX = 100;

    private int progress;

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcBounds = new RectF();

    public NumberCircleProgressBar(Context context) {
        this(context, null);
    }

    public NumberCircleProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NumberCircleProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = context.getResources().getDisplayMetrics().density;
        ringPaint.setStyle(Paint.Style.STROKE);
        // Ring and arc use the same stroke width, and onDraw insets the circle by the ring's
        // stroke only, so both strokes must stay equal for the arc to fit.
        ringPaint.setStrokeWidth(2 * density);
        ringPaint.setColor(0x66FFFFFF);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(2 * density);
        arcPaint.setColor(0xFFF87B00);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // Scaled density, so the text follows the user's font size setting.
        textPaint.setTextSize(9 * context.getResources().getDisplayMetrics().scaledDensity);
    }

    /**
     * Values outside 0 to 100 are clamped.
     */
    public void setProgress(int progress) {
        // For example, -5 becomes 0 and 130 becomes 100.
        if (progress < 0) {
            progress = 0;
        } else if (progress > MAX) {
            progress = MAX;
        }
        this.progress = progress;
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float stroke = ringPaint.getStrokeWidth();
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        // A stroke is centred on the oval's edge, so taking one full stroke off the diameter keeps
        // half a stroke of room on each side; a 48x40 px area with a 4 px stroke gives a 36 px
        // circle.
        float diameter = Math.min(width, height) - stroke;
        // A view too small for its stroke draws nothing.
        if (diameter <= 0) {
            return;
        }
        float cx = getPaddingLeft() + width / 2;
        float cy = getPaddingTop() + height / 2;
        arcBounds.set(cx - diameter / 2, cy - diameter / 2, cx + diameter / 2, cy + diameter / 2);

        // The ring goes first so the arc paints over it; progress 25 sweeps 90 degrees.
        canvas.drawOval(arcBounds, ringPaint);
        // The arc starts at 12 o'clock and runs clockwise.
        canvas.drawArc(arcBounds, -90, 360f * progress / MAX, false, arcPaint);

        // ascent is negative and descent positive, so half their sum is the distance from the
        // baseline to the middle of the text; subtracting it puts that middle on cy.
        float textY = cy - (textPaint.descent() + textPaint.ascent()) / 2;
        canvas.drawText(progress + "%", cx, textY, textPaint);
    }
}
