/*
 * Explains one honor badge: its name, description, how it is earned and the holder's progress
 * toward it. show sets the layout and, only when given badge info, looks up the views, attaches
 * the close handlers and fills the views by the badge's numeric type. Type 0 builds up to four
 * gift progress slots from three arrays, indexed together, of gift IDs, counts and limits. Types 1
 * to 7 each pick fixed strings and drawables or format counts from the info. The counts go into
 * the progress slots or into a single-counter detail layout. The close icon and the OK button both
 * dismiss.
 */
package com.welvidor.natives.ivp.common.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.image.ImageLoader;

import com.welvidor.natives.ivp.chatroom.entity.HonorBadgeResponseInfo;
import com.welvidor.natives.ivp.common.CommonDataManager;
import com.welvidor.natives.ivp.sdk.R;

public class HostBadgeDialog extends Dialog implements android.view.View.OnClickListener {
    private Context context;

    private ImageView badgeImage;

    private TextView descView;

    private TextView getDescView;

    /**
     * First progress row; the code shows it alone for one or two gifts and together with the
     * second row for three or four.
     */
    private LinearLayout processLayout1;

    private LinearLayout processLayout2;

    /**
     * One of four progress slots: slot n uses getIconn, currentNumn and totalNumn together.
     */
    private ImageView getIcon0;

    private ImageView getIcon1;

    private ImageView getIcon2;

    private ImageView getIcon3;

    private TextView currentNum0;

    private TextView currentNum1;

    private TextView currentNum2;

    private TextView currentNum3;

    private TextView totalNum0;

    private TextView totalNum1;

    private TextView totalNum2;

    private TextView totalNum3;

    /**
     * Single-counter layout used by types 1, 2, 6 and 7, holding up to two detail lines plus a
     * current and a total number.
     */
    private LinearLayout detailLayout;

    private TextView detailView1;

    private TextView detailView2;

    private TextView currentNumView;

    private TextView totalNumView;

    /**
     * Set by each show call and read throughout populate and populateGiftBadge.
     */
    private HonorBadgeResponseInfo badgeInfo;

    private TextView nameView;

    public HostBadgeDialog(Context context) {
        // Theme 0 lets Dialog fall back to the context's default dialog theme.
        this(context, 0);
    }

    public HostBadgeDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    /**
     * With null info the layout is still set, but no views are looked up, filled or given click
     * handlers. initViews must run before populate, which reads the fields it assigns.
     */
    public void show(HonorBadgeResponseInfo badgeInfo) {
        this.badgeInfo = badgeInfo;
        setContentView(R.layout.ivp_common_host_badge_dialog);
        if (this.badgeInfo != null) {
            initViews();
            bindListeners();
            populate();
        }
    }

    private void bindListeners() {
        findViewById(R.id.iv_hostbadge_close).setOnClickListener(this);
        findViewById(R.id.btn_hostbadge_ok).setOnClickListener(this);
    }

    private void initViews() {
        badgeImage = (ImageView) findViewById(R.id.iv_hostbadge_avatar);

        nameView = (TextView) findViewById(R.id.tv_hostbadge_name);
        descView = (TextView) findViewById(R.id.tv_hostbadge_desc);
        getDescView = (TextView) findViewById(R.id.tv_hostbadge_get_desc);

        processLayout1 = (LinearLayout) findViewById(R.id.ll_process_1);
        processLayout2 = (LinearLayout) findViewById(R.id.ll_process_2);

        detailLayout = (LinearLayout) findViewById(R.id.ll_get_detail);
        detailView1 = (TextView) findViewById(R.id.tv_get_detail1);
        detailView2 = (TextView) findViewById(R.id.tv_get_detail2);
        currentNumView = (TextView) findViewById(R.id.tv_get_currentnum);
        totalNumView = (TextView) findViewById(R.id.tv_get_totaltnum);

        getIcon0 = (ImageView) findViewById(R.id.iv_hostbadge_get_0);
        getIcon1 = (ImageView) findViewById(R.id.iv_hostbadge_get_1);
        getIcon2 = (ImageView) findViewById(R.id.iv_hostbadge_get_2);
        getIcon3 = (ImageView) findViewById(R.id.iv_hostbadge_get_3);

        currentNum0 = (TextView) findViewById(R.id.tv_hostbadge_cureentnum_0);
        currentNum1 = (TextView) findViewById(R.id.tv_hostbadge_cureentnum_1);
        currentNum2 = (TextView) findViewById(R.id.tv_hostbadge_cureentnum_2);
        currentNum3 = (TextView) findViewById(R.id.tv_hostbadge_cureentnum_3);

        totalNum0 = (TextView) findViewById(R.id.tv_hostbadge_totaltnum_0);
        totalNum1 = (TextView) findViewById(R.id.tv_hostbadge_totaltnum_1);
        totalNum2 = (TextView) findViewById(R.id.tv_hostbadge_totaltnum_2);
        totalNum3 = (TextView) findViewById(R.id.tv_hostbadge_totaltnum_3);
    }

