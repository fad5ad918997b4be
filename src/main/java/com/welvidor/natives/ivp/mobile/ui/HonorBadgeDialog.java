/*
 * Shows a bottom-anchored, full-width dialog describing one honor badge, taken from a serialized
 * HonorBadgeResponseInfo passed in the fragment arguments. newInstance stores the info, onCreate
 * sets the style, and onCreateView configures the window and inflates the layout.
 * onActivityCreated then reads the argument, binds the views and fills them, so the views exist
 * before any data is written. The badge type picks either a fixed local-resource badge or an
 * activity badge built from gift arrays and remote images; row entries are collected in ivItems
 * and laid out by addBadgeItems over one or two rows. The context captured in onAttach is used for
 * all view building, and tearing down the view hides the input of a host live-room activity.
 */
package com.welvidor.natives.ivp.mobile.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvidor.natives.ivp.chatroom.entity.HonorBadgeResponseInfo;
import com.welvidor.natives.ivp.common.CommonDataManager;
import com.welvidor.natives.ivp.common.util.ScreenUtil;
import com.welvidor.natives.ivp.common.util.Logger2;
import com.welvidor.natives.ivp.mobile.IvpBaseLiveRoomActivity;
import com.welvidor.natives.ivp.mobile.bean.HonorBadgeIvBean;
import com.welvidor.natives.ivp.sdk.R;

