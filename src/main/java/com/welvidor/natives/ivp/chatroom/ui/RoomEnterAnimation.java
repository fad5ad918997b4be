/*
 * Builds and posts the chat-room line shown when a user enters. It parses a pipe-separated entry
 * message and queues badge and car image downloads on a GiftDownloader. When the downloader
 * reports completion, it turns the results into one HTML line. That line is appended to both the
 * gift and chat web views of the ChatRoomState. If a parent view was supplied and a car image
 * exists, a bottom banner with the nickname and car shows for three seconds. levelId, carId and
 * mCarIcon are instance fields written by the parse step and read by the callback.
 */
package com.welvidor.natives.ivp.chatroom.ui;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.download.GiftDownloader;
import app.download.JavaScriptHelper;
import app.image.ImageLoader;
import com.welvidor.natives.ivp.chatroom.ChatRoomState;
import com.welvidor.natives.ivp.common.CommonDataManager;
import com.welvidor.natives.ivp.common.bean.FileDownloadInfo;
import com.welvidor.natives.ivp.common.util.AssetCopier;
import com.welvidor.natives.ivp.common.util.FileUtils;
import com.welvidor.natives.ivp.common.util.IdListParser;
import com.welvidor.natives.ivp.common.util.Logger2;
import com.welvidor.natives.ivp.common.util.ResourceLoadListener;
import com.welvidor.natives.ivp.common.util.UnicodeUtils;
import com.welvidor.natives.ivp.sdk.R;

import java.util.ArrayList;

public class RoomEnterAnimation {

    private final static String TAG = "EnterAnimation";
    public FrameLayout carLayout;
    public TextView carText;
    private Activity activity;
    /**
     * Recreated on every showEnterAnimation call. Its downloadInfos list is filled by loadFiles
     * and setBadges and read back in buildEnterText.
     */
    private GiftDownloader downloader;
    private ViewGroup parentView;
    private int levelId, carId;
    /**
     * Starts empty and selects the no-car string while empty. It is only ever assigned non-empty
     * values, so once set it stays set for later calls on this instance.
     */
    private String mCarIcon = "";

    private ChatRoomState chatRoom;

    public RoomEnterAnimation(Activity activity, ChatRoomState cr) {
        this.activity = activity;
        this.chatRoom = cr;
    }

    /**
     * The parent view is needed only for the car banner. The two-argument constructor leaves it
     * null, so no banner is shown.
     */
    public RoomEnterAnimation(Activity activity, ViewGroup layout, ChatRoomState cr) {
        this(activity, cr);
        this.parentView = layout;
    }

    public void showEnterAnimation(String msg, String badges, String username, int userId, int isInfoNavy) {

        Logger2.debug(TAG, "CQJSSSSSS:" + isInfoNavy);
        // The decoded name is captured by the download callback and used for both the HTML line
        // and the banner.
        final String userName = UnicodeUtils.decodeUnicodeEscapes(username);

        // The downloader must exist before loadFiles runs, because loadFiles and setBadges add to
        // its list. Its finish callback then calls buildEnterText.
        downloader = new GiftDownloader(activity.getApplicationContext(),
                new ResourceLoadListener() {
                    @Override
                    public void ResLoadFinished() {
                        buildEnterText(userName, userId, isInfoNavy);
                    }
                });

        loadFiles(msg, badges, userName, userId);
    }

    private void loadFiles(String msg, String badges, String username,
                           int userId) {

        Logger2.debug(TAG, "loadFiles msg>>" + msg + "baggeIds>>" + badges);

        // msg is split on a literal pipe. With fewer than 15 fields nothing is queued and
        // downloadAll is not called.
        String[] info = msg.split("\\|");

        if (info == null || info.length <= 14) {
            return;
        }

        // Field 1 is the level, field 14 the car id, and field 6 the style id passed to the badge
        // parser. A non-numeric field throws NumberFormatException.
        levelId = Integer.parseInt(info[1]);
        carId = Integer.parseInt(info[14]);

        int styleId = Integer.parseInt(info[6]);

        setBadges(badges, userId, styleId, levelId);

        // A positive car id queues its png and swf. With no car, a level above 11 queues a png
        // named after the level, so level 13 with car 0 requests 13.png from the car directories.
        if (carId > 0) {
            FileDownloadInfo pngInfo = new FileDownloadInfo();
            pngInfo.setPath(CommonDataManager.carPngDir + carId + ".png");
            pngInfo.setUrl(CommonDataManager.carPngUrlDir + carId + ".png");
            pngInfo.setType(0);
            pngInfo.setState(0);

            downloader.downloadInfos.add(pngInfo);

            FileDownloadInfo swfInfo = new FileDownloadInfo();
            swfInfo.setPath(CommonDataManager.carSwfDir + carId + ".swf");
            swfInfo.setUrl(CommonDataManager.carSwfUrlDir + carId + ".swf");
            pngInfo.setType(0);
            swfInfo.setState(0);

            downloader.downloadInfos.add(swfInfo);
        } else if (carId == 0 && levelId > 11) {
            FileDownloadInfo pngInfo = new FileDownloadInfo();
            pngInfo.setPath(CommonDataManager.carPngDir + levelId + ".png");
            pngInfo.setUrl(CommonDataManager.carPngUrlDir + levelId + ".png");
            pngInfo.setType(0);
            pngInfo.setState(0);

            downloader.downloadInfos.add(pngInfo);
        }

        downloader.downloadAll();
    }

