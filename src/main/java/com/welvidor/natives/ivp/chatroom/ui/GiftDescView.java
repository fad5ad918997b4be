/*
 * Shows a gift's description text and icon in a frame. The frame starts hidden and becomes visible
 * only when setGiftInfo finds a non-empty description. The inflated layout is added as its single
 * child. setGiftInfo hides the frame again for a null gift or an empty description, and hideView
 * hides it unconditionally.
 */
package com.welvidor.natives.ivp.chatroom.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import app.image.ImageLoader;
import com.welvidor.natives.ivp.chatroom.EmotionUtil;
import com.welvidor.natives.ivp.chatroom.entity.GiftInfo;
import com.welvidor.natives.ivp.common.CommonDataManager;
import com.welvidor.natives.ivp.sdk.R;

public class GiftDescView extends FrameLayout {
    private ImageView giftImage;
    private TextView descView;
    private View rootView;
    private Context context;

    public GiftDescView(Context context) {
        super(context);
        this.context = context;
        rootView = LayoutInflater.from(context).inflate(R.layout.ivp_common_room_gift_des_view, null);
        descView = (TextView) rootView.findViewById(R.id.tv_gift_desc);
        giftImage = (ImageView) rootView.findViewById(R.id.iv_gift);
        setVisibility(GONE);
        addView(rootView);
    }

    public void setGiftInfo(GiftInfo info) {
        if (info == null) {
            setVisibility(GONE);
        } else {
            String desciption;

            // Gifts of category type 6 take their description from EmotionUtil by gift id. Every
            // other category uses the gift's own desc field.
            if (info.getGiftCategoryType() == 6) {
                desciption = EmotionUtil.getGiftDesc(info.getGiftId());
            } else {
                desciption = info.getDesc();
            }

            if (TextUtils.isEmpty(desciption)) {
                setVisibility(GONE);
            } else {
                setVisibility(VISIBLE);

                descView.setText(desciption);

                // 图标
                if (info.getFileName() != null && !info.getFileName().equals("")) {
                    // A non-null, non-empty file name is appended to pngUrlDir to form the icon
                    // URL.
                    ImageLoader.load(context, giftImage, CommonDataManager.pngUrlDir + info.getFileName());
                } else {
                    // Without a file name, package type 100099 uses a bundled drawable. Any other
                    // type builds the URL from the gift id, so gift id 42 yields pngUrlDir
                    // followed by 42.png.
                    if (info.getPackageType() == 100099) {
                        giftImage.setImageResource(R.drawable.ivp_common_loot_storage);
                    } else {
                        ImageLoader.load(context, giftImage, CommonDataManager.pngUrlDir
                                + info.getGiftId() + ".png");
                    }

                }
            }
        }
    }

    public void hideView() {
        setVisibility(GONE);
    }

}
