/*
 * Shows the current user's withdrawal records in a list. onCreate binds the layout, hides the root
 * layout and attaches an empty adapter, then requests the records (request 2333 with the user id)
 * behind a wait dialog. The reply fills the adapter and only then makes the root visible, swapping
 * the list for an empty-state text when no records came back.
 */
package com.welvidor.natives.ivp;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.welvidor.natives.ivp.common.BaseActivity2;
import com.welvidor.natives.ivp.common.bean.WithdrawBean;
import com.welvidor.natives.ivp.common.bean.WithdrawResponse;
import com.welvidor.natives.ivp.common.CommonDataManager;
import com.welvidor.natives.ivp.common.http.RtHttpClient;
import com.welvidor.natives.ivp.common.util.Logger2;

import ui.list.HolderClassAdapter;
import ui.list.WithdrawHolder;

import request.ApiService;
import params.ApiRequestFactory;
import callback.ResponseCallback;

import java.util.HashMap;

/**
 * 提现界面
 */
public class IvpWithdrawActivity extends BaseActivity2 {
    /**
     * 根布局
     */
    private LinearLayout rootLayout;

    /**
     * 列表
     */
    private ListView listView;

    /**
     * 空数据提示文字
     */
    private TextView emptyView;

    /**
     * 列表适配器
     */
    private HolderClassAdapter<WithdrawBean> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ivp_common_activity_profile_live_manager_withdraw);
        setTitle(getString(R.string.imi_profile_live_manager_withdraw));

        initViews();
        loadWithdrawList();
    }

    private void initViews() {
        rootLayout = (LinearLayout) findViewById(R.id.ll_root_withdraw);
        // Kept invisible until the reply arrives; no onError is overridden, so on a failed request
        // the content stays hidden.
        rootLayout.setVisibility(View.INVISIBLE);

        emptyView = (TextView) findViewById(R.id.tv_empty_withdraw);

        listView = (ListView) findViewById(R.id.list);
        adapter = new HolderClassAdapter<>(WithdrawHolder.class);
        listView.setAdapter(adapter);
    }

    private void loadWithdrawList() {
        HashMap<String, Object> params = ApiRequestFactory.userIdParams(CommonDataManager.getUserInfo(this).userId);
        // setShowWaitDialog(true) shows a wait dialog while the request runs.
        RtHttpClient.create(this).setShowWaitDialog(true).setObservable(ApiService.requestEndpoint12(params, 2333))
                .execute(new ResponseCallback() {
                    @Override
                    public void onNext(Object o) {
                        handleResponse((WithdrawResponse) o);
                    }

                    public void handleResponse(WithdrawResponse withdrawResponse) {
                        Logger2.debug(withdrawResponse.toString());
                        // An empty list hides the ListView entirely and shows the empty text
                        // instead; a non-empty reply leaves the default visibilities untouched.
                        if (withdrawResponse.getList().size() == 0) {
                            listView.setVisibility(View.GONE);
                            emptyView.setVisibility(View.VISIBLE);
                        }
                        // Items are set even when the list is empty, so the adapter always
                        // reflects the latest reply.
                        adapter.setItems(withdrawResponse.getList());
                        rootLayout.setVisibility(View.VISIBLE);
                    }
                });
    }
}
