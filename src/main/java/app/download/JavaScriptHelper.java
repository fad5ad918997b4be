/*
 * Builds HTML fragments for the chat page that a WebView shows, and sends JavaScript calls
 * (appendSeed, clear) into that WebView. Each sending method escapes the seed with escapeJs, wraps
 * it in a javascript: URL, and posts loadUrl to the UI thread through the given Activity, so that
 * Activity must not be null. The HTML builders return plain strings for callers to concatenate
 * into a seed. Some of them first check that a local file exists and return "" when it does not,
 * so a missing icon adds nothing to the message. appendSeedThenClear also keeps a static timestamp
 * shared by all its calls, which decides whether a delayed timer reloads the page.
 */
package app.download;

import android.app.Activity;
import android.text.TextUtils;
import android.webkit.WebView;

import com.welvidor.natives.ivp.common.CommonDataManager;
import com.welvidor.natives.ivp.common.util.Logger2;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 关于多次发送多次清除，或者每次发送延迟清除的统一解决方案 每次向webview发送消息时设置延迟清除，记录当前发送消息的时间 如果在延迟期间有第二次发送消息，到点后不会reload webview 如果没有第二次发送消息，到点后timer会自动reload webview
 */

public class JavaScriptHelper {

	/**
	 * Log tag passed to every Logger2 call in this class.
	 */
	public static final String TAG = "JavaScriptHelper";
	/**
	 * Returns without doing anything when webView is null or seed is null or "", because
	 * TextUtils.isEmpty counts both as empty. The Boolean flag is concatenated as text, so a null
	 * flag becomes the JavaScript literal null. Example: seed "hi" and flag true produce
	 * javascript:appendSeed('hi',true).
	 */
	public static void appendSeed2(final WebView webView, final String seed,
			Boolean sceneGiftFlag, Activity activity) {
		if (webView == null || TextUtils.isEmpty(seed)) {
			return;
		}
		// The seed goes inside a single-quoted JavaScript literal, so escapeJs must run first;
		// otherwise a quote in the seed would end the string early.
		final String script = "javascript:appendSeed('" + escapeJs(seed) + "',"
				+ sceneGiftFlag + ")";
		// WebView calls must happen on the UI thread; runOnUiThread runs the block at once if
		// already there, and otherwise posts it.
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (webView != null) {
					Logger2.debug(TAG, "roomrecvmsg1 webView !=null"
							+ script);
					webView.loadUrl(script);
				} else {
					Logger2.debug(TAG,"roomrecvmsg1 webView ==null"
							+ script);
				}

			}
		});
	}

	/**
	 * Same as appendSeed2, but adds a third argument true and logs the full script before posting
	 * it. Example: seed "hi" and flag false produce javascript:appendSeed('hi',false,true).
	 */
	public static void appendSeedWithFlag(final WebView webView, final String seed,
                                          Boolean sceneGiftFlag, Activity activity) {
		if (webView == null || TextUtils.isEmpty(seed)) {
			return;
		}
		final String script = "javascript:appendSeed('" + escapeJs(seed) + "',"
				+ sceneGiftFlag + ",true)";
		Logger2.debug(TAG,
				"RoomRecvMsg1:url = "
						+ script);
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (webView != null) {
					Logger2.debug(TAG,
							"webView is not null");
					webView.loadUrl(script);
				}

			}
		});
	}
	/**
	 * 提升图片
	 */

	public static String promotionIconHtml(String promotionName) {
		return "<img class=\"richlevel\" "
				+ "src=\"file:///android_asset/quavevo/img/imi_promotion.png\" "        // android是浏览器文件都放在Asset里，显示那个文件可以用file:///android_asset + 相对路径
				+ "alt=\"\" /> " + promotionName;
	}

	/**
	 * 给礼物名称 & 点歌加样式
	 */

	public static String giftNameHtml(String giftName) {
		// Like chargeHtml, loginHtml, niuniuHtml, lootHtml, infoHtml, numberHtml and giftBoxHtml,
		// this wraps the text in an anchor whose class the page styles, and inserts the text
		// verbatim.
		return "<a class=\"giftName\">" + giftName + "</a>";
	}

	/**
	 * 给充值 加样式
	 */

	public static String chargeHtml(String chargeStr) {
		return "<a class=\"charge\">" + chargeStr + "</a>";
	}

	/**
	 * 给登陆样式
	 */

	public static String loginHtml(String loginName) {
		return "<a class=\"login\">" + loginName + "</a>";
	}

	/**
	 * 给牛牛样式
	 */

	public static String niuniuHtml(String niuniuName) {
		return "<a class=\"niuniu\">" + niuniuName + "</a>";
	}

	/**
	 * 给砸蛋添加的样式
	 */

	public static String hiteggHtml(String toEggNickName) {
		// String.valueOf turns a null name into the text "null" before htmlEncode, so null input
		// does not throw here.
		return "<a class=\"hitegg\">"
				+ TextUtils.htmlEncode(String.valueOf(toEggNickName)) + "</a>";
	}

	/**
	 * 给用户名添加的样式
	 */

	public static String personHtml(String nickName, int userId) {
		// Removes every '|' and then HTML-encodes the name, so "a|<b>" becomes "a&lt;b&gt;". The
		// numeric id goes into the uid attribute. A null nickName throws NullPointerException at
		// replace.
		return "<a class=\"person\" " + "uid=\""
				+ userId
				+ "\""
				+ ">" + TextUtils.htmlEncode(nickName.replace("|", "")) + "</a>";
	}

	/**
	 * 给闪图标签添加样式
	 */

	public static String giftImageHtml() {
		// Returns a fixed inline PNG as a data URI. It uses the same "gift" class as giftHtml, so
		// both get the same page styling.
		String giftImageHtml = "<img class=\"gift\" "
				+ "src=\"data:image/png;base64,"
				+ "iVBORw0KGgoAAAANSUhEUgAAACAAAAAgCAYAAAEEfUpiAAAAGXRFWHRTb2Z0d2FyZQBBZG9iZSBJbWFnZVJlYWR5ccllPAAAA3FpVFh0WE1MOmNvbS5hZG9iZS54bXAAAAAAADw/eHBhY2tldCBiZWdpbj0i77u/IiBpZD0iVzVNME1wQ2VoaUh6cmVTek5UY3prYzlkIj8+IDx4OnhtcG1ldGEgeG1sbnM6eD0iYWRvYmU6bnM6bWV0YS8iIHg6eG1wdGs9IkFkb2JlIFhNUCBDb3JlIDUuNS1jMDE0IDc5LjE1MTQ4MSwgMjAxMy8wMy8xMy0xMjowOToxNSAgICAgICAgIj4gPHJkZjpSREYgeG1sbnM6cmRmPSJodHRwOi8vd3d3LnczLm9yZy8xOTk5LzAyLzIyLXJkZi1zeW50YXgtbnMjIj4gPHJkZjpEZXNjcmlwdGlvbiByZGY6YWJvdXQ9IiIgeG1sbnM6eG1wTU09Imh0dHA6Ly9ucy5hZG9iZS5jb20veGFwLzEuMC9tbS8iIHhtbG5zOnN0UmVmPSJodHRwOi8vbnMuYWRvYmUuY29tL3hhcC8xLjAvc1R5cGUvUmVzb3VyY2VSZWYjIiB4bWxuczp4bXA9Imh0dHA6Ly9ucy5hZG9iZS5jb20veGFwLzEuMC8iIHhtcE1NOk9yaWdpbmFsRG9jdW1lbnRJRD0ieG1wLmRpZDpjYTEzNzEwOC05YjY1LTRhNGItYTA0OS03NDk5MTcxZjNmNzgiIHhtcE1NOkRvY3VtZW50SUQ9InhtcC5kaWQ6NzE5MUUwMjA1QjA4MTFFN0I0ODJCMzlBNTVFRTA2NkYiIHhtcE1NOkluc3RhbmNlSUQ9InhtcC5paWQ6NzE5MUUwMUY1QjA4MTFFN0I0ODJCMzlBNTVFRTA2NkYiIHhtcDpDcmVhdG9yVG9vbD0iQWRvYmUgUGhvdG9zaG9wIENDIChXaW5kb3dzKSI+IDx4bXBNTTpEZXJpdmVkRnJvbSBzdFJlZjppbnN0YW5jZUlEPSJ4bXAuaWlkOjRiNjcxZDVhLTA1ZWUtYzk0MC05NThmLWRmOGVmZTk1MWE0YSIgc3RSZWY6ZG9jdW1lbnRJRD0ieG1wLmRpZDpjYTEzNzEwOC05YjY1LTRhNGItYTA0OS03NDk5MTcxZjNmNzgiLz4gPC9yZGY6RGVzY3JpcHRpb24+IDwvcmRmOlJERj4gPC94OnhtcG1ldGE+IDw/eHBhY2tldCBlbmQ9InIiPz5t+DprAAAMW0lEQVR42mJggAKTv///g2hmEFGaave/TpSdQYTndwODOVDm//93/31s5P7vWtsFVsUQ7CL3f/Oypv9RXqr/AQIIYsCf/xeAuAfEZGRlYfwvws/CwAiEMkq6DEx9taEMn7/9ZXj/+Q+DhSbQDm4u9v+8XMz/BXmY/xedOf0fIIBgZlSxMDP+lxBk+T+hMfa/IC/zf5DCeUWiQIP+/L8oJMSix8XOypASYcVw7/4zBnlZcYbZq44z/Pz5h4EJqH8PKzMTw9fvfxj+/PnLcPD0fYb3H78w/Pz1j4GFhQliA8goczNjsBX5caZgKwpOnQBbARBADHDw57+x+p///9n+QMIEBlhAqq5qtP2fyM7EUNaVDvQpI0M60MEyP/8x1JWJMTLY//77vyHf539XTRxIJxg3FIf/L8/0+A80NYoB5D1tRV6wBBMTw38dJQhbWZrrf+qkCf8Z2VkZ/2fHOzPcvH6Z4cXbXwzffvxmkJfkZeDnF2S48QzkCJAJSnz/GYG6ciON/+sq84FN0JDn+Z9x7ep/UEAtrC/xj5OWVmRIK50Idvnk1kyGZ88eMaiyn2QEhwEfyHvAWFoyNf//4qk5YDZQYz5IDiCA4AEF5vz5b2YH9JWFhcV/kNUszAwodO7KlSCN82HqQZgFZEBS1yuL4nmzjzOwMDK4FPgw/DcXYHj/jJshLSmY4d69+wyKivIM02avY5A4vYCh4uDChORprxN4/vxnmAgMRxagiUbm1hbHp104zdBd6Q/k8jIIC7Ez3Hz0heH86VMMr958YHj57CnDvWdfGYRFpBi+PX3H0Fziw9AAjJgpv/79Z9AA+g/kvNWz8v5PbU8Hh5CntRzYnwLANBfmpvLf0VgCzDdQFQDLd9en/F8yveK/na31f6b7oHQMEv3/j4GJERL/7z9+Y/gFdKKxphhDQ30Fw+ELLxkUJLkYnr76CkkfwNQHzCoMcoqKEA2gwAFFaEux1/+pbRn/a/M8wTZJi7L/TwrUAqY+FjDf31ntf0994v+6PA+wq4H+PQxOsIYncxilv/9jqOndxvD65TMGDlYmBi0FHoaKvGiGbz8ZGRqKohjU5XgYzE00GN6+ec3wQsSS4c/PfwXzysRsGWHRCAPAGIkxZmRYbDipj+Hm2jUMnz99ZNA1MGTgrahimKamdQyoyRriZ4h6gAB0VftLk1EYfrZ0+zZX6nQur+lgGl726dSmU0NKtKyfSlSoVRBoF7MCu2gEZfRLURjdCLtIVBZif0AUdKEQlBwYoVFh0XLmZZOYTt16O+dk5Q91+A4ceM95v/M+53me999fgM5yXXC/4BpZ0H3uf/cvItItjgfnLccplNXJJ19zcnGScbL92b84QTL7k0aS2AGIBE07i+lC6zYxGxx2YjoUjGxqb+dJWn4nECDuP/ONhhkLw7VBdF5pYs8Xiek5BUZGvsE9OoEZZhCr0iPRdb0FHU27wFh7mmFlE1bGVZtXuOque9iJekcZghQK18gUOrqeY11JMkZGPXC+82J71WrEGHQwJyfiyKkbSB+fxTNWn9KqwN2+3l6kmaKhW6rHzPQsvrq/wBSvhYo5YV5WCrTqJfjw8b2wrQmPD+YVEfAX2zlmVtRdvERatZJSYiWyWYyCMOW25RQXpaKc1AhKidNQXZVM2anhIianRVOCQUUatSCSU/n2wX1srsjEtppSGPSRAhi1WoKf1a2RQjDjD8LlnkSmOVbE4ozR2FpdiorVGVgJyEqv14tAMIAB5wDkzCT0PLmGwY9jmJ3/wcoyotiaiKd9LrhGvdi9tQhhEusjoWFwuVxYxp5LKVutzIJDYZGz4HzzGQVr61EgJ6E0L4HdQAWtRo15JqycjGRcvfNStIq52e9IiI+HkxdVPzhEOo2SzAlaklOjRJ356XratyWfSrINtFSzhE41lpGkUohYhimSTAyvMEnJMTjHkXzBA3Y5mi6e2E5HGzZQeWGi2FxVZqLCLL1YmxN1tKk8nc6f3EG5K8Np771O+kWkEEXJwdf9+OSagn9mEj7POIzxSQKwMc8004zonLDbLDBG6aAPV8E9OY/L1bW3F4vnQF1rK8Ww7tPdfojslihqdBRR854NdKxhI9XV2KjUaqCHt5pJzzpTCqP9byoLU2USbWPUpMbKyrbagjxGGGBNkQSDMYJdPgifbwrP+sfgv/oIAU8Ax3lTWhjKP4I6HHMh+956xbyfXtUPDWHYF4ub3f3ofvwJ09mbYGUv0fOqz9F25O9hPn4K0HiZB0VdhnH8s8sh4rLsygrIEQjrSsoVghyRRx6YjjNmEZVTlmOhzWTmPzX5V+d0jIqjjkrqZHmlo5V5pnkCAoK6HCLgIkLcgrALccr2/BYtappyZ3Z2hl3e53qfz/f7U/F/L0XhYIVAJnnyrUrsp3+hp6AAS0UFVqvV8ROtVkuoyYRbbCzq2XMoMI6n0E6WfLVFerz3v45XDUfCMKqt1MCGZcVmst98gyuyaw9/7O6mxhSsIzhwzAOYSxuE5vfvD2KpaeFWTTvdvUO4i5WEnsz8mh2R0XSCgtANw4MvXdcyNINhgd8JhowVX3zGljVr2CgNHusl5iQ1luulFm5Y2vHRjyA51ohG60FnVy8iJpIAaGRFfMZ40N5ewl1rHzET9IQGDLBnRhy/i0da/tEnGR9+2Zxx5x+JqIa1etfqYvOrmxPi6e/vxVvnwsykUCaZJCVnDRqNOy3NrfxwMgcXZ2f8vPWEmQIwjg+hoKCI2vpW6putKGKzICURvV4vydzDGOxPxe06tu06TlefM+k5uWRERu+SJF5TOqB6EPzS24cOJG9MS0MoIxUn8FRyIpVV1Q6EaT29qK6ycOhYNnWtAzx0UdEmHbOnRXHwaB7VDT1/VuQ72onZ06PwcHdHr/MUeKh5ImISR46fYc9PBSzfvZ9NqWlZyg4qQF6bfqtidWbYBIdQKeKsHeUkVDcwc3qyiLGNn0+ckwNCHbMe7OvCFBJAmaWO4oom7ln7ETyQuiBJbEQbJ8+b8ff3xceg50KOWRY4mkB/H86ez6aosk3Uwe4oQBDENqNpnUpRv9SlS9i/+1tiJOi0eJNcol7JZCQ5+Te5Vn53CKNeroLdSI6cLaGupRfhF+lpiSxa+AzrN+8i+2oNIQFaAd8g4wK82HeinEH7UEHhRgPxMSbpTjdOTq5k5VcQlTSfAzu/Q6UY8i4haWV5Kc/NmcjU5CjKyix4jvYTk/cbOu0oSsvvoLL3Udtgo6quUxRG7eC9XHxJxIknwrxlKwyculRObXMPKUmBdFi7aG7vI8BHi4urG5ERj9Mv3XsswJ/TZy9T3+GG2/VSnDskS4NON0QVJV3R5Psyd7XMrU+qsdpsIjAjUIuia9xd6eqRCv1GMXdqOFU1TTTdtZJX0kS2uQFXcebKe5RIgEpkvM3WrrhqdJ4a7vcPDF03OXtQWqOTmM1Kh25C0cS0Fx3V3LrTRE1tPWrR//bWu5TcqCXz+0J+PHOTw+eqCQ30YuYUP9xcncm9VklokC/bt3zO/GlGOruVjth5P30Gv3f3cuxSDWW3rZzLr6fC0ijVd9Pf20lTYwPNrVYmpL6AxDYrlzBGhL3QJSmB/Lw8xzXWujsRYfRkzqxkyi1NnPj1CosXPYmnZL334Gmiw8YSPckolQxwPrcU3zF6gvwNMqpajufUMCXc1yHHeeY6FqbEifjpOXsulxu3bQ6LEhc3hQFZx6uoJj9cw5en2Qf3dCXGU2wu5JVnY5iXMovycgsNjfVMCo/iWlEJ3xzIktn/ZermJAXx/KIU1m/aR1m17c+/y4MV0+NDCBUGMNiDt68fEbKGhw8fpbLRhZE5+VxQqRcrmB4OogQPuPzm9kzWv5WOQevM0wkh4hPGyx6PlLm6i2+2CguyHPM16BU4jXSAx9rZLe1X0djS4bigC+dPle80dIjfCA4KkBHUsFVA9PpXm8lcthxJNVFAlPsXiIZpgeD4A2Hfp4t2ZLJ11UpGa+zMmxlDUWklpZZ7Ahk35k4Px0MC2Lq6sdmsjmCeHh60trVy4vwNx+NpdNhoQscFcuriTV76eC2HJHA1rJHAnw3Xgn8VoweJKNZxxVT74JKogwfIy1jPlfx8x/5HmAyEBI0Vy9VHW9s9vLx0uLq4SKUNlFa1EhEVR/yqdzHLRbuoUivOYcvO97xz/2nJ/5bAI8iyYs8VaZ41AiKVhxOPB/9tk4OVRx3BV7F8nJb3Xplv4aMc+wdOhGDX/aUltAAAAABJRU5ErkJggg==\"/>";

		return giftImageHtml;
	}

	/**
	 * 给用户等级添加的样式
	 */

	public static String msgLevelHtml(int richLevel, int vipLevel,
			String msg) {
		// Checks run in order, and only the first match applies. richLevel 23 with vipLevel 5
		// gives msg_level22. richLevel 10 with vipLevel 2 gives msg_vip2. richLevel 10 with
		// vipLevel 1 returns msg unchanged.
		if (richLevel >= 24) {
			msg = "<a class=\"msg_level24\">" + msg + "</a>";
		} else if (richLevel >= 22) {
			msg = "<a class=\"msg_level22\">" + msg + "</a>";
		} else if (vipLevel >= 2) {
			msg = "<a class=\"msg_vip2\">" + msg + "</a>";
		}
		return msg;
	}

	/**
	 * 奖品池 中奖 为全站可见时的显示的 名称
	 */

	public static String lootSendPubHtml(String sendMsg, String originalStr) {
		// sendMsg is placed inside a double-quoted attribute as given.
		return "<a class=\"loot_send_pub\" " + "sendMsg=\""
				+ sendMsg + "\"" + ">" + originalStr + "</a>";
	}

	/**
	 * 奖品池 中奖 为禁止全站可见时的显示的 名称
	 */

	public static String lootStorageReceiveHtml(String originalStr) {
		return "<a class=\"loot_storage_receive\"" + ">"
				+ originalStr + "</a>";
	}

	/**
	 * 用户头像牌子
	 */

	public static String photoHtml(int userId, String filePath) {
		// The user id goes into photoId, and filePath is used as the src as given.
		return "<img class=\"photo\" " + "photoId=\"" + userId
				+ "\" " + "src=\"" + filePath + "\" " + "alt=\"\" />";
	}

	/**
	 * 用户ID样式
	 */

	public static String personEnterHtml(String nickName, int uid) {
		// Encodes the name the same way as personHtml, but uses the personEnter class.
		return "<a class=\"personEnter\" uid=\"" + uid
				+ "\">" + TextUtils.htmlEncode(nickName.replace("|", "")) + "</a>";
	}

	/**
	 * 奖品池
	 */

	public static String lootHtml(String loot) {
		return "<a class=\"loot\">" + loot + "</a>";
	}

	/**
	 * 档期主持信息
	 */

	public static String infoHtml(String info) {
		return "<a class=\"info\">" + info + "</a>";
	}

	/**
	 * 靓号 中奖信息
	 */

	public static String numberHtml(String number) {
		return "<a class=\"number\">" + number + "</a>";
	}

	/**
	 * 普通表情
	 */

	public static String emotionHtml(String emotion) {
		// emotion is a file name relative to the emo asset directory; vipEmotionHtml uses the same
		// directory with the vipEmotion class.
		return "<img class=\"emotion\" "
				+ "src=\"file:///android_asset/quavevo/img/emo/" + emotion
				+ "\" alt=\"\" />";
	}

	/**
	 * Vip表情
	 */
	public static String vipEmotionHtml(String emotion) {
		return "<img class=\"vipEmotion\" "
				+ "src=\"file:///android_asset/quavevo/img/emo/" + emotion
				+ "\" alt=\"\" />";
	}

	/**
	 * 用户等级
	 *
	 * @return String
	 */
	public static String richLevelIconHtml(String level) {
		// level is a file name under the richlevel asset directory, and hostLevelHtml and sealHtml
		// follow the same pattern.
		return "<img class=\"richlevel\" "
				+ "src=\"file:///android_asset/quavevo/img/richlevel/" + level
				+ "\" " + "alt=\"\" />";
	}

	/**
	 * 主播等级
	 *
	 * @return String
	 */
	public static String hostLevelHtml(String hostLevelImg) {
		return "<img class=\"hostlevel\" "
				+ "src=\"file:///android_asset/quavevo/img/hostlevel/" + hostLevelImg
				+ "\" " + "alt=\"\" />";
	}

	public static String sealHtml(String sealImg) {
		return "<img class=\"seal\" src=\"file:///android_asset/quavevo/img/seal/" + sealImg + "\" "
				+ "alt=\"\" />";
	}

	/**
	 * 座驾图标
	 *
	 * @return String
	 */
	public static String carIconHtml(String car) {
		// Checks the local file at carPngDir + car. When it is missing, returns "" so nothing is
		// added to the seed. Otherwise the same joined path becomes the src.
		if (fileExists(CommonDataManager.carPngDir + car)) {
			return "<img class=\"carIcon\" " + "src=\""
					+ CommonDataManager.carPngDir + car + "\" "
					+ "alt=\"\" />";
		} else {
			return "";
		}
	}

	/**
	 * 勋章
	 *
	 * @return String
	 */
	public static String badgeHtml(String badge) {
		// badge must be the full local path, because it is used both for the existence check and
		// as the src.
		if (fileExists(badge)) {
			return "<img class=\"badge\" " + "src=\"" + badge + "\" "
					+ "alt=\"\" />";
		} else {
			return "";
		}
	}

	/**
	 * 礼物图标
	 *
	 * @return String
	 */
	public static String giftHtml(String giftId) {
		// Only checks that pngDir is set and not empty; it does not check that the gift file
		// exists. For example, pngDir "/g/" and giftId "12.png" give src "/g/12.png".
		if (CommonDataManager.pngDir != null
				&& !CommonDataManager.pngDir.equals("")) {
			return "<img class=\"gift\" " + "src=\"" + CommonDataManager.pngDir
					+ giftId + "\" " + "alt=\"\" />";
		} else {
			return "";
		}

	}

	/**
	 * Time of the latest appendSeedThenClear send, shared by every call. It is written and read
	 * only inside UI-thread runnables.
	 */
	private static long lastSendTime;

	/**
	 * 实现多次发送，多次清除，或每次发送延迟清除 每次发送跟新lastSendTime,同时设置timer，
	 * 到点时，利用lastSendTime与当前系统时间比较，来决定是否要reload webview
	 *
	 * @param className
	 *            需要在webview中清除的标记类
	 * @param delay
	 *            load seed后经过多久使用clear
	 */
	public static void appendSeedThenClear(
			final String seed, final Activity activity,
			final String className, final int delay) {

		// No empty check is made here; escapeJs turns a null seed into the text "null". appendSeed
		// gets a single argument in this call.
		final String script = "javascript:appendSeed('" + escapeJs(seed) + "')";
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (CommonDataManager.webView != null) {
					CommonDataManager.webView.loadUrl(script);
					// The timestamp changes only when a script was actually loaded, so a send made
					// with no WebView does not postpone the reload.
					lastSendTime = System.currentTimeMillis();
				}
				// Each call creates its own Timer, which fires once on a background thread after
				// delay ms. The task then hops back to the UI thread because the WebView must be
				// touched there.
				Timer timer = new Timer();
				timer.schedule(new TimerTask() {

					@Override
					public void run() {
						activity.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								if (CommonDataManager.webView != null) {
									// The class name becomes a CSS-style selector; className "tip"
									// gives javascript:clear('.tip').
									String clearName = "." + className;
									String script = "javascript:clear('"
											+ clearName + "')";
									if (CommonDataManager.webView != null) {
										CommonDataManager.webView.loadUrl(script);
									}

									// The reload happens only if more than delay ms have passed
									// since the latest send. Example with delay 3000: sends at 0
									// and 1000 ms. The first timer fires at about 3000 and finds
									// only about 2000 ms since the last send, so it clears but
									// does not reload.
									if (System.currentTimeMillis()
											- lastSendTime > delay) {
										CommonDataManager.webView.reload();
									}
								}
							}
						});
					}
				}, delay);

			}
		});
	}

	/**
	 * Calls the page's clear() with no selector. The log line runs on the calling thread, before
	 * the block is posted.
	 */
	public static void clearWebView(final WebView webView, Activity activity) {
		Logger2.debug(TAG, "RoomRecvMsg1 clear()1");
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (webView != null) {
					String script = "javascript:clear()";
					webView.loadUrl(script);
				}

			}
		});
	}

	/**
	 * 大动画
	 *
	 * @param localFileName
	 *            本地制作的图片文件名(.gif/.png...)
	 */
	public static String floatingImageHtml(String img, String localFileName,
			String uid, String top, String left) {
		// The existence check uses gifDir + localFileName, but the returned tag uses img as its
		// src. When the local file is missing, an error is logged and "" is returned.
		String localFilePath = CommonDataManager.gifDir + localFileName;
		if (!fileExists(localFilePath)) {
			Logger2.error(TAG,"file not existed: "
					+ localFilePath);
			return "";
		}
		// uid serves both as the element's class and as its zIndex value, and the image size is
		// fixed at 42x42 px.
		String styleStr = "zIndex:" + uid + ";top:" + top + "left:" + left
				+ "position:absolute;width:42px;height:42px;";
		return "<img  class=\"" + uid + "\"" + " src=\"" + img
				+ "\" " + " style=\"" + styleStr + "\"" + " alt=\"\" />";
	}

	/**
	 * java.io.File.exists checks the local filesystem; it returns false, without throwing, for a
	 * missing path.
	 */
	private static boolean fileExists(String filePath) {
		File file = new File(filePath);
		return file.exists();
	}

	private static String escapeJs(String s) {
		String str = String.valueOf(s);
		// The 16 extra characters leave room for a few escapes; StringBuilder grows on its own if
		// more are needed.
		StringBuilder sb = new StringBuilder(str.length() + 16);
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			if (c == '\\') {
				sb.append("\\\\");
			} else if (c == '\'') {
				sb.append("\\'");
			} else if (c == '"') {
				sb.append("\\\"");
			} else if (c < 0x20 || c == '%' || c == 0x2028 || c == 0x2029) {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * 给点礼盒样式
	 */

	public static String giftBoxHtml(String giftBoxName) {
		return "<a class=\"giftbox\">" + giftBoxName + "</a>";
	}
	
	
}
