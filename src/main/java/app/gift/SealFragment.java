/*
 * Lists seal items in a grid and buys the one the user taps. Before onActivityCreated builds the
 * SealAdapter, a caller must choose the ids with selectCategory or setSealIds and supply the room
 * state with setRoom. A tap goes through buySeal, which compares the tapped id with the audience
 * member's current seal and the user's VIP and rich levels, and may raise the id. requestPurchase
 * then sends it with the user and audience details and stores the returned coin amount in the room
 * state.
 */
package app.gift;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.welvidor.natives.ivp.chatroom.ChatRoomState;
import com.welvidor.natives.ivp.common.CommonDataManager;
import com.welvidor.natives.ivp.common.http.ApiException;
import com.welvidor.natives.ivp.common.http.RtHttpClient;
import com.welvidor.natives.ivp.common.util.Logger2;
import com.welvidor.natives.ivp.sdk.R;

import adapter.SealAdapter;

import params.ApiRequestFactory;

import request.ChannelApi;

import callback.ResponseCallback;

import java.util.HashMap;

import org.json.JSONObject;

public class SealFragment extends Fragment {
    private static final String TAG = "SealViewPagerFragment";

    /**
     * 基础封印
     */
    private final int[] basicSealIds = {4001, 4002, 4003, 4004,
            4005, 4006, 4007, 4008,
            4011, 4012, 4013, 4014,
            4015, 4016, 4017};

    /**
     * 高级封印
     */
    private final int[] seniorSealIds = {4018, 4019, 4020, 4021,
            4022, 4023, 4024, 4025,
            4026, 4027, 4028, 4029,
            4030};

    /**
     * VIP封印
     */
    private final int[] vipSealIds = {4101, 4102, 4103, 4104,
            4105, 4106, 4107, 4108,
            4109, 4110, 4111, 4112};

    /**
     * The click handler reads sealIds[i] at tap time. The array in place then must match the one
     * the adapter was given, or positions point at the wrong ids.
     */
    public int[] sealIds;
    private GridView gridView;

    private ChatRoomState room;

    public void setRoom(ChatRoomState room) {
        this.room = room;
    }

    /**
     * 选中的分类：0 基础封印，1，高级封印，2.VIP封印
     */
    public void selectCategory(int position) {
        // Any position other than 0, 1 or 2 leaves sealIds unchanged.
        if (position == 0) {
            sealIds = basicSealIds;
        } else if (position == 1) {
            sealIds = seniorSealIds;
        } else if (position == 2) {
            sealIds = vipSealIds;
        }
    }

    public void setSealIds(int[] sealIds) {
        this.sealIds = sealIds;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ivp_common_room_seal_gridview, container, false);
        gridView = (GridView) view.findViewById(R.id.gv_seal);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // 设置不同点击效果
        gridView.setSelector(new ColorDrawable(Color.parseColor("#19585858")));
        // The adapter gets whatever array is set at this moment, so selectCategory or setSealIds
        // must run first.
        gridView.setAdapter(new SealAdapter(getActivity(), sealIds));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Logger2.debug(TAG, i + "_sealId>>" + sealIds[i]);
                buySeal(sealIds[i]);
            }
        });

    }

    /**
     * 封印
     */
    private void buySeal(int sealId) {
        // Ids above 4100 rank above the 4001-4030 range, so an audience member who already holds
        // one cannot be given a lower one. For example, current seal 4102 and a tap on 4005 shows
        // the tip and stops.
        Logger2.debug(TAG, "sealId>>" + sealId);

        // 新封印比已有的低
        if (room.audienceInfo.getSeal() > 4100 && sealId < 4100) {// 已有高级的
            showToast(getString(R.string.imi_room_seal_no_over_senior));
            return;
        }

        // 高级封印
        if (sealId >= 4101) {
            int vipLevel = CommonDataManager.getUserInfo(getActivity()).vipLevel;
            int richLevel = CommonDataManager.getUserInfo(getActivity()).richLevel;

            Logger2.debug(TAG, "vip>>" + vipLevel);
            Logger2.debug(TAG, "rich>>" + richLevel);

            if (vipLevel > 7 && richLevel > 26) {
                sealId += 200;
            } else if (vipLevel > 7 && richLevel > 25) {
                sealId += 100;
            } else if (vipLevel <= 7) {
                showToast(getString(R.string.imi_room_seal_senior_seal_vip_limited));
                return;
            }
        } else if (!(sealId >= 4001 && sealId <= 4030)) {
            // 异常数据
            sealId = 0;
        }

        // Ids below 4001 and between 4031 and 4100 were set to 0 above. They end here without a
        // request.
        if (sealId > 0) {
            requestPurchase(sealId);
        }

        Logger2.debug(TAG, "sId>>" + sealId);
    }

    private void requestPurchase(int sealId) {
        // The buyer is the logged-in user from CommonDataManager and the target is the room's
        // audience member. The request goes out with code 1099.
        HashMap<String, Object> params = ApiRequestFactory.sealReplyParams(
                CommonDataManager.getUserInfo(getActivity()).userId,
                CommonDataManager.getUserInfo(getActivity()).nickName,
                room.audienceInfo.getId(),
                room.audienceInfo.getName(),
                sealId, room.roomId);

        RtHttpClient.create(getActivity())
                .setObservable(ChannelApi.requestFourth(params, 1099))
                .execute(new ResponseCallback() {
                    @Override
                    public void onNext(Object o) {
                        JSONObject json = (JSONObject) o;
                        updateCoinAmount(json);
                    }

                    public void updateCoinAmount(JSONObject data) {
                        // optLong gives 0 when amount is missing. Only a positive value overwrites
                        // room.coinAmount; otherwise the local balance stays as it was.
                        Long amount = data.optLong("amount");
                        if (amount != null && amount > 0) {
                            room.coinAmount = amount;
                        }
                    }

                    @Override
                    protected void onResultError(ApiException e) {
                        // Error code 10431 shows the charge tip. Every other API error goes to the
                        // base callback's handling.
                        if (e.getCode() == 10431) {
                            showToast(getString(R.string.imi_const_tip_charge));
                        } else {
                            super.onResultError(e);
                        }
                    }
                });
    }

    private Toast toast = null;

    /**
     * One Toast is reused, so a new message replaces the text of the current toast instead of
     * queueing another one.
     */
    private void showToast(String msg) {
        if (toast == null) {
            toast = Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT);
        } else {
            toast.setText(msg);
        }

        toast.show();
    }
}
