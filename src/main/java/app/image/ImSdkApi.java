package app.image;

import android.content.Context;

import callback.ApiConfig;
import callback.ShareLauncher;
import callback.StatusCallback;

/**
 * The setters return the sdk so calls can be chained. The instance comes from ImSdk.init or
 * ImSdk.getInstance.
 */
public interface ImSdkApi {
    public static final int MODE_EXTENDED = 9;
    public static final int MODE_DEFAULT = 1;

    /**
     * @param launcher class implements interface ShareLauncher
     * @return the sdk to build
     */
    ImSdkApi setConfig(ShareLauncher launcher);

    /**
     * set the api url
     *
     * @return the sdk to build
     */
    ImSdkApi setServerUrl(String url);

    /**
     * set the channel id
     *
     * @return the sdk to build
     */
    ImSdkApi setChannel(String channelId);

    /**
     * set the application id
     *
     * @return the sdk to build
     */
    ImSdkApi setAppId(String appId);

    /**
     * set the debug mode
     *
     * @param enable the mode: true (debug mode) /false (release mode)
     * @return the sdk to build
     */
    ImSdkApi setDebug(boolean enable);

    /**
     * Takes a Context per call. The sdk itself keeps no fixed one unless initContext is used.
     */
    void start(Context context);

    void login(Context context, int type, String userId, int serviceId, String nickName);

    void setCallback(String tag, StatusCallback callback);

    /**
     * get the instance config
     */
    ApiConfig getApiConfig();

    /**
     * judge the sdk is initialized or not
     */
    boolean isInitialized();

    /**
     * init the context data
     */
    void initContext(Context context);


}
