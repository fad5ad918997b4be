/*
 * Hosts a native Cocos2d-x engine inside an Android view group, as a single shared instance for
 * the process. start picks a design size for the mode, sizes a GL surface view to the screen
 * width, attaches it and boots the native engine. The renderer's init callback then marks the
 * engine running. Animations and JSON messages are only forwarded once running, and messages are
 * queued onto the GL thread. Native events can mark the engine stopping and post stop to the UI
 * thread; stop halts rendering, tears down the native engine and resets every field so start can
 * run again.
 */
package cn.quavevo.shawn;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxHandler;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxRenderer;

public class C2dxManager implements Cocos2dxHelper.Cocos2dxHelperListener, Cocos2dxRenderer.C2dxRenderEvent {
	private static final String TAG = "C2dxManager";
	//引擎模式
	public static final int ENGINE_MODE_PLAYER_LIVEROOM         = 0;
	public static final int ENGINE_MODE_PLAYER_CHAT             = 1;
	public static final int ENGINE_MODE_GAME_RE                 = 240;
	public static final int ENGINE_MODE_GAME_NN                 = 241;
	public static final int ENGINE_MODE_UNKONW                  = -1;
	//引擎状态
	public static final int ENGINE_STATE_STOPED  = 0;
	public static final int ENGINE_STATE_STOPING = 1;
	public static final int ENGINE_STATE_INITING = 2;
	public static final int ENGINE_STATE_RUNING  = 3;
	public static final int ENGINE_STATE_PAUSED  = 4;
	public static final int ENGINE_STATE_UNKNOW  = -1;
	//状态回调事件
	public static final int ENGINE_EVENT_ENGINE_DESTROYED    = 1;
	public static final int ENGINE_EVENT_ANIM_PLAY_FINISHED  = 2;
	//c++层事件回调
	private static final int ENGINE_EVENT_UNKNOW                   = -1;
	private static final int ENGINE_EVENT_ENGINE_WILL_DESTROY      = 0;
	private static final int ENGINE_EVENT_DESTROY_ENGINE           = 3;
		
	/**
	 * Created eagerly, so the native library is loaded as soon as the class initializes.
	 */
	private static C2dxManager mInstance = new C2dxManager();     //单例模式
	static public C2dxManager sharedInstance(){return mInstance;}
	protected C2dxManager() {onLoadNativeLibraries();}
	
	private Activity                mActivity = null;
	private ViewGroup               mSuperView = null;            //保存当前启动引擎的view引用
	private Cocos2dxGLSurfaceView   mC2dxGLSurfaceView;           //gl渲染surface
	private Cocos2dxRenderer        mC2dxRender;                  //gl渲染器
	private EngineEventListener     mEventListener = null;        //引擎事件回调
	private Cocos2dxHandler         mC2dxHandler;
	private int                     mCurrentMode = ENGINE_MODE_UNKONW;
	/**
	 * Volatile because stop spins on it until the renderer callback changes it. Checks use ranges,
	 * so order matters: PAUSED (4) counts as started alongside RUNING (3), while STOPED (0) or
	 * UNKNOW (-1) allow start.
	 */
	private volatile int            mCurrentState = ENGINE_STATE_UNKNOW;
	
	
	
	
	public int getCurrentMode(){
		return mCurrentMode;
	}
	
	public int getCurrentState(){
		return mCurrentState;
	}
	
	//启动引擎
	public boolean start(Activity activity, ViewGroup superView,
			int engineMode, String aniDir) {
		// Defaults onTop to true, so the surface keeps its default Z order.
		return start(activity,superView, engineMode, aniDir, true);
	}
	
