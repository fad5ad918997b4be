/*
 * Plays one queued gift effect when run, in a mode fixed by the constructor. Cocos mode waits
 * until the Cocos2dx activity is visible and then asks the helper's engine to play a file. Mass
 * mode loads target points from an XML file chosen by gift count and starts each point at a random
 * offset. It then moves every point linearly to its target over three seconds of timer ticks,
 * feeding positions to an AlphaRenderer. When the mass animation ends it removes its view, drops
 * the first queued entry and calls onGiftPlayOver. The activity and root view are static, shared
 * by all instances; onRelease clears them, which ends the cocos wait loop and the next timer tick.
 */
package org.libsdl.app;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.welvidor.natives.ivp.chatroom.SaxMassGiftService;
import com.welvidor.natives.ivp.common.CommonDataManager;
import com.welvidor.natives.ivp.common.util.RoomC2dxHelper;
import com.welvidor.natives.ivp.common.util.Logger2;

import java.util.NoSuchElementException;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import org.cocos2dx.lib.Cocos2dxHelper;

public class GiftThread implements Runnable {

	public int index = 0;
	/**
	 * Incremented by every constructor; index keeps the value at creation, so the first instance
	 * gets 1.
	 */
	public static int count = 0;

	public static final int RUN_MASS = 1;
	public static final int RUN_COCOS = 2;
	public GLSurfaceView glView;
	AlphaRenderer mRender;

	public static void onRelease() {
		mAct = null;
		mRootView = null;
	}

	public static Activity mAct;

	/**
	 * Supplies the shared queue. After a mass animation, its first element is removed and then
	 * onGiftPlayOver is called.
	 */
	public interface GiftPlayStack {
		Vector<GiftThread> getGiftPlayStack();

		void onGiftPlayOver();
	}

	private int time;
	private Timer mTimer;

	public GiftThread(Activity aAct, ViewGroup root, int aNum, String aName,
			GiftPlayStack aStack) {

		mAct = aAct;
		mType = RUN_MASS;
		mRootView = root;
		giftNum = aNum;
		giftName = aName;
		mStack = aStack;
		count++;
		index = count;
		mIsPriorityEffect = false;
	}

	private int giftNum;
	private int mType = -1;
	public static ViewGroup mRootView;
	private String giftName;
	private GiftPlayStack mStack;
	private String cocosFile;
	private RoomC2dxHelper mRoomC2dxUtils = null;
	private int mStageMode;
	private boolean mIsPriorityEffect;

	public GiftThread(Activity aAct, GiftPlayStack aStack, String aFile,
			RoomC2dxHelper aRoomC2dxUtils, int aStageMode,boolean aIsPriorityEffect) {
		mType = RUN_COCOS;
		mAct = aAct;
		mStack = aStack;
		cocosFile = aFile;
		mRoomC2dxUtils = aRoomC2dxUtils;
		mStageMode = aStageMode;
		count++;
		index = count;
		mIsPriorityEffect = aIsPriorityEffect;
		
	}

	//是否是优先级的效果
	public boolean IsPriorityEffect(){
		return mIsPriorityEffect;
	}
	
	/**
	 * True only for cocos gifts with stage mode 1.
	 */
	public boolean isPrivateGift() {
		return cocosFile != null && mStageMode == 1;
	}

	public boolean isCocosGift() {
		return cocosFile != null;
	}

	/**
	 * Only cancels the timer and hides the view; it neither removes the view nor calls
	 * onGiftPlayOver.
	 */
	public void stop() {
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		if (glView != null) {
			glView.setVisibility(View.GONE);
		}
	}

	public int getIndex() {
		return index;
	}

	@Override
	public void run() {
		if (mType == RUN_MASS) {
			runMass();
		} else if (mType == RUN_COCOS) {
			runCocos();
		}
	}

