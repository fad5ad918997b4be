/*
 * Draws a row of page-indicator bitmaps for a ViewFlow, one per view, using the highlight bitmap
 * for the current page and optionally a pulsing ring over the second slot. The ViewFlow pushes
 * scroll positions through onScrolled, which folds them into scrollOffset. onDraw derives the
 * current index from that offset, and measuring sizes the view from the bitmap width. startPulse
 * runs a background thread that grows and shrinks the ring until a scroll lands exactly on the
 * second page. A fade-out task can hide the view after a delay, but only when fadeDelayMillis is
 * positive.
 */
package com.welvidor.natives.ivp.chatroom.viewflow;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;

import com.welvidor.natives.ivp.sdk.R;

public class ChgCircleFlowIndicator extends View implements
		AnimationListener, ViewSwitchListener {
	private static final int STYLE_STROKE = 0;

	private static final int STYLE_FILL = 1;

	private ViewFlow viewFlow;

	private FadeOutTask fadeTask;

	private Animation fadeAnimation;

	private Bitmap highlightBitmap;

	private Bitmap normalBitmap;

	/**
	 * Delay in millis after setViewFlow or a scroll before the indicator fades
	 * out. Zero disables fading.
	 */
	private int fadeDelayMillis = 0;

	/**
	 * Paint of the pulsing circle.
	 */
	private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	/**
	 * The fill paint.
	 */
	private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public int scrollOffset = 0;

	private int viewWidth = 0;

	public AnimationListener animationListener = this;

	private int bitmapWidth = 0;

	/**
	 * Extra radius of the pulse ring; startPulse cycles it through 0, 3, 6, 3, 0 while pulseFrame
	 * walks 1, 2, 3, 2, 1.
	 */
	public int pulseOffset = 0;

	public boolean animating = false;

	public int pulseStep = 1;

	public int pulseFrame = 1;

	public int currentIndex = 0;

	int highlightSize = 0;

	int spacing = 0;

	int radius = 0;

	/**
	 * Fallback count used until a ViewFlow is attached; once viewFlow is set, its view count wins
	 * in both onDraw and measureWidth.
	 */
	public int viewCount = 0;

	public ChgCircleFlowIndicator(Context context) {
		super(context);
		if (!isInEditMode()) {
			applyStyle(Color.WHITE, 0xFFF87B00, STYLE_FILL, 0);
		}
	}

	public ChgCircleFlowIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (!isInEditMode()) {
			fadeDelayMillis = 0;
			applyStyle(0xFF626262, 0xFFF87B00, STYLE_FILL, 0);
		}
	}

	/**
	 * paintStroke picks the style of strokePaint and paintStyle picks the style of fillPaint. Both
	 * constructors pass 0 for paintStroke, so the pulse ring is drawn as an outline. The bitmaps
	 * are decoded here and their width sets the layout: with a 20 px bitmap, slots sit 50 px apart
	 * and the ring radius starts at 10.
	 */
	private void applyStyle(int fillColor, int strokeColor, int paintStyle,
			int paintStroke) {
		switch (paintStroke) {
		case STYLE_FILL:
			strokePaint.setStyle(Style.FILL);
			break;

		default:
			strokePaint.setStyle(Style.STROKE);
			break;
		}

		strokePaint.setColor(strokeColor);

		strokePaint.setAntiAlias(true);
		strokePaint.setDither(true);

		switch (paintStyle) {
		case STYLE_STROKE:
			fillPaint.setStyle(Style.STROKE);
			break;

		default:
			fillPaint.setStyle(Style.FILL);
			break;
		}

		fillPaint.setColor(fillColor);

		highlightBitmap = BitmapFactory
				.decodeResource(getResources(),
						R.drawable.ivp_common_room_gift_highlight);
		normalBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.ivp_common_room_gift_normal);

		bitmapWidth = highlightBitmap.getWidth();

		highlightSize = bitmapWidth * 3 / 2;
		spacing = bitmapWidth * 5 / 2; // 间距
		radius = bitmapWidth / 2;

	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		int count = 0;
		count = viewCount;

		if (viewFlow != null) {
			count = viewFlow.getViewsCount();
		}

		// The index changes only when the offset sits exactly on a page boundary, so during a
		// scroll the highlight stays on the previous page. For example, width 400 and offset 800
		// give index 2, while offset 850 leaves the index unchanged.
		if (viewWidth != 0 && scrollOffset % viewWidth == 0) {
			currentIndex = (int) (scrollOffset / viewWidth);
		}
		// Centers the bitmaps vertically, using the bitmap width as their height as well.
		int top = (getMeasuredHeight() - bitmapWidth) / 2;
		for (int iLoop = 0; iLoop < count; iLoop++) {
			if (iLoop == currentIndex) {
				canvas.drawBitmap(highlightBitmap, spacing * iLoop, top, null);
			} else {
				canvas.drawBitmap(normalBitmap, spacing * iLoop, top, null);
			}
		}
		// The ring is centered on the second slot and drawn only while the pulse runs and the flow
		// rests on the first page, at offset 0.
		if (scrollOffset == 0 && animating) {
			canvas.drawCircle(spacing + bitmapWidth / 2,
					getMeasuredHeight() / 2, radius + pulseOffset, strokePaint);
		}
	}

	@Override
	public void onSwitched(View view, int position) {

	}

	@Override
	public void setViewFlow(ViewFlow view) {
		restartFadeTask();
		this.viewFlow = view;

		// getWidth is 0 before layout, which is why onScrolled reads the width again on every
		// call.
		viewWidth = this.viewFlow.getWidth();

		invalidate();
	}

	@Override
	public void onScrolled(int h, int v, int oldh, int oldv) {

		setVisibility(View.VISIBLE);
		restartFadeTask();

		// viewFlow must already be set through setViewFlow, since it is dereferenced here without
		// a check.
		viewWidth = viewFlow.getWidth();

		// Wraps the position into one cycle of all views, so repeating scroll ranges map to the
		// same pages: 3 views of width 400 and h = 1300 give offset 100. With a zero width or
		// count, h is kept as it is.
		if (viewFlow.getViewsCount() * viewWidth != 0) {
			scrollOffset = h % (viewFlow.getViewsCount() * viewWidth);
		} else {
			scrollOffset = h;
		}

		// 页面滚动到第二页,停止动画
		if (scrollOffset == viewWidth) {
			// Clearing animating makes the startPulse thread leave its loop after its current
			// tick.
			animating = false;

			pulseOffset = 0;

			pulseFrame = 1;

			pulseStep = 1;
		}

		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(measureWidth(widthMeasureSpec),
				measureHeight(heightMeasureSpec));
	}

	private int measureWidth(int measureSpec) {
		int result;
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);

		if (specMode == MeasureSpec.EXACTLY) {
			result = specSize;
		} else {
			int count = 0;

			count = viewCount;

			if (viewFlow != null) {
				count = viewFlow.getViewsCount();
			}

			// Roughly three bitmap widths per view, minus one and a half, truncated before
			// scaling. For 3 views this gives (int) 7.5 = 7 widths, which covers the last bitmap,
			// whose left edge sits at 2 * 2.5 = 5 widths.
			result = (int) (count * 3 - 1.5) * bitmapWidth;

			if (specMode == MeasureSpec.AT_MOST) {
				result = Math.min(result, specSize);
			}
		}

		return result;
	}

	private int measureHeight(int measureSpec) {
		int result;
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);

		if (specMode == MeasureSpec.EXACTLY) {
			result = specSize;
		} else {
			result = bitmapWidth * 2;
			if (specMode == MeasureSpec.AT_MOST) {
				result = Math.min(result, specSize);
			}
		}

		return result;
	}

	public void setFillColor(int color) {
		fillPaint.setColor(color);
		invalidate();
	}

	public void setStrokeColor(int color) {
		strokePaint.setColor(color);
		invalidate();
	}

	/**
	 * Starts or restarts the fade-out countdown when a delay is set.
	 */
	private void restartFadeTask() {
		// With a positive delay, a task that is still counting is rewound instead of replaced, so
		// repeated scrolls push the fade back rather than stacking tasks.
		if (fadeDelayMillis > 0) {
			if (fadeTask != null && fadeTask.waiting) {
				fadeTask.reset();
			} else {
				fadeTask = new FadeOutTask();
				fadeTask.execute();
			}
		}
	}

	/**
	 * Hides the indicator at the end of the fade-out.
	 */
	@Override
	public void onAnimationEnd(Animation animation) {
		setVisibility(View.GONE);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	/**
	 * Waits for the fade delay, then starts the fade-out animation.
	 */
	private class FadeOutTask extends AsyncTask<Void, Object, Void> {

		private int elapsedMillis = 0;

		private boolean waiting = true;

		@Override
		protected Void doInBackground(Void... params) {
			while (waiting) {
				try {
					Thread.sleep(1);
					elapsedMillis++;

					// The loop ends only when the count equals the delay exactly. reset sets the
					// count back to 0, so each scroll restarts the wait.
					if (elapsedMillis == fadeDelayMillis) {
						waiting = false;
					}

				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// onPostExecute runs on the UI thread, where starting the animation is allowed; the
			// animation's end reaches onAnimationEnd, which hides the view.
			startFadeOut();
		}

		public void reset() {
			elapsedMillis = 0;
		}

		protected void startFadeOut() {
			fadeAnimation = AnimationUtils.loadAnimation(getContext(),
					android.R.anim.fade_out);
			fadeAnimation.setAnimationListener(animationListener);
			startAnimation(fadeAnimation);
		}
	}

	public void startPulse() {

		animating = true;

		// Every 300 ms the thread requests a redraw through postInvalidate, which may be called
		// off the UI thread. It then steps pulseFrame between 1 and 3, flipping the step at each
		// end, so the ring radius grows to radius + 6 and shrinks back.
		new Thread(new Runnable() {
			@Override
			public void run() {
				while (animating) {
					try {
						Thread.sleep(300);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					// 更新View
					ChgCircleFlowIndicator.this.postInvalidate();

					if (pulseFrame == 3) {
						pulseStep = -1;
					}
					if (pulseFrame == 1) {
						pulseStep = 1;
					}

					pulseFrame += pulseStep;

					pulseOffset += 3 * pulseStep;
				}
			}
		}).start();
	}

	/**
	 * Repeats the bitmap decoding and size derivation of applyStyle without touching the paints.
	 */
	public void loadBitmaps() {
		highlightBitmap = BitmapFactory
				.decodeResource(getResources(),
						R.drawable.ivp_common_room_gift_highlight);
		
		normalBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.ivp_common_room_gift_normal);

		bitmapWidth = highlightBitmap.getWidth();

		highlightSize = bitmapWidth * 3 / 2;
		spacing = bitmapWidth * 5 / 2; // 间距
		radius = bitmapWidth / 2;
	}

}