	public boolean start(Activity activity, ViewGroup superView,
			int engineMode, String aniDir, boolean onTop) {
		DesignSize designSize = DesignResolutionTable.getDesignSize(engineMode);
		
		FrameLayout.LayoutParams l;
		int screenWidth = activity.getWindow().getWindowManager()
				.getDefaultDisplay().getWidth();
		
		switch (engineMode) {
		case ENGINE_MODE_GAME_NN:
		case ENGINE_MODE_GAME_RE:
			// The view spans the screen width and keeps the design aspect ratio using integer
			// division. For GAME_RE (828x852) on a 1080-pixel-wide screen, the height is
			// 852*1080/828 = 1111. Game modes pin the view to the bottom.
			l = new FrameLayout.LayoutParams(screenWidth, designSize.height
					* screenWidth / designSize.width,
					Gravity.BOTTOM);
			break;
		case ENGINE_MODE_PLAYER_LIVEROOM:
			l = new FrameLayout.LayoutParams(screenWidth, designSize.height
					* screenWidth / designSize.width);
			break;
		case ENGINE_MODE_PLAYER_CHAT:
			l = new FrameLayout.LayoutParams(screenWidth, 
                    designSize.height * screenWidth / designSize.width,
                    Gravity.CENTER_VERTICAL);
			break;
		default:
			// Unknown modes return here, before the 0x0 design size from the table is ever used as
			// a divisor.
			Log.d(TAG, "no support stage mode!!!!");
			return false;
		}

		// 引擎重入处理
		if (mCurrentState > ENGINE_STATE_STOPED) {
			Log.e(TAG, "start engine, wrong state " + mCurrentState);
			return false;
		}
		// Stays INITING until renderInited sets RUNING, so a stop called in between waits.
		mCurrentState = ENGINE_STATE_INITING;

		mActivity = activity;
		mSuperView = superView;
		mC2dxHandler = new Cocos2dxHandler(mActivity);
		Cocos2dxHelper.init(mActivity, this);

		mC2dxGLSurfaceView = new Cocos2dxGLSurfaceView(
				activity.getBaseContext());
		mC2dxGLSurfaceView.setLayoutParams(l);

		// Off top, the surface becomes a media overlay, which lets ordinary window views draw over
		// it.
		if (!onTop) {
			mC2dxGLSurfaceView.setZOrderOnTop(false);
			mC2dxGLSurfaceView.setZOrderMediaOverlay(true);
		}

		// Emulators get 8-bit RGBA with a 16-bit depth buffer and no stencil buffer; devices also
		// request an 8-bit stencil.
		if(isAndroidEmulator()) {
		    mC2dxGLSurfaceView.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
		} else {
		    mC2dxGLSurfaceView.setEGLConfigChooser(8, 8, 8, 8, 16, 8);
		}
		
		mC2dxRender = new Cocos2dxRenderer();
		// The renderer reports back through renderInited, the only place the state becomes RUNING.
		mC2dxRender.setRenderEventCallback(this);
		mC2dxGLSurfaceView.setCocos2dxRenderer(mC2dxRender);
		
		mSuperView.addView(mC2dxGLSurfaceView);

		if (engineMode < 0 || engineMode > ENGINE_MODE_GAME_NN) {
			mCurrentState = ENGINE_STATE_STOPED;
			Log.e(TAG, "start engine: invalid engine mode->" + engineMode);
			return false;
		}
		// 启动引擎
		mC2dxGLSurfaceView.setTouchEnable(engineMode >= ENGINE_MODE_GAME_RE);
		// 聊天模式在native层按直播间模式启动
		int nativeMode = engineMode;
		if (engineMode == ENGINE_MODE_PLAYER_CHAT) {
			 nativeMode = ENGINE_MODE_PLAYER_LIVEROOM;
		}
		// The engine counts as running only after renderInited, not when this call returns.
		nativeStartEngineWithDesignRes(mActivity, nativeMode,
				designSize.width, designSize.height, aniDir);

		mCurrentMode = engineMode;
		
		return true;
	}
	
