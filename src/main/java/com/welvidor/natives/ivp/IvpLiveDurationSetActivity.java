/*
 * Lets the user pick a start day and an end day for the live-duration query, then opens
 * IvpLiveDurationActivity with both days. onCreate fills the dates, builds the two day pickers and
 * wires the row and button clicks, in that order, because the pickers and the click handler read
 * the fields that initDates sets. Each picker listener stores the chosen Date and shows it as
 * yyyy-MM-dd in its row. The calculate button checks the order of the two dates before starting
 * the next screen.
 */
package com.welvidor.natives.ivp;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bigkoo.pickerview.TimePickerView;
import com.welvidor.natives.ivp.common.BaseActivity2;
import com.welvidor.natives.ivp.common.util.Logger2;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 直播时长表页面
 */
public class IvpLiveDurationSetActivity extends BaseActivity2 implements View.OnClickListener {

    private TimePickerView startPicker;
    private TimePickerView endPicker;
    private TextView startTimeView;
    private TextView endTimeView;

    /**
     * Moment the screen was opened, used as the default for both days and as the latest end the
     * end picker accepts.
     */
    private Date today;
    private Date startDate;
    private Date endDate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ivp_common_activity_profile_live_manager_duration_set);
        setTitle(getString(R.string.imi_profile_live_manager_duration_title));

        initDates();
        initPickers();
        initClickListeners();
    }

    private void initDates() {
        today = new Date();
        // Both days start as the same instant, so pressing calculate straight away passes the
        // order check and sends today twice.
        startDate = today;
        endDate = today;
    }

    private void initPickers() {
        startPicker = new TimePickerView(IvpLiveDurationSetActivity.this, TimePickerView.Type.YEAR_MONTH_DAY);
        // The years offered run from 2010 up to the current year on the device clock.
        startPicker.setRange(2010, Calendar.getInstance().get(Calendar.YEAR));
        startPicker.setTime(today);
        startPicker.setOnTimeSelectListener(startPickerListener);
        startPicker.setCancelable(true);

        endPicker = new TimePickerView(IvpLiveDurationSetActivity.this, TimePickerView.Type.YEAR_MONTH_DAY);
        endPicker.setRange(2010, Calendar.getInstance().get(Calendar.YEAR));
        endPicker.setTime(today);
        endPicker.setOnTimeSelectListener(endPickerListener);
        endPicker.setCancelable(true);

        startTimeView = (TextView) findViewById(R.id.tv_begin_time);
        endTimeView = (TextView) findViewById(R.id.tv_end_time);
        startTimeView.setText(formatDate(today));
        endTimeView.setText(formatDate(today));
    }

    private TimePickerView.OnTimeSelectListener startPickerListener = new TimePickerView.OnTimeSelectListener() {
        @Override
        public void onTimeSelect(Date date) {
            startDate = date;
            Logger2.debug("" + startDate.getTime());

            startTimeView.setText(formatDate(date));
        }
    };

    private TimePickerView.OnTimeSelectListener endPickerListener = new TimePickerView.OnTimeSelectListener() {
        @Override
        public void onTimeSelect(Date date) {
            // Compares full millisecond values, so a picked date is capped whenever its instant
            // lies after the moment the screen was opened.
            if (date.getTime() > today.getTime()) {
                // 如果选择的结束日期大于今天 则默认为今天
                endDate = today;
                endTimeView.setText(formatDate(today));
            } else {
                endDate = date;
                Logger2.debug("" + startDate.getTime());
                endTimeView.setText(formatDate(date));
            }
        }
    };

    private void initClickListeners() {
        findViewById(R.id.rl_begin).setOnClickListener(this);
        findViewById(R.id.rl_end).setOnClickListener(this);
        findViewById(R.id.btn_calculate).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_begin:
                startPicker.show(); // 弹出时间选择器
                break;
            case R.id.rl_end:
                endPicker.show();
                break;
            case R.id.btn_calculate:
                // Rejects only a start strictly later than the end; equal dates go through.
                if (startDate.getTime() > endDate.getTime()) {
                    showToast("结束时间不能早于开始时间哦");
                } else {
                    Intent i = new Intent(this, IvpLiveDurationActivity.class);
                    // Both days are sent as yyyy-MM-dd strings under the extras "startDate" and
                    // "endDate", not as Date objects.
                    i.putExtra("startDate", formatDate(startDate));
                    i.putExtra("endDate", formatDate(endDate));
                    startActivity(i);
                }
                break;
        }
    }

    /**
     * Builds a new formatter on every call using the device default time zone and locale, so the
     * text is the local calendar day of the Date.
     */
    public static String formatDate(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd").format(date);
    }

}
