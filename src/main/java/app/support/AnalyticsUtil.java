/*
 * Forwards activity resume and pause events and the debug setting to MobclickAgent; DEBUG_MODE is
 * a true constant, so no call is skipped.
 */
package app.support;

import android.app.Activity;

import com.welvidor.natives.ivp.common.util.Logger2;
import com.umeng.analytics.MobclickAgent;

/**
 * Simple wrapper class of {@link MobclickAgent}.
 * 
 */
public class AnalyticsUtil {
	
	public static final boolean DEBUG_MODE = true;

	public static void setDebugMode(Activity context) {
		if (DEBUG_MODE) {
			// The activity argument is unused; SDK debug output follows Logger2's logging switch.
			MobclickAgent.setDebugMode(Logger2.isLoggingEnabled());	
		}
	}
	
	public static void onResume(Activity context) {
		if (DEBUG_MODE) {
			MobclickAgent.onResume(context);
		}
	}
	
	public static void onPause(Activity context) {
		if (DEBUG_MODE) {
			MobclickAgent.onPause(context);
		}
	}
}
