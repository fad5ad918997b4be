/*
 * A RelativeLayout that draws one podium entry of a top-three ranking and fills itself from a
 * RankTabBean. The constructors inflate a fixed layout and style it once from an XML attribute:
 * styles 1 and 3 shrink the background to 80% about its bottom centre, and style 2 keeps it at
 * full size. bind must run after construction, because it uses the child views that initView looks
 * up. Its position argument separately decides which count text and which image show, and what a
 * tap opens.
 */
package com.welvidor.natives.ivp.mainpage.rank;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.image.ImageLoader;
import app.image.ImiSdkClient;
import com.welvidor.natives.ivp.IvpProfileActivity;
import com.welvidor.natives.ivp.R;
import com.welvidor.natives.ivp.common.CommonDataManager;
import com.welvidor.natives.ivp.common.bean.mainpage.RankTabBean;
import com.welvidor.natives.ivp.common.util.LevelIconUtils;
import com.welvidor.natives.ivp.common.util.ScreenUtil;

import java.util.Locale;

public class IvpRankThreeTopItem extends RelativeLayout {

    private View rootView;
    private ImageView headImage;
    private ImageView giftHeadImage;
    private TextView nameText;
    private TextView countText;
    private ImageView richIcon;
    private ImageView tagIcon;
    private RelativeLayout livingLayout;
    private ImageView liveIcon;
    private RelativeLayout bgLayout;

    /**
     * Read once in initView from the first attribute of the imi_TopThreeItem styleable. Any value
     * other than 1, 2 or 3, including the default 0, leaves the layout's own look.
     */
    private int itemStyle;
    /**
     * Holds the bean from the latest bind call; the click listener uses its own captured copy
     * instead.
     */
    private RankTabBean rankTab;

    /**
     * Both constructors go through initView, so inflation from XML with or without a default style
     * attribute gives the same child views and styling.
     */
    public IvpRankThreeTopItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public IvpRankThreeTopItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    /**
     * Inflates the item layout with this view as its parent, caches the children, then applies the
     * place-specific background, tag icon and name colour chosen by itemStyle.
     */
    public void initView(Context context, AttributeSet attrs) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = layoutInflater.inflate(R.layout.ivp_rank_top_three_item, this);

        headImage = (ImageView) rootView.findViewById(R.id.ivp_top_three_iv_head);
        giftHeadImage = (ImageView) rootView.findViewById(R.id.ivp_top_three_iv_gift_head);
        liveIcon = (ImageView) rootView.findViewById(R.id.iv_is_live);
        livingLayout = (RelativeLayout) rootView.findViewById(R.id.ivp_rank_rl_living);
        bgLayout = (RelativeLayout) rootView.findViewById(R.id.ivp_top_three_rl_bg);
        nameText = (TextView) rootView.findViewById(R.id.ivp_top_three_tv_name);
        richIcon = (ImageView) rootView.findViewById(R.id.ivp_top_three_iv_rich);
        tagIcon = (ImageView) rootView.findViewById(R.id.ivp_top_three_iv_tag);
        countText = (TextView) rootView.findViewById(R.id.ivp_top_three_tv_count);

