/*
 * Runs two endless animation loops for a pair of views. The first view alternates between sliding
 * down into place from translateY above and sliding back up. The second view alternates between
 * growing back from a shrunken, shifted position and moving right and up while shrinking to 0.7.
 * The constructor builds all four animations and attaches one shared listener. startAnimations
 * stores the views that listener reads, and each time an animation ends, the listener starts its
 * partner.
 */
package app.download;

import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

public class WobbleAnimation {

	private View firstView;
	private View secondView;

	private Animation slideInAnimation;
	private Animation slideOutAnimation;

	private AnimationSet firstViewAnimationSet;
	private AnimationSet secondViewAnimationSet;

	private SwapAnimationListener animationListener;

	/**
	 * With translateY 40, the first view moves from y -40 to 0 and back. The second view shifts by
	 * (40, -20) and scales around its top-left corner, because ScaleAnimation's default pivot is
	 * (0, 0).
	 */
	public WobbleAnimation(int duration, int translateY) {
		slideInAnimation = new TranslateAnimation(0, 0, -translateY, 0);
		slideOutAnimation = new TranslateAnimation(0, 0, 0, -translateY);

		slideInAnimation.setInterpolator(new AccelerateInterpolator());
		slideOutAnimation.setInterpolator(new DecelerateInterpolator());

		slideInAnimation.setDuration(duration);
		slideOutAnimation.setDuration(duration);

		TranslateAnimation slideTranslateAnimation = new TranslateAnimation(
				0, translateY, 0, -translateY / 2);

		TranslateAnimation slideBackTranslateAnimation = new TranslateAnimation(
				translateY, 0, -translateY / 2, 0);

		ScaleAnimation slideScaleAnimation = new ScaleAnimation(1, 0.7f, 1,
				0.7f);

		ScaleAnimation slideBackScaleAnimation = new ScaleAnimation(0.7f, 1,
				0.7f, 1);

		// The false argument lets each child keep its own interpolator, and setDuration on the set
		// is passed down to every child.
		secondViewAnimationSet = new AnimationSet(false);

		secondViewAnimationSet.addAnimation(slideBackTranslateAnimation);
		secondViewAnimationSet.addAnimation(slideBackScaleAnimation);

		secondViewAnimationSet.setDuration(duration);

		firstViewAnimationSet = new AnimationSet(false);

		firstViewAnimationSet.addAnimation(slideTranslateAnimation);
		firstViewAnimationSet.addAnimation(slideScaleAnimation);

		firstViewAnimationSet.setDuration(duration);

		animationListener = new SwapAnimationListener();

		slideInAnimation.setAnimationListener(animationListener);
		slideOutAnimation.setAnimationListener(animationListener);

		secondViewAnimationSet.setAnimationListener(animationListener);
		firstViewAnimationSet.setAnimationListener(animationListener);
	}

	public Animation getSlideInAnimation() {
		return slideInAnimation;
	}

	/**
	 * Either view may be null. The second view starts with the growing set, so it begins from its
	 * shrunken, shifted position.
	 */
	public void startAnimations(View firstView, View secondView) {
		this.firstView = firstView;
		this.secondView = secondView;

		if (this.firstView != null) {
			this.firstView.startAnimation(slideInAnimation);
		}

		if (this.secondView != null) {
			this.secondView.startAnimation(secondViewAnimationSet);
		}
	}

	private class SwapAnimationListener implements Animation.AnimationListener {

		@Override
		public void onAnimationStart(Animation animation) {

		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// A null firstView stops both loops, including the second view's, because of this
			// early return.
			if (firstView == null) {
				return;
			}

			// The listener tells animations apart by identity and starts each one's partner when
			// it ends, so the loops never stop by themselves.
			if (animation == slideOutAnimation) {
				if (firstView != null) {
					firstView.startAnimation(slideInAnimation);
				}
			} else if (animation == slideInAnimation) {
				if (firstView != null) {
					firstView.startAnimation(slideOutAnimation);
				}
			} else if (animation == firstViewAnimationSet) {
				if (secondView != null) {
					secondView.startAnimation(secondViewAnimationSet);
				}
			} else if (animation == secondViewAnimationSet) {
				if (secondView != null) {
					secondView.startAnimation(firstViewAnimationSet);
				}
			}
		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

	}

}
