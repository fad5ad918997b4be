// Stand-in for the Umeng push SDK (com.umeng.message.tag.TagManager): keeps the device's tags in memory and
// reports each add or delete through its callback.
package com.umeng.message.tag;

import com.umeng.message.common.inter.ITagManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class TagManager {
    /** A device may hold this many tags. */
    public static final int MAX_TAGS = 1024;

    private final Set<String> tags = new LinkedHashSet<String>();

    public interface TCallBack {
        void onMessage(boolean isSuccess, ITagManager.Result result);
    }

    /**
     * All tags are kept only in this object's memory, and the callback runs on the caller's thread
     * before add returns; the real SDK sends the change to Umeng's server.
     */
    public void add(TCallBack callBack, String... newTags) {
        boolean ok;
        synchronized (tags) {
            Set<String> merged = new LinkedHashSet<String>(tags);
            Collections.addAll(merged, newTags);
            ok = merged.size() <= MAX_TAGS;
            if (ok) {
                tags.clear();
                tags.addAll(merged);
            }
        }
        report(callBack, ok);
    }

    public void delete(TCallBack callBack, String... oldTags) {
        synchronized (tags) {
            for (String tag : oldTags) {
                tags.remove(tag);
            }
        }
        report(callBack, true);
    }

    public List<String> getTags() {
        synchronized (tags) {
            return new ArrayList<String>(tags);
        }
    }

    private void report(TCallBack callBack, boolean ok) {
        int remain;
        synchronized (tags) {
            remain = MAX_TAGS - tags.size();
        }
        if (callBack != null) {
            callBack.onMessage(ok, new ITagManager.Result(ok ? "ok" : "fail", remain));
        }
    }
}