        //获取自定义属性
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.imi_TopThreeItem);
        // Index 0 is the first attribute declared in the styleable. When the attribute is missing,
        // the value falls back to 0, which takes the default branch.
        itemStyle = array.getInt(0, 0);
        // The size is taken before scaling so the pivot can sit at the bottom centre. For a
        // 201×160 px background, the integer division gives a pivot of (100, 160), so the 0.8
        // shrink keeps the bottom edge in place.
        int height = ScreenUtil.getViewHeight(bgLayout);
        int width = ScreenUtil.getViewWidth(bgLayout);

        switch (itemStyle) {
            case 1:
                bgLayout.setScaleX(0.8f);
                bgLayout.setScaleY(0.8f);
                bgLayout.setPivotX(width / 2);
                bgLayout.setPivotY(height);
                bgLayout.setBackgroundResource(R.drawable.ivp_rank_second_bg);
                tagIcon.setBackgroundResource(R.drawable.ivp_rank_second_tag);
                nameText.setTextColor(context.getResources().getColor(R.color.imi_top_three_name_1));
                break;
            case 2:
                bgLayout.setBackgroundResource(R.drawable.ivp_rank_first_bg);
                tagIcon.setBackgroundResource(R.drawable.ivp_rank_first_tag);
                nameText.setTextColor(context.getResources().getColor(R.color.imi_top_three_name_2));
                break;
            case 3:
                bgLayout.setScaleX(0.8f);
                bgLayout.setScaleY(0.8f);
                bgLayout.setPivotX(width / 2);
                bgLayout.setPivotY(height);
                bgLayout.setBackgroundResource(R.drawable.ivp_rank_third_bg);
                tagIcon.setBackgroundResource(R.drawable.ivp_rank_third_tag);
                nameText.setTextColor(context.getResources().getColor(R.color.imi_top_three_name_3));
                break;
            default:
                break;
        }
        // The TypedArray goes back to the shared pool here, so it must come after the last read
        // from array.
        array.recycle();//注意回收
    }

    public void loadAvatar(Context context, String url) {
        ImageLoader.loadWithPlaceholderTransform(context, headImage, url, R.drawable.ivp_common_defualt_avatar_60);
    }

    public void setNameTv(String name) {
        nameText.setText(name);
    }

    public void setCountTv(String count) {
        countText.setText(count);
    }

    public void setCountVisible(int visible) {
        countText.setVisibility(visible);
    }

    /**
     * setRichIv and setVip both write richIcon, so the last call wins. bind calls setRichIv first
     * and, only for position 2, replaces its icon with the VIP icon.
     */
    public void setRichIv(int level) {
        richIcon.setImageResource(LevelIconUtils.getRichLevelIcon(level));
    }

    public void setVip(int level) {
        richIcon.setImageResource(LevelIconUtils.getVipIcon(level));
    }

    /**
     * Each call replaces the click listener but adds another attach listener to liveIcon. A
     * position outside 1–5 leaves countText visibility unchanged and makes a tap do nothing.
     */
    public void bind(final Context context, final RankTabBean rankTab, final int position) {
        this.rankTab = rankTab;
        loadAvatar(context, rankTab.getImgUrl());
        setNameTv(rankTab.getNickname());
        setRichIv(rankTab.getRichLevel());
        // A zero gift count leaves whatever text countText held before. Otherwise the count is the
        // single format argument, with the receive wording when the logged-in user's type is 1 and
        // the send wording for any other type. Positions 1–3 then hide this text, and positions 4
        // and 5 overwrite it.
        if (rankTab.getGiftNum() != 0) {
            if (CommonDataManager.getUserInfo(context).userType == 1) {
                setCountTv(String.format(Locale.getDefault(),
                        context.getResources().getString(R.string.imi_rank_gift_receive),
                        rankTab.getGiftNum()));
            } else {
                setCountTv(String.format(Locale.getDefault(),
                        context.getResources().getString(R.string.imi_rank_gift_send),
                        rankTab.getGiftNum()));
            }

        }
        if (rankTab.getIsLive() == 1) {
            livingLayout.setVisibility(VISIBLE);
            liveIcon.setBackgroundResource(R.drawable.ivp_rank_anim_live);
            // The frame animation starts only when liveIcon is attached to a window, and the cast
            // relies on the background set just above. If the icon is already attached when bind
            // runs, the animation starts only on its next attach.
            liveIcon.addOnAttachStateChangeListener(new OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    AnimationDrawable animationDrawable = (AnimationDrawable) v.getBackground();
                    animationDrawable.start();
                }

                @Override
                public void onViewDetachedFromWindow(View v) {

                }
            });
        } else {
            livingLayout.setVisibility(GONE);
        }

        // Only position 5 shows the gift image in place of the avatar.
        headImage.setVisibility(VISIBLE);
        // Resetting both images before the switch stops a reused item from keeping the gift image
        // left by an earlier bind at position 5.
        giftHeadImage.setVisibility(GONE);
        switch (position) {
            case 1:
                countText.setVisibility(View.GONE);
                break;
            case 2:
                setVip(rankTab.getLevel());
                countText.setVisibility(View.GONE);
                break;
            case 3:
                countText.setVisibility(View.GONE);
                break;
            case 4:
                countText.setVisibility(View.VISIBLE);
                // The text is gift name followed by count: a gift named Rose with count 12 gives
                // 收到Rose12个.
                countText.setText("收到" + rankTab.getGiftName() + rankTab.getGiftNum() + "个");
                break;
            case 5:
                headImage.setVisibility(GONE);
                giftHeadImage.setVisibility(VISIBLE);
                ImageLoader.loadWithPlaceholderTransform(context,
                        giftHeadImage,
                        CommonDataManager.pngUrlDir + rankTab.getGiftSn() + ".png",
                        R.color.imi_white);
                countText.setVisibility(VISIBLE);
                countText.setText("送出" + rankTab.getGiftNum() + "个");
                break;
            default:
                break;
        }


        // The listener captures this call's context, rankTab and position. Positions 1, 3 and 5
        // open the user's profile, 2 and 4 enter the room by its id, and any other value does
        // nothing.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (position) {
                    case 1:
                    case 3:
                    case 5:
                        IvpProfileActivity.launch(context, rankTab.getUserId(), rankTab.getNickname());
                        break;
                    case 2:
                    case 4:
                        ImiSdkClient.getInstance().enterRoomById(rankTab.getRoomId());
                        break;
                    default:
                        break;
                }

            }
        });
    }


}
