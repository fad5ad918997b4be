package com.welvidor.natives.ivp.common.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.welvidor.natives.ivp.common.CommonDataManager;

import java.util.List;

public class AppMarketHelper {

    private static final String KEY_PREFIX = "sp_key_three_markey";

    public AppMarketHelper() {

    }

    public boolean hasRatedOnMarket(Context context) {
        return PreferenceHelper.getBoolean3(KEY_PREFIX + CommonDataManager.getUserId(), false,
                context);
    }

    public void openMarketRating(Context context) {
        Intent intent = buildMarketIntent(context);
        if (canResolveIntent(context, intent)) {
            context.startActivity(intent);
            // The flag is written only after startActivity returns, so a device with no matching
            // store leaves hasRatedOnMarket false.
            PreferenceHelper.putBoolean(KEY_PREFIX + CommonDataManager.getUserId(), true, context);
        }
    }

    private Intent buildMarketIntent(Context context) {
        String pckName = context.getPackageName();
        Uri uri = Uri.parse("market://details?id=" + pckName);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);

        if (ProtocolUtils.fromType == 1136) {
            intent.setPackage("com.huawei.appmarket");
        }
        return intent;
    }

    private boolean canResolveIntent(Context context, Intent intent) {
        List<ResolveInfo> list = context.getPackageManager()
                .queryIntentActivities(intent, 64);
        return list != null && list.size() > 0;
    }
}
