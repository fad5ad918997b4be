/*
 * Draws a row of small circles for a ViewFlow, one per view, with a slightly larger circle in
 * another paint over the current page. onScrolled wraps the scroll position into one cycle of
 * views and updates currentPage only on exact page boundaries. onDraw reads currentPage, and the
 * measure methods size the view from radius, spacing and padding. A fade-out task hides the view
 * after a delay, but only if fadeDelayMillis is positive.
 */
package com.welvidor.natives.ivp.chatroom.viewflow;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;

import com.welvidor.natives.ivp.common.util.Logger2;

public class CircleFlowIndicator extends View implements
		AnimationListener, ViewSwitchListener {
	private static final int STYLE_STROKE = 0;

	private static final int STYLE_FILL = 1;

	private ViewFlow viewFlow;

	private CircleFadeOutTask fadeTask;

	private Animation fadeAnimation;

	/**
	 * The radius of the circles
	 */
	private float radius = 5;

	/**
	 * The distance between the circles, four times the radius.
	 */
	private float spacing = 2 * radius + 2 * radius;

	/**
	 * Extra radius of the highlighted circle.
	 */
	private float highlightExtra = 0.5f;

	/**
	 * Delay in millis after setViewFlow or a scroll before the indicator fades
	 * out. Zero disables fading.
	 */
	private int fadeDelayMillis = 0;

	/**
	 * Paint of the normal circles.
	 */
	private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	/**
	 * Paint of the highlighted circle.
	 */
	private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private int scrollOffset = 0;

	private int viewWidth = 0;

	private int currentPage = 0;

	public AnimationListener animationListener = this;

	public int viewCount = 0;

	public CircleFlowIndicator(Context context) {
		super(context);
		// Both paints get the fill style, so strokePaint draws the solid normal circles and
		// fillPaint the solid highlight.
		applyStyle(0xFF626262, 0xFFB0B0B0, STYLE_FILL, STYLE_FILL);

	}

	public CircleFlowIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Sizes are in canvas pixels: radius 5 gives dots 10 px wide with centers 20 px apart.
		radius = 5.0f;
		spacing = 2 * radius + 2 * radius;
		highlightExtra = 0.5f;
		fadeDelayMillis = 0;
		applyStyle(0xFF626262, 0xFFB0B0B0, STYLE_FILL, STYLE_FILL);
	}

	private void applyStyle(int fillColor, int strokeColor, int paintStyle,
			int paintStroke) {
		// paintStroke chooses the style of strokePaint and paintStyle chooses that of fillPaint.
		switch (paintStroke) {
		case STYLE_FILL:
			strokePaint.setStyle(Style.FILL);
			break;

		default:
			strokePaint.setStyle(Style.STROKE);
			break;
		}

		strokePaint.setColor(strokeColor);

		switch (paintStyle) {
		case STYLE_STROKE:
			fillPaint.setStyle(Style.STROKE);
			break;

		default:
			fillPaint.setStyle(Style.FILL);
			break;
		}

		fillPaint.setColor(fillColor);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// 优先取viewpager个数
		int count = viewCount;

		if (viewFlow != null) {
			count = viewFlow.getViewsCount();
		}
		Logger2.debug("RoomActivityFunction", "CIRCLE COUNT = " + count);
		int startLeft = getPaddingLeft(); // 起始坐标

		// 普通亮度的圆圈
		for (int iLoop = 0; iLoop < count; iLoop++) {
			// Circle i is centered at paddingLeft + radius + i * spacing; with padding 0 and three
			// views, the centers are at 5, 25 and 45.
			canvas.drawCircle(startLeft + radius + iLoop * spacing
					+ 0, getPaddingTop() + radius, radius, strokePaint);
		}

		// 高亮圆圈
		int left = 0;
		// While the width is still unknown, the highlight stays on the first circle.
		if (viewWidth != 0) {
			left = (int) (currentPage * spacing);
		}

		// The highlight is drawn after the normal circles, so it covers the circle for the current
		// page and overhangs it by highlightExtra.
		canvas.drawCircle(startLeft + radius + left
				+ 0, getPaddingTop() + radius, radius
				+ highlightExtra, fillPaint);

	}

	@Override
	public void onSwitched(View view, int position) {

	}

	@Override
	public void setViewFlow(ViewFlow view) {
		restartFadeTask();
		this.viewFlow = view;

		// getWidth is 0 before layout, so onScrolled reads the width again on every call.
		viewWidth = this.viewFlow.getWidth();

		invalidate();
	}

	@Override
	public void onScrolled(int h, int v, int oldh, int oldv) {

		setVisibility(View.VISIBLE);
		restartFadeTask();

		// viewFlow must be set through setViewFlow first, since it is dereferenced here without a
		// check.
		viewWidth = viewFlow.getWidth();

		// Folds the position into one cycle of all views: 3 views of width 400 and h = 1300 give
		// offset 100. With a zero width or count, h is kept as it is.
		if (viewFlow.getViewsCount() * viewWidth != 0) {
			scrollOffset = h % (viewFlow.getViewsCount() * viewWidth);
		} else {
			scrollOffset = h;
		}
		// currentPage changes only at exact boundaries, so the highlight stays put in mid-scroll;
		// offset 800 at width 400 gives page 2.
		if (viewWidth != 0 && scrollOffset % viewWidth == 0) {
			if (scrollOffset == 0) {
				currentPage = 0;
			} else {
				currentPage = (int) (scrollOffset / viewWidth);
			}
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
			int count = viewCount;

			if (viewFlow != null) {
				count = viewFlow.getViewsCount();
			}

			// Adds padding, each circle's diameter, the gaps between circles and 1 px for
			// truncation. Three circles with no padding give 30 + 2 * 10 + 1 = 51, just past the
			// last circle's right edge at 50.
			result = (int) (getPaddingLeft()
					+ this.radius * 2 * count + (count - 1) * (this.spacing - 2 * this.radius) + getPaddingRight() + 1);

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
			// One circle diameter plus vertical padding, with 1 px added for truncation.
			result = (int) (2 * this.radius + getPaddingTop()
					+ getPaddingBottom() + 1);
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
		if (fadeDelayMillis > 0) {
			// A task that is still counting is rewound rather than replaced, so scrolls postpone
			// the fade instead of starting parallel tasks.
			if (fadeTask != null && fadeTask.waiting) {
				fadeTask.reset();
			} else {
				fadeTask = new CircleFadeOutTask();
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
	private class CircleFadeOutTask extends AsyncTask<Void, Object, Void> {

		private int elapsedMillis = 0;

		private boolean waiting = true;

		@Override
		protected Void doInBackground(Void... params) {
			// Counts 1 ms sleeps until the count equals fadeDelayMillis; because sleeps can
			// overrun, the real wait is at least that long.
			while (waiting) {
				try {
					Thread.sleep(1);
					elapsedMillis++;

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
			// Runs on the UI thread; the animation's end reaches onAnimationEnd, which hides the
			// view.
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
}
