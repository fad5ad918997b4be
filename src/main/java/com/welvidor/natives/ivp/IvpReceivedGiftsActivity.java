/*
 * Shows a paged list of the gifts the signed-in user received within a date range, loaded from the
 * server one page at a time. Setup fills startDate and endDate with a default range ending today
 * and builds a day picker. loadData sends both dates with the user id and page index, and toList
 * takes the rows out of each response. Picking a day narrows the range to that one day and reloads
 * the list.
 */
package com.welvidor.natives.ivp;

import android.view.Menu;
import android.view.MenuItem;

import com.bigkoo.pickerview.TimePickerView;
import com.welvidor.natives.ivp.common.CommonDataManager;
import com.welvidor.natives.ivp.common.bean.ReceivedGiftsBean;
import com.welvidor.natives.ivp.common.bean.ReceivedGiftsResponse;
import com.welvidor.natives.ivp.common.http.RtHttpClient;
import com.welvidor.natives.ivp.common.util.Logger2;
import com.welvidor.natives.ivp.common.util.ToastUtils;

import ui.list.BaseListAdapter;
import ui.list.HolderClassAdapter;
import ui.list.PagedListActivity;
import ui.list.ReceivedGiftHolder;

import params.ApiRequestFactory;
import request.ApiService;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class IvpReceivedGiftsActivity extends PagedListActivity<ReceivedGiftsBean,
        ReceivedGiftsResponse>
        implements TimePickerView.OnTimeSelectListener {

    /**
     * Both range bounds are yyyy-MM-dd strings from formatDate, and every page request sends them.
     */
    private String startDate;
    private String endDate;
    private TimePickerView datePicker;
    /**
     * Set once at setup. onTimeSelect measures how far back the picked day is from this time.
     */
    private Date today;

    @Override
    protected void computeAvailableHeight() {
        super.computeAvailableHeight();
        setTitle(getString(R.string.imi_profile_live_manager_gift_title));
        getEmptyView().showEmptyText(R.string.imi_profile_live_manager_gift_empty);
        today = new Date();
        // This goes six days back, not seven, so the default range covers seven calendar days
        // counting both ends. 6 × 86,400,000 = 518,400,000 ms, which still fits in int arithmetic.
        long sevenDaysAgo = today.getTime() - 1000 * 60 * 60 * 24 * 6;
        startDate = formatDate(new Date(sevenDaysAgo));
        endDate = formatDate(today);
        Logger2.debug(startDate + "," + endDate);
        datePicker = new TimePickerView(this, TimePickerView.Type.YEAR_MONTH_DAY);
        datePicker.setTime(today);
        datePicker.setOnTimeSelectListener(this);
        datePicker.setCancelable(true);
    }

    @Override
    protected BaseListAdapter<ReceivedGiftsBean> createAdapter() {
        return new HolderClassAdapter<>(ReceivedGiftHolder.class);
    }

    @Override
    protected void loadData(int pageIndex) {
        HashMap<String, Object> param = ApiRequestFactory
                .userBeginEndPageParams(CommonDataManager.getUserInfo(this).userId, startDate,
                        endDate, pageIndex);
        Logger2.debug(param.toString());
        RtHttpClient.create(this)
                .setObservable(ApiService.requestEndpoint13(param, 2335))
                .execute(createObserver(pageIndex));
    }

    @Override
    protected List<ReceivedGiftsBean> toList(ReceivedGiftsResponse response) {
        Logger2.debug(response.toString());
        return response.getList();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.live_manager_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.live_manager_calendar) {
            datePicker.show();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onTimeSelect(Date date) {
        // Only days earlier than the stored time give deltaT > 0; later picks do nothing. Whole
        // days come from integer division, so a pick 7.9 days back counts as 7 and is accepted. A
        // pick 8 or more days back shows a toast and keeps the current range.
        long deltaT = today.getTime() - date.getTime();
        if (deltaT > 0) {
            long days = deltaT / (1000 * 60 * 60 * 24);
            if (days > 7) {

                ToastUtils.showToast(this, "只能查询7天内的记录哦");

            } else {
                startDate = formatDate(date);
                endDate = formatDate(date);
                onRefresh();
            }
        }
    }


    public static String formatDate(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd").format(date);
    }
}
