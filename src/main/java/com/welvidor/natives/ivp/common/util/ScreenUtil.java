package com.welvidor.natives.ivp.common.util;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

/**
 * Screen and view size helpers, all in pixels.
 */
public class ScreenUtil {

    /**
     * Full screen width, navigation bar included.
     */
    public static int getScreenWidth(Context context) {
        return getRealMetrics(context).widthPixels;
    }

    /**
     * Full screen height, status and navigation bars included, so callers subtract both.
     */
    public static int getScreenHeight(Context context) {
        return getRealMetrics(context).heightPixels;
    }

    public static int getStatusBarHeight(Context context) {
        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
    }

    /**
     * The height the navigation bar takes from the screen; 0 on devices without one.
     */
    public static int getNavigationBarHeight(Context context) {
        Display display = getDisplay(context);
        DisplayMetrics usable = new DisplayMetrics();
        display.getMetrics(usable);
        int height = getRealMetrics(context).heightPixels - usable.heightPixels;
        return height > 0 ? height : 0;
    }

    /**
     * The room's area below its 4:3 video: screen height less the status bar, the navigation bar and the video.
     */
    public static int getBaseHeight(Activity activity) {
        return getScreenHeight(activity) - getStatusBarHeight(activity)
                - getNavigationBarHeight(activity)
                - getScreenWidth(activity) * 3 / 4;
    }

    /**
     * Measures the view unconstrained, so it also works for views not laid out yet.
     */
    public static int getViewHeight(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return view.getMeasuredHeight();
    }

    public static int getViewWidth(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return view.getMeasuredWidth();
    }

    /**
     * A width or height of 0 keeps the current value; other values, MATCH_PARENT (-1) and
     * WRAP_CONTENT (-2) included, are set.
     */
    public static void setViewSize(View view, int width, int height) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        if (width != 0) {
            params.width = width;
        }
        if (height != 0) {
            params.height = height;
        }
        view.setLayoutParams(params);
    }

    /**
     * Does nothing for a view whose layout params carry no margins.
     */
    public static void setMargins(View view, int left, int top, int right, int bottom) {
        if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            params.setMargins(left, top, right, bottom);
            view.setLayoutParams(params);
        }
    }

    private static DisplayMetrics getRealMetrics(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        getDisplay(context).getRealMetrics(metrics);
        return metrics;
    }

    private static Display getDisplay(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        return wm.getDefaultDisplay();
    }
}
