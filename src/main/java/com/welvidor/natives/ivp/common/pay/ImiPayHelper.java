/*
 * Starts charging for a room. Users whose hasRecharged flag is 0 go to a first-charge activity
 * named by a class string, and all others go to the SDK amount chooser. The two methods differ
 * only in whether a result is requested.
 */
package com.welvidor.natives.ivp.common.pay;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;

import app.image.ImiSdkClient;

import com.welvidor.natives.ivp.common.CommonDataManager;

/**
 * Picks the charge entry point: the first-charge screen when hasRecharged is 0, otherwise the SDK
 * amount chooser.
 */
public class ImiPayHelper {

    private Activity activity;
    private String TAG = "ImiPayHelper";
    private int source;

    public ImiPayHelper(Activity activity, int source) {
        this.activity = activity;
        this.source = source;
    }

    /**
     * The first-charge path uses a plain startActivity and the chooser gets request code 0, so no
     * result is asked for.
     */
    public void startCharge(String liveRoomId){
        if(CommonDataManager.getUserInfo(activity).hasRecharged==0) {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(activity, "com.welvidor.natives.ivp.common.pay.IvpFirstChargeActivity"));
            intent.putExtra("roomId",liveRoomId);
            activity.startActivity(intent);
        }else {
            ImiSdkClient.getInstance().openChooseAmount(activity,liveRoomId,0);
        }
    }
    
    /**
     * On the first-charge path, requestCode comes back to the given activity's onActivityResult;
     * otherwise it is passed to openChooseAmount.
     */
    public void startChargeForResult(String liveRoomId, int requestCode){
        if(CommonDataManager.getUserInfo(activity).hasRecharged==0) {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(activity, "com.welvidor.natives.ivp.common.pay.IvpFirstChargeActivity"));
            intent.putExtra("roomId",liveRoomId);
            activity.startActivityForResult(intent, requestCode);
        }else {
            ImiSdkClient.getInstance().openChooseAmount(activity,liveRoomId, requestCode);
        }
    }


}