    private void setBadges(String badges, int userId, int styleId, int authenticType) {

        Logger2.error(TAG, "==> setBadges: " + badges);

        if (badges == null || badges.equals("") || badges.equals("null")) {
            return;
        }

        ArrayList<Integer> ids = IdListParser.parseIdsFull(badges, "\\,", -1, styleId, authenticType);

        // Each parsed id becomes one type-1 download from badgePngUrlDir into badgePngDir.
        for (int i = 0; i < ids.size(); i++) {
            FileDownloadInfo badgeInfo = new FileDownloadInfo();
            badgeInfo.setPath(CommonDataManager.badgePngDir + ids.get(i) + ".png");
            badgeInfo.setUrl(CommonDataManager.badgePngUrlDir + ids.get(i) + ".png");
            badgeInfo.setType(1);
            badgeInfo.setState(0);

            downloader.downloadInfos.add(badgeInfo);
        }
    }

    private void buildEnterText(String userName, int userId, int isNavy) {

        Logger2.debug(TAG, "getTextById carId>>" + carId + "levelId>>" + levelId
                + "userName>>" + userName);

        String badgesHtml = "";
        String levelIcon = "";

        // The level icon is added from level 6 up, or at any level when the entering user is the
        // logged-in user.
        if (levelId >= 6 || userId == CommonDataManager.getUserInfo(activity).userId) {
            int iconId = levelId + 1;

            // Asset names use the level plus one, padded to two digits, so level 8 gives 09 and
            // level 12 gives 13. No icon is added if the asset is missing.
            String s = iconId < 10 ? "0" + iconId : String.valueOf(iconId);
            if (AssetCopier.assetExists(activity, "/assets/quavevo/img/richlevel/imi_a_richlevel_" + s + ".png")) {
                levelIcon = JavaScriptHelper.richLevelIconHtml("imi_a_richlevel_" + s + ".png");
            }

        }

        for (int i = 0; i < downloader.downloadInfos.size(); i++) {
            FileDownloadInfo info = downloader.downloadInfos.get(i);

            // Only badge entries (type 1) whose state is 1 become badge HTML, each followed by a
            // space. The state is read from the downloader's list inside the finish callback.
            if (info.getType() == 1 && info.getState() == 1) {
                badgesHtml += JavaScriptHelper.badgeHtml(info.getPath()) + " ";
            }
        }

        // The car icon depends on the png existing on disk, not on download state. For a
        // level-based car, carId is rewritten to the level so the banner check below uses the same
        // file.
        if (carId > 0) {
            if (FileUtils.exists3(CommonDataManager.carPngDir + carId + ".png")) {

                mCarIcon = JavaScriptHelper.carIconHtml(carId + ".png");
            }
        } else if (carId == 0 && levelId > 11) {
            if (FileUtils.exists3(CommonDataManager.carPngDir + levelId + ".png")) {

                mCarIcon = JavaScriptHelper.carIconHtml(levelId + ".png");
                carId = levelId;
            }
        }

        Logger2.debug(TAG, "mCarIcon>>" + mCarIcon);

        StringBuilder result;
        // The nickname is HTML-encoded before being placed into markup that is injected into the
        // web views.
        String pers = JavaScriptHelper.personHtml(TextUtils.htmlEncode(userName), userId);

        // A car icon selects the with-car string resource, which takes the icon as a fourth
        // argument. Otherwise the three-argument no-car string is used.
        if (!mCarIcon.equals("")) {

            result = new StringBuilder(
                    activity.getString(R.string.imi_room_enter_room_with_car,
                            badgesHtml, levelIcon, pers, mCarIcon));
        } else {

            result = new StringBuilder(
                    activity.getString(R.string.imi_room_enter_room_no_car,
                            badgesHtml, levelIcon, pers));
        }

        // An isNavy value of exactly 1 appends a red extra line after a line break.
        if (isNavy == 1) {
            String ts = "此人背后有光，定是掌握了财气诀";
            ts = "<font color=\"#ff0000\">" + ts + "</font>";
            result.append("<br>" + ts);
        }

        Logger2.debug(TAG, "result>>" + result);

        JavaScriptHelper.appendSeed2(chatRoom.giftWebView, result.toString(),
                true, activity);
        JavaScriptHelper.appendSeed2(chatRoom.chatWebView, result.toString(),
                true, activity);

        // The banner needs a parent view, a positive car id (possibly set from the level above)
        // and the png on disk.
        if (parentView != null && carId > 0) {
            if (FileUtils.exists3(CommonDataManager.carPngDir + carId + ".png")) {
                showUserCarEnter(userName, CommonDataManager.carPngDir + carId + ".png");
            }
        }
    }