import app.image.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class HonorBadgeDialog extends DialogFragment {

    private static final String TAG = "MobHonorDialog";


    /**
     * Row entries filled by the lover, car and activity branches of initData2 and read only by
     * addBadgeItems; nothing clears it, so entries accumulate if initData2 runs again on the same
     * instance.
     */
    private List<HonorBadgeIvBean> ivItems = new ArrayList<>();

    private HonorBadgeResponseInfo info;

    private View rootView;

    /**
     * Set in onAttach and null before it, so every method that builds views or reads resources
     * relies on the fragment being attached first.
     */
    private Context context;

    /**
     * containerLayout takes every row when there are three or fewer entries; secondContainer is
     * only used when there are more than three.
     */
    private LinearLayout containerLayout, secondContainer;
    private TextView nameText, moodText, defaultText;
    private ImageView headImage;

    public HonorBadgeDialog() {
        super();
    }

    /**
     * 创建该Dialog的实例
     */
    public static HonorBadgeDialog newInstance(HonorBadgeResponseInfo info) {
        HonorBadgeDialog dialog = new HonorBadgeDialog();
        Bundle arg = new Bundle();
        arg.putSerializable("honorBadgeResponseInfo", info);
        dialog.setArguments(arg);
        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        Logger2.debug(TAG, "onCreate()");
        super.onCreate(savedInstanceState);
        // Called in onCreate so the style is in place before the dialog is built.
        setStyle(STYLE_NO_TITLE, R.style.imi_MobUserDialog);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Logger2.debug(TAG, "onCreateView()");
        // Requested before the content view is installed, which is the point at which window
        // features must be set.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background leaves only the inflated layout's own background
        // visible.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().getWindow().setGravity(Gravity.BOTTOM);
        getDialog().getWindow().setWindowAnimations(R.style.imi_MobUserDialog_anim);

        rootView = inflater.inflate(R.layout.ivp_live_honor_pop, container);
        return rootView;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Logger2.debug(TAG, "onActivityCreated()");
        super.onActivityCreated(savedInstanceState);
        // Order matters: info must be loaded and the view fields bound before initData2
        // dereferences both.
        loadArguments();
        bindViews();
        initListeners();
        initData2();
    }

    public void loadArguments() {
        info = (HonorBadgeResponseInfo) getArguments().getSerializable("honorBadgeResponseInfo");
    }


    @Override
    public void onResume() {
        super.onResume();
        // Applied on every resume: the window is resized to the full screen width, and its height
        // follows the content.
        getDialog().getWindow().setLayout(ScreenUtil.getScreenWidth(context), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Looks up views inside rootView, so it must run after onCreateView has inflated it.
     */
    private void bindViews() {
        nameText = (TextView) rootView.findViewById(R.id.ivp_pop_user_tv_name);
        moodText = (TextView) rootView.findViewById(R.id.ivp_pop_user_tv_mood);
        defaultText = (TextView) rootView.findViewById(R.id.ivp_live_honor_tv_default);
        headImage = (ImageView) rootView.findViewById(R.id.ivp_live_honor_head);
        containerLayout = (LinearLayout) rootView.findViewById(R.id.container);
        secondContainer = (LinearLayout) rootView.findViewById(R.id.container_2);

    }

    private void initListeners() {

    }

    /**
     * Dispatches on the badge type: 0 builds an activity badge from remote images, 1 and 2 add a
     * single count line, and 3 and 4 add rows of icon and count. Any other type gets only the
     * badge name.
     */
    public void initData2() {
        Logger2.debug(TAG, "initData()" + info.toString());

        nameText.setText(info.getBadgeName());

        switch (info.getType()) {
            case 0:
                bindActivityBadge();
                break;
            case 1:
                headImage.setBackgroundResource(R.drawable.ivp_chatroom_honor_guard_small);
                headImage.setBackgroundResource(R.drawable.ivp_chatroom_honor_guard);
                moodText.setText(context.getResources().getString(R.string.imi_chatroom_honor_guard_desc));
                // The count is formatted into the HTML string resource; for example, a num of 5
                // fills its placeholder with 5 before Html.fromHtml renders it.
                addCountText(R.string.imi_chatroom_host_new_guard_html, info.getNum());
                break;
            case 2:
                headImage.setBackgroundResource(R.drawable.ivp_chatroom_honor_angel);
                moodText.setText(context.getResources().getString(R.string.imi_chatroom_honor_angel_desc));
                addCountText(R.string.imi_chatroom_host_getprize_html, info.getNum());
                break;
            case 3:
                headImage.setBackgroundResource(R.drawable.ivp_chatroom_honor_lover);
                moodText.setText(context.getResources().getString(R.string.imi_chatroom_honor_lover_desc));

                // Three rows, each with a local drawable, an HTML string and a count; with three
                // entries addBadgeItems keeps them all in the first row.
                ivItems.add(new HonorBadgeIvBean(R.drawable.ivp_chatroom_honor_marry, R.string.imi_chatroom_honor_lover_num_1_html, info.getProposeNum()));
                ivItems.add(new HonorBadgeIvBean(R.drawable.ivp_chatroom_honor_rose, R.string.imi_chatroom_honor_lover_num_2_html, info.getRoseNum()));
                ivItems.add(new HonorBadgeIvBean(R.drawable.ivp_chatroom_honor_kiss, R.string.imi_chatroom_honor_lover_num_2_html, info.getKissNum()));
                addBadgeItems(false);
                break;
            case 4:
                headImage.setBackgroundResource(R.drawable.ivp_chatroom_honor_car);
                moodText.setText(context.getResources().getString(R.string.imi_chatroom_honor_car_desc));
                // Four rows, so addBadgeItems gives each a fixed width and splits them two per
                // row.
                ivItems.add(new HonorBadgeIvBean(R.drawable.ivp_chatroom_honor_motorcade, R.string.imi_chatroom_honor_car_num_1_html, info.getCarFleetNum()));
                ivItems.add(new HonorBadgeIvBean(R.drawable.ivp_chatroom_honor_flametank, R.string.imi_chatroom_honor_car_num_2_html, info.getChariotNum()));
                ivItems.add(new HonorBadgeIvBean(R.drawable.ivp_chatroom_honor_sportcar, R.string.imi_chatroom_honor_car_num_3_html, info.getCarNum()));
                ivItems.add(new HonorBadgeIvBean(R.drawable.ivp_chatroom_honor_spirit, R.string.imi_chatroom_honor_car_num_4_html, info.getSpiritNum()));
                addBadgeItems(false);
                break;

        }
    }

    /**
     * Loads the header image from a URL and builds one row per gift from the parallel arrays
     * giftId, giftNum and giftLimit. The loop length comes from giftId, so the other two arrays
     * must be at least as long; a gift id of 12 becomes the URL pngUrlDir + "12.png".
     */
    private void bindActivityBadge() {

        ImageLoader.loadWithTransform(
                context,
                headImage,
                info.getBadgeImgLight()
        );

        moodText.setText(info.getBadgeDesc());

        int[] giftId = info.getGiftId();
        int length = giftId.length;
        int[] giftNum = info.getGiftNum();
        int[] giftLimit = info.getGiftLimit();
        for (int i = 0; i < length; i++) {
            ivItems.add(new HonorBadgeIvBean(R.string.imi_chatroom_honor_activity_html,
                                             CommonDataManager.pngUrlDir + giftId[i] + ".png",
                                             giftNum[i],
                                             giftLimit[i]
            ));
        }

        // True selects the image-plus-text layout, with each text showing both a count and a
        // limit.
        addBadgeItems(true);

    }

    /**
     * Adds one white 15sp HTML line with the formatted count to the first row.
     */
    private void addCountText(int htmlId, int times) {

        TextView textView = new TextView(context);
        textView.setText(Html.fromHtml(context.getResources().getString(htmlId,
                                                                        times)));

        textView.setTextColor(context.getResources().getColor(R.color.imi_white));
        textView.setTextSize(15);
        containerLayout.addView(textView);
    }

    /**
     * With isLine true, each entry adds a URL-loaded ImageView to the first row and a text showing
     * count and limit. Otherwise the text carries a local drawable on its left and shows only the
     * count. Placement counts every child of containerLayout: with four car entries the texts go
     * first, first, second, second. On the image path, the first ImageView and text fill the first
     * row's two slots, so later images still go to the first row while their texts move to the
     * second.
     */
    private void addBadgeItems(boolean isLine) {

        // Used as the text's side padding, with half of it as the gap between icon and text; if
        // the dimension resolves to 30px, the gap is 15px.
        int padding = context.getResources().getDimensionPixelOffset(R.dimen.imi_gap_10dp);

        int iconSize = context.getResources().getDimensionPixelSize(R.dimen.imi_live_honor_iv);

        TextView textView;
        for (HonorBadgeIvBean item : ivItems) {
            textView = new TextView(context);


            if (isLine) {
                ImageView imageView = new ImageView(context);
                ImageLoader.loadWithTransform(
                        context,
                        imageView,
                        item.getResourceUrl()
                );
                containerLayout.addView(imageView);
                textView.setText(Html.fromHtml(context.getResources().getString(item.getStrId(),
                                                                                item
                                                                                        .getCountInt(), item.getLimitCountInt())));
            } else {
                Drawable drawable = getResources().getDrawable(item.getResourceId());
                // setCompoundDrawables draws the drawable using the bounds it already has, so the
                // square iconSize bounds must be set first.
                drawable.setBounds(0, 0, iconSize, iconSize);
                textView.setCompoundDrawables(drawable, null, null, null);
                textView.setCompoundDrawablePadding(padding / 2);
                textView.setText(Html.fromHtml(context.getResources().getString(item.getStrId(),
                                                                                item
                                                                                        .getCountInt())));
            }

            textView.setGravity(Gravity.CENTER);
            textView.setTextColor(context.getResources().getColor(R.color.imi_white));
            textView.setPadding(padding, 0, padding, 0);
            textView.setTextSize(15);
            if (ivItems.size() <= 3) {
                containerLayout.addView(textView);
            } else {
                // Width in pixels, scaled by screenScale; a scale of 2.0 gives 300px.
                textView.setWidth((int) (150 * CommonDataManager.screenScale));

                // The first two children stay in the first row and every later text goes to the
                // second.
                if (containerLayout.getChildCount() < 2) {
                    containerLayout.addView(textView);
                } else {
                    secondContainer.addView(textView);
                }
            }

        }


    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Stores the attaching activity as the context used by all view building in this dialog.
        context = activity;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Only a host of this live-room type has its input hidden when the dialog's view goes
        // away.
        if (context instanceof IvpBaseLiveRoomActivity) {
            ((IvpBaseLiveRoomActivity) context).setInputVisible(false);
        }
    }

}
