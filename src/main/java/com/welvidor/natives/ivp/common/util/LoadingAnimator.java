/*
 * Shares one frame animation, ivp_loading_refresh, as a loading indicator. start sets it as an
 * ImageView's background and runs it; stop hides the view and halts it.
 */
package com.welvidor.natives.ivp.common.util;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;

import com.welvidor.natives.ivp.sdk.R;

public class LoadingAnimator {
	//单例模式
	private static volatile LoadingAnimator instance = null;
	/**
	 * One drawable instance shared by every view this object is used with.
	 */
	private final AnimationDrawable animation;

	public LoadingAnimator(Context context) {
		animation = (AnimationDrawable) ContextCompat.getDrawable(context,
				R.drawable.ivp_loading_refresh);
	}

	/**
	 * Double-checked locking on the volatile field. Only the context from the first call is used,
	 * and later contexts are ignored.
	 */
	public static LoadingAnimator getInstance(Context context) {
		if (instance == null) {
			synchronized (LoadingAnimator.class) {
				if (instance == null) {
					instance = new LoadingAnimator(context);
				}
			}
		}
		return instance;
	}

	public void start(ImageView imageView) {
		//API16设置背景，该方法已过时，替换成setBackground
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			imageView.setBackground(animation);
		} else {
			imageView.setBackgroundDrawable(animation);
		}
		animation.start();
	}

	public void stop(ImageView imageView) {
		// The view is hidden before the animation stops; start does not make the view visible
		// again.
		imageView.setVisibility(View.GONE);
		if (animation != null) {
			animation.stop();
		}
	}

}
