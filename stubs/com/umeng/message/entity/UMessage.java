// Stand-in for the Umeng push SDK (com.umeng.message.entity.UMessage): a received push message.
package com.umeng.message.entity;

import java.util.HashMap;
import java.util.Map;

public class UMessage {
    /** The key-value pairs the sender attached. */
    public Map<String, String> extra = new HashMap<String, String>();
}
