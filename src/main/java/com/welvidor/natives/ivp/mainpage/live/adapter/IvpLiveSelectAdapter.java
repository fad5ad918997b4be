/*
 * Binds the live home page list, where each MainPageItem's view type picks one of four layouts:
 * 1001 a banner carousel, 1002 a row of three recommended hosts, 1003 a host card and 1004 a large
 * mobile host card. convert dispatches on the type to one init method per layout. The banner
 * binder keeps the ConvenientBanner in a field that the recommend binder reads to decide its top
 * gap, so the banner row must bind before the recommend row for the gap to match. Host taps join
 * the room through ImiSdkClient and post a sticky HostImageBean with the host image on EventBus.
 * The load-more overrides reach the base adapter's private state through reflection.
 */
package com.welvidor.natives.ivp.mainpage.live.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import app.banner.LiveBannerViewHolder;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import app.image.ImageLoader;
import app.image.ImiSdkClient;
import app.live.item.ImageViewHolder;
import app.live.item.MainPageItem;
import com.bigkoo.convenientbanner.ConvenientBanner;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.welvidor.natives.ivp.R;
import com.welvidor.natives.ivp.common.bean.mainpage.LiveHostBean;
import com.welvidor.natives.ivp.common.util.ScreenUtil;
import com.welvidor.natives.ivp.common.util.SystemUtils;
import com.welvidor.natives.ivp.common.util.Logger2;
import com.welvidor.natives.ivp.mainpage.live.multirecyclerview.host.LiveHostItem;
import com.welvidor.natives.ivp.mobile.bean.HostImageBean;