    /**
     * The name is set for every type; the switch then fills the rest by type, and a type outside 0
     * to 7 leaves all other views as the layout defines them.
     */
    private void populate() {
        nameView.setText(badgeInfo.getBadgeName());
        int badgeType = badgeInfo.getType();
        switch (badgeType) {
            case 0:
                populateGiftBadge();
                break;
            case 1:
            case 2:
                // Types 1 and 2 share the counter layout and the count from getNum; only their
                // description, detail line, total string and drawable differ.
                detailLayout.setVisibility(View.VISIBLE);
                getDescView.setText(context
                        .getString(R.string.imi_chatroom_honor_process_desc));
                currentNumView.setText(String.valueOf(badgeInfo.getNum()));

                if (badgeType == 1) {
                    descView.setText(context
                            .getString(R.string.imi_chatroom_honor_guard_desc));
                    detailView1.setText(context
                            .getString(R.string.imi_chatroom_host_new_guard));
                    totalNumView.setText(context
                            .getString(R.string.imi_chatroom_honor_guard_num));
                    badgeImage
                            .setBackgroundResource(R.drawable.ivp_chatroom_honor_guard_small);
                } else {
                    descView.setText(context
                            .getString(R.string.imi_chatroom_honor_angel_desc));
                    detailView1.setText(context
                            .getString(R.string.imi_chatroom_host_getprize));
                    totalNumView.setText(context
                            .getString(R.string.imi_chatroom_honor_angel_num));
                    badgeImage
                            .setBackgroundResource(R.drawable.ivp_chatroom_honor_angel_small);
                }
                break;
            case 3:
                // Proposal, rose and kiss counts fill slots 0 to 2, while slot 3 is left as the
                // layout has it. Slots 1 and 2 show the same total string.
                processLayout1.setVisibility(View.VISIBLE);
                processLayout2.setVisibility(View.VISIBLE);

                getDescView.setText(context
                        .getString(R.string.imi_chatroom_honor_process_desc));
                descView.setText(context
                        .getString(R.string.imi_chatroom_honor_lover_desc));

                getIcon0.setBackgroundResource(R.drawable.ivp_chatroom_honor_marry);
                getIcon1.setBackgroundResource(R.drawable.ivp_chatroom_honor_rose);
                getIcon2.setBackgroundResource(R.drawable.ivp_chatroom_honor_kiss);

                currentNum0.setText(String.valueOf(badgeInfo.getProposeNum()));
                currentNum1.setText(String.valueOf(badgeInfo.getRoseNum()));
                currentNum2.setText(String.valueOf(badgeInfo.getKissNum()));

                totalNum0.setText(context
                        .getString(R.string.imi_chatroom_honor_lover_num_1));
                totalNum1.setText(context
                        .getString(R.string.imi_chatroom_honor_lover_num_2));
                totalNum2.setText(context
                        .getString(R.string.imi_chatroom_honor_lover_num_2));

                badgeImage
                        .setBackgroundResource(R.drawable.ivp_chatroom_honor_lover_small);
                break;
            case 4:

                // All four slots are filled, from the fleet, chariot, car and spirit counts, each
                // with its own total string.
                processLayout1.setVisibility(View.VISIBLE);
                processLayout2.setVisibility(View.VISIBLE);

                descView.setText(context
                        .getString(R.string.imi_chatroom_honor_car_desc));

                getDescView.setText(context
                        .getString(R.string.imi_chatroom_honor_process_desc));

                getIcon0.setBackgroundResource(R.drawable.ivp_chatroom_honor_motorcade);
                getIcon1.setBackgroundResource(R.drawable.ivp_chatroom_honor_flametank);
                getIcon2.setBackgroundResource(R.drawable.ivp_chatroom_honor_sportcar);
                getIcon3.setBackgroundResource(R.drawable.ivp_chatroom_honor_spirit);

                currentNum0.setText(badgeInfo.getCarFleetNum() + "");
                currentNum1.setText(badgeInfo.getChariotNum() + "");
                currentNum2.setText(badgeInfo.getCarNum() + "");
                currentNum3.setText(badgeInfo.getSpiritNum() + "");

                totalNum0.setText(context
                        .getString(R.string.imi_chatroom_honor_car_num_1));
                totalNum1.setText(context
                        .getString(R.string.imi_chatroom_honor_car_num_2));
                totalNum2.setText(context
                        .getString(R.string.imi_chatroom_honor_car_num_3));
                totalNum3.setText(context
                        .getString(R.string.imi_chatroom_honor_car_num_4));

                badgeImage.setBackgroundResource(R.drawable.ivp_chatroom_honor_car_small);
                break;

            case 5:
                // Only the two descriptions and the icon change; no progress row or counter layout
                // is made visible for this type.
                descView.setText(R.string.imi_chatroom_honor_badge_spirit_undefined_desc);
                getDescView
                        .setText(R.string.imi_chatroom_honor_badge_spirit_undefined_get_desc);
                badgeImage
                        .setBackgroundResource(R.drawable.ivp_chatroom_honor_spirit_undefined_small);
                break;
            case 6:
                detailLayout.setVisibility(View.VISIBLE);
                detailView2.setVisibility(View.VISIBLE);
                // The first character of the badge name is formatted into the description and the
                // first detail line, so this type needs a non-empty name; a name "Week" gives "W".
                String rankType = badgeInfo.getBadgeName().substring(0, 1);
                descView.setText(String.format(
                        context.getString(R.string.imi_chatroom_honor_badge_spirit_desc),
                        rankType));
                getDescView.setText(R.string.imi_chatroom_honor_badge_spirit_get_desc);

                // setTextSize with a float uses scaled pixels, so this sets 16sp.
                detailView1.setTextSize(16f);
                detailView1.setText(String.format(
                        context.getString(R.string.imi_chatroom_honor_badge_spirit_detail1),
                        rankType));

                currentNumView.setText(String.valueOf(badgeInfo.getScores()));

                String detail2 = String.format(context
                        .getString(R.string.imi_chatroom_honor_badge_spirit_detail2),
                        badgeInfo.getRankNum(), badgeInfo.getDiffScores());
                // The rank number and score gap are formatted in first, then Html.fromHtml turns
                // any markup in the string resource into styled text.
                Spanned text2 = Html.fromHtml(detail2);
                detailView2.setText(text2);

                // getSmallIcon supplies a drawable resource ID here, whereas types 1 to 5 use
                // fixed drawables.
                badgeImage.setBackgroundResource(badgeInfo.getSmallIcon());
                break;
            case 7:
                detailLayout.setVisibility(View.VISIBLE);
                // The coin amount required goes into the description, and the amount already spent
                // becomes the current number.
                descView.setText(String.format(
                        context.getString(R.string.imi_chatroom_honor_biao_desc),
                        badgeInfo.getCarConsumeCoin()));

                getDescView.setText(R.string.imi_chatroom_honor_biao_get_desc);
                detailView1
                        .setText(context.getString(R.string.imi_chatroom_honor_badge_biao_detail));
                currentNumView.setText(String.valueOf(badgeInfo.getHadConsumeCoin()));

                badgeImage.setBackgroundResource(badgeInfo.getSmallIcon());
                break;
        }
    }