	public int playAnimation(String aniName, String actionName) {
		// Rejects unless started (RUNING or PAUSED) and in a player mode or GAME_RE. GAME_NN (241)
		// is above GAME_RE (240), so it also gets -2.
		if (mCurrentState < ENGINE_STATE_RUNING 
				|| mCurrentMode == ENGINE_MODE_UNKONW 
				|| mCurrentMode > ENGINE_MODE_GAME_RE) {
			return -2; //引擎没有启动
		}

		// Both names must be non-empty, otherwise the result is -1; a null name throws here.
		// Otherwise the native result is returned with strategy 0.
		if (aniName.length() > 0 && actionName.length() > 0) {
			// native播放动画
			return nativePlayAnimation(0, aniName, actionName);
		} else {
			return -1;
		}
	}
	
	public int playAnimation(String aniName) {
		return playAnimation(aniName, "attack");
	}
	
	
	public int sendJsonMsg(final String msg) {
		if (mCurrentState < ENGINE_STATE_RUNING) {
			Log.e(TAG, "send Json Msg, wrong state " + mCurrentState);
			// -4095 means not started; PAUSED still passes this check.
			return -4095;
		}
		// The message is queued to the GL thread and 0 is returned at once. If the surface view is
		// gone by the time this runs, runOnGLThread drops the message without notice.
		runOnGLThread(new Runnable() {
			@Override
			public void run() {
				nativeSendJSONStringMsgToC2dx(msg);
			}
		});
		return 0;
	}
	
	public void pauseEngine() {
		// Does nothing before start or after stop. The helper and the view pause in any state, but
		// only RUNING becomes PAUSED.
		if (mC2dxGLSurfaceView != null) {
			Cocos2dxHelper.onPause();
			mC2dxGLSurfaceView.onPause();
			if (mCurrentState == ENGINE_STATE_RUNING) {
				mCurrentState = ENGINE_STATE_PAUSED;
			}
		}
	}

	public void resumeEngine() {
		if (mC2dxGLSurfaceView != null) {
			Cocos2dxHelper.onResume();
			mC2dxGLSurfaceView.onResume();
			// Only PAUSED returns to RUNING, so resuming never replaces the renderInited step.
			if (mCurrentState == ENGINE_STATE_PAUSED) {
				mCurrentState = ENGINE_STATE_RUNING;
			}
		} 
	}
	
