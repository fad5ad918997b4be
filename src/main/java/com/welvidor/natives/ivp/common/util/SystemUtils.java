/*
 * Static helpers with no shared state of their own: version queries, APK download and install,
 * keyboard control, date and relative-time labels, chat-room honor text with red spans, a partly
 * gray bitmap, and channel checks on static ProtocolUtils fields. Their side effects go to
 * CommonDataManager.defaultVersion, the "downLoadList" shared preferences and the system download,
 * input-method and package services. enqueueDownload calls getDownloadPath to pick its destination
 * folder. Methods that catch an exception fall back to "", 0 or false; formatRelativeTime instead
 * falls through to its clock-time path.
 */
package com.welvidor.natives.ivp.common.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.welvidor.natives.ivp.common.CommonDataManager;
import com.welvidor.natives.ivp.sdk.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;

/**
 * Describe: 系统相关工具类
 */
public class SystemUtils {

	private static final String TAG = "SystemUtils";

	/**
	 * 返回当前应用的版本名
	 */
	public static String getAppVersionName(Context context) {
		// Stays "" if the package lookup fails, and that "" is also written to
		// CommonDataManager.defaultVersion.
		String versionName = "";
		PackageManager pm = context.getPackageManager();
		try {
			versionName = pm.getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// Side effect: every call refreshes the shared default version, so callers that need
		// defaultVersion set must call this first.
		CommonDataManager.defaultVersion = versionName;
		return versionName;
	}

	public static String formatNumber(double num) {
		// Uses the default locale's grouping and at most three fraction digits; in a US locale
		// 1234567.891 gives "1,234,567.891".
		NumberFormat format = NumberFormat.getInstance();
		return format.format(num);
	}

	public static void downloadApk(Context context, String url) {
		// The download id returned by enqueueDownload is discarded, so the caller cannot track or
		// cancel this download.
		enqueueDownload(context, url);
	}

	/** 生成APK路径，优先外部存储，其次应用内存储 */
	public static File getDownloadPath(Context context) {
		// Takes the app's external files dir when storage is mounted and that dir exists;
		// otherwise it uses files/apk/ under internal storage. It creates the folder if it is
		// missing.
		File downloadDir = null;
		String downloadPath = "";
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			downloadDir = context.getExternalFilesDir(null);
			if (downloadDir == null) {
				downloadPath = context.getFilesDir().getAbsolutePath() + "/apk/";
				downloadDir = new File(downloadPath);
			}
		} else {
			downloadPath = context.getFilesDir().getAbsolutePath() + "/apk/";
			downloadDir = new File(downloadPath);
		}
		if (!downloadDir.exists())
			downloadDir.mkdirs();
		// downloadPath stays "" when the external dir is chosen, so the log shows a path only for
		// the internal fallback.
		Logger2.info(TAG, "produceDownloadPath: " + downloadPath);
		return downloadDir;
	}

	public static long enqueueDownload(Context context, String imiUrl) {
		long id = 0;
		Logger2.info(TAG, "downloadVersion, url = " + imiUrl);

		try {
			DownloadManager downloadManager = (DownloadManager) context
					.getSystemService(Context.DOWNLOAD_SERVICE);
			Uri uri = Uri.parse(imiUrl);
			DownloadManager.Request request = new DownloadManager.Request(uri);
			// 设置允许使用的网络类型，这里是移动网络和wifi都可以
			request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE
					| DownloadManager.Request.NETWORK_WIFI);
			request.setShowRunningNotification(true);
			request.setVisibleInDownloadsUi(true);

			// The file name is everything after the last slash, so a URL ending in /dir/app.apk
			// saves as app.apk. A URL with no slash keeps its whole text as the name.
			String fileName = imiUrl.substring(imiUrl.lastIndexOf("/") + 1);

			// 设置通知栏标题
			request.setTitle(fileName);
			File downloadDir = getDownloadPath(context);
			if (downloadDir == null) {
				Toast.makeText(context, R.string.imi_toast_sdcard_error, Toast.LENGTH_SHORT).show();
				// Returns 0 here and in the catch block, so 0 is the failure value for both paths.
				return 0;
			} else {
				Uri localDir = Uri.fromFile(new File(downloadDir.getAbsolutePath(), fileName));
				request.setDestinationUri(localDir);

				request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
				id = downloadManager.enqueue(request);
				SharedPreferences sp = context.getSharedPreferences("downLoadList",
						Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sp.edit();
				// Stores download id to file name in the "downLoadList" preferences, so the id
				// returned by DownloadManager can later be mapped back to the saved file.
				editor.putString(String.valueOf(id), fileName);
				editor.commit();
			}

		} catch (Exception ex) {
			ex.printStackTrace();
			id = 0;
		}
		return id;
	}

