/*
 * Shows a month of sign-in days in a grid next to a bar of reward tiers that unlock after a number
 * of sign-ins, and sends sign-ins and reward claims to the server. onStart either builds an
 * offline grid from the device calendar or loads the user and requests the month's state. That
 * response fills signedDates and signedCount, and handleSignInData then builds the grid adapter
 * and the reward bar. A tap on a cell either starts login, whose result reloads everything, or
 * signs in that day and animates any tier now reached. A tap on a reward item claims it. The
 * adapter, listeners and network callbacks all share the fields today, monthDays, signedDates and
 * todayAnimation.
 */
package com.welvidor.natives.ivp;

import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvidor.natives.ivp.common.BaseActivity2;
import com.welvidor.natives.ivp.common.CommonDataManager;
import com.welvidor.natives.ivp.common.http.RtHttpClient;
import com.welvidor.natives.ivp.common.util.Logger2;
import com.welvidor.natives.ivp.common.util.NetworkUtils;

import callback.ResponseCallback;
import params.ApiRequestFactory;
import request.ChannelApi;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity holds the grid state in its own fields rather than in the adapter, so each new
 * CalendarAdapter overwrites today and monthDays for the whole screen.
 */
public class IvpSignInActivity extends BaseActivity2 {

    /**
     * These static fields are shared by every instance and hold only the values for the most
     * recent icon that needed downloading.
     */
    private static String imageUrl;

    private static String imageFileName;

    private static final int DOWNLOAD_THREAD_COUNT = 5;

    private static String TAG = "SignInActivity";

    /**
     * The fixed pool has five threads, so at most five icon downloads run at once and the rest
     * wait in its queue. Being static, it is created once for the class and shared by every
     * instance of the screen.
     */
    private static ExecutorService downloadExecutor = Executors.newFixedThreadPool(DOWNLOAD_THREAD_COUNT);

    private GridView calendarGrid;

    private LinearLayout rewardBar;

    private TextView rewardTip;

    private CalendarAdapter calendarAdapter;

    AssetManager assetManager;

    /**
     * Starts at the device's current time; CalendarAdapter(String) moves it to the server date so
     * that getActualMaximum reports that month's length.
     */
    private Calendar calendar;

    /**
     * Set by markToday from the today cell's background, started from onWindowFocusChanged and
     * stopped by siginEasy or by a tap while logged out.
     */
    AnimationDrawable todayAnimation;

    /**
     * The selected day of the month, counted from 1 and compared with position + 1 throughout the
     * adapter and click listener.
     */
    int today;

    /**
     * The server date in yyyy-MM-dd form; signInDay keeps everything up to its last '-' to build
     * the date it sends.
     */
    String currentDate = null;

    int monthDays;

    private static String currentRewardId = "-1";

    /**
     * Read once in onCreate; a value of 0 is treated as offline both by onStart and by getView.
     */
    private int networkStatus;

    /**
     * Two-character day numbers such as "07", sorted so that getView can binary-search them with
     * keys padded the same way.
     */
    String[] signedDates;

    private boolean clickable = true;

    /**
     * True while the today cell holds an animation that has not been started or has not been
     * cancelled by a sign-in.
     */
    private boolean animationPending = false;

    boolean loggedIn = false;

    /**
     * Indexed in the order of the server's award list, with one slot per tier, so the list is
     * expected to hold at most four tiers.
     */
    int[] rewardDays = new int[4];

    boolean[] rewardFinished = new boolean[4];

    /**
     * Counts sign-ins this month; it is raised locally after each successful sign-in and compared
     * with rewardDays to decide which tiers to animate.
     */
    private int signedCount = 0;

    /**
     * Passed to doLogin and matched in onActivityResult to tell the login result apart from other
     * results.
     */
    public int loginRequestCode = 2132;

    private int userId = -1;

    /**
     * True when the last tapped day is before today, so siginEasy leaves today's animation
     * running.
     */
    private boolean retroactiveMode = false;

