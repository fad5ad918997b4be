/*
 * Lists a gift package's items in a five-column grid and lets the user claim the package if their
 * rich level meets its minimum. Type 1001 needs level 7, 1002 needs 9, 1003 needs 11 and 100099
 * needs 6, and any other type has no limit. The same level check greys the claim button when the
 * dialog is created. With a toast, it also gates the click. A successful click sends a Message
 * through the GiftSender and dismisses the dialog.
 */
package com.welvidor.natives.ivp.chatroom.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import adapter.GiftPackageAdapter;
import com.welvidor.natives.ivp.chatroom.entity.GiftItemInfo;
import com.welvidor.natives.ivp.common.CommonDataManager;
import com.welvidor.natives.ivp.common.util.LevelIconUtils;
import listener.GiftSender;
import com.welvidor.natives.ivp.sdk.R;

import java.util.ArrayList;

public class GiftPackageDialog extends Dialog implements View.OnClickListener {
    private GiftPackageAdapter giftAdapter;
    private RecyclerView giftRecycler;
    private ImageView closeButton;
    private Button getButton;
    private Context context;
    private Toast toast;
    /**
     * Copied into arg1 of the claim message for every package type except 100099.
     */
    private int position;
    private int packageType;// 1001:七级福袋 1002:九级福袋 1003:十一级福袋
    private GiftSender listener;
    private ArrayList<GiftItemInfo> giftItems;
    private final static String TAG = "GiftPackageDialog";

    public GiftPackageDialog(Context context, ArrayList<GiftItemInfo> item,
                             int position, int type, GiftSender listener) {
        super(context, R.style.imi_GiftStarDialog);
        this.context = context;
        this.position = position;
        this.packageType = type;
        this.giftItems = item;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ivp_common_giftpackage_popview);
        giftAdapter = new GiftPackageAdapter(context, giftItems);
        giftRecycler = (RecyclerView) findViewById(R.id.recycler);
        GridLayoutManager manager = new GridLayoutManager(context, 5);
        giftRecycler.setLayoutManager(manager);
        giftRecycler.setHasFixedSize(false);
        giftRecycler.setAdapter(giftAdapter);
        getButton = (Button) findViewById(R.id.btn_getgifts);
        getButton.setOnClickListener(this);
        // Checked without a toast, so a user below the level only sees a greyed button. The button
        // keeps its click listener, and the click repeats the check with a toast.
        if (checkGetLimit(false)) {
            getButton.setBackgroundResource(R.drawable.ivp_common_giftpackage_get_gray);
            getButton.setTextColor(0xffa8a8a8);
        }
        closeButton = (ImageView) findViewById(R.id.iv_close);
        closeButton.setOnClickListener(this);
    }

    /**
     * Returns true when the user's rich level is below the minimum for this package type. Returns
     * false when the type has no limit or the level is met. For a 1002 package it returns true at
     * level 8 and false at level 9. The toast flag decides whether the matching limit message is
     * shown.
     */
    private boolean checkGetLimit(boolean toast) {

        boolean result = true;

        int uL = CommonDataManager.getUserInfo(context).richLevel;
        if (packageType == 1001 && uL < 7) {
            if (toast) {
                showToast(context
                        .getString(R.string.imi_toast_giftpackage_limit_7));
            }
        } else if (packageType == 1002 && uL < 9) {
            if (toast) {
                showToast(context
                        .getString(R.string.imi_toast_giftpackage_limit_9));
            }
        } else if (packageType == 1003 && uL < 11) {
            if (toast) {
                showToast(context
                        .getString(R.string.imi_toast_giftpackage_limit_11));
            }
        } else if (packageType == 100099 && uL < 6) {
            if (toast) {
                showToast(context.getString(R.string.imi_loot_gift_receive_not_reachable, LevelIconUtils.getRichLevelName(6)));
            }
        } else {
            result = false;
        }
        return result;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_getgifts) {
            // Only a false result, meaning the level is met, sends a message. Otherwise the toast
            // shown by the check is the only effect and the dialog stays open.
            if (!checkGetLimit(true)) {
                if (packageType == 100099) {
                    Message message = new Message();
                    message.what = 1028;
                    listener.onSendMsg(message);
                } else {
                    Message message = new Message();
                    message.what = 1031;
                    message.arg1 = position;
                    listener.onSendMsg(message);
                }
                dismiss();

            }
        } else if (id == R.id.iv_close) {
            dismiss();
        }

    }

    /**
     * One Toast is reused, so repeated taps update its text instead of stacking new toasts.
     */
    private void showToast(String text) {
        if (toast == null) {
            toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        } else {
            toast.setText(text);
        }
        toast.show();
    }
}
