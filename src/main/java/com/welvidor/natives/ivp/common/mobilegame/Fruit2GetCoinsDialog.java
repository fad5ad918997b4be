/*
 * Lets the user pick one of two gift packages, enter a count, see the total cost and buy the
 * packages through the buy endpoint. It also shows the user's coins and the tracker's elapsed time
 * as nutlets. onAttach casts the host activity to SessionTracker, and every request starts from
 * its counters. The entered count is cached in giftNum; updateCost reparses it on each edit and
 * each selection change, and the buy click sends that cached value. Coins load on every onResume
 * and again after a successful purchase, which also restarts the tracker.
 */
package com.welvidor.natives.ivp.common.mobilegame;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.EditText;
import android.widget.ImageView;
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

import org.json.JSONObject;

public class Fruit2GetCoinsDialog extends DialogFragment implements View.OnClickListener {

    private static final String TAG = "Fruit2GetCoinsDialog";

    // 8003: gift package 1, 8004: gift package 2
    private int selectedPackage;
    private TextView nutletView;
    private TextView coinsView;
    private ImageView giftPackage1View;
    private ImageView giftPackage2View;
    private TextView costView;
    private EditText giftNumEdit;
    /**
     * The last parsed input. It is 0 for empty or unparsable text and can be negative, for example
     * -2 for "-2", which the buy click rejects.
     */
    private int giftNum;
    private SessionTracker sessionTracker;

    public Fruit2GetCoinsDialog() {
        setStyle(DialogFragment.STYLE_NO_FRAME, 0);
        // Package 1 is preselected, so the highlight and the cost are shown from the first draw.
        selectedPackage = 8003;
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        sessionTracker = (SessionTracker) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the coin balance each time the dialog returns to the foreground, not only when
        // it is first created.
        loadCoins();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return createContentView(inflater, container, savedInstanceState);
    }

    private View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.ivp_common_fruit2_get_nutlet, container);

        nutletView = (TextView) contentView.findViewById(R.id.tv_nutlet);
        coinsView = (TextView) contentView.findViewById(R.id.tv_coins);

        giftPackage1View = (ImageView) contentView.findViewById(R.id.iv_gift_package_1);
        giftPackage1View.setOnClickListener(this);
        giftPackage2View = (ImageView) contentView.findViewById(R.id.iv_gift_package_2);
        giftPackage2View.setOnClickListener(this);
        contentView.findViewById(R.id.iv_buy).setOnClickListener(this);

        costView = (TextView) contentView.findViewById(R.id.tv_cost);
        giftNumEdit = (EditText) contentView.findViewById(R.id.et_giftNum);
        // Only afterTextChanged acts, so giftNum and the cost text follow every keystroke.
        giftNumEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateCost();
            }
        });

        contentView.findViewById(R.id.iv_buy).setOnClickListener(this);

        // Paints the package images and the nutlet text, then computes giftNum and the cost from
        // the input's initial text.
        updateSelection();

        return contentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        WindowManager.LayoutParams layoutParams = getDialog().getWindow().getAttributes();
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
        if (id == R.id.iv_gift_package_1) {
            selectedPackage = 8003;
            updateSelection();
        } else if (id == R.id.iv_gift_package_2) {
            selectedPackage = 8004;
            updateSelection();
        } else if (id == R.id.iv_buy) {
            // giftNum comes from the last text change, so the buy click never reparses the input
            // itself.
            if (giftNum > 0) {
                buyGift(selectedPackage, giftNum);
            } else {
                ToastUtils.showToast(getContext(), R.string.imi_toast_fruit_input_num_tip);
            }
        }
    }

    private void updateSelection() {
        // Any value other than 8003 draws package 2 as selected.
        if (selectedPackage == 8003) {
            giftPackage1View.setImageResource(R.drawable.ivp_game_fruit2_gift_package_1_selected);
            giftPackage2View.setImageResource(R.drawable.ivp_game_fruit2_gift_package_2_normal);
        } else {
            giftPackage2View.setImageResource(R.drawable.ivp_game_fruit2_gift_package_2_selected);
            giftPackage1View.setImageResource(R.drawable.ivp_game_fruit2_gift_package_1_normal);
        }

        nutletView.setText("" + sessionTracker.getElapsedTime());
        updateCost();
    }

    public void refreshNutlet() {
        if (nutletView != null) {
            nutletView.setText("" + sessionTracker.getElapsedTime());
        }
    }

    /**
     * Parses the input into giftNum the same way the exchange dialog parses its count, then shows
     * the price for that many of the selected package.
     */
    private void updateCost() {
        String input = giftNumEdit.getText().toString().trim();
        if (TextUtils.isEmpty(input)) {
            giftNum = 0;
        } else {
            try {
                giftNum = Integer.valueOf(input);
            } catch (NumberFormatException e) {
                giftNum = 0;
            }
        }
        // The math is done in long so large counts do not overflow. For example, 3000 of package 2
        // gives 3,000,000,000, which is more than an int can hold, while 3 of package 1 gives
        // 150000.
        long coins = selectedPackage == 8003 ? 50000L * giftNum : 1000000L * giftNum;
        costView.setText("" + coins);
    }

    /**
     * Reads the coin balance from userCoin. Here success is a result of 1, not 10000. Any other
     * result, or an error, leaves the coin text unchanged.
     */
    private void loadCoins() {
        HashMap<String, String> params = sessionTracker.getCounters();

        RtHttpClient.create(getContext())
                .setObservable(ApiClient.request(params, "userCoin", 5))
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
                        if (response.optInt("result") == 1) {
                            coinsView.setText("" + response.optInt("coin"));
                        }
                    }
                });
    }

    /**
     * Sends giftSn and num on top of the tracker's counters. A result of 10000 shows the success
     * toast, reloads the coins and starts the tracker. 10001 shows the insufficient-coins toast.
     * Any other result, or a transport error, shows the failure toast.
     */
    public void buyGift(int giftSn, int count) {
        HashMap<String, String> params = sessionTracker.getCounters();
        params.put("giftSn", "" + giftSn);
        params.put("num", "" + count);

        RtHttpClient.create(getContext())
                .setObservable(ApiClient.request(params, "buy", 5))
                .execute(new ResponseCallback() {
                    @Override
                    public void onNext(Object response) {
                        handleResponse((JSONObject) response);
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtils.showToast(getContext(), R.string.imi_fruit2_get_giftpackage_fail);
                    }

                    public void handleResponse(JSONObject response) {
                        Logger2.debug(TAG, response.toString());
                        if (response.optInt("result") == 10000) {
                            ToastUtils.showToast(getContext(), R.string.imi_fruit2_get_giftpackage_success);
                            loadCoins();
                            sessionTracker.start();
                        } else if (response.optInt("result") == 10001) {
                            ToastUtils.showToast(getContext(), R.string.imi_fruit2_bet_nutlet_coins_insufficient);
                        } else {
                            ToastUtils.showToast(getContext(), R.string.imi_fruit2_get_giftpackage_fail);
                        }
                    }
                });
    }
}