	/**
	 * Describe: 隐藏键盘
	 */
	public static void hideKeyboard(Context context, View view) {
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Needs the view's window token, so the view should be attached to a window when this is
		// called.
		imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * Describe: 显示键盘
	 */
	public static void showKeyboard(Context context, View view) {
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(view, 0);
	}

	/**
	 * 格式化时间戳
	 */
	public static String formatTimestamp(String time) {
		// time must be epoch milliseconds as a decimal string; parseLong throws
		// NumberFormatException otherwise. The date is formatted in the default time zone.
		long timestamp = Long.parseLong(time);
		Date date = new Date(timestamp);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		return sdf.format(date);
	}

	/**
	 * 返回相对的日期
	 */
	public static String getRelativeDateLabel(Activity act, String targetTime) {
		String hintWords = "";
		SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd");
		try {
			Date targetDate = fmt.parse(targetTime);

			// Today is formatted and parsed back so it becomes local midnight, the same footing as
			// targetDate, and whole-day division works.
			String todayTime = fmt.format(new Date());
			Date todayDate = fmt.parse(todayTime);
			Logger2.info(TAG, "targetDate=" + targetDate.getTime() + "   today=" + todayDate.getTime());

			// dayFlag counts whole days back. A target 40 days ago picks imi_lastmonth, one 2 days
			// ago picks imi_2_days_ago, and a future date gives a negative count and falls to
			// imi_today.
			long dayFlag = (todayDate.getTime() - targetDate.getTime()) / (24 * 60 * 60 * 1000);
			long timeFlag = (todayDate.getTime() - targetDate.getTime()) % (60 * 60 * 1000)
					/ (60 * 1000);
			Logger2.info(TAG, "dValue=" + timeFlag);
			if (dayFlag >= 365) {
				hintWords = act.getString(R.string.imi_lastyear);
			} else if (dayFlag >= 30) {
				hintWords = act.getString(R.string.imi_lastmonth);
			} else if (dayFlag >= 3) {
				hintWords = act.getString(R.string.imi_3_days_ago);
			} else if (dayFlag >= 2) {
				hintWords = act.getString(R.string.imi_2_days_ago);
			} else if (dayFlag >= 1) {
				hintWords = act.getString(R.string.imi_1_days_ago);
			} else {
				hintWords = act.getString(R.string.imi_today);
			}
		} catch (ParseException e) {
			// On a parse failure the method returns the initial "".
			e.printStackTrace();
		}

		return hintWords;
	}

	/** 当前是不是3G网络 */
	private static boolean is3GOrAbove(Context context) {
		boolean flag = false;
		TelephonyManager mTeleManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		// Returns true for LTE, HSDPA, HSPA, HSUPA, the three EVDO types, EHRPD, HSPAP and UMTS.
		// It returns false for the 2G-era types and for any type not listed.
		switch (mTeleManager.getNetworkType()) {
		case TelephonyManager.NETWORK_TYPE_LTE: // LTE 4G网络
			flag = true;
			break;
		case TelephonyManager.NETWORK_TYPE_HSDPA: // HSDPA 3G
			flag = true;
			break;
		case TelephonyManager.NETWORK_TYPE_HSPA:
			flag = true;
			break;
		case TelephonyManager.NETWORK_TYPE_HSUPA:
			flag = true;
			break;
		case TelephonyManager.NETWORK_TYPE_EVDO_B:
			flag = true;
			break;
		case TelephonyManager.NETWORK_TYPE_EVDO_0:
			flag = true;
			break;
		case TelephonyManager.NETWORK_TYPE_EVDO_A:
			flag = true;
			break;
		case TelephonyManager.NETWORK_TYPE_EHRPD:
			flag = true;
			break;
		case TelephonyManager.NETWORK_TYPE_HSPAP:
			flag = true;
			break;
		case TelephonyManager.NETWORK_TYPE_1xRTT:
			flag = false;
			break;
		case TelephonyManager.NETWORK_TYPE_GPRS:
			flag = false;
			break;
		case TelephonyManager.NETWORK_TYPE_CDMA:
			flag = false;
			break;
		case TelephonyManager.NETWORK_TYPE_EDGE: // EDGE 2G
			flag = false;
			break;
		case TelephonyManager.NETWORK_TYPE_UMTS: // UMTS 3G
			flag = true;
			break;
		case TelephonyManager.NETWORK_TYPE_IDEN:
			flag = false;
			break;
		default:
			flag = false;
		}
		return flag;
	}

	/**
	 * 格式化时间差，距今（分钟、小时、几天前）
	 */
	public static String formatRelativeTime(Context context, long sendTime) {
		String timeStr_0 = "";
		SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd");

		Calendar c1 = Calendar.getInstance();
		Calendar c2 = Calendar.getInstance();

		c1.setTimeInMillis(sendTime);
		c2.setTimeInMillis(System.currentTimeMillis());
		try {
			// Both times are cut to local midnight, so diffDay counts calendar days, not 24-hour
			// spans: a message from 23:50 yesterday gives 1 at 00:05 today.
			Date targetDate = fmt.parse(fmt.format(new Date(sendTime)));

			String todayTime = fmt.format(new Date());
			Date todayDate = fmt.parse(todayTime);
			long diffDay = (todayDate.getTime() - targetDate.getTime()) / (24 * 60 * 60 * 1000);

			if (diffDay >= 1) {
				return diffDay + context.getString(R.string.imi_days_ago);
			} else {
				c1.setTimeInMillis(sendTime);
				c2.setTimeInMillis(System.currentTimeMillis());
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}

		// Default result: the send time's clock text, returned when the difference is an hour or
		// more on the same day.
		timeStr_0 = new SimpleDateFormat("HH:mm").format(sendTime);
		// Worked cases. Sent 20 minutes ago: hours 0, minutes 20, giving the imi_half_hour text.
		// Sent 7 minutes ago: giving 7 plus imi_minites_ago. Sent at 09:05, now 11:30: hours 2, so
		// "09:05" is returned.
		long diffTime = c2.getTimeInMillis() - c1.getTimeInMillis();

		long days = diffTime / (1000 * 60 * 60 * 24);
		long hours = (diffTime % (1000 * 60 * 60 * 24)) / (1000 * 60 * 60);
		long minutes = (diffTime % (1000 * 60 * 60 * 24)) % (1000 * 60 * 60) / (1000 * 60);
		long seconds = ((diffTime % (1000 * 60 * 60 * 24)) % (1000 * 60 * 60)) % (1000 * 60) / 1000;
		// A future sendTime, such as 5 s ahead, gives hours 0, minutes 0 and seconds -5. It takes
		// the outer branch, matches no minute range and returns "".
		if (hours <= 0) {
			// 同一小时内
			if (seconds < 0 || (minutes > 15)) {
				// 收到时间差十五分钟 - 半小时
				if (minutes > 15 && minutes <= 30) {
					timeStr_0 = context.getString(R.string.imi_half_hour);
					return timeStr_0;
				}
				// 半小时 - 一小时
				else if (minutes > 30 && minutes <= 60) {
					timeStr_0 = context.getString(R.string.imi_hour);
					return timeStr_0;
				}
				// 超过一小时 -- 时间差
				else if (minutes > 60) {
					timeStr_0 = hours + ":" + minutes;
					return timeStr_0;
				} else {
					timeStr_0 = "";
				}
			} else {
				// 十五分钟内
				if (minutes < 1) {
					timeStr_0 = context.getString(R.string.imi_1_minite_ago);
				} else {
					timeStr_0 = minutes + context.getString(R.string.imi_minites_ago);
				}
				return timeStr_0;
			}
		}

		return timeStr_0;
	}

	/**
	 * 判断安卓版本是否符合现有版本
	 * 
	 * @param mySdkVersion
	 *            当前系统版本
	 * @param myVersion
	 *            需要比较的版本
	 * @return true表示当前版本低于myVersion
	 */
	public static boolean isBelowVersion(int mySdkVersion, String myVersion) {
		try {
			String[] versioins = myVersion.split("\\.");
			// The dotted string is weighted major×100 + minor×10 + patch, so "4.1.2" gives 412 and
			// the method returns true when mySdkVersion < 412. Fewer than three parts, or a
			// non-numeric part, is caught and returns false.
			int ver = Integer.parseInt(versioins[0]) * 100 + Integer.parseInt(versioins[1]) * 10;
			if (mySdkVersion < ver + Integer.parseInt(versioins[2])) {
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			return false;
		}
	}

	public static String getRandomGuide(Context context) {
		Random rand = new Random();
		// nextInt() % 3 lies in -2..2, and the sign flip maps it into 0..2. The guide array
		// therefore needs at least three entries.
		int ran = rand.nextInt() % 3;
		if (ran < 0) {
			ran = -1 * ran;
		}
		String[] guides = context.getResources().getStringArray(R.array.imi_new_guide_array);
		return guides[ran];
	}

	/**
	 * 返回格式化后的时间
	 */
	public static String getCurrentTimeText() {
		Calendar calendar = Calendar.getInstance();
		// Example output: "3-05 14:07" for March 5 at 14:07, in the default time zone.
		SimpleDateFormat formatter = new SimpleDateFormat("M-dd HH:mm");
		return formatter.format(calendar.getTime());
	}

	/**
	 * 返回当前app的VersionCode
	 * 
	 * @param activity
	 *            上下文
	 * @return 当前app的VersionCode
	 */
	public static int getVersionCode(Activity activity) {
		// Stays 0 if the package lookup fails.
		int versionCode = 0;
		PackageManager pm = activity.getPackageManager();
		try {
			PackageInfo packageInfo = pm.getPackageInfo(activity.getPackageName(), 0);
			versionCode = packageInfo.versionCode;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	/**
	 * 是不是只打一区的包
	 * 
	 * @param activity
	 *            上下文
	 * @return true代表只打一区的渠道包
	 */
	public static boolean isOnlyZone1(Activity activity) {
		ApplicationInfo appInfo = null;
		try {
			appInfo = activity.getPackageManager().getApplicationInfo(activity.getPackageName(),
					PackageManager.GET_META_DATA);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		// Reads the boolean application meta-data "ONLY_ZONE_1" from the manifest; a missing key
		// reads as false.
		return appInfo != null && appInfo.metaData.getBoolean("ONLY_ZONE_1");
	}

	/**
	 * Builds a red-highlighted honor line: type 0 to 3 picks the hour, day, week or month strings.
	 * value[0] is the rank, and value[1], when present, is a second number formatted into the _3
	 * string. Returns null for a null or empty value array, and for any other type.
	 */
	public static SpannableStringBuilder buildHonorText(Activity activity, int type, int[] value) {
		SpannableStringBuilder stringBuilder = null;
		if (value == null || value.length < 1) {
			return null;
		}

		String levelInfo = "";
		ForegroundColorSpan redSpan = new ForegroundColorSpan(activity.getResources().getColor(
				R.color.imi_half_red));
		switch (type) {
		case 0:

			// 小时富豪

			int tempIndex = 0;
			int value2 = 0;
			// With two values the _3 template is used for every rank. With one value the template
			// depends on the rank band: below 4, 4 to 10, or above 20.
			if (value.length > 1) {
				tempIndex = value[0];
				value2 = value[1];
				levelInfo = activity.getString(R.string.imi_chatroom_honor_hour_0) + tempIndex
						+ activity.getString(R.string.imi_chatroom_honor_hour_3, value2);
			} else {
				int hourIndex = tempIndex = value[0];
				if (hourIndex < 4) {
					levelInfo = activity.getString(R.string.imi_chatroom_honor_hour_0) + hourIndex
							+ activity.getString(R.string.imi_chatroom_honor_hour_1);
				} else if (hourIndex >= 4 && hourIndex < 11) {
					levelInfo = activity.getString(R.string.imi_chatroom_honor_hour_0) + hourIndex
							+ activity.getString(R.string.imi_chatroom_honor_hour_2);
				} else if (hourIndex > 20) {
					levelInfo = activity.getString(R.string.imi_chatroom_honor_hour_4);
				}
			}

			stringBuilder = new SpannableStringBuilder(levelInfo);
			// Span offsets are fixed character positions after the imi_chatroom_honor_hour_0
			// prefix. Example: value {15, 300} colors characters 9 to 11 (the two-digit rank) and
			// 17 to 20 (the three digits of 300).
			if (tempIndex < 10) {
				stringBuilder.setSpan(redSpan, 9, 10, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			} else if (tempIndex == 10) {
				stringBuilder.setSpan(redSpan, 9, 11, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			} else if (tempIndex >= 11 && tempIndex < 21) {
				stringBuilder.setSpan(redSpan, 9, 11, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
				int len = String.valueOf(value2).length();
				ForegroundColorSpan redSpan2 = new ForegroundColorSpan(activity.getResources()
						.getColor(R.color.imi_half_red));
				stringBuilder.setSpan(redSpan2, 17, len + 17, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			}

			break;
		case 1:

			// 日富豪

			int tempIndex1 = 0;
			int value3 = 0;
			if (value.length > 1) {
				tempIndex1 = value[0];
				value3 = value[1];
				levelInfo = activity.getString(R.string.imi_chatroom_honor_day_0) + tempIndex1
						+ activity.getString(R.string.imi_chatroom_honor_day_3, value3);
			} else {
				int dayIndex = tempIndex1 = value[0];
				if (dayIndex < 4) {
					levelInfo = activity.getString(R.string.imi_chatroom_honor_day_0) + dayIndex
							+ activity.getString(R.string.imi_chatroom_honor_day_1);
				} else if (dayIndex >= 4 && dayIndex < 11) {
					levelInfo = activity.getString(R.string.imi_chatroom_honor_day_0) + dayIndex
							+ activity.getString(R.string.imi_chatroom_honor_day_2);
				} else if (dayIndex > 20) {
					levelInfo = activity.getString(R.string.imi_chatroom_honor_day_4);
				}
			}

			stringBuilder = new SpannableStringBuilder(levelInfo);
			// Same scheme as the hour case, but the day strings start the rank at offset 8 and the
			// second number at offset 16.
			if (tempIndex1 < 10) {
				stringBuilder.setSpan(redSpan, 8, 9, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			} else if (tempIndex1 == 10) {
				stringBuilder.setSpan(redSpan, 8, 10, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			} else if (tempIndex1 >= 11 && tempIndex1 < 21) {
				stringBuilder.setSpan(redSpan, 8, 10, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
				int len = String.valueOf(value3).length();
				ForegroundColorSpan redSpan2 = new ForegroundColorSpan(activity.getResources()
						.getColor(R.color.imi_half_red));
				stringBuilder.setSpan(redSpan2, 16, len + 16, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			}

			break;
		case 2:

			// 周富豪

			int tempIndex2 = 0;
			int value4 = 0;
			if (value.length > 1) {
				tempIndex2 = value[0];
				value4 = value[1];
				levelInfo = activity.getString(R.string.imi_chatroom_honor_week_0) + tempIndex2
						+ activity.getString(R.string.imi_chatroom_honor_week_3, value4);
			} else {
				int weekIndex = tempIndex2 = value[0];
				if (weekIndex < 4) {
					levelInfo = activity.getString(R.string.imi_chatroom_honor_week_0) + weekIndex
							+ activity.getString(R.string.imi_chatroom_honor_week_1);
				} else if (weekIndex >= 4 && weekIndex < 11) {
					levelInfo = activity.getString(R.string.imi_chatroom_honor_week_0) + weekIndex
							+ activity.getString(R.string.imi_chatroom_honor_week_2);
				} else if (weekIndex > 20) {
					levelInfo = activity.getString(R.string.imi_chatroom_honor_week_4);
				}
			}

			stringBuilder = new SpannableStringBuilder(levelInfo);
			// The week strings use the same offsets as the day strings: rank at 8, second number
			// at 16.
			if (tempIndex2 < 10) {
				stringBuilder.setSpan(redSpan, 8, 9, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			} else if (tempIndex2 == 10) {
				stringBuilder.setSpan(redSpan, 8, 10, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			} else if (tempIndex2 >= 11 && tempIndex2 < 21) {
				stringBuilder.setSpan(redSpan, 8, 10, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
				int len = String.valueOf(value4).length();
				ForegroundColorSpan redSpan2 = new ForegroundColorSpan(activity.getResources()
						.getColor(R.color.imi_half_red));
				stringBuilder.setSpan(redSpan2, 16, len + 16, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			}

			break;
		case 3:

			// 月富豪

			int tempIndex3 = 0;
			int value5 = 0;
			if (value.length > 1) {
				tempIndex3 = value[0];
				value5 = value[1];

				// The month case ignores value[1], and a two-value input reuses the
				// imi_chatroom_honor_month_2 text.
				levelInfo = activity.getString(R.string.imi_chatroom_honor_month_0) + tempIndex3
						+ activity.getString(R.string.imi_chatroom_honor_month_2);
			} else {
				int monthIndex = tempIndex3 = value[0];
				if (monthIndex < 4) {
					levelInfo = activity.getString(R.string.imi_chatroom_honor_month_0)
							+ monthIndex + activity.getString(R.string.imi_chatroom_honor_month_1);
				} else if (monthIndex >= 4 && monthIndex < 11) {
					levelInfo = activity.getString(R.string.imi_chatroom_honor_month_0)
							+ monthIndex + activity.getString(R.string.imi_chatroom_honor_month_2);
				} else if (monthIndex > 20) {
					levelInfo = activity.getString(R.string.imi_chatroom_honor_month_4);
				}
			}

			stringBuilder = new SpannableStringBuilder(levelInfo);
			// Only the rank's digits are colored, their length taken from the number itself: rank
			// 7 colors 8 to 9, rank 15 colors 8 to 10.
			if (tempIndex3 < 21) {
				int len = String.valueOf(tempIndex3).length();
				stringBuilder.setSpan(redSpan, 8, 8 + len, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			}

			break;
		default:
			break;
		}

		return stringBuilder;
	}

	public static Bitmap toGrayscaleBitmap(Context context, int id, double numberOfRed) {
		Bitmap originBitmap = BitmapFactory.decodeResource(context.getResources(), id);
		Bitmap grayScale = Bitmap.createBitmap(originBitmap.getWidth(), originBitmap.getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas blackWhiteCanvas = new Canvas(grayScale);
		Paint blackWhitePaint = new Paint();
		ColorMatrix blackWhiteMatrix = new ColorMatrix();
		blackWhiteMatrix.setSaturation(0);
		blackWhitePaint.setColorFilter(new ColorMatrixColorFilter(blackWhiteMatrix));

		// numberOfRed is the fraction of the height kept in color, counted from the bottom. With
		// height 100 and 0.3, rows 0 to 70 are drawn desaturated and rows 70 to 100 keep their
		// original colors.
		Rect bounds = new Rect(0, 0, originBitmap.getWidth(),
				(int) (originBitmap.getHeight() * (1 - numberOfRed)));
		blackWhiteCanvas.drawBitmap(originBitmap, bounds, bounds, blackWhitePaint);

		Paint normalPaint = new Paint();
		bounds = new Rect(0, (int) (originBitmap.getHeight() * (1 - numberOfRed)),
				originBitmap.getWidth(), originBitmap.getHeight());
		blackWhiteCanvas.drawBitmap(originBitmap, bounds, bounds, normalPaint);

		// The decoded source is recycled here; the caller gets only the new ARGB_8888 bitmap.
		originBitmap.recycle();
		return grayScale;
	}

	public static String ellipsize(String text) {
		// Keeps the first six chars and appends "..": "abcdefgh" becomes "abcdef..". Text of six
		// chars or fewer is returned unchanged.
		if (text.length() > 6) {
			return text.substring(0, 6) + "..";
		} else {
			return text;
		}
	}

	public static boolean isAppInForeground(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		String packageName = context.getPackageName();
		List<RunningAppProcessInfo> appProcesses = am.getRunningAppProcesses();
		if (appProcesses != null) {
			for (RunningAppProcessInfo appProcessInfo : appProcesses) {
				// Matches only the process named exactly like the package, so code running in a
				// separately named process does not count. A null process list returns false.
				if (appProcessInfo.processName.equals(packageName)
						&& appProcessInfo.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
					return true;
				}
			}
		}
		return false;
	}

	public static boolean isChannelGroupOne() {
		// fromType 1149 and 1128 are members of both this group and isChannelGroupThree, so both
		// checks can be true at once.
		return ProtocolUtils.fromType == 1149
				|| ProtocolUtils.fromType == 1128
				|| ProtocolUtils.fromType == 1145
				|| ProtocolUtils.fromType == 1151
				|| ProtocolUtils.fromType == 1136
				|| ProtocolUtils.fromType == 1170;
	}

	public static boolean isChannel7721() {
		// channelId must be non-null, because equals is called on it.
		return ProtocolUtils.channelId.equals("7721");
	}

	public static boolean is1151Channel() {
		return ProtocolUtils.fromType == 1151;
	}

	public static boolean isChannelGroupTwo() {
		return ProtocolUtils.fromType == 1110
				|| ProtocolUtils.fromType == 1114;
	}

    public static boolean isChannelGroupThree() {
        return ProtocolUtils.fromType == 1149
                        || ProtocolUtils.fromType == 1128;
    }

    public static long getTotalMemory(Context context) {
		long total = 0;
		// Below API 16 the method returns 0, since MemoryInfo.totalMem is read only on newer
		// devices.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			// MemoryInfo.totalMem is only available from API 16
		} else {
			ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
			am.getMemoryInfo(mi);
			total = mi.totalMem;
		}

		return total;
	}

	public static boolean isPackageInstalled(Context context, String appPackage) {
		if (appPackage == null || "".equals(appPackage)) {
			return false;
		}
		try {
			// The flag also matches packages that were uninstalled but kept their data. Only
			// NameNotFoundException means "not installed"; a null or empty package name returns
			// false before the lookup.
			context.getPackageManager()
					.getApplicationInfo(appPackage, PackageManager.GET_UNINSTALLED_PACKAGES);
			return true;
		} catch (NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * 将assets中的apk复制到应用目录并启动安装
	 */
	public static boolean installApkFromAssets(Context context, String name) {
		try {
			InputStream is = context.getAssets().open(name);
			// The asset is copied under the same name into the app's files dir in 1 KB chunks.
			// World-readable mode lets another process, such as the installer, open it by path.
			FileOutputStream fos = context.openFileOutput(name, Context.MODE_WORLD_READABLE);
			byte[] buffer = new byte[1024];
			int len;
			while ((len = is.read(buffer)) > 0) {
				fos.write(buffer, 0, len);
			}
			fos.close();
			is.close();
			String path = context.getFilesDir().getAbsolutePath();
			String apkPath = path + File.separator + name;
			if (path != null) {
				/**
				 * 以下为安装apk代码
				 */
				Intent intent = new Intent(Intent.ACTION_VIEW);
				// The file: URI with the APK MIME type hands the copied file to whatever activity
				// views packages; true means only that the intent was started.
				intent.setDataAndType(Uri.parse("file:" + apkPath), "application/vnd.android.package-archive");
				context.startActivity(intent);
				return true;
			}

		} catch (IOException e1) {
			e1.printStackTrace();
		}
		return false;
	}
}
