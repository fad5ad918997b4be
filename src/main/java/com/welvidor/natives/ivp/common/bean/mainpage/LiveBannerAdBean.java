/*
 * One banner ad with a name, an image URL and a link URL. All three fields are Strings, which are
 * serializable, so the whole bean can be serialized.
 */
package com.welvidor.natives.ivp.common.bean.mainpage;

import java.io.Serializable;

/**
 * 轮播图里的广告。LiveBannerBean is Serializable, so this class is too.
 */
public class LiveBannerAdBean implements Serializable {
    private String name;
    private String imgUrl;
    private String url;

    public String getName() {
        return name;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getUrl() {
        return url;
    }
}
