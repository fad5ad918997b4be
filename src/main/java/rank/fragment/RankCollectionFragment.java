/*
 * Collection ranking page. loadContent requests the ranking for selectedType with the user id,
 * stores the returned beans and pushes them to the adapter in release. The padding footer is added
 * after the first load. A sort choice maps index 0, 1, 2 to types 1, 2, 3, and it reloads when
 * index + 1 differs from selectedType. The reload resets the loading and footer flags. The Handler
 * from setupWidgets can also parse a ResponseInfo-wrapped JSON string sent as message 2.
 */
package rank.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.JsonSyntaxException;
import com.welvidor.natives.ivp.R;
import com.welvidor.natives.ivp.common.bean.ResponseInfo;
import com.welvidor.natives.ivp.common.CommonDataManager;
import com.welvidor.natives.ivp.common.bean.mainpage.CollectionBean;
import com.welvidor.natives.ivp.common.bean.mainpage.CollectionResponse;
import com.welvidor.natives.ivp.common.http.RtHttpClient;
import com.welvidor.natives.ivp.common.util.Logger2;

import app.rank.adapter.CollectionAdapter;
import callback.ResponseCallback;
import request.ApiService;
import params.ApiRequestFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RankCollectionFragment extends RankBaseFragment {
    
    private final int firstType = 0;
    private final int secondType = 1;
    private final int thirdType = 2;
    /**
     * Starts at secondType (1), which is also the type index 0 maps to, so picking the first entry
     * at the start triggers no reload.
     */
    private int selectedType = secondType;
    private final String collectionTag = "IvpRankCollectionFragment";

    protected List<CollectionBean> collectionBeans = new ArrayList<CollectionBean>();
    protected CollectionAdapter collectionAdapter;
    protected Bundle collectionBundle;
    private final String versionName = "1.0.0";

    
    @Override
    protected void setupData() {
    
        super.setupData();

    }

    @Override
    protected void setupWidgets() {
        
        super.setupWidgets();
        
        // Message 2 carries a JSON string. Its data field is serialized again with Gson and parsed
        // as CollectionResponse. Empty strings are ignored, and on a syntax error the list stays
        // as it was.
        handler = new Handler(){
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
                                CollectionResponse collectionResponse = gson.fromJson(json2, CollectionResponse.class);
                                collectionBeans = collectionResponse.getCollectScoreRank();
                                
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
    
    @Override
    protected void initTitle() {
        
        super.initTitle();
        typeNames = getResources().getStringArray(R.array.imi_fragment_rank_star_type);
        // The adapter starts with the initial list object. Later lists replace the reference in
        // collectionBeans, so release has to pass them in through setItems.
        collectionAdapter = new CollectionAdapter(context, collectionBeans );
        collectionAdapter.setListener(this);
        xList.setAdapter(collectionAdapter);

    }

    @Override
    protected void setupListeners() {
        
        super.setupListeners();
        
    }

    @Override
    protected void initPage() {

        super.initPage();
    }



    @Override
    protected void release() {
        super.release();
        // Items are set before the footer check because addFooter measures the adapter's current
        // rows.
        collectionAdapter.setItems(collectionBeans);
        if (firstLoad) {
            firstLoad = false;
            addFooter();
        }
    }
    
 
    
    @Override
    protected void loadContent() {
        
        // The loading view appears only while needsRefresh is true, so a pull-to-refresh after the
        // first load keeps the existing rows visible.
        if (needsRefresh) {
            emptyView.showLoading();
        }
        super.loadContent();
        // The request parameters are the user id as a string plus the selected type.
        HashMap<String, Object> params = ApiRequestFactory.versionStrParams(""+CommonDataManager.getUserId());
        params.put("type", selectedType);
        RtHttpClient.create(getActivity()).setObservable(ApiService.requestEndpoint04(params, 2306))
                .execute(new ResponseCallback() {
                    @Override
                    public void onNext(Object result) {
                        CollectionResponse collectionResponse = (CollectionResponse) result;
                        handleResponse(collectionResponse);
                    }
                    
                    // The refresh indicator and empty state are cleared before the new data is
                    // applied through release.
                    public void handleResponse(CollectionResponse collectionResponse) {
                        Logger2.debug(collectionResponse.toString());
                        needsRefresh = false;
                        xList.stopRefresh();
                        emptyView.hideEmptyState();
                        collectionBeans = collectionResponse.getCollectScoreRank();
                        release();
                    }
                });
        
    }
    
    @Override
    public void onRefresh() {
        super.onRefresh();
        loadContent();
    }
    @Override
    public void onLoadMore() {

      super.onLoadMore();
   

    }
    
    @Override
    public void onClick(View v) {
  
        super.onClick(v);
    }

 

    @Override
    public void onAmountChanged(int index) {
        super.onAmountChanged(index);
        // For example, with selectedType 2 and index 0: 0 + 1 differs from 2, so the type becomes
        // 1 and the list reloads with the loading view and a new footer.
        if (index + 1!=selectedType) {
            switch (index) {
                case 0:
                    selectedType =  1;
                    break;
                case 1:
                    selectedType = 2;
                    break;
                case 2:
                    selectedType = 3;
                    break;

                default:
                    break;
            }
            needsRefresh = true;
            firstLoad = true;
            loadContent();
        }
    
    }
    
  
    



   
}
