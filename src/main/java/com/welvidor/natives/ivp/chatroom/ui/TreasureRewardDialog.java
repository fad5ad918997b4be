/*
 * Shows a modal list of reward items. The constructor stores the context and the item list.
 * onCreate inflates the popup layout, appends one row per item to the ll_gifts container through
 * addGiftView, and wires the OK button to dismiss the dialog. The list must be non-null by the
 * time onCreate runs, because it is iterated there; an empty list yields a dialog with only the
 * button.
 */
package com.welvidor.natives.ivp.chatroom.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvidor.natives.ivp.chatroom.entity.GiftItemInfo;
import com.welvidor.natives.ivp.common.CommonDataManager;
import com.welvidor.natives.ivp.sdk.R;

import app.image.ImageLoader;

import java.util.ArrayList;

public class TreasureRewardDialog extends Dialog implements View.OnClickListener {

    private static final String TAG = "TreasureRewardDialog";

    private Context context;
    private LinearLayout giftContainer;
    private Button okButton;
    /**
     * Read only in onCreate, so the rows are built once and later changes to this list are not
     * shown.
     */
    private ArrayList<GiftItemInfo> gifts; // 数据来源

    public TreasureRewardDialog(Context context, ArrayList<GiftItemInfo> gifts) {
        super(context, R.style.imi_GiftStarDialog);
        this.context = context;
        this.gifts = gifts;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ivp_common_treasure_reward_popview);
        giftContainer = (LinearLayout) findViewById(R.id.ll_gifts);
        // Rows appear top to bottom in list order, since each one is appended to the end of the
        // container.
        for (GiftItemInfo gift : gifts) {
            addGiftView(gift);
        }
        okButton = (Button) findViewById(R.id.btn_ok);
        // The dialog is its own click listener, and onClick ignores which view was clicked.
        okButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }


    void addGiftView(GiftItemInfo gift){
        // Inflated without a parent, so the inflater drops the row root's layout_ attributes and
        // addView gives the row the container's default layout params.
        View giftItemView = LayoutInflater.from(context).inflate(R.layout.ivp_common_giftpackage_popview_item, null);
        ImageView giftimage = (ImageView) giftItemView.findViewById(R.id.iv_gift);
        TextView giftname = (TextView) giftItemView.findViewById(R.id.tv_gift);
        TextView giftnum = (TextView) giftItemView.findViewById(R.id.tv_num);
        String url = "";
        int giftType = gift.getType();
        // A non-empty file name takes precedence over the type. Otherwise types 1, 3 and 7 use
        // bundled drawables, 2 and 6 load id.png from the gift image directory, 4 from the car
        // directory and 5 from the badge directory. For example, type 4 with id 12 and no file
        // name loads carPngUrlDir + "12.png". Any other type leaves the image view as inflated.
        if (gift.getFileName() != null && !gift.getFileName().equals("")) {
            url = CommonDataManager.pngUrlDir + gift.getFileName();
            ImageLoader.load(context, giftimage, url);
        } else if (giftType == 1) {
            giftimage.setImageResource(R.drawable.ivp_common_giftpackage_gold);
        } else if (giftType == 2 || giftType == 6) {
            url = CommonDataManager.pngUrlDir + gift.getId() + ".png";
            ImageLoader.load(context, giftimage, url);
        } else if (giftType == 3) {
            giftimage.setImageResource(R.drawable.ivp_common_giftpackage_sun);
        } else if (giftType == 4) {
            url = CommonDataManager.carPngUrlDir + gift.getId() + ".png";
            ImageLoader.load(context, giftimage, url);
        } else if (giftType == 5) {
            url = CommonDataManager.badgePngUrlDir + gift.getId() + ".png";
            ImageLoader.load(context, giftimage, url);
        } else if (giftType == 7) {
            giftimage.setImageResource(R.drawable.ivp_common_giftpackage_exp);
        }

        // Package items and type 4 items set only the name text and leave the count untouched;
        // getName must be non-null here because its length is read. Every other item shows its
        // name and "x " plus the count, for example "x 3".
        if (gift.getPackageType() > 0 || giftType == 4) {
            String name = gift.getName();
            String subName = "";
            if (name.length() > 2) {
                subName = name.substring(name.length() - 2, name.length());
                if (subName.equals(context.getString(R.string.imi_first_charge_reward_gift))) {
                } else if (subName.equals(context.getString(R.string.imi_first_charge_reward_car))) {
                }
            }

            String amStr = "";
            if (!amStr.equals("")) {
                giftname.setText("");
                if (subName.equals(context.getString(R.string.imi_first_charge_reward_gift))) {
                    giftnum.setText(context.getString(R.string.imi_first_charge_reward_gift));
                } else if (subName.equals(context.getString(R.string.imi_first_charge_reward_car))) {
                    giftnum.setText(context.getString(R.string.imi_first_charge_reward_car));
                }
            } else {
                giftname.setText(name);
            }

        } else {
            giftname.setText(gift.getName());
            giftnum.setText("x " + gift.getNum());
        }

        giftContainer.addView(giftItemView);
    }
}
