// Stand-in for the Tencent IM SDK (com.tencent.TIMMessageDraft): the unsent text kept on a conversation.
package com.tencent;

import java.util.ArrayList;
import java.util.List;

public class TIMMessageDraft {
    private final List<TIMElem> elems = new ArrayList<TIMElem>();
    private long timestamp = System.currentTimeMillis() / 1000;

    public void addElem(TIMElem elem) {
        elems.add(elem);
        timestamp = System.currentTimeMillis() / 1000;
    }

    public List<TIMElem> getElems() {
        return new ArrayList<TIMElem>(elems);
    }

    /** In seconds. */
    public long getTimestamp() {
        return timestamp;
    }
}
