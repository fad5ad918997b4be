/*
 * Compound view for a live host tile that inflates one shared layout into itself. A custom integer
 * attribute picks what shows: type 1 shows the name-and-count overlay, and type 2 shows the bottom
 * bar with a person icon. Callers then fill the avatar, name and count through the setters. They
 * size the tile with layoutByScale, which divides the screen width into 4.5 units and keeps a 3:2
 * width-to-height ratio per unit.
 */
package com.welvidor.natives.ivp.mainpage.live.multirecyclerview.host;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Priority;

import app.image.ImageLoader;

import com.welvidor.natives.ivp.R;
import com.welvidor.natives.ivp.common.util.ScreenUtil;
import com.welvidor.natives.ivp.common.util.Logger2;

public class LiveHostItem extends LinearLayout {
    private static final String TAG = "LiveHostItem";
    private ImageView hostIv;// 主播头像
    private ImageView bottomIv;
    private TextView countTv;// 直播间人数
    private TextView bottomCountTv;
    private TextView nameTv;// 主播名
    private TextView bottomNameTv;
    private RelativeLayout bottomLayout;
    private Context mContext;
    private final int TYPE_ONE = 1;
    private final int TYPE_TWO = 2;
    private View parentView;
    private ImageView personIv;

    /**
     * Inflates nothing and leaves mContext null, so only views built through the attribute
     * constructor have child views for the setters and layoutByScale to use.
     */
    public LiveHostItem(Context context) {
        super(context);
    }

    /**
     * 从XML布局加载时使用的构造函数, 根据自定义属性中的类型设置各控件的显示
     *
     * @param context 上下文
     * @param attrs   该View的属性
     */
    public LiveHostItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;

        // 获取控件自定义的属性
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.imi_HostItem);
        // Reads the first attribute of the styleable with default 0; any value other than 1 or 2
        // keeps the visibilities declared in the layout XML.
        int type = a.getInteger(0, 0);
        View rltView;
        rltView = inflate(context, R.layout.ivp_live_host_item_rl, this);
        parentView = rltView.findViewById(R.id.parent);
        hostIv = (ImageView) rltView.findViewById(R.id.ivp_host_iv);
        personIv = (ImageView) rltView.findViewById(R.id.ivp_host_iv_person);
        nameTv = (TextView) rltView.findViewById(R.id.ivp_host_tv_name);
        bottomNameTv = (TextView) rltView.findViewById(R.id.ivp_host_tv_bottom_name);
        countTv = (TextView) rltView.findViewById(R.id.ivp_live_host_count);
        bottomCountTv = (TextView) rltView.findViewById(R.id.ivp_live_host_bottom_count);
        bottomLayout = (RelativeLayout) rltView.findViewById(R.id.ivp_host_rl_bottom);
        switch (type) {
            case TYPE_ONE:// 一类型布局
                bottomLayout.setVisibility(View.GONE);
                personIv.setVisibility(View.GONE);
                nameTv.setVisibility(View.VISIBLE);
                countTv.setVisibility(View.VISIBLE);
                break;
            case TYPE_TWO:// 二类型布局
                personIv.setVisibility(View.VISIBLE);
                nameTv.setVisibility(View.GONE);
                countTv.setVisibility(View.GONE);
                bottomLayout.setVisibility(View.VISIBLE);
                break;

            default:
                break;
        }
        // Recycling after the last read returns the TypedArray to the system pool; reading from it
        // afterwards is not allowed.
        a.recycle();
    }

    @Override
    protected ContextMenu.ContextMenuInfo getContextMenuInfo() {
        return super.getContextMenuInfo();
    }

    /**
     * Builds a loader for the URL with Priority.IMMEDIATE, a pixel size from the 5dp gap dimension
     * and the white colour resource, then displays the result in the avatar view.
     */
    public void setHostIv(String url) {
        ImageLoader loader = new ImageLoader.Builder(mContext).setUrl(url).setListener(Priority.IMMEDIATE)
                .setSize(mContext.getResources().getDimensionPixelOffset(R.dimen.imi_gap_5dp), R.color.imi_white).build();
        loader.display(hostIv);
    }

    public ImageView getHostIv() {
        return hostIv;
    }

    public void setCountTv(String count) {
        countTv.setText(count);
    }

    public void setNameTv(String names) {
        nameTv.setText(names);
    }

    /**
     * 根据当前场景水平放大倍数调整布局
     *
     * @param width
     */
    public void layoutByScale(double width, int iHeitht) {
        // 将屏幕宽度分成4.5份
        double imageWidthUnit = (ScreenUtil.getScreenWidth(mContext) - 2.5 * mContext.getResources().getDimensionPixelOffset(R.dimen.imi_gap_10dp)) / 4.5;
        // Example: a 1080-pixel screen with a 30-pixel gap gives (1080 - 75) / 4.5 = 223.3 as the
        // width unit, and two thirds of that, 148.9, as the height unit.
        double imageHeightUnit = 2.0 * imageWidthUnit / 3.0;
        // 修改布局的宽高
        Logger2.debug(TAG, "(int)(imageWidthUnit*width)+(int)(imageHeightUnit*height)" + (int) (imageWidthUnit * width) + "    " + (int) (imageHeightUnit * width));
        // The width argument scales both sides, and iHeitht is added in pixels to the height only;
        // with the units above, width 2 and iHeitht 40 give a 446 by 337 parent view (297 + 40).
        ScreenUtil.setViewSize(parentView, (int) (imageWidthUnit * width), (int) (imageHeightUnit * width) + iHeitht);
    }
}
