/*
 * Shows a themed prompt whose content depends on the type number given to the constructor.
 * onCreate inflates one layout with three sections: VIP tips with an image, a single tips text,
 * and a pair of reconnect buttons. The switch shows one section and hides the others with
 * INVISIBLE, so the hidden sections still take up space. The confirm and cancel buttons pass 1 or
 * 0 to the ResultListener and then dismiss; only the constructor that takes a listener sets it.
 */
package com.welvidor.natives.ivp.common.mobilegame;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvidor.natives.ivp.sdk.R;

public class FruitPromptDialog extends Dialog {

    private static final int CANCEL_RESULT = 0;
    private static final int CONFIRM_RESULT = 1;
    /**
     * -1 unless a constructor with a type sets it. No case handles -1 or 1, so those leave every
     * section as the layout defines it.
     */
    private int dialogType = -1;
    private int vipKind;
    private Context context;
    private LinearLayout vipTipsLayout;
    private LinearLayout reconnLayout;
    private TextView tipsView;
    private TextView reconnConfirmView;
    private TextView reconnCancelView;
    private ImageView vipCenterImage;

    private ResultListener resultListener;

    public FruitPromptDialog(Context activity) {
        super(activity);
        context = activity;
    }

    public FruitPromptDialog(Context activity, int theme, int type) {
        super(activity, theme);
        context = activity;
        dialogType = type;
    }

    public FruitPromptDialog(Context activity, int theme,
                             int type, int NoVipKind) {
        super(activity, theme);
        context = activity;
        dialogType = type;
        vipKind = NoVipKind;
    }

    public FruitPromptDialog(Context activity, int theme,
                             int type, ResultListener resultListener) {
        super(activity, theme);
        context = activity;
        dialogType = type;
        this.resultListener = resultListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ivp_common_fruit_dialog);
        vipTipsLayout = (LinearLayout) findViewById(R.id.ll_vip_tips);
        reconnLayout = (LinearLayout) findViewById(R.id.ll_reconn);
        tipsView = (TextView) findViewById(R.id.tv_tips);
        reconnConfirmView = (TextView) findViewById(R.id.tv_reconn_confirm);
        reconnCancelView = (TextView) findViewById(R.id.tv_reconn_cancel);

        reconnConfirmView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each button reports its result first and dismisses second, so the listener runs
                // while the dialog is still showing.
                resultListener.onResult(CONFIRM_RESULT);
                dismiss();
            }
        });

        reconnCancelView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                resultListener.onResult(CANCEL_RESULT);
                dismiss();
            }
        });

        vipCenterImage = (ImageView) findViewById(R.id.iv_vip_center);

        // Types 3 and 5 show the same reconnect buttons. Types 2 and 4 differ only in the message
        // placed in the tips text.
        switch (dialogType) {
            case 0:
                vipTipsLayout.setVisibility(View.VISIBLE);
                // vipKind is set only by the constructor with the NoVipKind parameter; otherwise
                // it is 0.
                ImageUtil.loadVipCenterImage(vipCenterImage, vipKind);
                tipsView.setVisibility(View.INVISIBLE);
                reconnLayout.setVisibility(View.INVISIBLE);
                break;
            case 2:
                tipsView.setText(R.string.imi_fruit_prize_error);
                tipsView.setVisibility(View.VISIBLE);
                vipTipsLayout.setVisibility(View.INVISIBLE);
                reconnLayout.setVisibility(View.INVISIBLE);
                break;
            case 3:
                reconnLayout.setVisibility(View.VISIBLE);
                vipTipsLayout.setVisibility(View.INVISIBLE);
                tipsView.setVisibility(View.INVISIBLE);
                break;
            case 4:
                tipsView.setText(R.string.imi_fruit_new_version);
                tipsView.setVisibility(View.VISIBLE);
                vipTipsLayout.setVisibility(View.INVISIBLE);
                reconnLayout.setVisibility(View.INVISIBLE);
                break;
            case 5:
                reconnLayout.setVisibility(View.VISIBLE);
                vipTipsLayout.setVisibility(View.INVISIBLE);
                tipsView.setVisibility(View.INVISIBLE);
                break;
        }
    }

    /**
     * Receives CONFIRM_RESULT (1) or CANCEL_RESULT (0) from the reconnect buttons just before the
     * dialog dismisses.
     */
    public interface ResultListener {

        void onResult(int confirmOrCancel);
    }
}
