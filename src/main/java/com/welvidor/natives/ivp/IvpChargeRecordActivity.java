/*
 * Fills the paged list base class with what recharge records need: HolderClassAdapter rows built
 * from ChargeRecordHolder, a loader that asks command 2336 for one page of the user's records, and
 * toList, which takes each response's list out for display.
 */
package com.welvidor.natives.ivp;

import com.welvidor.natives.ivp.common.CommonDataManager;
import com.welvidor.natives.ivp.common.bean.ChargeRecordBean;
import com.welvidor.natives.ivp.common.bean.ChargeRecordResponse;
import com.welvidor.natives.ivp.common.http.RtHttpClient;

import ui.list.BaseListAdapter;
import ui.list.ChargeRecordHolder;
import ui.list.HolderClassAdapter;
import ui.list.PagedListActivity;

import params.ApiRequestFactory;
import request.ApiService;

import java.util.List;

/**
 * Recharge records of the anchor's room (live-manager hub), paged. Command 2336 follows the other
 * live-manager lists: 2333 withdrawals, 2334 durations, 2335 received gifts.
 */
public class IvpChargeRecordActivity extends PagedListActivity<ChargeRecordBean, ChargeRecordResponse> {

    @Override
    protected void computeAvailableHeight() {
        // The title and the empty-list text are set in this hook, after the base class has done
        // its own height work.
        super.computeAvailableHeight();
        setTitle(getString(R.string.imi_profile_live_manager_charge_title));
        getEmptyView().showEmptyText(R.string.imi_profile_live_manager_charge_empty);
    }

    @Override
    protected BaseListAdapter<ChargeRecordBean> createAdapter() {
        return new HolderClassAdapter<>(ChargeRecordHolder.class);
    }

    @Override
    protected void loadData(int pageIndex) {
        // Each request carries the user id and the page index; the observer made for the same page
        // index receives the answer.
        RtHttpClient.create(this)
                .setObservable(ApiService.requestEndpoint14(ApiRequestFactory
                        .userPageNumParams(CommonDataManager.getUserInfo(this).userId, pageIndex), 2336))
                .execute(createObserver(pageIndex));
    }

    @Override
    protected List<ChargeRecordBean> toList(ChargeRecordResponse response) {
        // Only the response's list is shown; the rest of the response is not used here.
        return response.getList();
    }
}