	public void stop() {
		// Blocks the calling thread in 30 ms steps until renderInited, or a rejected start, moves
		// the state off INITING.
		while (mCurrentState == ENGINE_STATE_INITING) {
			try {
				Thread.sleep(30, 0);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		// Proceeds only from RUNING, PAUSED or STOPING; STOPED or UNKNOW leave nothing to tear
		// down.
		if (mCurrentState < ENGINE_STATE_RUNING && mCurrentState != ENGINE_STATE_STOPING) {
			Log.e(TAG, "stop engine, wrong state " + mCurrentState);
			return;
		}
		
		// Rendering is switched to on-demand and stopped first. The loop below then waits for the
		// renderer's rending flag to clear, so the native engine is not ended mid-frame.
		mC2dxGLSurfaceView.setRenderMode(mC2dxGLSurfaceView.RENDERMODE_WHEN_DIRTY);
		mC2dxGLSurfaceView.setRenderStop();
		// 等待渲染线程结束当前帧
		while (mC2dxRender.rending) {
			try {
				Thread.sleep(30, 0);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		nativeEndEngine();
		nativeCleanEngine();
		
		mSuperView.removeView(mC2dxGLSurfaceView);

		mC2dxGLSurfaceView.onRelease();
		Cocos2dxHelper.onRelease();

		mC2dxGLSurfaceView = null;
		mSuperView = null;
		mC2dxHandler = null;
		mActivity = null;
		mC2dxRender = null;
		// The listener is cleared as well, so each new session needs setEventListener again.
		mEventListener = null;
		// Resetting to STOPED and UNKONW lets start accept a new session.
		mCurrentState = ENGINE_STATE_STOPED;
		mCurrentMode = ENGINE_MODE_UNKONW;
		Log.i(TAG, "++++++++ engine destroyed");
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		for (PreferenceManager.OnActivityResultListener listener : Cocos2dxHelper.getOnActivityResultListeners()){
			listener.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	public void setDebug(boolean debug) {
		nativeSetDebug(debug);
	}

	public void setEventListener(EngineEventListener listener) {
		mEventListener = listener;
	}

	@Override
	public void renderInited() {
		Log.e(TAG, "============= C2dxEngine: engine started ==============");
		// Marks the engine started: from here on, playAnimation and sendJsonMsg are accepted and
		// stop's wait loop ends.
		C2dxManager.sharedInstance().mCurrentState = ENGINE_STATE_RUNING;
	}
	
	
	public interface EngineEventListener {
	    
		void nativeMsgRecievedCallback(int msgType, Object msg);
		void c2dxEngineEventHappend(int eventID, int arg);
	}
	
	
	private native long nativeStartEngine(Object aActivity, int engineMode, String aniDir);
	private native long nativeStartEngineWithDesignRes(
			Object aActivity, int engineMode, int defaultWidth, int defaultHeight, String aniDir);
	private native void nativePauseEngine();
	private native void nativeResumeEngine();
	private native void nativeEndEngine();
	private native int nativePlayAnimation(long strategy, String aniName, String actionName);
	private native int nativeSendJSONStringMsgToC2dx(String msg);
	private static native void nativeCleanEngine();
	private native void nativeSetDebug(boolean debug);
	
	
	private static void nativeMsgRecievedCallback(int msgType, Object msg) {
		// Native messages are dropped when no listener is set, for example after stop has cleared
		// it.
		if (C2dxManager.sharedInstance().mEventListener != null) {
			C2dxManager.sharedInstance().mEventListener.nativeMsgRecievedCallback(msgType, msg);
		}
	}

	
	private static void nativeEventCallback(int eventID, int arg) {
		// Events 1 and 2 are passed to the listener; 0 and 3 are handled here and drive shutdown.
		switch (eventID) {
		case ENGINE_EVENT_ENGINE_DESTROYED:
			if (C2dxManager.sharedInstance().mEventListener != null) {
				C2dxManager.sharedInstance().mEventListener.c2dxEngineEventHappend(eventID, arg);
			}
			break;
		case ENGINE_EVENT_ANIM_PLAY_FINISHED:
			if (C2dxManager.sharedInstance().mEventListener != null) {
				C2dxManager.sharedInstance().mEventListener.c2dxEngineEventHappend(eventID, arg);
			}
			break;
		case ENGINE_EVENT_ENGINE_WILL_DESTROY:
			// Disables touch and sets STOPING, a state from which stop will tear down.
			C2dxManager.sharedInstance().mC2dxGLSurfaceView.setTouchEnable(false);
			C2dxManager.sharedInstance().mCurrentState = ENGINE_STATE_STOPING;
			break;
		case ENGINE_EVENT_DESTROY_ENGINE:
			// Posts stop to the UI thread, where views may be removed; mActivity is still set
			// because stop has not run yet.
			C2dxManager.sharedInstance().mActivity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					C2dxManager.sharedInstance().stop();
				}
				
			});
			break;
		default:
			Log.e(TAG, "####### unknown event type->" + eventID);
			break;
		}
	}
	
	@Override
	public void runOnGLThread(Runnable runnable) {
		// Runnables are dropped when no surface view exists, which is the case before start and
		// after stop.
		if (mC2dxGLSurfaceView != null) {
			mC2dxGLSurfaceView.queueEvent(runnable);
		}
	}
	
	
    private static final boolean isAndroidEmulator() {
        String model = Build.MODEL;
        String product = Build.PRODUCT;
        boolean isEmulator = false;
        if (product != null) {
            // A product equal to "sdk", or containing "_sdk" or "sdk_" (such as "sdk_x86"), counts
            // as an emulator.
            isEmulator = product.equals("sdk") || product.contains("_sdk") || product.contains("sdk_");
        }
        return isEmulator;
    } 
	
	protected void onLoadNativeLibraries() {
		try {
			// Loads libC2dxEngine.so, which supplies the native methods declared above.
			System.loadLibrary("C2dxEngine");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
