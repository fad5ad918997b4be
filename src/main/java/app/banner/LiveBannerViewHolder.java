/*
 * Shows one carousel banner as a single center-cropped ImageView and sets its tap action from the
 * banner's type. createView builds the view once. UpdateUI picks an image URL for ad, host or
 * business banners and shows either a bundled drawable or a remotely loaded image. It then
 * installs a click listener that opens a web page, joins a live room or starts the shopping
 * activity, again chosen by type.
 */
package app.banner;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bigkoo.convenientbanner.holder.Holder;

import com.welvidor.natives.ivp.IvpLiveShoppingActivity;
import com.welvidor.natives.ivp.R;
import com.welvidor.natives.ivp.common.IvpWebViewActivity;
import com.welvidor.natives.ivp.common.bean.mainpage.LiveBannerBean;
import com.welvidor.natives.ivp.common.bean.mainpage.LiveHostBean;
import com.welvidor.natives.ivp.common.util.ProtocolUtils;

import app.image.ImageLoader;
import app.image.ImiSdkClient;

public class LiveBannerViewHolder implements Holder<LiveBannerBean> {

    /**
     * Passed with IMAGE_HEIGHT to the loader's setOverrideSize, giving a fixed 720 by 200 request
     * whatever the view's own size is.
     */
    private final static int IMAGE_WIDTH = 720; // 像素
    private final static int IMAGE_HEIGHT = 200; // 像素

    private ImageView imageView;

    @Override
    public View createView(Context context) {
        // createView must run before UpdateUI, because UpdateUI uses this field.
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return imageView;
    }

    public ImageView getImageView() {
        return imageView;
    }

    @Override
    public void UpdateUI(final Context context, final int position, final LiveBannerBean bean) {

        // Stays null for any unknown type, so no load is started and the view keeps whatever image
        // it showed last.
        String imgUrl = null;

        switch (bean.getType()) {
            case LiveBannerBean.TYPE_AD:
                imgUrl = bean.getAdvertisement().getImgUrl();
                break;
            case LiveBannerBean.TYPE_HOST:
                imgUrl = bean.getEmcee().getImgUrl();
                break;
            case LiveBannerBean.TYPE_BUSINESS:
                imgUrl = bean.getBusinessImgUrl();
                break;
            default:
                break;
        }

        // A null or empty URL skips both image branches, but the click listener below is still
        // installed.
        if (!TextUtils.isEmpty(imgUrl)) {
            // 首充优惠活动
            if (bean.getType() == LiveBannerBean.TYPE_AD && "首充有礼".equals(bean.getAdvertisement().getName())
                    && ProtocolUtils.fromType == 1136) {
                // Only an ad named "首充有礼" while ProtocolUtils.fromType equals 1136 gets this
                // bundled drawable; every other banner with a URL is loaded remotely.
                imageView.setImageResource(R.drawable.ivp_live_select_bannar_huawei);
            } else {
                new ImageLoader.Builder(context)
                        .setOverrideSize(IMAGE_WIDTH, IMAGE_HEIGHT)
                        .setUrl(imgUrl)
                        .setPlaceholder(R.drawable.ivp_active_img_loading_prompt)
                        .build()
                        .display(imageView);

            }
        }
        // A fresh listener replaces the old one on every UpdateUI call, so a reused view always
        // acts on the bean it currently shows.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (bean.getType()) {
                    case LiveBannerBean.TYPE_AD:
                        IvpWebViewActivity.startWithUrl(context, bean.getAdvertisement().getUrl(),
                                bean.getAdvertisement().getName(), null);
                        break;
                    case LiveBannerBean.TYPE_HOST:
                        LiveHostBean liveHost = bean.getEmcee();
                        // Integer.parseInt on the host uid throws NumberFormatException at click
                        // time if the uid is not a decimal integer string.
                        ImiSdkClient.getInstance().joinRoomWithTimeout(
                                context,
                                liveHost.getRoomType(),
                                liveHost.getRoomId(),
                                Integer.parseInt(liveHost.getUid()),
                                liveHost.getMediaUrl(),
                                liveHost.getRoomPeople());
                        break;
                    // 商城直播间
                    case LiveBannerBean.TYPE_BUSINESS:
                        context.startActivity(new Intent(context, IvpLiveShoppingActivity.class));
                        break;
                    default:
                        break;
                }
            }
        });
    }
}