	private void runCocos() {
		// Polls every 500 ms until the activity is visible or mAct is cleared, then waits 200 ms
		// more before playing.
		if (Cocos2dxHelper.isActivityVisible() == false) {

			do {
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			} while (Cocos2dxHelper.isActivityVisible() == false
					&& mAct != null);

			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		if (mAct != null) {
			mRoomC2dxUtils.getEngine().playAnimation(cocosFile);
		} else {
			Logger2.debug("GiftThread", "mAct is null!!");
		}

	}

	private void runMass() {
		String aAnimFile = "";
		// Thresholds are checked from highest to lowest, so the first match wins: 120 gives
		// xiaolian.xml, 1000 gives v520.xml, and below 22 the name stays empty.
		if (giftNum >= 3344) {
			aAnimFile = "v3344.xml";
		} else if (giftNum >= 1314) {
			aAnimFile = "v1314.xml";
		} else if (giftNum >= 999) {
			aAnimFile = "v520.xml";
		} else if (giftNum >= 520) {
			aAnimFile = "x.xml";
		} else if (giftNum >= 100) {
			aAnimFile = "xiaolian.xml";
		} else if (giftNum >= 99) {
			aAnimFile = "xin.xml";
		} else if (giftNum >= 66) {
			aAnimFile = "fu.xml";
		} else if (giftNum >= 50) {
			aAnimFile = "v.xml";
		} else if (giftNum >= 22) {
			aAnimFile = "v1111.xml";
		}

		// Runs on the calling thread before the UI block, so mLength is set when the renderer is
		// built.
		getData(aAnimFile);
		if (mAct != null) {
			mAct.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					glView = new GLSurfaceView(mAct);
					// The renderer's texture file is giftName, not the animation XML.
					mRender = new AlphaRenderer(mAct, mLength, giftName);
					glView.setZOrderOnTop(true);
					glView.setEGLConfigChooser(8, 8, 8, 8, 16, 0); // 背景透明关键
					glView.getHolder().setFormat(PixelFormat.TRANSLUCENT);
					glView.setRenderer(mRender);
					// Frames are drawn only when the timer task calls requestRender.
					glView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
					Display display = mAct.getWindow().getWindowManager()
							.getDefaultDisplay();
					 int width = display.getWidth(); // 屏幕宽（像素，如：480px）
					 // The view is three quarters as tall as the display is wide, e.g. 480 px wide
					 // gives 360 px tall.
					 int height = width * 3 /4; 
					// 设置父亲列表布局
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
							width, height);
					 lp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
					glView.setLayoutParams(lp);
					mRootView.addView(glView);
					// Starts the timer only after the view has been added to the root.
					display();
				}
			});
		}

	}

	private int mIndex; // 帧率计数
	private long mFramePerSecond;
	private long mIndexLimit; // 帧率上限
	private int mLength;
	private Float[] mXTo, mYTo, mXSpan, mYSpan, mYFrom;
	public Float[] mXFrom;

	private void getData(String aAnimFile) {
		time = 3000;
		mFramePerSecond = 30;
		// Integer arithmetic: 3000 / 1000 * 30 = 90 steps.
		mIndexLimit = time / 1000 * mFramePerSecond;
		mIndex = 0;

		SaxMassGiftService massGiftService = new SaxMassGiftService(mAct, aAnimFile);
		massGiftService.load();
		mXTo = massGiftService.getXPoints();
		mYTo = massGiftService.getYPoints();
		mLength = mXTo.length;
		mXFrom = getRandom(CommonDataManager.screenWidth);
		mYFrom = getRandom(CommonDataManager.screenHeight);
		mXSpan = new Float[mLength];
		mYSpan = new Float[mLength];

		for (int i = 0; i < mLength; i++) {
			// Per-tick step. Renders happen for mIndex 0 through 90 at From + k*Span, so the 91st
			// render sits exactly on the target.
			mXSpan[i] = (mXTo[i] - mXFrom[i]) / mIndexLimit; // 每次X增量
			mYSpan[i] = (mYTo[i] - mYFrom[i]) / mIndexLimit; // 每次Y增量
		}
	}

	private void display() {
		glView.setVisibility(View.VISIBLE);
		if (mTimer == null) {
			mTimer = new Timer();
		}
		// The task captures this local, so it cancels the timer it runs on even after mTimer is
		// reset.
		final Timer timer = mTimer;

		TimerTask task = new TimerTask() {
			public void run() {
				if (mAct == null) {
					timer.cancel();
					mTimer = null;
				} else {
					if (mIndex > mIndexLimit) {
						timer.cancel();
						mTimer = null;
						try {
							// Sleeps on the timer thread, holding the last frame for 3 s before
							// removing the view.
							Thread.sleep(3000);
							if (mAct != null) {
								mAct.runOnUiThread(new Runnable() {

									@Override
									public void run() {
										glView.setVisibility(View.GONE);
										mRootView.removeView(glView);
									}

								});
							}

							Runnable aTask = null;
							try {
								// firstElement throws on an empty vector; the catch leaves aTask
								// null, so nothing is removed but onGiftPlayOver is still called.
								aTask = mStack.getGiftPlayStack().firstElement();
							} catch (NoSuchElementException aE2) {
								
							}
							if (aTask != null) {
								mStack.getGiftPlayStack().remove(aTask);
							}
							mStack.onGiftPlayOver();
						} catch (InterruptedException aE) {
							aE.printStackTrace();
						}

					} else {
						// Current positions are copied into the renderer before the render
						// request, and only then advanced.
						for (int i = 0; i < mLength; i++) {
							mRender.mX[i] = mXFrom[i];
							mRender.mY[i] = mYFrom[i];
						}
						glView.requestRender();

						for (int i = 0; i < mLength; i++) {
							mXFrom[i] = mXFrom[i] + mXSpan[i];
							mYFrom[i] = mYFrom[i] + mYSpan[i];
						}
						mIndex++;

					}
				}
			}
		};
		// Integer division: 1000 / 30 = 33 ms between ticks.
		long period = 1000 / mFramePerSecond;
		mTimer.schedule(task, 0, period);

	}

	/**
	 * Each value has a random magnitude from 0 to 0.75 * BaseTop, rounded, and a random sign;
	 * BaseTop 480 gives values from -360 to 360.
	 */
	private Float[] getRandom(int BaseTop) {

		Float[] oResult = new Float[mLength];
		for (int i = 0; i < mLength; i++) {
			long aLong = Math.round(Math.random() * (0.75
					* BaseTop));
			int aTemp = (new Random()).nextInt(2);
			aLong = aTemp == 0 ? aLong * -1 : aLong;
			oResult[i] = (float) aLong;
		}
		return oResult;
	}

}
