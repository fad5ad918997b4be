package com.tencent.qcloud.timchat.model;

import android.content.Context;

/**
 * What a list shows of a user: avatar, name, description, and what a tap on the row does.
 */
public interface ProfileSummary {

    int getAvatarRes();

    String getAvatarUrl();

    String getName();

    String getDescription();

    void onClick(Context context);

    String getIdentify();
}
