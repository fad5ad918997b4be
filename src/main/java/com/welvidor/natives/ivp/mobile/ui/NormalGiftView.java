/*
 * Shows one queued gift at a time as a banner that slides in, counts up a multiplier and slides
 * out, while award numbers float up above it. Callers fill waitList and call showNextGift, which
 * pops the head, loads the avatar and gift images and posts ShowGiftTask to start the
 * in-animation. The end of that animation drives nextDigitStep, which loops through
 * animateCountView and NextDigitTask until curPosition reaches totalCount. playOutAnimation then
 * shows the next bean, or hides the view and hands it to releaseAction. Awards run as a separate
 * chain, tryStartAward to AwardDigitTask to playSlideUp to playSlideOut, gated by inShown and
 * awarding.
 */
package com.welvidor.natives.ivp.mobile.ui;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;

import app.gift.callback.GiftEventListener;
import app.gift.callback.GiftNameProvider;
import app.gift.callback.NormalGiftCallback;

import com.welvidor.natives.ivp.chatroom.entity.GiftInfo;
import com.welvidor.natives.ivp.common.CommonDataManager;
import com.welvidor.natives.ivp.common.util.FileUtils;
import com.welvidor.natives.ivp.common.util.Logger2;
import com.welvidor.natives.ivp.common.util.ScreenUtil;
import com.welvidor.natives.ivp.common.util.UnicodeUtils;
import com.welvidor.natives.ivp.mobile.bean.WaitToShowGiftBean;
import com.welvidor.natives.ivp.sdk.R;

import app.download.GiftDownloader;

import app.image.ImageLoader;

import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.List;

/**
 * 普通礼物View
 */
public class NormalGiftView extends RelativeLayout implements View.OnClickListener {
	
	private static final String TAG = "NormalGiftView";
	
	/**
	 * The bean now on screen. onClick, the counter steps and the award chain all read it, so
	 * showNextGift or the setter must set it before any of them run.
	 */
	private WaitToShowGiftBean currentBean;

	private ImageView headPic;
	private ImageView giftPic;
	
	private TextView nameText;
	private TextView detailText;	
	private Context context;
	private View rootView;	
	/** 头像背景 */
	private View headBg;
	/** 动画 */
	private AnimatorSet inAnimator;
	private AnimatorSet outAnimator;
	private AnimatorSet slideUpAnimator;
	private AnimatorSet slideOutAnimator;
	private AnimatorSet digitAnimator;	
	/**
	 * Negative banner width, so the in-animation starts one full banner width to the left of the
	 * resting place.
	 */
	private int offsetX;
	/**
	 * The exit animation translates by this amount, which pushes the banner past the right edge.
	 */
	private int screenWidth;
	private final int baseCount = 1;
	
	private LinearLayout countLayout;
	
	private LinearLayout awardLayout;
	
	/**
	 * Number of counter steps for the current bean, taken from its lian song time. curPosition
	 * counts up to it.
	 */
	private int totalCount = 0;
	/** 动画位置 */
	private int curPosition = 0;
	
	/** 要显示的数 */
	private int digitNum = 0;
	/** 滑动的距离 */
	private int slideHeight;
	
	public void setWaitToShowGiftBean(WaitToShowGiftBean waitToShowGiftBean) {
		this.currentBean = waitToShowGiftBean;
	}
	
	public WaitToShowGiftBean getWaitToShowGiftBean() {
		return this.currentBean;
	}
	
	/**
	 * Returns the live queue itself, so changes the caller makes affect what showNextGift pops
	 * next.
	 */
	public LinkedList<WaitToShowGiftBean> getWaitToShowGiftBeanList(){
		return waitList;
	}
	
	/**
	 * Replaces the queue. resetState later clears whatever list is set here.
	 */
	public void setWaitToShowGiftBeanList(LinkedList<WaitToShowGiftBean> waitToShowGiftBeanList){
		this.waitList = waitToShowGiftBeanList;
	}
	/** 显示的礼物 */
	private GiftInfo currentGift;
	/** 显示的礼物列表 */
	private List<GiftInfo> giftList;
	private Handler handler;
	/**
	 * Pending beans. showNextGift takes from the head with pop, and playOutAnimation pushes an
	 * unfinished bean back onto the head.
	 */
	private LinkedList<WaitToShowGiftBean> waitList = new LinkedList<WaitToShowGiftBean>();	
	/** 通过id 找头像地址 */
	private GiftNameProvider findHeadUrlAction;
	/** 释放 */
	private NormalGiftCallback releaseAction;
	