import params.ApiRequestFactory;
import request.ChannelApi;
import callback.ResponseCallback;
import com.welvidor.natives.ivp.common.http.RtHttpClient;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class IvpLiveSelectAdapter extends BaseMultiItemQuickAdapter<MainPageItem, ImageViewHolder> {
    private static final String TAG = "IvpLiveSelectAdapter";
    private Context context;
    /**
     * Set only when the banner branch binds a view; null until then.
     */
    private ConvenientBanner convenientBanner;
    private boolean isSkipCache;

    public IvpLiveSelectAdapter(List data, Context context) {
        super(data);
        this.context = context;
        // Each type id maps to its layout; convert switches on the same ids.
        addItemType(1001, R.layout.ivp_live_banner);
        addItemType(1002, R.layout.ivp_live_recommend);
        addItemType(1003, R.layout.ivp_live_host_item);
        addItemType(1004, R.layout.ivp_common_item_host);
        // devices with at most 2 GB of total memory
        isSkipCache = SystemUtils.getTotalMemory(context) <= 2048L * 1024L * 1024L;
        Logger2.debug(TAG, "isSkipCache =" + isSkipCache);
    }

    @Override
    public void convert(final ImageViewHolder helper, final MainPageItem item) {
        Logger2.debug(TAG, "convert:" + helper.getItemViewType());
        // Types outside 1001 to 1004 match no case and bind nothing.
        switch (helper.getItemViewType()) {
            case 1001:
                Logger2.debug(TAG, "case BaseMultipleItem.BASE_BANNER");
                initBannerView(helper, item);
                break;
            case 1002:
                Logger2.debug(TAG, "case BaseMultipleItem.BASE_RECOMMEND");
                initRecommendView(helper, item);
                break;
            case 1003:
                Logger2.debug(TAG, "case BaseMultipleItem.BASE_HOT");
                initHotView(helper, item);
                break;
            case 1004:
                initMobileView(helper, item);
                break;
        }
    }

    private void initBannerView(final ImageViewHolder helper, final MainPageItem item) {
        // Only a non-null, empty banner list hides the banner; every other case, null included,
        // takes the else branch.
        if (item.getBanners() != null &&
                item.getBanners() != null && item.getBanners().size() == 0) {
            if (convenientBanner != null) {
                convenientBanner.setVisibility(View.GONE);
            }
        } else {
            convenientBanner = (ConvenientBanner) helper.getView(R.id.convenientBanner);
            convenientBanner.setVisibility(View.VISIBLE);
            // Height is width * 10 / 36. Example: a 1080 px wide screen gives a 300 px tall
            // banner.
            double height = (ScreenUtil.getScreenWidth(context) * 10) / 36;
            ScreenUtil.setViewSize(convenientBanner, 0, (int) height);
            convenientBanner.setPages(new CBViewHolderCreator<LiveBannerViewHolder>() {
                @Override
                public LiveBannerViewHolder createHolder() {
                    return new LiveBannerViewHolder();
                }
            }, item.getBanners()).setPageIndicator(new int[]{R.drawable.ivp_banner_point_select, R.drawable.ivp_banner_point_default}).setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL);
            // Auto-turning every 5000 ms only starts with more than one page, and only when it is not
            // already turning.
            if (!convenientBanner.isTurning() && item.getBanners() != null && item.getBanners().size() > 1) {
                convenientBanner.startTurning(5000L);
            }
        }
    }

    private void initRecommendView(final ImageViewHolder helper, final MainPageItem item) {
        // The gap above the recommend row shows only when a banner was bound and is not GONE.
        if (convenientBanner != null && convenientBanner.getVisibility() != View.GONE) {
            helper.setVisible(R.id.gap, true);
        } else {
            helper.setVisible(R.id.gap, false);
        }

        // The three slots read the first three entries of getHosts, so the list needs at least
        // three hosts or get throws IndexOutOfBoundsException.
        LiveHostItem hostIv1 = (LiveHostItem) helper.getConvertView().findViewById(R.id.liv_host_recommend_1);
        LiveHostItem hostIv2 = (LiveHostItem) helper.getConvertView().findViewById(R.id.liv_host_recommend_2);
        LiveHostItem hostIv3 = (LiveHostItem) helper.getConvertView().findViewById(R.id.liv_host_recommend_3);

        List<LiveHostItem> hostIvList = new ArrayList<>();
        hostIvList.add(hostIv1);
        hostIvList.add(hostIv2);
        hostIvList.add(hostIv3);

        for (int i = 0; i < hostIvList.size(); i++) {
            if (i > 3) {
                return;
            }
            hostIvList.get(i).setHostIv(item.getHosts().get(i).getImgUrl());
            hostIvList.get(i).setNameTv(item.getHosts().get(i).getNickName());
            // isLive 1 shows the audience count with the 人 suffix; any other value shows the
            // resting tip.
            if (item.getHosts().get(i).getIsLive() == 1) {
                hostIvList.get(i).setCountTv(item.getHosts().get(i).getRoomPeople() + "人");
            } else {
                hostIvList.get(i).setCountTv(context.getResources().getString(R.string.imi_hall_host_rest_tip));
            }
            // A final copy of the index lets the listener read the matching host when tapped.
            final int curPosition = i;
            hostIvList.get(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LiveHostBean bean = item.getHosts().get(curPosition);
                    // Integer.valueOf throws NumberFormatException if the uid is not numeric.
                    ImiSdkClient.getInstance()
                            .joinRoomWithTimeout(mContext, bean.getRoomType(), bean.getRoomId(),
                                    Integer.valueOf(bean.getUid()), bean.getMediaUrl(), bean.getRoomPeople());

                    HostImageBean hostImageBean = new HostImageBean();
                    hostImageBean.setHostImageStr(bean.getImgUrl());
                    // postSticky keeps the latest HostImageBean, so subscribers that register
                    // later still receive it.
                    EventBus.getDefault().postSticky(hostImageBean);
                }
            });
        }

        // The first two slots get scale 1.5 with no gap; the third gets 3.0 with the 5dp gap in
        // pixels.
        hostIv1.layoutByScale(1.5, 0);
        hostIv2.layoutByScale(1.5, 0);
        hostIv3.layoutByScale(3.0, context.getResources().getDimensionPixelSize(R.dimen.imi_gap_5dp));
    }

    private void initMobileView(final ImageViewHolder helper, final MainPageItem item) {
        final LiveHostBean hostBean = item.getHost();

        // Loads the same mobile avatar twice. A 100 by 100 rounded copy at IMMEDIATE priority goes
        // to the background view. A 750 by 750 copy at NORMAL priority with a placeholder goes to
        // the main view. Both cache the transformed result on disk.
        new ImageLoader.Builder(context).setUrl(hostBean.getMobileLiveAvatar()).enableCrossFade().setCacheType(DiskCacheStrategy.RESULT).setListener(Priority.IMMEDIATE).setOverrideSize(100, 100).setRoundedCorners().build().display((ImageView) helper.getView(R.id.iv_big_avatar_bg));
        new ImageLoader.Builder(context).setUrl(hostBean.getMobileLiveAvatar()).setPlaceholder(R.drawable.ivp_image_loading_prompt).setCacheType(DiskCacheStrategy.RESULT).setListener(Priority.NORMAL).setOverrideSize(750, 750).build().display((ImageView) helper.getView(R.id.iv_big_avatar));
        helper.setText(R.id.tv_host_name, hostBean.getNickName());
        helper.setText(R.id.tv_host_address, hostBean.getCity());
        new ImageLoader.Builder(context).setUrl(hostBean.getImgUrl()).setCircleCrop(true).setOverrideSize(60, 60).setPlaceholder(R.drawable.ivp_common_defualt_avatar_72).build().display((ImageView) helper.getView(R.id.host_avatar_url));
        helper.setText(R.id.host_desc, hostBean.getTitle());
        int isLive = hostBean.getIsLive();
        // INVISIBLE rather than GONE keeps the views' space, so the layout does not shift between
        // live and resting hosts.
        helper.getView(R.id.iv_is_live).setVisibility(isLive == 1 ? View.VISIBLE : View.INVISIBLE);
        if (isLive == 1) {
            helper.getView(R.id.tv_num_watching).setVisibility(View.VISIBLE);
            helper.setText(R.id.tv_num_watching, "" + hostBean.getRoomPeople());
            helper.setText(R.id.tv_live_statu, mContext.getString(R.string.imi_live_shopping_statu_live));
        } else {
            helper.getView(R.id.tv_num_watching).setVisibility(View.INVISIBLE);
            helper.setText(R.id.tv_live_statu, mContext.getString(R.string.imi_hall_host_rest_tip));
        }
        helper.setOnClickListener(R.id.ll_item, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger2.debug(TAG, "clicktest" + hostBean.toString());
                // This card joins through joinRoomInternal with a final false, where the other
                // cards use joinRoomWithTimeout.
                ImiSdkClient.getInstance()
                        .joinRoomInternal(mContext, hostBean.getRoomType(), hostBean.getRoomId(),
                                Integer.valueOf(hostBean.getUid()), hostBean.getMediaUrl(), hostBean.getRoomPeople(), false);

                HostImageBean hostImageBean = new HostImageBean();
                hostImageBean.setHostImageStr(hostBean.getMobileLiveAvatar());
                EventBus.getDefault().postSticky(hostImageBean);
            }
        });
    }

    private void initHotViewWidthoutSection(final ImageViewHolder helper, final MainPageItem item) {
        initHotView(helper, item);
    }

    //适配截面两张图片展示
    private void initHotView(final ImageViewHolder helper, final MainPageItem item) {
        // The layout's top name and count are hidden and the bottom bar is shown, so name and
        // count appear only at the bottom.
        helper.getView(R.id.ivp_live_host_count).setVisibility(View.GONE);
        helper.getView(R.id.ivp_host_tv_name).setVisibility(View.GONE);

        helper.getView(R.id.ivp_host_rl_bottom).setVisibility(View.VISIBLE);

        final LiveHostBean bean = item.getHost();


        // Decodes at HOST_IV_WIDTH by HOST_IV_HEIGHT and passes the 5dp gap in pixels and white to
        // setSize.
        new ImageLoader.Builder(context)
                .setUrl(bean.getImgUrl())
                .setOverrideSize(HOST_IV_WIDTH, HOST_IV_HEIGHT)
                .setSize(mContext.getResources().getDimensionPixelOffset(R.dimen.imi_gap_5dp), R.color.imi_white)
                .setPlaceholder(R.drawable.ivp_image_loading_prompt)
                .build()
                .display((ImageView) helper.getView(R.id.ivp_host_iv));


        helper.setText(R.id.ivp_host_tv_bottom_name, bean.getNickName());
        // isLive 0 shows the resting tip; any other value shows the audience count.
        helper.setText(R.id.ivp_live_host_bottom_count, bean.getIsLive() == 0 ? mContext.getResources().getString(R.string.imi_hall_host_rest_tip) : String.valueOf(bean.getRoomPeople()));

        // Room type 9 shows the phone icon and type 1 hides it; other types leave the recycled
        // view's state.
        if (bean.getRoomType() == 9) {
            helper.getView(R.id.ivp_live_host_phone).setVisibility(View.VISIBLE);
        } else if (bean.getRoomType() == 1) {
            helper.getView(R.id.ivp_live_host_phone).setVisibility(View.GONE);
        }
        helper.setOnClickListener(R.id.parent, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImiSdkClient.getInstance().joinRoomWithTimeout(mContext, bean.getRoomType(), bean.getRoomId(), Integer.valueOf(bean.getUid()), bean.getMediaUrl(), bean.getRoomPeople());

                HostImageBean hostImageBean = new HostImageBean();
                hostImageBean.setHostImageStr(bean.getImgUrl());
                EventBus.getDefault().postSticky(hostImageBean);

                // A positive isDGRecommend also sends request 2359 with the room id and that
                // value. Both callbacks are empty, so the result and any error are dropped.
                if (bean.getIsDGRecommend() > 0) {
                    RtHttpClient.create(context)
                            .setObservable(ChannelApi.requestFourth(ApiRequestFactory.dgRecommendParams(bean.getRoomId(), bean.getIsDGRecommend()), 2359))
                            .execute(new ResponseCallback<JSONObject>() {
                                @Override
                                public void onNext(JSONObject object) {

                                }

                                @Override
                                public void onError(Throwable e) {

                                }
                            });
                }
            }
        });
        // Sets the image view's size from the screen width after the load is queued.
        resetIvSize(helper.getView(R.id.ivp_host_iv));
    }


    /**
     * Pixel size that host card images are decoded at.
     */
    public static final int HOST_IV_WIDTH = 304;
    public static final int HOST_IV_HEIGHT = 200;

    private void resetIvSize(View view) {
        // Two columns share the screen width minus three 10dp gaps, and height is two thirds of
        // the width. Example: a 1080 px screen with 10dp at 30 px gives (1080 - 90) / 2 = 495 wide
        // by 330 tall.
        double width = (ScreenUtil.getScreenWidth(mContext) -
                mContext.getResources().getDimensionPixelOffset(R.dimen.imi_gap_10dp) * 3) / 2;
        double height = 2.0 * width / 3.0;
        ScreenUtil.setViewSize(view, (int) width, (int) height);
    }

    @Override
    protected ImageViewHolder createBaseViewHolder(View view) {
        // Makes every row holder an ImageViewHolder that carries the context.
        return new ImageViewHolder(view, context);
    }

    // Resets the private load-more state of the base adapter through reflection
    @Override
    public void loadMoreComplete() {
        // Two getSuperclass steps from the runtime class reach the parent of
        // BaseMultiItemQuickAdapter, which declares the private members. A subclass of this
        // adapter would shift the lookup by one level.
        Class superclass = this.getClass().getSuperclass().getSuperclass();
        Method method;
        try {
            method = superclass.getDeclaredMethod("getLoadMoreViewCount");
            method.setAccessible(true);
            int loadMoreViewCount = (int) method.invoke(this);
            // With no load-more view there is nothing to reset.
            if (loadMoreViewCount == 0) {
                return;
            }

            Field mLoading = superclass.getDeclaredField("mLoading");
            mLoading.setAccessible(true);
            // Clearing mLoading lets the base adapter start another load.
            mLoading.set(this, false);

            // The notified position is headers + data + footers. Example: 1 header, 20 items
            // and 0 footers notify position 21.
            this.notifyItemChanged(getHeaderLayoutCount() + mData.size() + getFooterLayoutCount());
        } catch (Exception e) {
            // Any reflection failure, such as a renamed member, lands here. Fields already set
            // stay set and no notify happens.
            Logger2.debug(TAG, "no such method");
            e.printStackTrace();
        }
    }

    @Override
    public void loadMoreEnd(boolean gone) {
        Class superclass = this.getClass().getSuperclass().getSuperclass();
        Method method;
        try {
            method = superclass.getDeclaredMethod("getLoadMoreViewCount");
            method.setAccessible(true);

            int loadMoreViewCount = (int) method.invoke(this);
            if (loadMoreViewCount == 0) {
                return;
            }

            Field mLoading = superclass.getDeclaredField("mLoading");
            mLoading.setAccessible(true);
            mLoading.set(this, false);


            // Also clearing mNextLoadEnable stops further loads, which loadMoreComplete does not
            // do.
            Field mNextLoadEnable = superclass.getDeclaredField("mNextLoadEnable");
            mNextLoadEnable.setAccessible(true);
            mNextLoadEnable.set(this, false);
            // Only with gone true is the footer position reported as removed, using the same
            // position sum as loadMoreComplete.
            if (gone) {
                Logger2.debug(TAG, "this.getHeaderLayoutCount():" + this.getHeaderLayoutCount());
                Logger2.debug(TAG, "this.mData.size():" + this.mData.size());
                Logger2.debug(TAG, "this.getFooterLayoutCount():" + this.getFooterLayoutCount());
                this.notifyItemRemoved(getHeaderLayoutCount() + mData.size() + getFooterLayoutCount());
            }
        } catch (Exception e) {
            Logger2.debug(TAG, "no such method");
            e.printStackTrace();
        }
    }
}
