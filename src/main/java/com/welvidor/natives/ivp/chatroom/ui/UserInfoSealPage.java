/*
 * Shows a grid of seal icons taken from one of three fixed id sets and sends the clicked seal to
 * the room's current audience member. The constructor picks the set with setResId before initGrid
 * builds the adapter from it. setRoomData must supply the room state before any click, because the
 * send path reads the audience member and the room from it. A click checks the choice against the
 * target's current seal and the user's vip and rich levels, which may shift the id. It then posts
 * the seal and stores the returned coin amount back into the room state.
 */
package com.welvidor.natives.ivp.chatroom.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Toast;

import adapter.SealAdapter;
import com.welvidor.natives.ivp.chatroom.ChatRoomState;
import com.welvidor.natives.ivp.common.CommonDataManager;
import com.welvidor.natives.ivp.common.http.ApiException;
import com.welvidor.natives.ivp.common.http.RtHttpClient;
import com.welvidor.natives.ivp.common.util.Logger2;
import com.welvidor.natives.ivp.common.widget.UserInfoSealDialog;
import com.welvidor.natives.ivp.sdk.R;
import callback.ResponseCallback;
import params.ApiRequestFactory;
import request.ChannelApi;

import java.util.HashMap;

import org.json.JSONObject;

public class UserInfoSealPage extends LinearLayout {

    private static final String TAG = "UserInfoSealPage";

    private View rootView;
    private Context context;
    private ChatRoomState roomData;
    private GridView sealGrid;
    private UserInfoSealDialog dialog;

    /**
     * Normal and senior ids all lie within 4001–4030 and pass trySendSeal unchanged. Vip ids start
     * at 4101 and go through the level check instead.
     */
    private final int[] normalSealIds = {4001, 4002, 4003, 4004, 4005, 4006, 4007, 4008, 4011,
            4012, 4013,
            4014, 4015, 4016, 4017};
    private final int[] seniorSealIds = {4018, 4019, 4020, 4021, 4022, 4023, 4024, 4025, 4026,
            4027, 4028,
            4029, 4030};
    private final int[] vipSealIds = {4101, 4102, 4103, 4104, 4105, 4106, 4107, 4108, 4109, 4110,
            4111,
            4112};

    // 当前使用的sealIds
    public int[] sealIds;

    private Toast toast = null;

    public UserInfoSealPage(Context context, int resId, UserInfoSealDialog dialog) {
        super(context);

        this.context = context;
        this.dialog = dialog;
        rootView = LayoutInflater.from(context).inflate(
                R.layout.ivp_common_userinfo_seal_page, null);
        addView(rootView);

        setResId(resId);
        initGrid();
    }

    public void setRoomData(ChatRoomState roomData) {
        this.roomData = roomData;
    }

    public void setResId(int resId) {
        // Values 0, 1 and 2 select the normal, senior and vip sets; any other value leaves sealIds
        // as it was.
        if (resId == 0) {
            sealIds = normalSealIds;
        } else if (resId == 1) {
            sealIds = seniorSealIds;
        } else if (resId == 2) {
            sealIds = vipSealIds;
        }
    }

    private void initGrid() {
        sealGrid = (GridView) rootView.findViewById(R.id.gv_userinfo_seal);
        sealGrid.setAdapter(new SealAdapter(context, sealIds));
        sealGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Logger2.info(TAG, position + "_sealId>>" + sealIds[position]);
                trySendSeal(sealIds[position]);
                // The dialog is dismissed after every click, whether or not trySendSeal sent
                // anything.
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * 尝试赠送印章
     *
     * @param sealId 印章ID
     */
    private void trySendSeal(int sealId) {
        Logger2.debug(TAG, "sealId>>" + sealId);

        // 用户不能退化
        if (roomData.audienceInfo.getSeal() > 4100 && sealId < 4100) {
            // Reached when the target's seal is above 4100 and the choice is below it. For
            // example, a target holding 4105 given 4003 gets this toast and nothing is sent.
            showToast(context.getString(R.string.imi_room_seal_no_over_senior));
            return;
        }

        // 高级印章
        if (sealId >= 4101) {
            int vipLevel = CommonDataManager.getUserInfo(context).vipLevel;
            int richLevel = CommonDataManager.getUserInfo(context).richLevel;
            Logger2.debug(TAG, "vip>>" + vipLevel);
            Logger2.debug(TAG, "rich>>" + richLevel);
            // With vip level above 7 and rich level above 26 the id rises by 200, so 4105 becomes
            // 4305. Rich level exactly 26 adds 100, giving 4205. Rich level 25 or lower keeps the
            // id as it is, and vip level 7 or lower stops with a toast.
            if (vipLevel > 7 && richLevel > 26) {
                sealId += 200;
            } else if (vipLevel > 7 && richLevel > 25) {
                sealId += 100;
            } else if (vipLevel <= 7) {
                showToast(context.getString(R.string.imi_room_seal_senior_seal_vip_limited));
                return;
            }
        } else {
            // Non-vip ids outside 4001–4030 become 0, and the check below then skips the request.
            if (sealId < 4001 || sealId > 4030) {
                sealId = 0;
            }
        }

        if (sealId > 0) {
            sendSealRequest(sealId);
        }

        Logger2.debug(TAG, "sId>>" + sealId);
    }

    /**
     * 发送印章请求
     *
     * @param sealId 印章ID
     */
    private void sendSealRequest(int sealId) {
        // The sender id and nickname come from the stored user and the receiver id and name from
        // the room's audience info, followed by the seal and the room id.
        HashMap<String, Object> params = ApiRequestFactory.sealReplyParams(CommonDataManager.getUserInfo(context).userId,
                CommonDataManager.getUserInfo(context).nickName, roomData.audienceInfo.getId(), roomData.audienceInfo.getName(), sealId, roomData.roomId);
        RtHttpClient.create(context)
                .setObservable(ChannelApi.requestFourth(params, 1099))
                .execute(new ResponseCallback() {

                    @Override
                    public void onNext(Object o) {
                        handleResponse((JSONObject) o);
                    }

                    @Override
                    protected void onResultError(ApiException e) {
                        // Code 10431 shows the charge tip; every other code uses the callback's
                        // default handling.
                        if (e.getCode() == 10431) {
                            showToast(context.getString(R.string.imi_const_tip_charge));
                        } else {
                            super.onResultError(e);
                        }
                    }

                    void handleResponse(JSONObject result) {
                        // optLong yields 0 when the field is missing, so only a positive amount
                        // overwrites the room's coin balance.
                        Long amount = result.optLong("amount");
                        if (amount != null && amount > 0) {
                            roomData.coinAmount = amount;
                        }
                    }
                });
    }

    private void showToast(String s) {
        // One Toast is kept and reused, so a new message replaces the text on screen instead of
        // queuing behind the last one.
        if (toast == null) {
            toast = Toast.makeText(context, s, Toast.LENGTH_SHORT);
        } else {
            toast.setText(s);
        }
        toast.show();
    }
}