    @SuppressWarnings("unused")
    private void showCarMessage(String save) {

        if (save != null) {

            int fontSize = 16;

            String s = activity.getString(R.string.imi_room_enter_room_car_msg,
                    save.toString());

            if (carLayout == null) {
                carLayout = new FrameLayout(activity);
                FrameLayout.LayoutParams lpFL = new FrameLayout.LayoutParams(
                        new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
                lpFL.gravity = Gravity.RIGHT;
                lpFL.setMargins(0, 30, 0, 0);
                carLayout.setLayoutParams(lpFL);

                carText = new TextView(activity);
                LinearLayout.LayoutParams lpName = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                carText.setLayoutParams(lpName);
                carText.setText(s);
                carText.setTextColor(activity.getResources().getColor(R.color.imi_room_enter_show_nickname));
                float textSize = 10 * CommonDataManager.screenScale;
                if (textSize > fontSize) {
                    textSize = fontSize;
                }
                carText.setTextSize(textSize);
                carText.setBackgroundResource(R.drawable.ivp_common_room_enter_nickname_bg);
                carText.setGravity(Gravity.RIGHT);
                carText.setTag("tv_show_enter_content");

                carLayout.addView(carText);

                carLayout.setVisibility(View.VISIBLE);

                if (parentView != null) {
                    parentView.addView(carLayout);
                }
                Logger2.debug(TAG, "fl==null,setText>>" + s);
            } else {

                carText.setText(s);
                carText.setVisibility(View.VISIBLE);
                carLayout.setVisibility(View.VISIBLE);
                Logger2.debug(TAG, "fl!=null,setText>>" + s);
            }
        }
    }

    @SuppressWarnings("unused")
    private void hideCarMessage() {

        if (parentView != null) {

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (carLayout != null) {
                        carLayout.setVisibility(View.GONE);
                    }

                }
            });
        }
    }

    /**
     * Banner views are inflated once, added to the activity's content, and reused for every later
     * entry.
     */
    private LinearLayout userCarLayout;
    private TextView nicknameView;
    private ImageView carIconView;
    /**
     * Bound to the looper of the thread that constructs this object.
     */
    private Handler handler = new Handler();
    private Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            userCarLayout.setVisibility(View.GONE);
        }
    };

    private void showUserCarEnter(String nickname, String carResId) {
        if (userCarLayout == null) {
            userCarLayout = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.ivp_common_user_car_enter, null);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
            // The banner sits at the bottom centre, raised 50 pixels scaled by screenScale, which
            // is 75 pixels at a scale of 1.5.
            params.bottomMargin = (int) (50 * CommonDataManager.screenScale);
            nicknameView = (TextView) userCarLayout.findViewById(R.id.tv_nickname);
            carIconView = (ImageView) userCarLayout.findViewById(R.id.iv_car);
            activity.addContentView(userCarLayout, params);
        }
        nicknameView.setText(nickname);
        ImageLoader.load(activity, carIconView, carResId);
        userCarLayout.setVisibility(View.VISIBLE);
        // Any pending hide is cancelled before a new one is posted. Back-to-back entries therefore
        // keep the banner up until 3000 ms after the latest entry.
        handler.removeCallbacks(hideRunnable);
        handler.postDelayed(hideRunnable, 3000);
    }
}
