/*
 * Girl ranking page with two views chosen by tabIndex: all entries (TAB_ALL) and emcee entries
 * (TAB_EMCEE). Data arrives either through the response in loadContent or through message 2 on the
 * Handler, which first unwraps ResponseInfo. groupGirls then builds allGirls from the four
 * per-gift lists of the response user, in the order 1944, 1945, 1946, 1947. It builds emceeGirls
 * by sorting emcee users into those same four groups by gift serial. markTopGirls flags the first
 * entry of each group. release and onAmountChanged give the adapter the list that matches the tab.
 */
package rank.fragment;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.JsonSyntaxException;
import com.welvidor.natives.ivp.R;
import com.welvidor.natives.ivp.common.bean.ResponseInfo;
import com.welvidor.natives.ivp.common.bean.mainpage.GirlBean;
import com.welvidor.natives.ivp.common.bean.mainpage.GirlResponse;
import com.welvidor.natives.ivp.common.bean.mainpage.GirlUserBean;
import com.welvidor.natives.ivp.common.http.RtHttpClient;

import app.callback2.OnAmountListener;
import app.rank.adapter.GirlAdapter;
import callback.ResponseCallback;
import request.ApiService;
import params.ApiRequestFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RankGirlFragment extends RankBaseFragment implements OnAmountListener {
    private final String girlTag = "IvpRankGirlFragment";
    private String girlVersion = "1.0.0";
    /** 所有女神 */
    private List<GirlBean> allGirls  = new ArrayList<GirlBean>();
    /** 礼物名字对应的榜单 */
    private List<GirlBean> emceeGirls  = new ArrayList<GirlBean>();
    private GirlAdapter girlAdapter;
    private GirlResponse girlResponse;
    public final static String GIFT_SN_1944 = "1944";
    public final static String GIFT_SN_1945 = "1945";
    public final static String GIFT_SN_1946 = "1946";
    public final static String GIFT_SN_1947 = "1947";
    public final static int TAB_ALL = 0;
    public final static int TAB_EMCEE = 1;
    
    //收到的礼物分类
    List<GirlBean> users1944 = new ArrayList<GirlBean>();
    List<GirlBean> users1945 = new ArrayList<GirlBean>();
    List<GirlBean> users1946 = new ArrayList<GirlBean>();
    List<GirlBean> users1947 = new ArrayList<GirlBean>();
    @Override
    protected void setupData() {

        super.setupData();

    }

    @Override
    protected void setupWidgets() {

        super.setupWidgets();

        handler = new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {

                    case 2:

                        String json = (String) msg.obj;
                        if (!TextUtils.isEmpty(json)) {
                            try {
                                ResponseInfo responseInfo = gson.fromJson(json, ResponseInfo.class);
                                Object data = responseInfo.getData();
                                String json2 = gson.toJson(data);
                                girlResponse = gson.fromJson(json2, GirlResponse.class);
                                groupGirls();
                                release();
                            } catch (JsonSyntaxException e) {
                                e.printStackTrace();
                            }

                        }

                        break;
                    default:
                        break;
                }
            };
        };
    }

    /**
     * allGirls copies the elements before the four lists are cleared and reused as emcee groups,
     * so the addAll-then-clear order matters.
     */
    private void groupGirls() {
        GirlUserBean user = girlResponse.getUser();
        users1944 = user.getUsers1944();
        users1945 = user.getUsers1945();
        users1946 = user.getUsers1946();
        users1947 = user.getUsers1947();
        // The first entry of each response group is flagged before copying, so the flags carry
        // into allGirls.
        markTopGirls();
        allGirls.clear();
        allGirls.addAll(users1944);
        allGirls.addAll(users1945);
        allGirls.addAll(users1946);
        allGirls.addAll(users1947);
        
        users1944.clear();
        users1945.clear();
        users1946.clear();
        users1947.clear();
        
        emceeGirls = girlResponse.getEmceeUsers();
        // Entries with a null serial or any other serial are dropped. For example, emcee entries
        // [x:1945, y:1944, z:null, w:1944] give [y, w, x], and y and x are flagged.
        for (GirlBean user1 : emceeGirls) {
            if (user1.getGiftSn()!=null) {
                if (user1.getGiftSn().equals(GIFT_SN_1944)) {
                    users1944.add(user1);
                } else if (user1.getGiftSn().equals(GIFT_SN_1945)) {
                    users1945.add(user1);
                } else if (user1.getGiftSn().equals(GIFT_SN_1946)) {
                    users1946.add(user1);
                } else if (user1.getGiftSn().equals(GIFT_SN_1947)) {
                    users1947.add(user1);
                }
            }
            
        }
        markTopGirls();
        // Grouping has finished reading this list, so it can be cleared and refilled in group
        // order.
        emceeGirls.clear();
        
        emceeGirls.addAll(users1944);
        emceeGirls.addAll(users1945);
        emceeGirls.addAll(users1946);
        emceeGirls.addAll(users1947);

    }

    
    private void markTopGirls(){
        if (users1944!=null&&users1944.size()>0) {
            users1944.get(0).setShowGirlPic(true);
        }
        if (users1945!=null&&users1945.size()>0) {
            users1945.get(0).setShowGirlPic(true);
        }
        if (users1946!=null&&users1946.size()>0) {
            users1946.get(0).setShowGirlPic(true);
        }
        if (users1947!=null&&users1947.size()>0) {
            users1947.get(0).setShowGirlPic(true);
        }



    }
    
    @Override
    protected void release() {
        super.release();
        // A tabIndex other than TAB_ALL or TAB_EMCEE leaves the adapter unchanged.
        switch (tabIndex) {
            case TAB_ALL:
                girlAdapter.updateData(allGirls , TAB_ALL);
                break;
            case TAB_EMCEE:
                girlAdapter.updateData(emceeGirls, TAB_EMCEE);
                break;
        }
       
        if (firstLoad) {
            firstLoad = false;
            addFooter();
        }

    }

    @Override
    protected void initTitle() {

        super.initTitle();
        showSortButton = true;
        typeNames = getResources().getStringArray(R.array.imi_fragment_rank_common);
        // The adapter starts with allGirls, which matches tabIndex's default of 0 (TAB_ALL).
        girlAdapter = new GirlAdapter(context, allGirls);
        girlAdapter.setListener(this);
        xList.setAdapter(girlAdapter);

    }

    @Override
    protected void setupListeners() {

        super.setupListeners();
        xList.setXListViewListener(this);
        xList.setIxListViewScrollListener(this);
    }

    @Override
    protected void initPage() {
        super.initPage();

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        loadContent();
    }

    /**
     * Left empty. Pull-to-load is turned off in the base initTitle.
     */
    @Override
    public void onLoadMore() {

    }

    @Override
    protected void loadContent() {

        if (needsRefresh) {
            emptyView.showLoading();
        }
        super.loadContent();
        // The request carries only the version string, so switching tabs reuses the data already
        // loaded instead of fetching again.
        HashMap<String, Object> params = ApiRequestFactory.versionStrParams(girlVersion);
        RtHttpClient.create(context).setObservable(ApiService.requestEndpoint05(params , 2305))
                .execute(new ResponseCallback() {
                    @Override
                    public void onNext(Object result) {
                        GirlResponse collectionResponse = (GirlResponse) result;
                        handleResponse(collectionResponse);
                    }

                    // Stores the response, regroups it and shows the list for the current tab.
                    public void handleResponse(GirlResponse collectionResponse) {
                        needsRefresh = false;
                        xList.stopRefresh();
                        emptyView.hideEmptyState();
                        girlResponse = collectionResponse;
                        groupGirls();
                        release();

                    }
                });

    }

    @Override
    public void onAmountChanged(int index) {

        super.onAmountChanged(index);
        // Switches lists locally without a network call. The footer is measured again because the
        // two lists can differ in length.
        switch (index) {
            case TAB_ALL:
                girlAdapter.updateData(allGirls, TAB_ALL);
                break;
            case TAB_EMCEE:
                girlAdapter.updateData(emceeGirls, TAB_EMCEE);
                break;
        }

        refreshFooter();

    }

 
}
