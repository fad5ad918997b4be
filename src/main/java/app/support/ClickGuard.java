/*
 * Filters repeated clicks using one static record of the last accepted key and time, shared by all
 * callers.
 */
package app.support;

/**
 * 按钮点击过滤
 */
public class ClickGuard {
	
	private static long lastTime = 0;
	private static int lastKey = -1;
	private static long interval = 1000;
		
	public static boolean isDuplicate(){
		return isDuplicate(-1, interval);
	}
	
	public static boolean isDuplicate(int key){
		return isDuplicate(key, interval);
	}
	
	public static boolean isDuplicate(int key, long intvl){
		boolean ret = false;
		long curTime = System.currentTimeMillis();
		long span = curTime - lastTime;
		// Rejected calls don't move lastTime, so taps at t, t+500 and t+1000 ms on one key give
		// false, true, false with the 1000 ms default.
		if (lastKey != key || lastTime <= 0 || span >= intvl)
		{
			lastTime = curTime;
			lastKey = key;
		}
		else
		{
			ret = true;
		}
		return ret;
	}
	
}
