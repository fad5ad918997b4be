/*
 * Shows a user's PC and mobile live-streaming totals for a date range passed in through the intent
 * extras startDate and endDate. onCreate must read the extras before initViews, because initViews
 * parses both dates to build the header hint, and then loadDuration asks the server for the same
 * range. The content layout stays invisible until the response arrives and fills the four text
 * views.
 */
package com.welvidor.natives.ivp;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvidor.natives.ivp.common.BaseActivity2;
import com.welvidor.natives.ivp.common.CommonDataManager;
import com.welvidor.natives.ivp.common.bean.LiveDurationResponse;
import com.welvidor.natives.ivp.common.http.RtHttpClient;
import com.welvidor.natives.ivp.common.util.Logger2;
import app.support.DateUtil;
import callback.ResponseCallback;
import params.ApiRequestFactory;
import request.ApiService;

import java.util.HashMap;

public class IvpLiveDurationActivity extends BaseActivity2 {

	private LinearLayout rootLayout;

	private TextView pcDurationText; // 电脑直播总时长
	private TextView pcEffectiveDaysText; // 电脑直播有效天数
	private TextView mobileDurationText; // 手机直播总时长
	private TextView mobileEffectiveText; // 手机直播有效时长

	private String startDate;
	private String endDate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ivp_common_activity_profile_live_manager_duration);
		setTitle(getString(R.string.imi_profile_live_manager_duration_title));
		readIntentExtras();
		initViews();
		loadDuration();
	}

	private void readIntentExtras() {
		Intent intent = getIntent();
		startDate = intent.getStringExtra("startDate");
		endDate = intent.getStringExtra("endDate");
	}

	private void loadDuration() {
		// The request carries the current user's id and the two range strings exactly as received
		// from the intent.
		HashMap<String, Object> requestMap = ApiRequestFactory.userBeginEndParams(CommonDataManager.getUserInfo(this).userId, startDate,
				endDate);
		RtHttpClient.create(this).setShowWaitDialog(true)
				.setObservable(ApiService.requestEndpoint11(requestMap, 2334))
				.execute(new ResponseCallback() {
					public void onNext(Object obj) {
						handleResponse((LiveDurationResponse) obj);
					}

					// Each value is formatted into a string resource taking hours and minutes, or
					// a day count for PC valid days, and passed through Html.fromHtml so markup in
					// the format is rendered.
					public void handleResponse(LiveDurationResponse response) {
						Logger2.debug(response.toString());
						pcDurationText.setText(Html.fromHtml(getString(R.string.imi_profile_live_manager_duration_all,
								response.getPcAllTimeHour(), response.getPcAllTimeMinute())));
						pcEffectiveDaysText.setText(Html.fromHtml(getString(R.string.imi_profile_live_manager_duration_effective_days,
								response.getPcValidDay())));
						mobileDurationText.setText(Html.fromHtml(getString(R.string.imi_profile_live_manager_duration_all,
								response.getMAllTimeHour(), response.getMAllTimeMinute())));
						mobileEffectiveText
								.setText(Html.fromHtml(getString(R.string.imi_profile_live_manager_duration_effective_mobile_live,
										response.getMValiedTimeHour(), response.getMValiedTimeMinute())));
						// Revealed only here, after all four fields are set, so placeholder text
						// is never seen.
						rootLayout.setVisibility(View.VISIBLE);
					}
				});
	}

	private void initViews() {
		rootLayout = (LinearLayout) findViewById(R.id.ll_root);
		// INVISIBLE rather than GONE keeps the layout's space while the data loads.
		rootLayout.setVisibility(View.INVISIBLE);
		TextView timeHintText = (TextView) findViewById(R.id.tv_time_hint);
		pcDurationText = (TextView) findViewById(R.id.tv_pc_duration);
		pcEffectiveDaysText = (TextView) findViewById(R.id.tv_pc_duration_effective_days);
		mobileDurationText = (TextView) findViewById(R.id.tv_mobile_duration);
		mobileEffectiveText = (TextView) findViewById(R.id.tv_mobile_duration_effective);
		// Both extras are parsed as yyyy-MM-dd; when they name the same day the hint shows that
		// single date in the hint colour, otherwise a formatted range with both dates.
		if (DateUtil.parseDate(startDate, "yyyy-MM-dd").getTime() == DateUtil.parseDate(endDate, "yyyy-MM-dd").getTime()) {
			timeHintText.setText(startDate);
			timeHintText.setTextColor(getResources().getColor(R.color.imi_live_duration_hint));
		} else {
			timeHintText.setText(Html.fromHtml(getString(R.string.imi_profile_live_manager_duration_hint, startDate, endDate)));
		}
	}

}
