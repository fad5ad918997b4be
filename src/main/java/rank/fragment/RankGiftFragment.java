/*
 * Gift ranking page. loadContent requests the list for selectedType, turns the returned JSON
 * object into a string and posts it as message 4 to the Handler from setupWidgets, where it is
 * parsed. The Handler reads the gift list with Gson. parseGiftUsers then looks in the same raw
 * JSON for an array keyed by each gift's serial and keeps that array's first entry. release passes
 * both lists to the adapter and pads with a footer after the first load. Changing the sort index
 * removes the footer and, for index 0 to 2, reloads type index + 1.
 */
package rank.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.JsonSyntaxException;
import com.welvidor.natives.ivp.R;
import com.welvidor.natives.ivp.common.bean.mainpage.RankGiftBean;
import com.welvidor.natives.ivp.common.bean.mainpage.RankGiftResponse;
import com.welvidor.natives.ivp.common.bean.mainpage.RankGiftUserBean;
import com.welvidor.natives.ivp.common.util.Logger2;
import com.welvidor.natives.ivp.common.http.RtHttpClient;

import app.rank.adapter.GiftAdapter;
import callback.ResponseCallback;
import request.ChannelApi;
import params.ApiRequestFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RankGiftFragment extends RankBaseFragment {
    private final int firstType = 0;
    private final int secondType = 1;
    private final int thirdType = 2;
    private int selectedType = secondType;
    private final String giftTag = "IvpRankGiftFragment";
    protected List<RankGiftBean> giftBeans = new ArrayList<RankGiftBean>();
    protected List<RankGiftUserBean> giftUsers = new ArrayList<RankGiftUserBean>();
    protected GiftAdapter giftAdapter;
    protected Bundle giftBundle;
    private final String giftVersion = "1.0.0";
    /**
     * Holds the last response string so parseGiftUsers can look up the per-gift arrays by key.
     */
    private String rawJson;
    
    @Override
    protected void setupData() {

        super.setupData();

    }
    
    @Override
    protected void setupWidgets() {
        
        super.setupWidgets();
        
        handler = new Handler(){
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    
                    case 4:
                        
         
                        String json = (String) msg.obj;
                        if (!TextUtils.isEmpty(json)) {
                            try {
                                // Must be set before parseGiftUsers runs, because that method
                                // parses this field and not the message.
                                rawJson = json;
                                RankGiftResponse giftResponse = gson.fromJson(json, RankGiftResponse.class);
                                giftBeans = giftResponse.getGiftList();
                                parseGiftUsers();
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
        // Set here so the sort button shows once setupListeners runs.
        showSortButton = true; 
        typeNames = getResources().getStringArray(R.array.imi_fragment_rank_star_type);
        // giftUsers is cleared and refilled in place. giftBeans is replaced on each response, so
        // release passes both lists through updateData.
        giftAdapter  = new GiftAdapter(context, giftUsers , giftBeans );
        giftAdapter.setListener(this);
        xList.setAdapter(giftAdapter);

    }

    @Override
    protected void setupListeners() {
    
        super.setupListeners();
        
    }

    @Override
    protected void initPage() {

      super.initPage();
    }

    
    
    /**
     * Gifts with no array, or with an empty array, add nothing, so giftUsers can be shorter than
     * giftBeans. For example, for gifts A, B and C where only A and C have arrays, the result is
     * [first of A, first of C]. If the JSON fails to parse, the list keeps whatever was added
     * before the failure, after being cleared.
     */
    private void parseGiftUsers() {
        
        giftUsers.clear();
        try {
            JSONObject  jsonObject = new JSONObject(rawJson);
            RankGiftUserBean user = new RankGiftUserBean();
            for(int i = 0; i < giftBeans.size(); i++){
                JSONArray jsonArray = jsonObject.optJSONArray(giftBeans.get(i).getGiftSn()); 
                if (jsonArray!=null) {
                    RankGiftUserBean[] userBeans =  gson.fromJson(jsonArray.toString(), RankGiftUserBean[].class);
                    
                    Logger2.debug(giftTag, "------"+user.toString());
                    if (userBeans.length > 0) {
                        giftUsers.add(userBeans[0]);
                    }
                }
                
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
      
    }


    @Override
    protected void release() {
        super.release();
        giftAdapter.updateData(giftUsers, giftBeans);
        if (firstLoad) {
            firstLoad = false;
            addFooter();
        }
    }    
    
    @Override
    protected void loadContent() {
        
        if (needsRefresh) {
            emptyView.showLoading();
        }
        super.loadContent();
        // The parameters are built from the version string and the selected type.
        HashMap<String, Object> params = ApiRequestFactory.typeVersionParams(giftVersion, selectedType);
        RtHttpClient.create(context).setObservable(ChannelApi.requestFourth(params , 2303))
                .execute(new ResponseCallback() {
                    @Override
                    public void onNext(Object result) {
                        JSONObject jsonObject = (JSONObject) result;
                        handleResponse(jsonObject);
                    }
                    
                    // The UI flags are reset here, but the data changes only when the handler
                    // processes message 4.
                    public void handleResponse(JSONObject jsonObject) {
                        needsRefresh = false;
                        emptyView.hideEmptyState();
                        xList.stopRefresh();
                        String json  =  jsonObject.toString();
                        Message msg = new Message();
                        msg.what =  4;
                        msg.obj = json;
                        handler.sendMessage(msg);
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
        // firstLoad is reset and the old footer removed first, so the next release adds a footer
        // measured for the new data.
        firstLoad = true;
        removeFooter();
        
        switch (index) {
            case 0:
                selectedType = 1;
                loadContent();
                break;
            case 1:
                selectedType = 2;
                loadContent();
                break;
            case 2:
                selectedType = 3;
                loadContent();
                break;
        }
        

    }

 
}
