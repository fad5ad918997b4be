// Stand-in for the Tencent IM SDK's service (com.tencent.qalsdk.service.QalService): holds the application
// context; TIMManager.init sets it.
package com.tencent.qalsdk.service;

import android.content.Context;

public class QalService {
    public static Context context;
}
