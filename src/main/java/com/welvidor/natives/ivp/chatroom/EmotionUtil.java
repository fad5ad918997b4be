/*
 * Turns chat text holding backtick emoji codes and @-prefixed VIP emoji codes into either text
 * with image spans or HTML fragments, using parallel static tables indexed by emoji number. It
 * also looks up gift names and descriptions in the shared giftInfos list. It makes sure gift and
 * emoji PNGs exist in CommonDataManager.pngDir, downloading missing ones on a five-thread pool
 * while the caller waits for the result. Each download gets its URL and id through static fields
 * written and read under the class lock in newDownloadTask.
 */
package com.welvidor.natives.ivp.chatroom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;

import app.download.JavaScriptHelper;
import com.welvidor.natives.ivp.chatroom.entity.GiftInfo;
import com.welvidor.natives.ivp.common.CommonDataManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class EmotionUtil {
	public static final String EMOTION_TAG = "ChatEmotion";

	/**
	 * Every lookup here scans this list in order and takes the first entry whose gift id matches.
	 */
	public static List<GiftInfo> giftInfos = new ArrayList<GiftInfo>();

	public static ArrayList<String> cachedNames = new ArrayList<String>();

	/**
	 * These statics pass the target to EmotionDownloadTask: newDownloadTask sets all three and
	 * creates the task under the class lock, and the task copies them when it is created.
	 */
	private static  int downloadGiftId;
	private static String downloadUrl;
	private static String downloadFileName;
	private static final int THREAD_POOL_SIZE = 5;
	/**
	 * Callers block on the returned Future, so the pool size caps how many downloads run at once,
	 * not how many callers wait.
	 */
	private static ExecutorService downloadExecutor = Executors
			.newFixedThreadPool(THREAD_POOL_SIZE);

	/**
	 * Index i here matches slot i of emojiKeyChars, emojiSecondChars, emojiThirdChars,
	 * emojiFileNames and the imi_emoji_images array; the arrays in this class are all 46 long, and
	 * each name is a backtick and one to three characters.
	 */
	public static final String[] emojiNames = { "`狂笑", "`大笑", "`惊讶", "`害羞",
			 "`窃笑", "`发怒", "`大哭", "`色色", "`坏笑", "`发火",
			"`汗", "`贼笑", "`欢迎", "`再见", "`白眼", "`挖鼻",
			"`赞", "`胜利", "`欧耶", "`抱拳", "`囧", "`淡定",
			"`挑眉", "`抽", "`神马", "`开心", "`给力", "`飞吻",
			"`眨眼", "`V5", "`来吧", "`困惑", "`地雷", "`菜刀",
			"`卖萌", "`审视", "`无语", "`无奈", "`亲亲", "`勾勾",
			"`后后", "`吐血", "`啊哦", "`媚眼", "`愁人", "`肿么了" };
	
	// first character after the backtick of each entry in emojiNames
	private static char[] emojiKeyChars = {'狂','大','惊','害','窃',
		'发','大','色','坏','发',
		'汗','贼','欢','再','白',
		'挖','赞','胜','欧','抱',
		'囧','淡','挑','抽','神',
		'开','给','飞','眨','V',
		'来','困','地','菜','卖',
		'审','无','无','亲','勾',
		'后','吐','啊','媚','愁','肿'} ;
	
	// indexes of emoji names grouped by how many characters follow the backtick
	private static int[] twoCharIndexes = {10,16,20,23};
	/**
	 * Names in twoCharIndexes have one character after the backtick (index 10, `汗), these have two
	 * (index 0, `狂笑), and threeCharIndexes has the one name with three (index 45, `肿么了).
	 */
	private static int[] oneCharIndexes = { 0, 1, 2, 3, 4, 5, 6,
		7, 8, 9, 11, 12, 13,
		14, 15, 17, 18, 19,
		21, 22, 24, 25, 26,
		27,28, 29, 30,
		31, 32, 33, 34, 35,
		36, 37, 38, 39, 40,
		41, 42, 43, 44};
	private static int[] threeCharIndexes = {45};
	
	/**
	 * Holds the character after the key character for each name; the spaces in slots 10, 16, 20
	 * and 23 belong to the one-character names, which are never compared against this array.
	 */
	private static char[] emojiSecondChars = {'笑','笑','讶','羞',
		'笑','怒','哭','色',
		'笑','火',' ','笑',
		'迎','见','眼','鼻',
		' ','利','耶','拳',
		' ','定','眉',' ',
		'马','心','力','吻',
		'眼','5','吧','惑',
		'雷','刀','萌','视',
		'语','奈','亲','勾',
		'后','血','哦','眼',
		'人','么'};
	/**
	 * Only slot 45 holds a real character, and the three-character stage reads only indexes listed
	 * in threeCharIndexes.
	 */
	private static char[] emojiThirdChars = {' ',' ',' ',' ',
		' ',' ',' ',' ',
		' ',' ',' ',' ',
		' ',' ',' ',' ',
		' ',' ',' ',' ',
		' ',' ',' ',' ',
		' ',' ',' ',' ',
		' ',' ',' ',' ',
		' ',' ',' ',' ',
		' ',' ',' ',' ',
		' ',' ',' ',' ',
		' ','了'};	
	

	public static final String[] emojiFileNames = { "emo_000_nosebleed.png",
			"emo_001_panic.png", "emo_002_agony.png", "emo_003_drooling.png",
			 "emo_004_depressed.png", "emo_005_chuckle.png",
			"emo_006_sweating.png", "emo_007_flashing.png",
			"emo_008_yawn.png", "emo_009_giggle.png", "emo_010_cry.png",
			"emo_011_smile.png", "emo_012_kiss2.png", "emo_013_angry.png",
			"emo_014_mischief.png", "emo_015_surprised.png",
			"emo_016_embarassed.png", "emo_017_bye.png", "emo_018_shy.png",
			"emo_019_apathy.png", "emo_020_frustrated.png",
			"emo_021_laugh.png", "emo_022_leer.png", "emo_023_pity.png",
			"emo_024_present.png", "emo_025_kiss.png", "emo_026_like.png",
			"emo_027_sun.png", "emo_028_victory.png", "emo_029_hamburger.png",
			"emo_030_moon.png", "emo_032_applause.png",
			"emo_033_applause.png", "emo_034_applause.png",
			"emo_035_applause.png", "emo_036_applause.png",
			"emo_037_applause.png", "emo_038_applause.png",
			"emo_039_applause.png", "emo_040_applause.png",
			"emo_041_applause.png", "emo_042_applause.png",
			"emo_043_applause.png", "emo_044_applause.png",
			"emo_045_applause.png", "emo_046_applause.png" };

	public static final String[] vipEmojiNames = { "@我踩", "@加油", "@惊喜", "@发财",
			"@写报告", "@预防感冒", "@大哭", "@泡澡澡", "@美男子",
			"@沙发",  "@爱爱", "@打飞", "@吐血", "@超人",
			"@有福", "@再见", "@闪光耀眼", "@掀桌子", "@草泥马",
			"@洗白白", "@汗", "@失落", "@不要啊", "@爱意满满",
			"@冷", "@嘲笑", "@贱叫", "@哭泣", "@安静",
			"@疑问", "@威武", "@流鼻血", "@卖骚", "@合照",
			"@龙椅", "@开火", "@枣上好", "@露腿", "@喷血",
			"@吻腿", "@吐", "@真好听", "@紧急抢救", "@鼓舞",
			"@吃货", "@挂盐水", "@怨气", "@画圈圈", "@送花",
			"@怒火", "@喜欢你", "@流氓", "@土豪", "@炸死你",
			"@吃瓜众", "@吃药", "@我好方","@666","@噗噗噗",
			"@单身狗","@约吗","@老司机","@色迷迷","@献爱",
			"@干杯","@屎","@完美","@蓝瘦香菇"};

	private static String buildVipEmojiFileName(int index) {
		// Numbering starts at one and pads to two digits: index 0 gives a_emo_vip_01.gif, index 8
		// gives a_emo_vip_09.gif and the last, index 67, gives a_emo_vip_68.gif.
		return "a_emo_vip_" + String.format("%02d", (index + 1)) + ".gif"; 
	}

	/**
	 * Each span's text is the emoji name it replaces, so the result holds the same characters as
	 * the input, with recognised names drawn as images.
	 */
	public static SpannableString buildSpannableText(Context context, String text) {
		
		char[] spItems = text.toCharArray(); 
		int length = spItems.length;
		SpannableStringBuilder ssb = new SpannableStringBuilder();

		for (int i = 0; i < length; i++) {
			char item = spItems[i];
			if (item == '`') {
				// A backtick as the last character cannot start a name and is kept as text.
				if (i >= length - 1) {
					ssb.append(item);
					continue;
				}

				char itemNext = spItems[i + 1];
				
				boolean match = false;
				// One-character names are tried first; their key characters occur in no other
				// name, so a key match alone is enough and consumes the backtick plus one
				// character.
				for (int j = 0; j < twoCharIndexes.length; j++)
				{
					if (itemNext == emojiKeyChars[twoCharIndexes[j]] )
					{
						match = true;
						
						int index = twoCharIndexes[j];						
						i = i + 1;
						ssb.append(getEmojiSpan(context, index));
						break;
					}
				}
				if (!match )
				{
					// Too few characters remain for a longer name, so the backtick is kept and
					// scanning resumes at the next character as ordinary text.
					if (i >= length - 2){									
						ssb.append(item);
						continue;
					}
					char itemNextNext = spItems[i + 2];
					for (int j = 0; j < oneCharIndexes.length; j++) {
						if (itemNext == emojiKeyChars[oneCharIndexes[j]] ) {
							match = true;
							
							int index = oneCharIndexes[j];
							if (itemNextNext == emojiSecondChars[index]) {
								i = i + 2;
								ssb.append(getEmojiSpan(context, index));
								break;
							}
							else
							{
								// Key characters repeat ('大' at 1 and 6, '发' at 5 and 9, '无' at 36
								// and 37), so a wrong second character resets match and the loop
								// keeps searching; for `大哭, index 1 fails on 笑, index 6 matches
								// and i advances by two.
								match = false;
							}						
						}
					}
					if (!match)
					{
						// Only `肿么了 needs three characters after the backtick; as in the other
						// stages, too few remaining characters keep the backtick as plain text.
						if (i >= length - 3){
							ssb.append(item);
							continue;
						}
						char itemNextNextNext = spItems[i + 3];
						for (int j = 0; j < threeCharIndexes.length; j++) {
							if (itemNext == emojiKeyChars[threeCharIndexes[j]]) {
								match = true;
								
								int index = threeCharIndexes[j];
								if (itemNextNext == emojiSecondChars[index]) {
									if (itemNextNextNext == emojiThirdChars[index]) {
										i = i + 3;
										ssb.append(getEmojiSpan(context, index));
										break;
									}
									else
									{
										match = false;
									}
								}
								else
								{
									match = false;
								}							
							}
						}
					}
				}
				// A backtick followed by no known name is appended alone and the following
				// characters are scanned normally.
				if (!match)
				{
					ssb.append(item);
				}
			} else if (item == '@') {
				// The longest VIP names, such as @预防感冒, are five characters, so a window of five
				// starting at the @ can test every name as a prefix.
				int end = (i + 5) < length ? (i + 5) : length;
				String match = text.substring(i, end);
				for (int vipIndex = 0; vipIndex < vipEmojiNames.length; vipIndex++) {
					// The first name in array order that prefixes the window wins, so @吐血 at index
					// 12 is tested before @吐 at index 40 and is not cut short.
					if (match.indexOf(vipEmojiNames[vipIndex]) == 0) {

						ssb.append(getVipEmojiSpan(context, vipIndex));
						// Skips the rest of the name; the loop's own increment moves past its last
						// character.
						i = i + vipEmojiNames[vipIndex].length() - 1;
						break;
					}

					// Reached only when nothing matched, since a match breaks out first; the @ is
					// then kept once as plain text.
					if (vipIndex == vipEmojiNames.length - 1) {

						ssb.append(item);
					}
				}
			} else {
				ssb.append(item);
			}
		}
		return SpannableString.valueOf(ssb);

	}

	public static SpannableString getEmojiSpan(Context context, int resIndex) {
		TypedArray typedArray = context.getResources().obtainTypedArray(
				com.welvidor.natives.ivp.sdk.R.array.imi_emoji_images);
		// resIndex must be valid for both imi_emoji_images and emojiNames, since the same value
		// picks the drawable and the span text.
		Drawable drawable = typedArray.getDrawable(resIndex);
		typedArray.recycle();
		// The drawable becomes a 16 dp square, and the span covers every character of the name so
		// they draw as one image.
		drawable.setBounds(0, 0, dpToPx(context, 16), dpToPx(context, 16));
		ImageSpan span = new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM);
		SpannableString sp = new SpannableString(emojiNames[resIndex]);
		sp.setSpan(span, 0, emojiNames[resIndex].length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return sp;
	}

	public static SpannableString getVipEmojiSpan(Context context, int resIndex) {
		TypedArray typedArray = context.getResources().obtainTypedArray(
				com.welvidor.natives.ivp.sdk.R.array.imi_vip_expression_icon_array);
		Drawable drawable = typedArray.getDrawable(resIndex);
		typedArray.recycle();
		drawable.setBounds(0, 0, dpToPx(context, 16), dpToPx(context, 16));
		ImageSpan span = new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM);
		SpannableString sp = new SpannableString(vipEmojiNames[resIndex]);
		sp.setSpan(span, 0, vipEmojiNames[resIndex].length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		return sp;
	}

	/**
	 * Adding 0.5 before the cast rounds to the nearest pixel for positive values: 10 dp at density
	 * 0.75 is 7.5, plus 0.5 is 8.0, giving 8 instead of the 7 a plain cast gives.
	 */
	public static int dpToPx(Context context, int dp)

	{

		float px = dp
				* (context.getResources().getDisplayMetrics().density);

		return (int) (px + 0.5f);

	}

	/**
	 * Matches backtick names with the same staged scan as buildSpannableText but emits
	 * JavaScriptHelper.emotionHtml output for "a_" plus the matching emojiFileNames entry; VIP
	 * names are handled after the scan by string replacement over the whole result.
	 */
	public static String replaceEmojiWithResources(String text) {

		char[] spItems = text.toCharArray(); 
		int length = spItems.length;
		String result = "";

		for (int i = 0; i < length; i++) {
			char item = spItems[i];
			if (item == '`') {
				if (i >= length - 1) {
					result += item;
					continue;
				}

				char itemNext = spItems[i + 1];
				
				boolean match = false;
				for (int j = 0; j < twoCharIndexes.length; j++)
				{
					if (itemNext == emojiKeyChars[twoCharIndexes[j]] )
					{
						match = true;
						
						int index = twoCharIndexes[j];						
						i = i + 1;

						result += JavaScriptHelper.emotionHtml("a_" + emojiFileNames[index]);
						break;
					}
				}
				if (!match )
				{
					if (i >= length - 2){						
						result += item;
						continue;
					}
					char itemNextNext = spItems[i + 2];
					for (int j = 0; j < oneCharIndexes.length; j++) {
						if (itemNext == emojiKeyChars[oneCharIndexes[j]] ) {
							match = true;
							
							int index = oneCharIndexes[j];
							if (itemNextNext == emojiSecondChars[index]) {
								i = i + 2;
								result += JavaScriptHelper.emotionHtml("a_" +emojiFileNames[index]);
								break;
							}
							else
							{
								match = false;
							}						
						}
					}
					if (!match)
					{
						if (i >= length - 3){
							result += item;
							continue;
						}
						char itemNextNextNext = spItems[i + 3];
						for (int j = 0; j < threeCharIndexes.length; j++) {
							if (itemNext == emojiKeyChars[threeCharIndexes[j]]) {
								match = true;
								
								int index = threeCharIndexes[j];
								if (itemNextNext == emojiSecondChars[index]) {
									if (itemNextNextNext == emojiThirdChars[index]) {
										i = i + 3;
										result += JavaScriptHelper.emotionHtml("a_" +emojiFileNames[index]);
										break;
									}
									else
									{
										match = false;
									}
								}
								else
								{
									match = false;
								}							
							}
						}
					}
				}
				if (!match)
				{
					result += item;
				}
			} else {
				result += item;
			}
		}

		// Each name replaces all its occurrences in array order, so a longer name listed before a
		// shorter prefix of it, such as @吐血 before @吐, is replaced whole.
		if (result.contains("@")) {
			for (int vipIndex = 0; vipIndex < vipEmojiNames.length; vipIndex++) {
				result = result
						.replace(
								vipEmojiNames[vipIndex],
								JavaScriptHelper
										.vipEmotionHtml(buildVipEmojiFileName(vipIndex)));
			}
		}

		return result;
	}

	public static String getVipEmojiUrl(String text) {

		// Picks the first name in array order found anywhere in the text, not the one that appears
		// first in the text; returns an empty string when none occurs.
		if (text.contains("@")) {
			for (int index = 0; index < vipEmojiNames.length; index++) {
				if (text.contains(vipEmojiNames[index])) {
					return "file:///android_asset/quavevo/img/emo/"
							+ buildVipEmojiFileName(index);
				}
			}
		}
		return "";
	}

	public static String getGiftName(int id) {
		// Stays empty when the list is null or has no entry with this id; getGiftDesc scans the
		// same way.
		String giftName = "";
		if (giftInfos != null) {
			for (int i = 0; i < giftInfos.size(); i++) {
				GiftInfo gifitInfo = giftInfos.get(i);
				if (gifitInfo.getGiftId() == id) {
					giftName = gifitInfo.getGiftName();
					break;
				}
			}
		}
		return giftName;

	}

	public static String ensureGiftImage(Context context, int id) {

		// Paths are built by plain concatenation, so pngDir and pngUrlDir must end with a
		// separator; with no pngDir set, nothing is checked or downloaded.
		if (CommonDataManager.pngDir == null
				|| CommonDataManager.pngDir.equals("")) {

			return null;

		}
		// gift 2362 uses the image of gift 1957
		if (id == 2362) {
			id = 1957;
		}

		String picName = id + ".png";
		String imagePath = CommonDataManager.pngDir + picName;
		String downloadPath = CommonDataManager.pngUrlDir + picName;

		// Only ids present in giftInfos are checked or downloaded; an unknown id returns null
		// without touching the disk.
		for (int i = 0; i < giftInfos.size(); i++) {

			GiftInfo gifitInfo = giftInfos.get(i);
			if (gifitInfo.getGiftId() == id) {

				if (fileExists(imagePath)) {
					return id + ".png";
				}

				EmotionDownloadTask task = newDownloadTask(downloadPath, picName, id);

				// future.get below blocks the calling thread until this download finishes.
				Future<Object> future = downloadExecutor.submit(task);

				try {
					// The task returns "1" or "0". On a task failure the loop goes on, and the
					// method returns null unless a later entry has the same id. On interruption
					// it returns null.
					String result = future.get().toString();

					return result.equals("1") ? id + ".png" : null;

				} catch (InterruptedException e) {
					e.printStackTrace();
					Thread.currentThread().interrupt();
					return null;
				} catch (ExecutionException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}

	public static String getGiftDesc(int giftId) {
		String giftDesc ="";
		if (giftInfos != null)
		{

			for (int i = 0; i < giftInfos.size(); i++)
			{

				GiftInfo gifitInfo = giftInfos.get(i);
				if (gifitInfo.getGiftId() == giftId)
				{

					giftDesc = gifitInfo.getDesc();
					break;

				}

			}

		}


		return giftDesc;

	}

	/**
	 * Does not check pngDir or giftInfos; returns resIndex plus ".png" when the file exists or a
	 * download succeeds, null otherwise, and blocks the caller while downloading.
	 */
	public static String ensureEmojiImage(Context context, int resIndex) {
		String picName = null;
		String fileName = resIndex + ".png";

		String imagePath = CommonDataManager.pngDir + fileName;
		String downloadPath = CommonDataManager.pngUrlDir + fileName;
		if (fileExists(imagePath) == false) {

			EmotionDownloadTask task = newDownloadTask(downloadPath, fileName, resIndex);

			Future<Object> future = downloadExecutor.submit(task);

			try {
				String result = future.get().toString();

				if (result.equals("1")) {
					picName = resIndex + ".png";
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
				Thread.currentThread().interrupt();
			} catch (ExecutionException e) {
				e.printStackTrace();
			}
		} else {
			picName = resIndex + ".png";
		}

		return picName;

	}

	private static boolean fileExists(String path) {
		File e = new File(path);
		return e.exists();
	}

	private static synchronized EmotionDownloadTask newDownloadTask(String url, String fileName, int giftId) {
		downloadUrl = url;
		downloadFileName = fileName;
		downloadGiftId = giftId;
		// Of the three statics, the task copies only the URL and the id; it derives both file
		// names from the id.
		return new EmotionDownloadTask();
	}

	// downloads the image at downloadUrl into the png directory; returns "1" on success, "0" otherwise
	private static class EmotionDownloadTask implements Callable<Object> {

		private final String taskUrl = downloadUrl;
		private final int taskGiftId = downloadGiftId;

		@Override
		public Object call() throws Exception {
			HttpURLConnection connection = null;
			InputStream input = null;
			FileOutputStream fos = null;
			try {
				URL url = new URL(taskUrl);
				connection = (HttpURLConnection) url
						.openConnection();
				connection.setRequestProperty("User-Agent",
						System.getProperty("http.agent"));
				connection.setDoInput(true);
				connection.connect();
				input = connection.getInputStream();

				// Bytes go to id_temptemp.png first and reach the final id.png name only by
				// rename, so fileExists never finds a partly written image under the final name.
				String tempFile = CommonDataManager.pngDir + taskGiftId
						+ "_temptemp" + ".png";

				File tempOutputFile = new File(tempFile);
				// If a temp file is left over, createNewFile just returns false and the stream
				// below truncates and rewrites it.
				tempOutputFile.createNewFile();
				fos = new FileOutputStream(tempOutputFile);
				byte[] buf = new byte[1024];
				int ch;

				while (true) {
					ch = input.read(buf);
					if (ch == -1) {
						break;
					}
					fos.write(buf, 0, ch);
					fos.flush();

				}
				// Closing before the rename ensures every byte is written before the file gets its
				// final name; the finally block closes again, which has no effect on a closed
				// stream.
				fos.close();
				File tempFinalFile = new File(tempFile);

				File outputFile = new File(CommonDataManager.pngDir
						+ taskGiftId + ".png");
				// renameTo reports failure by returning false rather than throwing, which becomes
				// "0".
				boolean r = tempFinalFile.renameTo(outputFile);
				if (r) {
					return "1";
				} else {
					return "0";
				}

			} catch (Exception e) {
				e.printStackTrace();
				return "0";
			} finally {
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException ignored) {
					}
				}
				if (input != null) {
					try {
						input.close();
					} catch (IOException ignored) {
					}
				}
				if (connection != null) {
					connection.disconnect();
				}
			}

		}

	}

	/**
	 * Ten fixed phrases here and ten codes below, c001 to c010.
	 */
	public static final String[] praiseWords = { "非常好听", "好", " 加油", "冒个泡",
			"你真棒", "啪啪啪", "太感动了", "太强悍了", "赞", "真好听" };

	public static final String[] expressionCodes = { "c001", "c002", "c003",
			"c004", "c005", "c006", "c007", "c008", "c009", "c010" };

}