	/**
	 * Becomes true when the in-animation ends and false when the banner leaves. Awards wait for
	 * true, so they never float over a banner that is still sliding in.
	 */
	private boolean inShown = false;
	
	/**
	 * True from the moment an award starts sliding up until its slide-out ends, so only one award
	 * is on screen at a time.
	 */
	private boolean awarding = false;
	
	public void setFindHeadUrlByIdAction(GiftNameProvider findHeadUrlByIdAction) {
		this.findHeadUrlAction = findHeadUrlByIdAction;
	}
	
	public void setReleaseGiftViewAction(NormalGiftCallback releaseGiftViewAction) {
		this.releaseAction = releaseGiftViewAction;
	}

	public GiftEventListener getShowUserDialogAction() {
		return showUserAction;
	}

	public void setShowUserDialogAction(GiftEventListener showUserDialogAction) {
		this.showUserAction = showUserDialogAction;
	}

	private GiftEventListener showUserAction;
		
	private GiftDownloader downloader;

	public NormalGiftView(Context context) {
		super(context);
	}
	
	/**
	 * The order matters here. findViews must run before setListeners, which attaches to headBg,
	 * and initSizes reads resources through the context stored first.
	 */
	public NormalGiftView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		this.context = context;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		rootView = inflater.inflate(R.layout.ivp_common_base_live_normal_gift, this);
		initLayout();
		findViews();		
		setListeners();		
		initSizes();		
	}
	
	private void initLayout() {
		
	}

	private void findViews() {		
		downloader = new GiftDownloader();
		headBg= rootView.findViewById(R.id.ivp_normal_gift_head_bg);
		giftPic = (ImageView)rootView.findViewById(R.id.ivp_nomal_gift_pic);
		headPic = (ImageView)rootView.findViewById(R.id.ivp_normal_gift_head_pic);
		nameText = (TextView)rootView.findViewById(R.id.ivp_normal_gift_name);			
		detailText = (TextView)rootView.findViewById(R.id.ivp_nomal_gift_detail);	
		countLayout  = (LinearLayout)rootView.findViewById(R.id.ivp_nomal_gift_count);
		awardLayout  = (LinearLayout)rootView.findViewById(R.id.ivp_nomal_gift_award);
	}
	
	/**
	 * Cancels every animator and clears the counters, but leaves the queue, inShown and awarding
	 * alone. Listeners are removed before cancel because cancel also delivers onAnimationEnd,
	 * which would otherwise advance the chain, for example by calling nextDigitStep or
	 * showNextGift.
	 */
	public void resetAnimations() {
		if (inAnimator != null) {
			inAnimator.removeAllListeners();
			inAnimator.cancel();
			inAnimator = null;
		}
		if (outAnimator != null) {
			outAnimator.removeAllListeners();
			outAnimator.cancel();
			outAnimator = null;
		}
		if (digitAnimator != null) {
			digitAnimator.removeAllListeners();
			digitAnimator.cancel();
			digitAnimator = null;
		}
		if (slideUpAnimator != null) {
			slideUpAnimator.removeAllListeners();
			slideUpAnimator.cancel();
			slideUpAnimator = null;
		}
		if (slideOutAnimator != null) {
			slideOutAnimator.removeAllListeners();
			slideOutAnimator.cancel();
			slideOutAnimator = null;
		}
		curPosition = 0;
		digitNum = 0;
		totalCount = 0;
	}

	private void setListeners() {
		headBg.setOnClickListener(this);
	}
	
	private void initSizes() {
		slideHeight = context.getResources().getDimensionPixelSize(R.dimen.imi_normal_gift_h);
		// Stored as a negative value so playInAnimation can use it directly as the starting
		// translation.
		offsetX = -context.getResources().getDimensionPixelOffset(R.dimen.imi_normal_gift_w);
		screenWidth = ScreenUtil.getScreenWidth(context);
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.ivp_normal_gift_head_bg) {
			// Passes the current bean's getFi value to the listener. Both currentBean and
			// showUserAction must be set by the time the avatar can be clicked.
			showUserAction.onItemSelected(currentBean.getFi());
		}

	}
    
	/**
	 * Returns true when a bean was popped and its display posted, and false when the queue is
	 * empty. playOutAnimation relies on false to hide and release the view.
	 */
	public boolean showNextGift() {
		boolean flag = false;
		// Old counter digits are cleared even when nothing is queued.
		countLayout.removeAllViews();
		if (waitList != null && waitList.size() > 0) {
			this.currentBean = waitList.pop();
			// The gift catalogue is taken from CommonDataManager only while giftList is still
			// null. Once set, it is not refreshed here.
			if(giftList == null){
				if(CommonDataManager.giftDisplayList != null && CommonDataManager.giftDisplayList.size() > 0){
					giftList = CommonDataManager.giftDisplayList;
				}
			}
			// Each GiftInfo id is turned into a string and compared with the bean's id, so 101
			// matches "101". If nothing matches, currentGift keeps its earlier value.
			for(int i = 0 ; i < giftList.size(); i++){
				if((""+giftList.get(i).getGiftId()).equals(currentBean.getGiftId())){
					currentGift = giftList.get(i);
					break;
				}
			}
			this.totalCount = currentBean.getLianSongTime();
			// A bean that is not a beginning skips ahead. With lian song time 5, curPosition
			// starts at 4, so one step shows count times 5 instead of counting up from 1. With 0,
			// abs gives 1, so no step runs and the banner goes straight out.
			if(!currentBean.isBegin()) {
				this.curPosition = Math.abs(this.totalCount - 1);
			}
			
			// The provider maps the sender's getFi value to the URL loaded into headPic, with the
			// default avatar as placeholder.
			String headUrl = findHeadUrlAction.getGiftName(currentBean.getFi());
			
			ImageLoader.loadWithPlaceholderTransform(context, headPic, headUrl, R.drawable.ivp_common_defualt_avatar_72);
			
			// Uses the local PNG when it exists. Otherwise it starts a download into pngDir and
			// loads the same file name from pngUrlDir for now.
			if(FileUtils.exists2(CommonDataManager.pngDir, currentBean.getGiftId() + ".png")) {
			    ImageLoader.load(context, giftPic, CommonDataManager.pngDir + currentBean.getGiftId() + ".png");
			} else {
				downloader.download(CommonDataManager.pngDir, CommonDataManager.pngUrlDir, currentBean
						.getGiftId() + ".png");
			    ImageLoader.load(context, giftPic, CommonDataManager.pngUrlDir + currentBean.getGiftId() + ".png");
			}
			
			// The texts and in-animation are posted rather than run here, so they happen on a
			// later pass of the view's message queue.
			this.post(new ShowGiftTask(this));
			flag = true;
		}
		return flag;
	}
	
	/**
	 * Holds the view weakly so a pending post does not keep a discarded view alive. When no gift
	 * is set it returns without showing anything, and no animation starts for this bean.
	 */
	private static class ShowGiftTask implements Runnable {
		private WeakReference<NormalGiftView> viewRef;
		
		public ShowGiftTask(NormalGiftView view) {
			this.viewRef = new WeakReference<NormalGiftView>(view);
		}
		
		@Override
		public void run() {
			NormalGiftView view = viewRef.get();
			if(view != null) {
				if(view.currentGift == null) {
					return;
				}
				if(view.currentGift.getGiftName()!=null) {
					view.detailText.setText(view.getResources().getString(R.string.imi_gift_normal_send) + view.currentGift.getGiftName());
				}
				view.nameText.setText(UnicodeUtils.unescapeJava(view.currentBean.getFn()));
				view.setVisibility(View.VISIBLE);
				view.playInAnimation();
			}
		}
	}
	
	/**
	 * Slides the whole banner in from offsetX while fading it in over 500 ms. When it ends, the
	 * first counter step starts, inShown opens the award gate, and any award queued during the
	 * slide starts.
	 */
	public void playInAnimation() {
		inAnimator = new AnimatorSet();		
		ObjectAnimator animator1 = ObjectAnimator.ofFloat(this, "translationX", offsetX, 0.0f);	
		ObjectAnimator animator2 = ObjectAnimator.ofFloat(this, "alpha", 0.0f, 1.0f);		
		inAnimator.playTogether(animator1, animator2);
		inAnimator.setDuration(500).start();	
		inAnimator.addListener(new Animator.AnimatorListener() {
			
			@Override
			public void onAnimationRepeat(Animator animator) {
			}
			
			@Override
			public void onAnimationCancel(Animator animator) {
			}
			
			@Override
			public void onAnimationEnd(Animator animator) {
				NormalGiftView.this.nextDigitStep();	
				inShown = true;
				NormalGiftView.this.tryStartAward();
			}
			
			@Override
			public void onAnimationStart(Animator animator) {
			}
		});
	}
	
	/**
	 * Moves awardLayout from slideHeight below its place up to rest while fading from half to full
	 * opacity over 600 ms, then chains into playSlideOut.
	 */
	public void playSlideUp(){
		slideUpAnimator = new AnimatorSet();
		ObjectAnimator animator1 = ObjectAnimator.ofFloat(awardLayout, "translationY", slideHeight,0.0f);	
		ObjectAnimator animator2 = ObjectAnimator.ofFloat(awardLayout, "alpha", 0.5f, 1.0f);
		slideUpAnimator.playTogether(animator1, animator2);
		slideUpAnimator.setDuration(600).start();
		slideUpAnimator.addListener(new Animator.AnimatorListener() {
			
			@Override
			public void onAnimationRepeat(Animator animator) {
				
			}
			
			@Override
			public void onAnimationCancel(Animator animator) {
				
			}
			
			@Override
			public void onAnimationEnd(Animator animator) {
				playSlideOut();
			}
			
			@Override
			public void onAnimationStart(Animator animator) {
				
			}
		});
	}
	
	
	/**
	 * Holds the award for 1200 ms, then moves it a further slideHeight up while fading it out over
	 * 1000 ms. The end clears awarding and calls tryStartAward, so queued awards play one after
	 * another.
	 */
	public void playSlideOut(){
		slideOutAnimator = new AnimatorSet();
		ObjectAnimator animator1 = ObjectAnimator.ofFloat(awardLayout, "translationY",0.0f, -slideHeight);	
		ObjectAnimator animator2 = ObjectAnimator.ofFloat(awardLayout, "alpha", 1.0f, 0.0f);	
		slideOutAnimator.playTogether(animator1, animator2);
		slideOutAnimator.setStartDelay(1200);
		slideOutAnimator.setDuration(1000).start();
		slideOutAnimator.addListener(new Animator.AnimatorListener() {
			
			@Override
			public void onAnimationRepeat(Animator animator) {
			}
			
			@Override
			public void onAnimationCancel(Animator animator) {
			}
			
			@Override
			public void onAnimationEnd(Animator animator) {
				awarding = false;
				tryStartAward();
			}
			
			@Override
			public void onAnimationStart(Animator animator) {
	
			}
		});
	}
	
	/**
	 * Waits 500 ms, then slides the banner right by the screen width while fading it out, using
	 * the animators' default duration.
	 */
	public void playOutAnimation() {
		outAnimator = new AnimatorSet();		
		ObjectAnimator animator1 = ObjectAnimator.ofFloat(this, "translationX", 0.0f, screenWidth);	
		ObjectAnimator animator2 = ObjectAnimator.ofFloat(this, "alpha", 1.0f, 0.0f);	
		outAnimator.playTogether(animator1, animator2);
		outAnimator.setStartDelay(500);
		outAnimator.start();
		outAnimator.addListener(new Animator.AnimatorListener() {
			
			@Override
			public void onAnimationRepeat(Animator animator) {
			}
			
			@Override
			public void onAnimationCancel(Animator animator) {
			}
			
			@Override
			public void onAnimationEnd(Animator animator) {
				
				// If totalCount grew after the exit began, for example through
				// setTotalAnimationCount, the bean goes back to the head of waitList and the
				// showNextGift call below shows it again.
				if(curPosition < totalCount){
					waitList.push(currentBean);
				}
				curPosition = 0;
				digitNum = 0;
				inShown = false;
				// When the queue is empty, the view is hidden, reset and handed to releaseAction,
				// which must be set by then.
				boolean hasNext = showNextGift();
				if(!hasNext) {
					Logger2.debug(TAG, "test outAnimation");
					NormalGiftView.this.setVisibility(View.INVISIBLE);		
					NormalGiftView.this.resetState();
					releaseAction.onGiftViewReady(NormalGiftView.this);
				}		
			}
			
			@Override
			public void onAnimationStart(Animator animator) {
	
			}
		});
	}

	/**
	 * Runs one counter step. With getCount 3 and totalCount 4 from curPosition 0, it shows x3, x6,
	 * x9 and x12, each through animateCountView, which posts NextDigitTask to call this again. The
	 * call after the last step finds curPosition equal to totalCount and starts the exit instead.
	 */
	public void nextDigitStep() {
		if(curPosition < totalCount) {
			curPosition ++;
			digitNum = currentBean.getCount() * curPosition;
			Logger2.debug(TAG, "waitToShowGiftBean.digitNum :" + digitNum + " count:" + currentBean.getCount());
			// showMultiplySign empties countLayout first, so the sign comes before the digits that
			// showDigits appends.
			NormalGiftView.this.showMultiplySign();
			String number = String.valueOf(digitNum);
			Logger2.debug(TAG, "subDigit: curPosition:" + curPosition);
			Logger2.debug(TAG, "subDigit: digitStr:" + number);
			showDigits(number);
		}else{
			NormalGiftView.this.playOutAnimation();
		}
	}
	
	/**
	 * 根据数字，显示
	 */
	private void showDigits(String digitStr) {
		
		// Adds one yellow digit image per character, left to right, after the sign. For "12" it
		// adds the 1 image, then the 2 image, then plays the counter bounce.
		for(int i = 0;i<digitStr.length();i++) {
			Logger2.debug(TAG, "subDigit:" + digitStr);	
			int resId = 0;
			switch (Integer.parseInt(digitStr.substring(i, i+1))) {
			case 0:
				resId = R.drawable.ivp_common_yellow_digit_0;
				break;
			case 1:
				resId = R.drawable.ivp_common_yellow_digit_1;
				break;
			case 2:
				resId = R.drawable.ivp_common_yellow_digit_2;
				break;
			case 3:
				resId = R.drawable.ivp_common_yellow_digit_3;
				break;
			case 4:
				resId = R.drawable.ivp_common_yellow_digit_4;
				break;
			case 5:
				resId = R.drawable.ivp_common_yellow_digit_5;
				break;
			case 6:
				resId = R.drawable.ivp_common_yellow_digit_6;
				break;
			case 7:
				resId = R.drawable.ivp_common_yellow_digit_7;
				break;
			case 8:
				resId = R.drawable.ivp_common_yellow_digit_8;
				break;
			case 9:
				resId = R.drawable.ivp_common_yellow_digit_9;
				break;
		
			default:
				break;
			}
			ImageView imageView = new ImageView(context);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.gravity  = Gravity.CENTER_VERTICAL;
			imageView.setLayoutParams(layoutParams);
			imageView.setImageResource(resId);
			countLayout.addView(imageView);
		}
		animateCountView();
	}

	/**
	 * 根据数字，显示
	 */
	private void showAwardDigits(String digitStr) {
		
		// Uses the same digit mapping as showDigits, but writes into awardLayout and plays no
		// animation. It does not clear the layout, so showPlusSign must run first to empty it and
		// add the plus.
		for(int i = 0;i<digitStr.length();i++) {
			int resId = 0;
			switch (Integer.parseInt(digitStr.substring(i, i+1))) {
			case 0:
				resId = R.drawable.ivp_common_yellow_digit_0;
				break;
			case 1:
				resId = R.drawable.ivp_common_yellow_digit_1;
				break;
			case 2:
				resId = R.drawable.ivp_common_yellow_digit_2;
				break;
			case 3:
				resId = R.drawable.ivp_common_yellow_digit_3;
				break;
			case 4:
				resId = R.drawable.ivp_common_yellow_digit_4;
				break;
			case 5:
				resId = R.drawable.ivp_common_yellow_digit_5;
				break;
			case 6:
				resId = R.drawable.ivp_common_yellow_digit_6;
				break;
			case 7:
				resId = R.drawable.ivp_common_yellow_digit_7;
				break;
			case 8:
				resId = R.drawable.ivp_common_yellow_digit_8;
				break;
			case 9:
				resId = R.drawable.ivp_common_yellow_digit_9;
				break;
		
			default:
				break;
			}
			ImageView imageView = new ImageView(context);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.gravity  = Gravity.CENTER_VERTICAL;
			imageView.setLayoutParams(layoutParams);
			imageView.setImageResource(resId);
			awardLayout.addView(imageView);
		}
	}
	
	/**
	 * Re-lays out the counter's parent and brings the counter to the front. It then bounces the
	 * counter with scale 2.2 to 0.6 to 1.2 to 1.0 and a fade-in, over 400 ms with deceleration.
	 */
	private void animateCountView() {
		
		View parentView = (View) countLayout.getParent();
		parentView.requestLayout();
		parentView.invalidate();
		countLayout.bringToFront();
		digitAnimator = new AnimatorSet();
		ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(countLayout, "scaleX", 2.2f, 0.6f, 1.2f, 1.0f);
		ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(countLayout, "scaleY", 2.2f, 0.6f, 1.2f, 1.0f);
		ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(countLayout, "alpha", 0.2f, 0.8f, 1.0f, 1.0f);		
		digitAnimator.playTogether(scaleXAnimator, scaleYAnimator,alphaAnimator);
		digitAnimator.setDuration(400);
		digitAnimator.setInterpolator(new DecelerateInterpolator());
		digitAnimator.start();
		digitAnimator.addListener(new Animator.AnimatorListener() {
			
			@Override
			public void onAnimationRepeat(Animator animator) {
				
			}
			
			@Override
			public void onAnimationCancel(Animator animator) {
				
			}
			
			@Override
			public void onAnimationEnd(Animator animator) {			
				// After a 150 ms pause the next step runs. The new Handler is bound to the looper
				// of the thread running this callback.
				Handler handler = new Handler();
				handler.postDelayed(new NextDigitTask(NormalGiftView.this), 150);
			}
			
			@Override
			public void onAnimationStart(Animator animator) {
				countLayout.setVisibility(View.VISIBLE);
			}
		});
	}
	
	/**
	 * The weak reference lets a discarded view be collected, and the step is then skipped.
	 */
	private static class NextDigitTask implements Runnable {
		private WeakReference<NormalGiftView> viewRef;
		
		public NextDigitTask(NormalGiftView view) {
			this.viewRef = new WeakReference<NormalGiftView>(view);
		}
		@Override
		public void run() {
			NormalGiftView view = viewRef.get();
			if(view != null) {
				view.nextDigitStep();
			}
		}
	}
	
	
	/**
	 * Adds an award number to the current bean's award list and starts it at once if the gate
	 * allows. currentBean must not be null.
	 */
	public void addAward(int awardNumber) {
		currentBean.getAwardList().push(awardNumber);
		tryStartAward();
	}
	
	
	/**
	 * Starts an award only when one is waiting, none is on screen and the banner has finished
	 * sliding in. Otherwise the next in-animation end or slide-out end retries.
	 */
	public void tryStartAward() {
		if(currentBean.getAwardList().size() != 0 && awarding == false && inShown) {
			post(new AwardDigitTask(this));
		}
	}
	
	private void showPlusSign() {
		awardLayout.removeAllViews();
		ImageView imageView = new ImageView(context);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.gravity  = Gravity.CENTER_VERTICAL;
		imageView.setLayoutParams(layoutParams);
		imageView.setImageResource(R.drawable.ivp_common_yellow_digit_plus);
		awardLayout.addView(imageView);
	}
	
	/**
	 * Empties countLayout and adds the multiply image as its first child.
	 */
	private void showMultiplySign() {
		countLayout.removeAllViews();
		ImageView imageView = new ImageView(context);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.gravity  = Gravity.CENTER_VERTICAL;
		imageView.setLayoutParams(layoutParams);
		imageView.setImageResource(R.drawable.ivp_common_yello_digit_multiply);
		countLayout.addView(imageView);
	}
	/**
	 * Pops one award, draws it as a plus sign followed by digits, sets awarding and plays the
	 * slide-up, so 50 shows as +, 5, 0. The list is checked again because it may have been emptied
	 * between the post and the run.
	 */
	private static class AwardDigitTask implements Runnable {
		private WeakReference<NormalGiftView> viewRef;
		public AwardDigitTask(NormalGiftView view) {
			this.viewRef = new WeakReference<NormalGiftView>(view);
		}
		@Override
		public void run() {
			NormalGiftView view = viewRef.get();
			if(view != null) {
				if(view.currentBean.getAwardList().size() > 0) {
					int awardNumber = (Integer) view.currentBean.getAwardList().pop();
					view.showPlusSign();
					Logger2.debug(TAG, "subDigit awardNumber:" + awardNumber);	
					view.showAwardDigits(awardNumber+"");
					view.awarding = true;		
					view.playSlideUp();
				}
			}		
		}
	}

	/**
	 * Returns the view to idle by clearing the counters, both flags, the queue and the counter
	 * digits. It does not cancel animators; resetAnimations does that.
	 */
	public void resetState() {
		curPosition = 0;
		digitNum = 0;
		awarding = false;
		inShown = false;
		totalCount = 0;
		waitList.clear();
		countLayout.removeAllViews();
	}

	/**
	 * Overrides the step count for the bean on screen. Raising it while steps run extends the
	 * count, and raising it during the exit makes the bean replay.
	 */
	public void setTotalAnimationCount(int totalAnimationCount) {
		totalCount = totalAnimationCount;
	}
}