    /**
     * Created while the activity is being constructed on the main thread, so the runnable posted
     * in onWindowFocusChanged runs on the UI thread.
     */
    Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ivp_common_activity_signin);
        setTitle(R.string.imi_sigin_getReward);

        calendarGrid = (GridView)findViewById(R.id.grid_signin_date);
        rewardBar = (LinearLayout)findViewById(R.id.ll_rewardbar);
        rewardTip = (TextView)findViewById(R.id.tv_rewardtip);
        calendar = Calendar.getInstance();
        // The network type is sampled only here, so a change in connectivity later is not seen
        // until the activity is created again.
        networkStatus = NetworkUtils.getNetworkType(this);

        initRewardTip();
    }

    private void initRewardTip() {
        SpannableStringBuilder builder = new SpannableStringBuilder(getResources().getString(R.string.imi_sigin_add_sigin_tip));
        // Colors two character ranges of the tip string: indices 11 to 16 with a fixed color and 0
        // to 11 with the theme's text color. The offsets only fit the string resource as it is
        // worded.
        builder.setSpan(new ForegroundColorSpan(0xFFFF5955), 11, 16, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.imi_text_color)),
                0, 11, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        rewardTip.setText(builder);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after onStart on every return to the screen, so the login flag also follows a user
        // who signed in or out elsewhere.
        loadUserInfo();
    }


    private void loadUserInfo() {
        CommonDataManager.UserInfo2 userInfo2 = CommonDataManager.getUserInfo(this);
        // Any user id above zero counts as logged in; otherwise userId keeps its previous value,
        // which starts at -1.
        loggedIn = userInfo2.userId > 0;
        if (loggedIn) {
            userId = userInfo2.userId;
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // The animation is started only once the window has focus, when the drawable is attached,
        // and then after a further 100 ms delay. Starting it earlier, while the grid is built,
        // would not run it.
        if (animationPending && todayAnimation != null & hasFocus) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    todayAnimation.start();
                }
            }, 100);
        }
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // loadUserInfo must run before loadSignInData, because the request parameters are built
        // from userId.
        if (networkStatus != 0) {
            loadUserInfo();
            loadSignInData();
        } else {
            // The no-argument adapter uses the device date, and getView paints every cell in the
            // offline style, so no click listener is set here.
            calendarAdapter = new CalendarAdapter();
            calendarGrid.setAdapter(calendarAdapter);
            showToast(getResources().getString(R.string.imi_sigin_netWork_disable));
        }
    }


    public void loadSignInData() {
        // The user id is sent as text; a logged-out user sends -1.
        HashMap<String, Object> param =
                ApiRequestFactory.uidStringParams(userId + "");

        RtHttpClient.create(this)
                .setShowWaitDialog(true)
                .setObservable(ChannelApi.requestSecond(param, 1045))
                .execute(new ResponseCallback() {
                    @Override
                    public void onNext(Object t) {
                        handleResponse((JSONObject) t);
                    }

                    public void handleResponse(JSONObject result) {
                        Logger2.debug(TAG, result.toString());
                        JSONObject data = null;
                        try {
                            // A code other than 200 skips the parsing below and passes the whole
                            // response to handleSignInData, which shows its message as a toast.
                            if (result.getInt("code") == 200) {
                                data = result.getJSONObject("data");
                                JSONArray signedDateList = data.getJSONArray("signedDateList");
                                if (signedDateList.length() != 0) {
                                    // An empty list leaves signedCount and signedDates at their
                                    // earlier values, which are 0 and null until a list has once
                                    // been received.
                                    signedCount = signedDateList.length();
                                    signedDates = new String[signedDateList.length()];
                                    for (int i = 0; i < signedDateList.length(); i++) {
                                        String signedDate = signedDateList.getJSONObject(i).getString("signedDate");
                                        // Keeps only the text after the last '-', so a date ending
                                        // in "-07" is stored as "07".
                                        signedDates[i] = signedDate.substring(signedDate.lastIndexOf("-") + 1, signedDate.length());
                                    }
                                    // Sorting must happen before handleSignInData below builds the
                                    // adapter, because getView uses binarySearch on this array.
                                    Arrays.sort(signedDates);
                                }
                            } else {
                                handleSignInData(result);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // This call builds the screen on success. After a non-200 code, data is
                        // still null and the call returns at once, so the error toast is shown
                        // only once.
                        handleSignInData(data);
                    }
                });
    }

    /**
     * Handles two shapes of JSON: a whole error response, recognized by its "code" key, and the
     * data object of a successful response.
     */
    private void handleSignInData(JSONObject result) {
        if (result == null) {
            return;
        }


        if (result.has("code")) {
            try {
                showToast(result.getString("message"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return;
        }

        Logger2.debug(TAG, "handleResultData: " + result.toString());

        try {
            currentDate = result.getString("date");
            // Building a new adapter resets today and monthDays from the server date and redraws
            // every cell using the signedDates filled just before.
            calendarAdapter = new CalendarAdapter(currentDate);
            calendarGrid.setAdapter(calendarAdapter);
            // A color of 0 is fully transparent, so tapped cells show no selection highlight.
            calendarGrid.setSelector(new ColorDrawable(0));
            calendarGrid.setOnItemClickListener(new ItemClickListener());

            JSONArray accumuSignedAwardList = result.getJSONArray("accumuSignedAwardList");

            LinearLayout.LayoutParams layoutParams =
                    new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT);

            LayoutInflater layoutInflater = getLayoutInflater();

            // The 5 is divided by the screen density, so on a density of 2.0 the margin becomes 2
            // pixels after truncation.
            layoutParams.setMargins(pxToDp(5), 0, 0, 0);
            // Clearing the bar first keeps repeated loads, for example after login, from appending
            // a second set of items.
            rewardBar.removeAllViews();
            for (int i = 0; i < accumuSignedAwardList.length(); i++) {
                JSONObject award = accumuSignedAwardList.getJSONObject(i);

                String day = award.getInt("accumuDay") + getString(R.string.imi_day);
                // An award list longer than rewardDays throws here, and the catch below ends the
                // loop, so later items are not added.
                rewardDays[i] = award.getInt("accumuDay");

                int unit = award.getInt("unit");
                String award_ = String.valueOf(award.getInt("award"));

                String rewardMount;
                // A unit of 0 shows the count as a multiplier, as in "x3"; any other unit shows it
                // as a number of days.
                if (unit == 0) {
                    rewardMount = "x" + award.getInt("awardCount");
                } else {
                    rewardMount = award.getInt("awardCount") + "天";
                }

                int isFinished = award.getInt("isFinished"); // 1 是，0 否
                // Both flags come from the same field: the array form is read by signInDay to skip
                // tiers already claimed, and finished drives the item's dimmed look.
                rewardFinished[i] = isFinished != 0;

                boolean finished = 1 == isFinished;

                // The tier's rank is passed along and becomes the item's view id, which later
                // serves as the reward id for claims and for lookups by signInDay.
                addRewardItem(layoutParams, layoutInflater, award_, rewardMount, day, award.getInt("rank"), finished);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Redraws the grid for another date but does not reload signedDates, so marks come from the
     * month loaded last.
     */
    public void showCalendarForDate(String pickedDate) { // yyyy-MM-dd 格式的
        calendarAdapter = new CalendarAdapter(pickedDate);
        calendarGrid.setAdapter(calendarAdapter);
    }


    /**
     * Unlike loadUserInfo, this sets userId whatever its value and also stores the session id.
     */
    private void loadUserSession() {
        CommonDataManager.UserInfo2 userInfo2 = CommonDataManager.getUserInfo(this);

        currentRewardId = userInfo2.sessionId;
        userId = userInfo2.userId;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful login with this request code reloads the user and the month state.
        if (loginRequestCode == requestCode && resultCode == RESULT_OK) {
            loadUserSession();
            loadSignInData();
        }
    }

    /**
     * Signs in the given day of the month shown and, on success, updates the tapped cell in place
     * without rebuilding the adapter.
     */
    public void signInDay(final View convertView, int day) {
        StringBuilder sb = new StringBuilder();
        if (day < 10) {
            sb.append("0");
        }
        sb.append(day);

        // Replaces the day part of currentDate: with currentDate ending in "-15" and day 3, the
        // prefix through the last '-' is kept and "03" is added.
        String date = currentDate.substring(0, currentDate.lastIndexOf("-") + 1) + sb.toString();

        HashMap<String, Object> param =
                ApiRequestFactory.targetDateParams(userId + "", date);

        RtHttpClient.create(this)
                .setShowWaitDialog(true)
                .setObservable(ChannelApi.requestSecond(param, 1046))
                .execute(new ResponseCallback() {
                    @Override
                    public void onNext(Object t) {
                        handleResponse((JSONObject) t);
                    }

                    public void handleResponse(JSONObject result) {
                        if (result == null) {
                            return;
                        }

                        Logger2.debug(TAG, result.toString());

                        try {
                            String message = result.getString("message");
                            showToast(message);
                            int code = result.getInt("code");
                            switch (code) {
                                case 1001:
                                    break;
                                case 1002:
                                    break;
                                case 200:
                                    // The local count is raised before the tier check, so a tier
                                    // needing 7 days is animated on the sign-in that brings
                                    // signedCount from 6 to 7.
                                    signedCount++;
                                    siginEasy(convertView);
                                    // Claimed tiers are skipped, and every unclaimed tier whose
                                    // day count has been reached plays its animation again,
                                    // including tiers reached earlier.
                                    for (int i = 0; i < rewardDays.length; i++) {
                                        if (!rewardFinished[i]) {
                                            if (signedCount >= rewardDays[i]) {
                                                // Reward items were given their rank as view id, so
                                                // the tier at list index i is found only if its rank
                                                // is i + 1.
                                                View rewardIcon = rewardBar.findViewById(i + 1);
                                                playGetGiftAnimation(rewardIcon);
                                            }
                                        }
                                    }
                                    break;
                                default:
                                    break;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Restyles a cell as signed: the "already" text, white text and the signed background. It
     * clears animationPending so that a later focus change does not restart the animation.
     */
    public void siginEasy(View convertView) {
        TextView textRecord = (TextView)convertView.findViewById(R.id.tv_calender_sign_record);
        ImageView signTip = (ImageView)convertView.findViewById(R.id.iv_calender_sign_img);

        // 注意这里可能会造成空指针
        if (signTip != null) {
            signTip.setVisibility(View.GONE);
            signTip.setBackgroundResource(R.drawable.ivp_commom_signin_tip_animation);
        }

        // A retroactive sign-in for an earlier day leaves today's animation running, because today
        // is still unsigned.
        if (todayAnimation != null && todayAnimation.isRunning() && !retroactiveMode) {
            todayAnimation.stop();
        }
        textRecord.setText(R.string.imi_sigin_sigin_already);
        animationPending = false;
        textRecord.setVisibility(View.VISIBLE);
        textRecord.setTextColor(0xFFFFFFFF);
        TextView tv = (TextView)convertView.findViewById(R.id.tv_calender_date);
        tv.setTextColor(0xFFFFFFFF);
        convertView.setBackgroundResource(R.drawable.ivp_common_signin_sigined);
    }

    /**
     * Maps grid position p to day p + 1, starting each month at the first cell whatever its
     * weekday.
     */
    class CalendarAdapter extends BaseAdapter {

        public CalendarAdapter() {
            // Uses the device date for both the month length and today; it is used only for the
            // offline grid.
            monthDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
            today = calendar.get(Calendar.DAY_OF_MONTH);
        }

        public CalendarAdapter(String date) {
            // date 格式为 yyyy-MM-dd
            String[] ymd = date.split("-");
            // Calendar months count from 0, so the month from the string is lowered by one; the
            // day value sets today directly.
            calendar.set(Integer.parseInt(ymd[0]), Integer.parseInt(ymd[1]) - 1, Integer.parseInt(ymd[2]));

            monthDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
            today = Integer.parseInt(ymd[2]);

        }

        /**
         * Pads the cell count up to whole weeks: 30 days gives 30 % 7 = 2, so 7 - 2 + 30 = 35
         * cells, while 28 days stays at 28.
         */
        @Override
        public int getCount() {
            // 补齐到整周
            return monthDays % 7 == 0 ? monthDays : 7 - monthDays % 7 + monthDays;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        /**
         * Cells after today, including the padding cells, are disabled, so GridView never passes
         * their taps to ItemClickListener.
         */
        @Override
        public boolean isEnabled(int position) {
            if (position + 1 > today) {
                return false;
            } else {
                return super.isEnabled(position);
            }
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The today layout is chosen only when a cell is inflated for the first time; a
            // recycled view keeps the layout it was built with.
            if (convertView == null)
                if (position + 1 == today) {
                    convertView = getLayoutInflater().inflate(R.layout.ivp_common_signin_item_calender_today, null);
                } else {
                    convertView = getLayoutInflater().inflate(R.layout.ivp_common_signin_item_calender, null);
                }
            // Padding cells past the end of the month get no date text but are still styled below
            // as future days.
            if (position < monthDays) {
                ((TextView)convertView.findViewById(R.id.tv_calender_date)).setText((position + 1) + "");
            }

            // Offline, every cell gets the plain past-day background and no sign-in text.
            if (networkStatus == 0) {
                convertView.setBackgroundResource(R.drawable.ivp_common_signin_befor);
            } else {
                // Logged out, no signed days are shown: past days invite a retroactive sign-in,
                // and today's cell is prepared for its animation.
                if (!loggedIn) {
                    if (position + 1 == today) {
                        markToday(convertView);

                    } else if (position + 1 < today) {
                        convertView.setBackgroundResource(R.drawable.ivp_common_signin_befor);
                        ((TextView)convertView.findViewById(R.id.tv_calender_sign_record))
                                .setText(getResources().getString(R.string.imi_sigin_sigin_retroactive));
                    } else if (position + 1 > today) {
                        convertView.setBackgroundResource(R.drawable.ivp_common_signin_future);
                    }
                } else {
                    TextView textView = (TextView)convertView.findViewById(R.id.tv_calender_sign_record);
                    if (position + 1 < today) {
                        StringBuilder sb = new StringBuilder();
                        if (position + 1 < 10) {
                            sb.append("0");
                        }
                        sb.append(position + 1);
                        // The key is zero-padded the same way as the stored values, so "05"
                        // matches; an unpadded "5" would not be found in the sorted array.
                        if (signedDates != null && signedDates.length > 0 && Arrays.binarySearch(signedDates, sb.toString()) >= 0) {
                            // 已签到
                            TextView tvDay = (TextView)convertView.findViewById(R.id.tv_calender_date);
                            tvDay.setTextColor(0xFFFFFFFF);
                            textView.setText(getResources().getString(R.string.imi_sigin_sigin_already));
                            textView.setTextColor(0xFFFFFFFF);
                            convertView.setBackgroundResource(R.drawable.ivp_common_signin_sigined);
                        } else {
                            // 补签及背景
                            textView.setText(getResources().getString(R.string.imi_sigin_sigin_retroactive));
                            convertView.setBackgroundResource(R.drawable.ivp_common_signin_befor);
                        }
                    } else if (position + 1 == today) {
                        StringBuilder sb1 = new StringBuilder();
                        if (position + 1 < 10) {
                            sb1.append("0");
                        }
                        sb1.append(position + 1);
                        if (signedDates == null || signedDates.length == 0 || Arrays.binarySearch(signedDates, sb1.toString()) < 0) {
                            // 未签到
                            markToday(convertView);
                        } else {
                            TextView tvShow = (TextView)convertView.findViewById(R.id.tv_calender_sign_record);
                            tvShow.setText(getResources().getString(R.string.imi_sigin_sigin_already));
                            tvShow.setVisibility(View.VISIBLE);
                            tvShow.setTextColor(0xFFFFFFFF);
                            ((ImageView)convertView.findViewById(R.id.iv_calender_sign_img))
                                    .setVisibility(View.GONE);
                            TextView tvToday = (TextView)convertView.findViewById(R.id.tv_calender_date);
                            tvToday.setTextColor(0xFFFFFFFF);
                            convertView.setBackgroundResource(R.drawable.ivp_common_signin_sigined);
                        }

                    } else {
                        convertView.setBackgroundResource(R.drawable.ivp_common_signin_future);
                    }
                }
            }
            return convertView;
        }

        /**
         * Gives the cell the animated tip background and keeps it as todayAnimation, so
         * onWindowFocusChanged can start it and later taps can stop it.
         */
        private void markToday(View convertView) {
            ImageView signTip = (ImageView)convertView.findViewById(R.id.iv_calender_sign_img);
            signTip.setBackgroundResource(R.drawable.ivp_commom_signin_tip_animation);
            convertView.setBackgroundResource(R.drawable.ivp_common_signin_today);
            // The background was just set from the animation resource, so getBackground returns
            // that AnimationDrawable.
            todayAnimation = (AnimationDrawable)signTip.getBackground();
            animationPending = true;
        }
    }

    class ItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {
            // A logged-out tap clears the animation state and the adapter before login;
            // onActivityResult then reloads everything and rebuilds the grid.
            if (!loggedIn) {
                // A second tap before the grid is rebuilt finds the animation already cleared.
                if (todayAnimation != null) {
                    todayAnimation.stop();
                }
                todayAnimation = null;
                calendarAdapter = null;
                animationPending = false;
                doLogin(loginRequestCode);
            } else if (position + 1 <= today) { // 之前
                // 补签逻辑
                if (clickable) {
                    // Disabled cells never reach this listener, so position + 1 is always at most
                    // today here; only the equal case counts as not retroactive.
                    if (position + 1 != today) {
                        retroactiveMode = true;
                    } else {
                        retroactiveMode = false;
                        Logger2.error(TAG, "today--today");
                    }
                    signInDay(view, position + 1);
                }
            }
        }
    }

    public void onBackClicked(View view) {
        finish();
    }

    /**
     * Divides by density, so it converts a dp value to pixels despite its name: 5 at density 3.0
     * gives 1, because int truncates 1.67.
     */
    public int pxToDp(int px) {
        final float scale = getResources().getDisplayMetrics().density;
        return (int)(px / scale);
    }

    /**
     * Sends the item's view id, which addRewardItem set to the tier rank, as the reward id; clicks
     * from logged-out users are ignored.
     */
    private class GiftClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            int giftId = v.getId();

            if (loggedIn) {
                Logger2.debug(TAG, giftId + "");
                receiveGift(giftId + "", v);
            }
        }
    }


    private static boolean fileExists(String fileName) {
        File file = new File(fileName);
        return file.exists();
    }

    /**
     * Inflates one reward tier, loads its icon from disk or in the background, and appends it to
     * rewardBar with an arrow after every rank except 4. It then dims the tier if claimed, or
     * animates it if signedDates reaches its day count.
     */
    private void addRewardItem(LinearLayout.LayoutParams layoutParams,
            LayoutInflater layoutInflater, String award_, String rewardMount,
            String day, int rank, boolean finished) {
        View rewardItem = layoutInflater.inflate(R.layout.ivp_common_sign_gift_item, null);
        rewardItem.setOnClickListener(new GiftClickListener());
        ImageView gift = (ImageView)rewardItem.findViewById(R.id.iv_gift);

        if (assetManager == null) {
            assetManager = getAssets();
        }
        // An award of "0" uses the built-in gold icon and needs no file or download.
        if ("0".equals(award_)) {
            // 金币不用下载
            gift.setBackgroundResource(R.drawable.ivp_common_icon_gold);
        } else {
            String imageFileName = award_ + ".png";
            // Each icon is cached by award number, as in "12.png", both on disk under pngDir and
            // on the server under pngUrlDir.
            String imagePath = CommonDataManager.pngDir + imageFileName;
            String imageUrl = CommonDataManager.pngUrlDir + imageFileName;

            if (!fileExists(imagePath)) {
                // ImageDownloadTask copies these static fields when it is made, just after they are
                // set, so each task keeps the values for this item.
                IvpSignInActivity.imageUrl = imageUrl;
                IvpSignInActivity.imageFileName = imageFileName;
                ImageDownloadTask task = new ImageDownloadTask(gift);

                // The screen does not wait: the task shows the icon on the view once it is written.
                downloadExecutor.submit(task);
            } else {
                // 图片路径存在，使用本地图片
                final Bitmap bitmap = BitmapFactory.decodeFile(imagePath);

                // decodeFile returns null for a file it cannot decode, in which case the icon is
                // left blank.
                if (bitmap != null) {
                    gift.setImageBitmap(bitmap);
                }
            }
        }

        ((TextView)rewardItem.findViewById(R.id.tv_need_days)).setText(day);
        ((TextView)rewardItem.findViewById(R.id.tv_rewardmount))
                .setText(rewardMount);
        rewardItem.setLayoutParams(layoutParams);

        // The rank serves as view id for signInDay's findViewById and as the reward id sent by
        // GiftClickListener.
        rewardItem.setId(rank);
        rewardItem.setTag(rank);
        rewardBar.addView(rewardItem);

        // Only rank 4 is treated as the last tier, so it alone gets no arrow after it.
        if (rank != 4) {
            addArrowView(layoutParams);
        }

        // Removes the last character of day, the one-character day suffix: accumuDay 7 gives "7",
        // and the comparison below uses signedDates.length.
        String daySimple = day.substring(0, day.length() - 1);

        // The claimed look is used only for logged-in users; otherwise a tier whose day count is
        // reached animates even if claimed.
        if (finished && loggedIn) {
            markGiftUnavailable(rewardItem);
        } else if (signedDates != null && signedDates.length >= Integer.parseInt(daySimple)) {
            playGetGiftAnimation(rewardItem);
        }
    }

    /**
     * The background is set from an animation resource, so the cast holds, and the animation
     * starts at once.
     */
    private void playGetGiftAnimation(View rewardItem) {
        rewardItem.setBackgroundResource(R.drawable.ivp_commom_signin_get_gift_animation);
        AnimationDrawable animation = (AnimationDrawable)rewardItem.getBackground();
        animation.start();
    }

    /**
     * Downloads one icon on the shared pool and shows it on the given view once saved; it returns
     * "1" on success and "0" on any failure.
     */
    private static class ImageDownloadTask implements Callable {
        private final String imageUrl = IvpSignInActivity.imageUrl;
        private final String imageFileName = IvpSignInActivity.imageFileName;
        private final ImageView gift;

        ImageDownloadTask(ImageView gift) {
            this.gift = gift;
        }

        @Override
        public Object call() throws Exception {
            String result;
            HttpURLConnection connection = null;
            InputStream input = null;
            FileOutputStream out = null;
            try {
                URL url = new URL(imageUrl);

                connection = (HttpURLConnection)url.openConnection();
                // Sends the platform's default HTTP agent string as the User-Agent.
                connection.setRequestProperty("User-Agent", System.getProperty("http.agent"));
                connection.setDoInput(true);
                connection.connect();

                input = connection.getInputStream();

                // The file is written under a temporary name and renamed to the path that
                // addRewardItem checks and decodes only once complete, so a failed or cut-off
                // download leaves nothing there and is tried again on the next visit.
                File file = new File(CommonDataManager.pngDir + imageFileName + "_temp");
                file.createNewFile();
                out = new FileOutputStream(file);

                // Copies the stream 1024 bytes at a time, flushing after each write, until read
                // returns -1 at end of stream.
                byte[] buffer = new byte[1024];
                int byteCount = 0;
                while ((byteCount = input.read(buffer)) != -1) {
                    out.write(buffer, 0, byteCount);
                    out.flush();
                }

                out.close();
                File icon = new File(CommonDataManager.pngDir + imageFileName);
                // The rename's boolean result is not checked; decodeFile below then returns null
                // if no file was renamed into place.
                file.renameTo(icon);
                // 下载成功，显示下载的图片
                final Bitmap bitmap = BitmapFactory.decodeFile(icon.getPath());
                if (bitmap != null) {
                    // post hands the bitmap to the view's UI thread, because views may only be
                    // changed from that thread.
                    gift.post(new Runnable() {
                        @Override
                        public void run() {
                            gift.setImageBitmap(bitmap);
                        }
                    });
                }
                // The result string goes only to the Future returned by submit, which
                // addRewardItem does not keep.
                result = "1";
            } catch (Exception e) {
                e.printStackTrace();
                result = "0";
            } finally {
                // Each resource is closed only if it was opened, so a failure before the
                // connection or stream existed skips it.
                if (out != null) {
                    out.close();
                }
                if (input != null) {
                    input.close();
                }
                if (connection != null) {
                    connection.disconnect();
                }
            }
            return result;
        }
    }

    /**
     * Appends the arrow that separates one tier from the next in the reward bar.
     */
    private void addArrowView(
            LinearLayout.LayoutParams layoutParams) {
        ImageView arrow = new ImageView(this);
        // The params object is shared with the reward items, so this 5-pixel margin also applies
        // to every item added after the first arrow.
        layoutParams.setMargins(5, 0, 0, 0);
        arrow.setLayoutParams(layoutParams);
        arrow.setBackgroundResource(R.drawable.ivp_common_signin_gift_next);
        rewardBar.addView(arrow);
    }

    /**
     * Dims the tier's icon and text with alpha 100 out of 255 and semi-transparent text colors to
     * mark it as claimed.
     */
    private void markGiftUnavailable(View rewardItem) {
        ((ImageView)rewardItem.findViewById(R.id.iv_gift)).setAlpha(100);
        ((TextView)rewardItem.findViewById(R.id.tv_need_days)).setTextColor(0x7F585858);
        ((TextView)rewardItem.findViewById(R.id.tv_rewardmount)).setTextColor(0x7fFFFFFF);
        ((ImageView)rewardItem.findViewById(R.id.iv_txtbg)).setAlpha(100);
        // A disabled view does not run its click listener on touch, so a claimed tier cannot be
        // claimed again.
        rewardItem.setEnabled(false);
    }

    /**
     * Claims the reward whose id is given and, on success, stops and dims the item's animation.
     */
    public void receiveGift(String rewardId, final View view) {
        HashMap<String, Object> param =
                ApiRequestFactory.rankPageParams(userId + "", rewardId);

        RtHttpClient.create(this)
                .setObservable(ChannelApi.requestSecond(param, 1047))
                .execute(new ResponseCallback() {
                    @Override
                    public void onNext(Object t) {
                        handleResponse((JSONObject) t);
                    }

                    public void handleResponse(JSONObject result) {
                        if (result == null) {
                            return;
                        }

                        Logger2.debug(TAG, result.toString());

                        try {
                            int code = result.getInt("code");
                            String message = result.getString("message");

                            showToast(message);

                            // The item's background is cast to AnimationDrawable, as set by
                            // playGetGiftAnimation, before the code is checked.
                            AnimationDrawable animation = (AnimationDrawable)view.getBackground();
                            // A tier is marked claimed only when its animation is running at that
                            // moment; otherwise only the server's message is shown.
                            if (code == 200) {
                                if (animation != null && animation.isRunning()) {
                                    animation.stop();
                                    animation.setAlpha(100);
                                    markGiftUnavailable(view);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

}
