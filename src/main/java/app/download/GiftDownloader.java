/*
 * Downloads files over HTTP, one new thread per file. Each task writes to a "_temp" file and
 * renames it to the target path when the copy ends. download fetches a single file built from a
 * base path, a base URL and a name, and skips it if the target already exists. downloadAll walks
 * downloadInfos, counts files already present and starts tasks for the rest. Tasks and downloadAll
 * share completedCount under this object's lock, and when the count reaches the list size, message
 * 1 goes to the handler, which calls listener.ResLoadFinished. Only the two-argument constructor
 * creates the handler and listener that downloadAll needs.
 */
package app.download;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.welvidor.natives.ivp.common.bean.FileDownloadInfo;
import com.welvidor.natives.ivp.common.util.Logger2;
import com.welvidor.natives.ivp.common.util.ResourceLoadListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

public class GiftDownloader {
    private static final String TAG = "DownloadGift";
    private Handler handler;
    private ResourceLoadListener listener;
    /**
     * Target path and URL both end with mSetName; the task runs in mode 0, so no count or callback
     * follows.
     */
    public void download(String mPath, String mUrl, String mSetName) {
        String currentFullName = mPath + mSetName;
        String currentNamefullUrl = mUrl + mSetName;

        Logger2.debug(TAG, ("giftFullName>>" + currentFullName));
        Logger2.debug(TAG, ("giftFullUrl>>" + currentNamefullUrl));
        // After concatenation a string is empty only when both of its parts are empty.
        if (!currentFullName.equals("") && !currentNamefullUrl.equals("") && !fileExists(currentFullName)) {
            DownloadTask downloader = new DownloadTask(currentFullName, currentNamefullUrl);
            Thread td = new Thread(downloader);
            td.start();
        }
    }
    /**
     * Counts list entries found on disk plus list tasks that ended, failed ones included.
     */
    private Integer completedCount = 0;
    /**
     * Callers fill this list before downloadAll; its size is the completion target.
     */
    public ArrayList<FileDownloadInfo> downloadInfos = new ArrayList<FileDownloadInfo>();
    public GiftDownloader() {
    }
    public GiftDownloader(Context context) {
    }
    public GiftDownloader(final Context context, ResourceLoadListener listener) {
        this.listener = listener;
        // An Android Handler built this way delivers to the creating thread's Looper, so
        // ResLoadFinished runs there rather than on a download thread.
        handler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        GiftDownloader.this.listener.ResLoadFinished();
                        break;
                }
            }
        };
    }
    // Synchronized with the tasks' finish, so the count is raised by one thread at a time and the
    // callback is sent once, by whoever counts the last file.
    public synchronized void downloadAll() {
        // Example: three entries with two already on disk give a count of 2 and one started task;
        // when that task ends the count reaches 3 and the message is sent.
        for (int i = 0; i < downloadInfos.size(); i++) {
            if (fileExists(downloadInfos.get(i).getPath())) {
                downloadInfos.get(i).setState(1);
                ++completedCount;
                continue;
            }
            DownloadTask task = new DownloadTask(downloadInfos.get(i));
            Thread td = new Thread(task);
            td.start();
        }
        // An empty list gives 0 == 0, so the callback is posted immediately.
        if (completedCount == downloadInfos.size()) {
            Message m = new Message();
            m.what = 1;
            handler.sendMessage(m);
        }
    }

    private boolean fileExists(String fileName) {
        File file = new File(fileName);

        return file.exists();
    }

    /**
     * Mode 1 tasks come from downloadInfos and update their entry and the shared count; mode 0
     * tasks come from download.
     */
    private class DownloadTask implements Runnable {
        private String path, url;
        // 0是普通下载 1是下载整个礼物集
        private int mode;
        private FileDownloadInfo info;

        public DownloadTask(FileDownloadInfo info) {
            this.info = info;
            path = info.getPath();
            url = info.getUrl();
            mode = 1;
        }

        public DownloadTask(String path, String url) {
            this.path = path;
            this.url = url;
            mode = 0;
        }

        @Override
        public void run() {
            HttpURLConnection conn = null;
            InputStream in = null;
            FileOutputStream fos = null;
            try {

                URL sourceUrl = new URL(url);
                conn = (HttpURLConnection) sourceUrl.openConnection();
                // Sends the platform's http.agent property as the User-Agent header.
                conn.setRequestProperty("User-Agent", System.getProperty("http.agent"));
                conn.setDoInput(true);
                conn.connect();
                in = conn.getInputStream();

                // Partial data only ever lives in the temp file; the final name appears after the
                // full copy, so the existence checks see only finished files.
                File fStore = new File(path + "_temp");
                File fZip = new File(path);
                if (fStore.exists()) {
                    fStore.delete();
                }
                if (fZip.exists()) {
                    fZip.delete();
                }
                fStore.createNewFile();
                fos = new FileOutputStream(fStore);
                byte[] temp = new byte[1024];
                int len = -1;

                while ((len = in.read(temp)) != -1) {
                    fos.write(temp, 0, len);
                    fos.flush();
                }
                fos.close();
                fStore.renameTo(fZip);

                // State 1 is set only after a full copy and rename; a failed download leaves the
                // entry's state unchanged.
                if (mode == 1) {
                    info.setState(1);
                }

            } catch (MalformedURLException e2) {
                e2.printStackTrace();
            } catch (IOException e1) {
                e1.printStackTrace();
            } finally {
                try {
                    if (fos != null) {
                        fos.close();
                    }
                    if (in != null) {
                        in.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (conn != null) {
                    conn.disconnect();
                }
                // Counting in finally means a failed download still counts, so ResLoadFinished
                // fires once every task has ended, not only when all of them succeed.
                if (mode == 1) {
                    synchronized (GiftDownloader.this) {
                        ++completedCount;
                        if (completedCount == downloadInfos.size()) {
                            Message m = new Message();
                            m.what = 1;
                            handler.sendMessage(m);
                        }
                    }
                }
            }

        }

    }

    public interface ProgressCallback {
        void onProgress(int downloadProgress);
    }
}
