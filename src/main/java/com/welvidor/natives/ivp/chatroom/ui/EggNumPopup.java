/*
 * Shows a centered popup that announces a prize: a prize icon and, for counted prizes, the amount
 * drawn as one image per digit between word images. The constructor inflates the layout, wraps it
 * in a PopupWindow of the given size and builds the repeating scale animations. show chooses the
 * icon and the digits by prize type, opens the popup over the activity's decor view and starts the
 * pulse on the icon. Type 0 shows nothing.
 */
package com.welvidor.natives.ivp.chatroom.ui;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.welvidor.natives.ivp.common.util.EggPrizeUtils;
import com.welvidor.natives.ivp.common.util.Logger2;
import com.welvidor.natives.ivp.sdk.R;

public class EggNumPopup {

	public  PopupWindow popup;
	LinearLayout root;
	ImageView awardView;
	ImageView firstWord;
	ImageView secondWord;
	LinearLayout eggLinear;
	LinearLayout eggNumLayout;

	AnimationSet animSet;
	/**
	 * Grows to 1.3 times its size around the center over 300 ms and then reverses; with
	 * Integer.MAX_VALUE repeats it runs until cancelled.
	 */
	public ScaleAnimation scaleAnim;
	ScaleAnimation pulseAnim;

	public EggNumPopup(Context context, int width, int height) {

		root = (LinearLayout) LayoutInflater.from(context).inflate(
				R.layout.ivp_common_eggs_num, null);
		popup = new PopupWindow(root, width, height);

		awardView = (ImageView) root.findViewById(R.id.img_award);
		firstWord = (ImageView) root.findViewById(R.id.first_word);
		secondWord = (ImageView) root.findViewById(R.id.second_word);
		eggLinear = (LinearLayout) root.findViewById(R.id.egg_linear);
		eggNumLayout = (LinearLayout) root.findViewById(R.id.ll_egg_num);

		// Passing true makes the set's children share one interpolator.
		animSet = new AnimationSet(true);

		scaleAnim = new ScaleAnimation(1.0f, 1.3f, 1.0f, 1.3f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		scaleAnim.setDuration(300);
		scaleAnim.setRepeatMode(Animation.REVERSE);
		scaleAnim.setRepeatCount(Integer.MAX_VALUE);

		pulseAnim = new ScaleAnimation(1.0f, 1.3f, 1.0f, 1.3f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		pulseAnim.setDuration(300);
		pulseAnim.setRepeatMode(Animation.REVERSE);
		pulseAnim.setRepeatCount(Integer.MAX_VALUE);



		animSet.setFillAfter(true); // 保持动画结束时的状态
		animSet.addAnimation(scaleAnim);
	    animSet.addAnimation(pulseAnim);

		animSet.startNow();

	}

	// 奖励类型: 1 金蛋, 2 摩托, 3 炸鸡; 0 不显示
	public void show(final Activity activity, int type, final int number) {

		// A nonzero type other than 1 to 3 still opens the popup, showing whatever the views held
		// from an earlier call.
		if (type != 0) {

			if (type == 1) {
				firstWord.setVisibility(View.VISIBLE);
				secondWord.setVisibility(View.VISIBLE);

				awardView.setBackgroundResource(R.drawable.ivp_money_small);
				secondWord.setImageResource(R.drawable.ivp_common_egg_num_end);
				// 设置金蛋数
				showNumber(number, activity);


			}

			else if (type == 2) {
				firstWord.setVisibility(View.GONE);
				secondWord.setVisibility(View.GONE);
				awardView.setBackgroundResource(R.drawable.ivp_moto_small);

				// Type 2 hides both word images and puts a single fixed image in the digit row in
				// place of a number.
				eggNumLayout.removeAllViews();
				addNumberImage(activity, R.drawable.ivp_get_fllmoto);

			}

			else if (type == 3) {
				firstWord.setVisibility(View.VISIBLE);
				secondWord.setVisibility(View.VISIBLE);
				awardView.setBackgroundResource(R.drawable.ivp_chick_small);
				secondWord.setImageResource(R.drawable.ivp_common_chick_num_end);

				// 设置炸鸡数
				showNumber(number, activity);

			}

			try {
				Logger2.error("EggNumPopup", "show pop window");

				// Any exception from showing the popup is only logged, and the icon animation
				// still starts afterward.
				popup.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 17, 17);
			} catch (Exception e) {
				Logger2.error("EggNumPopup", "exception ****");

				e.printStackTrace();
			}

			// Cancelling first makes a pulse left running by an earlier show restart from the
			// beginning.
			scaleAnim.cancel();
			awardView.startAnimation(scaleAnim);
		}

	}


	/**
	 * Posted to the UI thread, it rebuilds the digit row from the decimal string; for example, 305
	 * adds the images for 3, 0 and 5. A digit whose lookup returns -1 is skipped.
	 */
	private void showNumber(final int number, final Activity activity) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				eggNumLayout.removeAllViews();
				String numberString = "" + number;
				for (int i = 0; i < numberString.length(); i++) {
					String singleNum = "" + numberString.charAt(i);

					int singleDrawable = EggPrizeUtils.getEggPrizeDrawable(Integer.parseInt(singleNum));

					if (singleDrawable != -1) {
						addNumberImage(activity, singleDrawable);
					}
				}

			}
		});
	}



	/**
	 * 添加一位数字图片
	 *
	 * @param context
	 * @param singleNumDrawable
	 */
	private void addNumberImage(Context context, int singleNumDrawable) {
		ImageView imageView = new ImageView(context);
		imageView.setImageResource(singleNumDrawable);
		// -2 is WRAP_CONTENT, so each digit image keeps its own size, with a 5 pixel top margin.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-2, -2);
		layoutParams.topMargin = 5;
		imageView.setLayoutParams(layoutParams);
		eggNumLayout.addView(imageView);
	}


}
