package com.welvidor.natives.ivp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Drives the app the way its host does: starts activities and lets the main looper run. */
class AppRun {

    static Activity launch(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Runs the main looper (and the clock) until the app starts another activity. */
    static Intent awaitStartedActivity(long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(20);
        }
        return null;
    }

    /** Runs the main looper for a while, letting replies from the server arrive. */
    static void idle(long millis) throws InterruptedException {
        for (long waited = 0; waited < millis; waited += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /** Runs the main looper until done holds or timeoutMillis (real time) pass; false on time-out. */
    static boolean idleUntil(java.util.function.BooleanSupplier done, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        return true;
    }

    /**
     * Like idleUntil, for a looper that never goes idle (a handler re-posting itself while its queue
     * is empty): runs a bounded number of tasks each round and moves the clock on.
     */
    static boolean runUntil(java.util.function.BooleanSupplier done, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        org.robolectric.shadows.ShadowLooper looper = shadowOf(Looper.getMainLooper());
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            org.robolectric.shadows.ShadowSystemClock.advanceBy(Duration.ofMillis(100));
            for (int i = 0; i < 500 && !looper.isIdle(); i++) {
                looper.runOneTask();
            }
            Thread.sleep(20);
        }
        return true;
    }

    /** Saves the account as a previous login would have: the server's login reply and the password. */
    static void saveAccount(standin.State.Account account) throws org.json.JSONException {
        org.json.JSONObject login = new org.json.JSONObject(standin.AccountHandlers.userReply(account).toString());
        com.welvidor.natives.ivp.common.CommonDataManager.saveUserInfoDefault(
                RuntimeEnvironment.getApplication(), login, account.email, account.password, "");
    }

    /**
     * Robolectric keeps the app's static fields from one test to the next, unlike a new process: the
     * SDK client made at the first start would keep that test's Application, and with it read the
     * server address that test saved. Drops it, so each start makes its own as a new process does.
     */
    static void freshProcess() {
        try {
            java.lang.reflect.Field client = Class.forName("app.image.ImiSdkClient").getDeclaredField("instance");
            client.setAccessible(true);
            client.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Clicks the view under root that shows this text (a button made without an id). */
    static void clickText(View root, CharSequence text) {
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        if (found.isEmpty()) {
            throw new AssertionError("no view shows \"" + text + "\"");
        }
        found.get(0).performClick();
    }

    /**
     * Does what the system's download service does with the downloads the app enqueued: fetches
     * each one's URL into its destination, then broadcasts DOWNLOAD_COMPLETE with its id.
     */
    static void completeDownloads() throws IOException {
        android.app.DownloadManager manager = (android.app.DownloadManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.DOWNLOAD_SERVICE);
        org.robolectric.shadows.ShadowDownloadManager downloads = shadowOf(manager);
        // Ids count from 0, as the real DownloadManager's do; removed ones leave gaps.
        for (long id = 0, found = 0; found < downloads.getRequestCount() && id < downloads.getRequestCount() + 100; id++) {
            android.app.DownloadManager.Request request = downloads.getRequest(id);
            if (request == null) {
                continue;
            }
            found++;
            org.robolectric.shadows.ShadowDownloadManager.ShadowRequest shadow = shadowOf(request);
            if (shadow.getStatus() == android.app.DownloadManager.STATUS_SUCCESSFUL) {
                continue;
            }
            try (java.io.InputStream in = new java.net.URL(shadow.getUri().toString()).openStream()) {
                java.nio.file.Files.copy(in, new File(shadow.getDestination().getPath()).toPath(),
                        java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            }
            shadow.setStatus(android.app.DownloadManager.STATUS_SUCCESSFUL);
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(android.app.DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                    .putExtra(android.app.DownloadManager.EXTRA_DOWNLOAD_ID, id));
        }
    }

    /** Saves what the activity shows as a PNG. */
    static File saveScreen(Activity activity, File dir) throws IOException {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        dir.mkdirs();
        File file = new File(dir, activity.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** The live room's chat list as it shows, one row a line. */
    static String chatShown(Activity activity) {
        android.support.v7.widget.RecyclerView list = (android.support.v7.widget.RecyclerView)
                activity.findViewById(com.welvidor.natives.ivp.sdk.R.id.talk_history_list);
        android.support.v7.widget.RecyclerView.Adapter adapter = list.getAdapter();
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            android.support.v7.widget.RecyclerView.ViewHolder holder =
                    adapter.onCreateViewHolder(list, adapter.getItemViewType(i));
            adapter.onBindViewHolder(holder, i);
            shown.append(text(holder.itemView)).append('\n');
        }
        return shown.toString();
    }

    /** All the text a view shows, its children's included. */
    static String text(View view) {
        if (view instanceof android.widget.TextView) {
            return ((android.widget.TextView) view).getText().toString();
        }
        StringBuilder text = new StringBuilder();
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                text.append(text(((android.view.ViewGroup) view).getChildAt(i)));
            }
        }
        return text.toString();
    }

    /** Starts the stand-in API server and points the app at it. */
    static standin.ApiServer startServer() throws Exception {
        standin.ApiServer server = new standin.ApiServer();
        StandInApplication.baseUrl = server.start(0);
        return server;
    }

    /** Runs the main looper (up to 5 s) until condition holds, and asserts that it does. */
    static void until(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 50 && !condition.call(); i++) {
            idle(100);
        }
        org.junit.Assert.assertTrue(condition.call());
    }

    /** Waits (up to 5 s) until the room's chat list shows text, and asserts that it does. */
    static void awaitChat(Activity activity, String text) throws Exception {
        for (int i = 0; i < 50 && !chatShown(activity).contains(text); i++) {
            idle(100);
        }
        org.junit.Assert.assertTrue(chatShown(activity), chatShown(activity).contains(text));
    }

    /** The window of the activity's dialog fragment with this tag (asserted to be there). */
    static View dialogView(Activity activity, String tag) {
        android.support.v4.app.DialogFragment dialog = (android.support.v4.app.DialogFragment)
                ((android.support.v4.app.FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag(tag);
        org.junit.Assert.assertNotNull(tag, dialog);
        return dialog.getDialog().getWindow().getDecorView();
    }

    /** Opens the room's gift panel from its gift button and returns the panel's window. */
    static View openGiftPanel(Activity activity) throws Exception {
        android.support.v4.app.FragmentManager fragments = ((android.support.v4.app.FragmentActivity) activity).getSupportFragmentManager();
        View button = activity.findViewById(com.welvidor.natives.ivp.sdk.R.id.gift_btn);
        for (int i = 0; i < 50 && fragments.findFragmentByTag("giftPanel") == null; i++) {
            button.performClick();
            idle(100);
        }
        idle(300);
        return dialogView(activity, "giftPanel");
    }

    /** Opens the room's more menu and clicks its entry with this name. */
    static void clickMoreItem(Activity activity, String name) throws Exception {
        activity.findViewById(com.welvidor.natives.ivp.sdk.R.id.more_btn).performClick();
        idle(500);
        android.support.v7.widget.RecyclerView menu = (android.support.v7.widget.RecyclerView)
                activity.findViewById(com.welvidor.natives.ivp.sdk.R.id.recycler);
        for (int i = 0; i < menu.getChildCount(); i++) {
            if (name.equals(((android.widget.TextView) menu.getChildAt(i).findViewById(com.welvidor.natives.ivp.sdk.R.id.tv_name))
                    .getText().toString())) {
                menu.getChildAt(i).performClick();
                idle(500);
                return;
            }
        }
        throw new AssertionError("no entry " + name + " in the more menu");
    }

    /** Runs the main looper for millis in 16 ms frames, drawing the activity's window each frame. */
    static void frames(Activity activity, long millis) {
        View root = activity.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(
                Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888));
        for (long time = 0; time < millis; time += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            root.draw(canvas);
        }
    }

    /** Clicks the RecyclerView row under root that shows this text. */
    static void clickRow(View root, CharSequence text) {
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        View row = found.get(0);
        while (!(row.getParent() instanceof android.support.v7.widget.RecyclerView)) {
            row = (View) row.getParent();
        }
        row.performClick();
    }

    /** Measures and lays out root as a 720x1280 screen. */
    static void layout(View root) {
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
    }

    /** The view's left, top, right and bottom in its window, once checked that it shows within the 720x1280 screen. */
    static int[] onScreen(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        int[] box = { at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight() };
        org.junit.Assert.assertTrue(java.util.Arrays.toString(box), view.isShown() && view.getHeight() > 0
                && box[0] >= 0 && box[1] >= 0 && box[2] <= 720 && box[3] <= 1280);
        return box;
    }

    /** Adds root and every view under it that is a type to found. */
    static <T> void collect(View root, Class<T> type, java.util.List<T> found) {
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                collect(((android.view.ViewGroup) root).getChildAt(i), type, found);
            }
        }
    }

    /** Posts data to the stand-in server's open.do as action acid, and returns its JSON reply. */
    static org.json.JSONObject post(int acid, org.json.JSONObject data) throws Exception {
        java.net.HttpURLConnection connection = (java.net.HttpURLConnection) new java.net.URL(
                StandInApplication.baseUrl + "open/open.do?ACID=" + acid).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        try (java.io.OutputStream out = connection.getOutputStream()) {
            out.write(new org.json.JSONObject().put("data", data).toString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
        }
        try (java.io.InputStream in = connection.getInputStream(); java.util.Scanner scanner = new java.util.Scanner(in, "UTF-8")) {
            return new org.json.JSONObject(scanner.useDelimiter("\\A").next());
        }
    }

    /** Adds the host's show room (room type 1, id "<hostUid>-1-show") to the stand-in server. */
    static standin.RoomHandlers.Room showRoom(standin.ApiServer server, int hostUid) {
        standin.RoomHandlers.Room room = new standin.RoomHandlers.Room();
        room.roomId = hostUid + "-1-show";
        room.hostUid = hostUid;
        room.roomType = 1;
        server.rooms.rooms.put(room.roomId, room);
        return room;
    }

    /** Joins a show room (room type 1) as a room link does, and returns the activity start it asks for. */
    static Intent joinShowRoom(String roomId, int hostUid) {
        app.image.ImiSdkClient.getInstance().joinRoomWithTimeout(RuntimeEnvironment.getApplication(), 1, roomId, hostUid, "", 10);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Joins a phone room (room type 9) as the live list does, and returns the activity start it asks for. */
    static Intent joinPhoneRoom(String roomId, int hostUid) {
        app.image.ImiSdkClient.getInstance().joinRoomWithTimeout(RuntimeEnvironment.getApplication(), 9, roomId, hostUid,
                "http://127.0.0.1/live/" + roomId + ".flv", 10);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
