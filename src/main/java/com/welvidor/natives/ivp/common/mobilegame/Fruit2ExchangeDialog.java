/*
 * Lets the user pick one of three gifts, shows how many of each the user holds, and sends an
 * exchange request for an entered count. The host activity must implement SessionTracker. Its
 * counters are the base parameters of both HTTP calls, and its elapsed time fills the nutlet text.
 * It is stopped when the user leaves to get more nutlets and restarted after a successful
 * exchange. Creating the view selects nothing and starts loadStock; on success that call writes
 * the three counts and reruns updateSelection, which copies the chosen gift's count into the
 * input. An exchange click checks the input, then calls exchangeGift, which reloads the stock on
 * success.
 */
package com.welvidor.natives.ivp.common.mobilegame;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager.LayoutParams;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvidor.natives.ivp.common.CommonDataManager;
import com.welvidor.natives.ivp.common.http.RtHttpClient;
import com.welvidor.natives.ivp.common.util.Logger2;
import com.welvidor.natives.ivp.common.util.ToastUtils;
import com.welvidor.natives.ivp.sdk.R;
import callback.ResponseCallback;
import request.ApiClient;
import session.SessionTracker;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class Fruit2ExchangeDialog extends DialogFragment implements View.OnClickListener {

    private static final String TAG = "Fruit2GetCoinsDialog";

    // 2337, 2336 and 1808 are the exchangeable gifts; 0 means none selected
    private int selectedGiftId;
    private LinearLayout giftItem0Layout;
    private LinearLayout giftItem1Layout;
    private LinearLayout giftItem2Layout;
    private TextView giftItem0NumView;
    private TextView giftItem1NumView;
    private TextView giftItem2NumView;
    private TextView nutletView;
    private TextView priceView;
    private EditText giftNumEdit;
    /**
     * Set in onAttach, so it is null until the fragment is attached; every view update and request
     * reads it.
     */
    private SessionTracker sessionTracker;

    public Fruit2ExchangeDialog() {
        // STYLE_NO_FRAME drops the dialog frame, and theme 0 lets DialogFragment pick its default
        // theme. With selectedGiftId at 0, an exchange click shows the select-gift toast until an
        // item is tapped.
        setStyle(DialogFragment.STYLE_NO_FRAME, 0);
        selectedGiftId = 0;
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the host does not implement SessionTracker, so
        // this dialog can only be shown from such an activity.
        sessionTracker = (SessionTracker) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return createContentView(inflater, container, savedInstanceState);
    }

    private View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.ivp_common_fruit2_pack, container);

        giftItem0Layout = (LinearLayout) contentView.findViewById(R.id.ll_gift_item0);
        giftItem0Layout.setOnClickListener(this);
        giftItem1Layout = (LinearLayout) contentView.findViewById(R.id.ll_gift_item1);
        giftItem1Layout.setOnClickListener(this);
        giftItem2Layout = (LinearLayout) contentView.findViewById(R.id.ll_gift_item2);
        giftItem2Layout.setOnClickListener(this);

        giftItem0NumView = (TextView) contentView.findViewById(R.id.tv_gift_item0_num);
        giftItem1NumView = (TextView) contentView.findViewById(R.id.tv_gift_item1_num);
        giftItem2NumView = (TextView) contentView.findViewById(R.id.tv_gift_item2_num);

        priceView = (TextView) contentView.findViewById(R.id.tv_price);
        giftNumEdit = (EditText) contentView.findViewById(R.id.et_giftNum);
        nutletView = (TextView) contentView.findViewById(R.id.tv_nutlet);

        contentView.findViewById(R.id.iv_get_nutlet).setOnClickListener(this);
        contentView.findViewById(R.id.iv_exchange).setOnClickListener(this);

        // This runs before loadStock can answer, so with nothing selected it only clears the
        // highlights and the price and fills the nutlet text. The count views keep the layout's
        // text until the response arrives.
        updateSelection();
        loadStock();

        return contentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This must run after the dialog's window exists. It sizes the window to its content, pins
        // it to the bottom and lifts it by 32 scaled units: a screenScale of 1.5 gives 48, and the
        // cast to int truncates any fraction.
        LayoutParams layoutParams = getDialog().getWindow().getAttributes();
        layoutParams.width = LayoutParams.WRAP_CONTENT;
        layoutParams.height = LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.BOTTOM;
        layoutParams.y = (int) (32 * CommonDataManager.screenScale);
        getDialog().getWindow().setAttributes(layoutParams);
        getDialog().setCanceledOnTouchOutside(true);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ll_gift_item0) {
            selectedGiftId = 2337;
            updateSelection();
        } else if (id == R.id.ll_gift_item1) {
            selectedGiftId = 2336;
            updateSelection();
        } else if (id == R.id.ll_gift_item2) {
            selectedGiftId = 1808;
            updateSelection();
        } else if (id == R.id.iv_get_nutlet) {
            // The tracker stops and the dialog closes. After a later successful exchange,
            // exchangeGift starts the tracker again.
            sessionTracker.stop();
            dismiss();
        } else if (id == R.id.iv_exchange) {
            // Parsing edge cases: empty text stays 0. Text that is not a number, such as "abc", or
            // that is too large for an int, such as "99999999999", becomes 0 through the catch.
            // Zero or negative input such as "-3" fails the count check and shows the input-number
            // toast before the gift selection is checked.
            String countStr = giftNumEdit.getText().toString().trim();
            int count = 0;
            if (!TextUtils.isEmpty(countStr)) {
                try {
                    count = Integer.valueOf(countStr);
                } catch (NumberFormatException e) {
                    count = 0;
                }
            }
            if (count > 0) {
                if (selectedGiftId > 0) {
                    exchangeGift(selectedGiftId, count);
                } else {
                    ToastUtils.showToast(getContext(), R.string.imi_toast_fruit_exchange_gift_tip);
                }
            } else {
                ToastUtils.showToast(getContext(), R.string.imi_toast_fruit_input_num_tip);
            }
        }
    }

    public void refreshNutlet() {
        // nutletView is null until createContentView has run, so a refresh that arrives before the
        // view exists does nothing.
        if (nutletView != null) {
            nutletView.setText("" + sessionTracker.getElapsedTime());
        }
    }

    /**
     * Rebuilds the selection state from selectedGiftId alone. All three highlights are cleared
     * first, so only one item is ever marked. The matching item's displayed stock is copied into
     * the input, replacing anything the user typed, and its price is formatted into the price
     * text. Any other id, including 0, only blanks the price.
     */
    private void updateSelection() {
        giftItem0Layout.setSelected(false);
        giftItem1Layout.setSelected(false);
        giftItem2Layout.setSelected(false);

        if (selectedGiftId == 2337) {
            giftItem0Layout.setSelected(true);
            giftNumEdit.setText(giftItem0NumView.getText());
            priceView.setText(getString(R.string.imi_fruit2_gift_price_desc, "80000"));
        } else if (selectedGiftId == 2336) {
            giftItem1Layout.setSelected(true);
            giftNumEdit.setText(giftItem1NumView.getText());
            priceView.setText(getString(R.string.imi_fruit2_gift_price_desc, "40000"));

        } else if (selectedGiftId == 1808) {
            giftItem2Layout.setSelected(true);
            giftNumEdit.setText(giftItem2NumView.getText());
            priceView.setText(getString(R.string.imi_fruit2_gift_price_desc, "500"));
        } else {
            priceView.setText("");
        }

        nutletView.setText("" + sessionTracker.getElapsedTime());
    }

    /**
     * Asks the storage/show endpoint for the user's stored items. Only a result of 10000 changes
     * the views; any other result, or an error, leaves the counts as they were.
     */
    public void loadStock() {
        HashMap<String, String> params = sessionTracker.getCounters();

        RtHttpClient.create(getContext())
                .setObservable(ApiClient.request(params, "storage/show", 5))
                .execute(new ResponseCallback() {
                    @Override
                    public void onNext(Object response) {
                        handleResponse((JSONObject) response);
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    public void handleResponse(JSONObject response) {
                        Logger2.debug(TAG, response.toString());
                        if (response.optInt("result") == 10000) {
                            JSONArray dataArr = response.optJSONArray("data");
                            // The counts start at 0, so a gift missing from the data shows 0. If a
                            // serial appears more than once, the later entry wins because each
                            // match overwrites the count.
                            int count0 = 0;
                            int count1 = 0;
                            int count2 = 0;
                            if (dataArr != null && dataArr.length() > 0) {
                                for (int i = 0; i < dataArr.length(); i++) {
                                    JSONObject dataObj = dataArr.optJSONObject(i);
                                    int sn = dataObj.optInt("stuffSn");
                                    if (sn == 2337) {
                                        count0 = dataObj.optInt("stuffNums");
                                    } else if (sn == 2336) {
                                        count1 = dataObj.optInt("stuffNums");
                                    } else if (sn == 1808) {
                                        count2 = dataObj.optInt("stuffNums");
                                    }
                                }
                            }
                            giftItem0NumView.setText("" + count0);
                            giftItem1NumView.setText("" + count1);
                            giftItem2NumView.setText("" + count2);
                            // Rerun so the input takes the fresh count of the selected gift. For
                            // example, with 2336 selected and a stored count of 7, the input shows
                            // 7 after the reload.
                            updateSelection();
                        }
                    }
                });
    }

    /**
     * Adds callback=mobile, the gift id and the count to the tracker's counters and posts them to
     * user/giftExchange. The count is always positive here, because onClick checks it first.
     */
    private void exchangeGift(int giftId, int nums) {
        HashMap<String, String> params = sessionTracker.getCounters();
        params.put("callback", "mobile");
        params.put("giftId", "" + giftId);
        params.put("nums", "" + nums);

        RtHttpClient.create(getContext())
                .setObservable(ApiClient.request(params, "user/giftExchange", 5))
                .execute(new ResponseCallback() {
                    @Override
                    public void onNext(Object response) {
                        handleResponse((JSONObject) response);
                    }

                    public void handleResponse(JSONObject response) {
                        Logger2.info(TAG, "giftExchange result: " + response.toString());
                        int code = response.optInt("result");
                        // 1 means exchanged: the stock is reloaded and the tracker restarted. -500
                        // shows the empty-goods toast, and other codes show nothing. The toasts go
                        // through the request's context, as the dialog may have been closed since.
                        if (code == 1) {
                            ToastUtils.showToast(mCtx, R.string.imi_toast_fruit_exchagne_success);
                            loadStock();
                            sessionTracker.start();
                        } else if (code == -500) {
                            ToastUtils.showToast(mCtx, R.string.imi_donate_empty_goods);
                        }
                    }
                });
    }
}
