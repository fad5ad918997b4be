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
}
