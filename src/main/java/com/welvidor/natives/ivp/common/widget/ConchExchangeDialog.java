/*
 * Builds its view in code: a title, a numeric input and two equal buttons. The OK button runs
 * exchange, which rejects an empty, non-numeric or non-positive amount with a toast and otherwise
 * sends the user id and amount through RtHttpClient behind a wait dialog. On a reply, the two
 * balances go to the listener set by setOnExchangedListener, and the dialog then closes itself if
 * it is still attached. amountEdit is created in onCreateView and cleared in onResume, so both
 * must have run before the OK button can call exchange.
 */
package com.welvidor.natives.ivp.common.widget;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.InputType;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvidor.natives.ivp.common.bean.ImiRequestMap;
import com.welvidor.natives.ivp.common.http.RtHttpClient;
import com.welvidor.natives.ivp.common.util.ToastUtils;

import org.json.JSONObject;

import callback.ResponseCallback;
import request.ChannelApi;

/**
 * Exchanges gold coins for conch (shells): the user enters how many coins to exchange and the
 * server answers with the new balances, coins under "amount" and conch under "conchAmount" (the
 * same fields as a gift-send reply). The listener gets the new balances and the dialog closes.
 */
public class ConchExchangeDialog extends DialogFragment {

    /**
     * The server request that exchanges coins for conch. The tree names no request for it, so
     * this number is this dialog's own and must match the server's.
     */
    private static final int ACID_CONCH_EXCHANGE = 1034;

    /**
     * Optional and may be set at any time before the reply arrives; when it is null the new
     * balances are dropped, but the dialog still closes.
     */
    private OnExchangedListener exchangedListener;
    private EditText amountEdit;

    public interface OnExchangedListener {
        /**
         * @param conch the conch balance after the exchange
         * @param coin  the coin balance after the exchange
         */
        void onExchanged(long conch, long coin);
    }

    public void setOnExchangedListener(OnExchangedListener listener) {
        this.exchangedListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // STYLE_NO_TITLE removes the window's own title bar, so titleView is the only title shown;
        // a theme of 0 keeps DialogFragment's default theme for that style.
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        float density = getResources().getDisplayMetrics().density;
        // 16dp converted by truncation, e.g. density 3 gives 48 px; it is reused for the outer
        // padding and for the gaps above the input and the button row.
        int padding = (int) (16 * density);

        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.setPadding(padding, padding, padding, padding);
        root.setMinimumWidth((int) (280 * density));

        TextView titleView = new TextView(getActivity());
        titleView.setText("金币兑换贝壳");
        titleView.setTextColor(Color.BLACK);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleView.setGravity(Gravity.CENTER);
        root.addView(titleView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        amountEdit = new EditText(getActivity());
        // A numeric keyboard does not stop pasted text, so exchange still relies on parseAmount to
        // reject non-numbers.
        amountEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        amountEdit.setHint("输入要兑换的金币数");
        LinearLayout.LayoutParams editParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        editParams.topMargin = padding;
        root.addView(amountEdit, editParams);

        LinearLayout buttons = new LinearLayout(getActivity());
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        Button cancelButton = new Button(getActivity());
        cancelButton.setText(android.R.string.cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Width 0 with weight 1 on both buttons splits the row into two equal halves.
        buttons.addView(cancelButton, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        Button exchangeButton = new Button(getActivity());
        exchangeButton.setText(android.R.string.ok);
        exchangeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exchange();
            }
        });
        buttons.addView(exchangeButton, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        LinearLayout.LayoutParams buttonsParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        buttonsParams.topMargin = padding;
        root.addView(buttons, buttonsParams);
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The previous amount is not kept between openings.
        amountEdit.setText("");
    }

    private void exchange() {
        String text = amountEdit.getText().toString().trim();
        // Empty text, a value too long for a long, "0" and negative values all end with coins <=
        // 0, which shows the toast and sends nothing; "00050" parses to 50 and is sent.
        long coins = TextUtils.isEmpty(text) ? 0 : parseAmount(text);
        if (coins <= 0) {
            ToastUtils.showToast(getActivity(), "请输入要兑换的金币数");
            return;
        }
        ImiRequestMap params = new ImiRequestMap();
        params.addUserId();
        params.put("amount", coins);
        // Only onNext is overridden, so this dialog adds no handling of its own for a failed
        // request.
        RtHttpClient.create(getActivity()).setShowWaitDialog(true)
                .setObservable(ChannelApi.requestSecond(params, ACID_CONCH_EXCHANGE))
                .execute(new ResponseCallback() {
                    @Override
                    public void onNext(Object o) {
                        // optLong gives 0 for a missing or non-numeric field, so a reply without
                        // balances reports 0 for both.
                        JSONObject result = (JSONObject) o;
                        long coin = result.optLong("amount");
                        long conch = result.optLong("conchAmount");
                        if (exchangedListener != null) {
                            // The order is conch first, then coin, as the interface declares;
                            // swapping the arguments would swap the two balances.
                            exchangedListener.onExchanged(conch, coin);
                        }
                        // The reply can arrive after the dialog was closed; isAdded skips that
                        // case, and dismissAllowingStateLoss avoids failing when the activity has
                        // already saved its state.
                        if (isAdded()) {
                            dismissAllowingStateLoss();
                        }
                    }
                });
    }

    /**
     * Numbers too long for a long count as no amount.
     */
    private long parseAmount(String text) {
        try {
            return Long.parseLong(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