    private void populateGiftBadge() {
        // Gift badges use the progress rows instead, so the counter layout is hidden but keeps its
        // space.
        detailLayout.setVisibility(View.INVISIBLE);
        loadImage(badgeImage, badgeInfo.getBadgeImgLight());
        descView.setText(badgeInfo.getBadgeDesc());

        // giftNum and giftLimit are read at the same indices as giftId, so each must be at least
        // as long; a null giftId throws when its length is read.
        int[] giftId = badgeInfo.getGiftId();
        int len = giftId.length;
        int[] giftNum = badgeInfo.getGiftNum();
        int[] giftLimit = badgeInfo.getGiftLimit();

        int id, num, limit;

        // With no gifts both rows keep their layout visibility and only the image and description
        // are shown.
        if (len <= 0) {
            return;
        }
        // Slots are filled in order up to the gift count, and a count above four matches no case
        // and fills nothing. For example, IDs {101}, counts {3} and limits {10} load pngUrlDir +
        // "101.png", then show "3" and "/  10".
        switch (len) {
            case 1:
                id = giftId[0];
                num = giftNum[0];
                limit = giftLimit[0];

                processLayout1.setVisibility(View.VISIBLE);
                loadImage(getIcon0, CommonDataManager.pngUrlDir
                        + id + ".png");
                currentNum0.setText(num + "");
                totalNum0.setText("/  " + limit);
                break;
            case 2:
                processLayout1.setVisibility(View.VISIBLE);
                loadImage(getIcon0, CommonDataManager.pngUrlDir
                        + giftId[0] + ".png");
                currentNum0.setText(giftNum[0] + "");
                totalNum0.setText("/  " + giftLimit[0]);

                loadImage(getIcon1, CommonDataManager.pngUrlDir
                        + giftId[1] + ".png");
                currentNum1.setText(giftNum[1] + "");
                totalNum1.setText("/  " + giftLimit[1]);
                break;
            case 3:
                processLayout1.setVisibility(View.VISIBLE);
                processLayout2.setVisibility(View.VISIBLE);

                loadImage(getIcon0, CommonDataManager.pngUrlDir
                        + giftId[0] + ".png");
                currentNum0.setText(giftNum[0] + "");
                totalNum0.setText("/  " + giftLimit[0]);

                loadImage(getIcon1, CommonDataManager.pngUrlDir
                        + giftId[1] + ".png");
                currentNum1.setText(giftNum[1] + "");
                totalNum1.setText("/  " + giftLimit[1]);

                loadImage(getIcon2, CommonDataManager.pngUrlDir
                        + giftId[2] + ".png");
                currentNum2.setText(giftNum[2] + "");
                totalNum2.setText("/  " + giftLimit[2]);
                break;
            case 4:
                processLayout1.setVisibility(View.VISIBLE);
                processLayout2.setVisibility(View.VISIBLE);

                loadImage(getIcon0, CommonDataManager.pngUrlDir
                        + giftId[0] + ".png");
                currentNum0.setText(giftNum[0] + "");
                totalNum0.setText("/  " + giftLimit[0]);

                loadImage(getIcon1, CommonDataManager.pngUrlDir
                        + giftId[1] + ".png");
                currentNum1.setText(giftNum[1] + "");
                totalNum1.setText("/  " + giftLimit[1]);

                loadImage(getIcon2, CommonDataManager.pngUrlDir
                        + giftId[2] + ".png");
                currentNum2.setText(giftNum[2] + "");
                totalNum2.setText("/  " + giftLimit[2]);

                loadImage(getIcon3, CommonDataManager.pngUrlDir
                        + giftId[3] + ".png");
                currentNum3.setText(giftNum[3] + "");
                totalNum3.setText("/  " + giftLimit[3]);
                break;
        }
    }

    public void loadImage(ImageView imgView, String url) {
        ImageLoader.loadWithTransform(context, imgView, url);
    }

    @Override
    public void onClick(View v) {
        // Both controls dismiss the dialog, and they only get this listener when show received
        // non-null info.
        if (v.getId() == R.id.iv_hostbadge_close
                || v.getId() == R.id.btn_hostbadge_ok) {
            dismiss();
        }
    }

}
