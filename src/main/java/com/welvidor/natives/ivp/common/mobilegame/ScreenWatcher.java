/*
 * Wraps a BroadcastReceiver that reports screen on and off to one ScreenListener. The call order
 * is setListener, which also builds the IntentFilter, then register, and finally unregister.
 * register subscribes the receiver and immediately reports the current screen state from
 * PowerManager. The receiver also listens for user-present and close-system-dialogs broadcasts,
 * but for the latter it only logs the reason.
 */
package com.welvidor.natives.ivp.common.mobilegame;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.PowerManager;

import com.welvidor.natives.ivp.common.util.Logger2;

/**
 * 监听屏幕状态变化.
 */
public class ScreenWatcher {
	private Context context;
	private ScreenReceiver receiver;
	private IntentFilter filter;
	private ScreenListener listener;
	static final String TAG = "EventWatcher";

	public ScreenWatcher(Context context) {
		this.context = context;
		receiver = new ScreenReceiver();
	}

	/**
	 * 监听屏幕状态的变化
	 * 
	 */
	public interface ScreenListener {
		void onScreenOn();

		void onScreenOff();
	}

	public void setListener(ScreenListener listener) {
		this.listener = listener;
		// The filter is created here, so register depends on setListener having run first.
		filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_USER_PRESENT);
		filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
	}

	/**
	 * 注册屏幕状态的监听器
	 * 
	 */
	public void register() {
		if (receiver != null) {
			context.registerReceiver(receiver, filter);
		}
		// Reporting the present state at once lets the listener start from the right state without
		// waiting for the next broadcast.
		dispatchScreenState();
	}

	/**
	 * 分派初始屏幕状态
	 * 
	 */
	public void dispatchScreenState() {
		PowerManager manager = (PowerManager) context
				.getSystemService(Context.POWER_SERVICE);
		// Both branches check the listener, so dispatching with no listener set does nothing.
		if (manager.isScreenOn()) {
			if (listener != null) {
				listener.onScreenOn();
			}
		} else {
			if (listener != null) {
				listener.onScreenOff();
			}
		}
	}

	/**
	 * 解注册屏幕状态的监听器
	 * 
	 */
	public void unregister() {
		if (receiver != null) {
			context.unregisterReceiver(receiver);
		}
	}

	/**
	 * 监听屏幕状态改变状态的监听器
	 * 
	 */
	class ScreenReceiver extends BroadcastReceiver {
		final String reasonKey = "reason";
		final String globalActionsKey = "globalactions";
		final String recentAppsKey = "recentapps";
		final String homeKeyValue = "homekey";
		final String callKey = "call";

		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();
			Logger2.info(TAG, "action: " + action);
			if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
				/*
				 * reason类型 1.only start on home button ->reason homekey 2.press and
				 * hold home button -> reason recentapps 2.press power button ->
				 * reason globalactions 3.room call -> reason call 等等
				 */
				String reason = intent.getStringExtra(reasonKey);
				// The reason extra names what closed the dialogs, such as the home key; when the
				// extra is missing, nothing is logged.
				if (reason != null) {
					Logger2.info(TAG, "action:" + action + ",reason:" + reason);
					if (listener != null) {
					}
				}
			} else if (action.equals(Intent.ACTION_SCREEN_ON)) {
				// Screen-on and screen-off broadcasts go straight to the listener.
				listener.onScreenOn();
			} else if (action.equals(Intent.ACTION_SCREEN_OFF)) {
				listener.onScreenOff();
			} else if (action.equals(Intent.ACTION_USER_PRESENT)) {
			}
		}
	}

}
