/*
 * Sends a paid "fly" message for the current room. The first time, it asks for confirmation in a
 * dialog, and it skips the dialog once the user confirms with "don't show again" ticked.
 * sendFlyMessage either opens that dialog or calls requestSendFly directly. The request result
 * goes to the FlyTextListener as a new gold amount, or as a charge prompt when the server reports
 * error 10431. The choice to skip the dialog is kept in the SharedPreferences file named after
 * RoomLayoutInitActivity.
 */
package com.welvidor.natives.ivp.common.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import request.ChannelApi;
import callback.FlyTextListener;
import params.ApiRequestFactory;
import callback.ResponseCallback;

import com.welvidor.natives.ivp.chatroom.RoomLayoutInitActivity;
import com.welvidor.natives.ivp.common.CommonDataManager;
import com.welvidor.natives.ivp.common.http.ApiException;
import com.welvidor.natives.ivp.common.http.RtHttpClient;
import com.welvidor.natives.ivp.sdk.R;

import org.json.JSONObject;

public class FlyMessageSender {

	private FlyTextListener listener;
	private boolean			enabled;
	/**
	 * True means the dialog is skipped. It is written only by the dialog's OK button, from the
	 * checkbox state.
	 */
	private static final String SHOW_TIPS_KEY = "fly_msg_show_tips";

	public FlyMessageSender(FlyTextListener listener, boolean enabled) {
		this.listener = listener;
		this.enabled = enabled;
	}

	/**
	 * The user id and room id come from CommonDataManager. The fixed 0 and "" arguments, together
	 * with the content and tip, build the reply params sent as request type 1098.
	 */
	private void requestSendFly(Context context, String content, String tip) {
		RtHttpClient.create(context)
				.setObservable(
						ChannelApi.requestFourth(ApiRequestFactory.replyParams(
								CommonDataManager.getUserInfo(context).userId,
								CommonDataManager.getUserInfo(context).roomId, 0, "",
								content, tip), 1098))
				.execute(new ResponseCallback() {
					@Override
					public void onNext(Object o) {
						JSONObject data = (JSONObject) o;
						updateGold(data);
					}

					public void updateGold(JSONObject obj) {
						// optLong returns 0 when "amount" is missing, so the listener then
						// receives zero.
						listener.flyTextupdateGiftGoldBean(obj.optLong("amount"));
					}

					@Override
					protected void onResultError(ApiException e) {
						// Error 10431 sends the tip to the charge prompt; every other error gets
						// the default handling.
						if (e.getCode() == 10431) {
							listener.flyTextshowCharge(tip);
						} else {
							super.onResultError(e);
						}
					}

				});
	}

	private void showTipDialog(final Context context, final String content,
			final SharedPreferences prefs, final String tip) {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				context);
		View layout = View.inflate(context,
				R.layout.ivp_common_chatroom_dlg_fly_msg_tip_dlg, null);
		final CheckBox checkBox = (CheckBox) layout
				.findViewById(R.id.dont_show_again_ckb);
		TextView contentView = (TextView) layout
				.findViewById(R.id.msg_content_tv);
		final AlertDialog dialog = builder.setView(layout).create();
		layout.findViewById(R.id.dlg_ok_btn).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						// The checkbox state is saved even when the content turns out to be empty.
						// Leaving it unticked stores false, so the dialog will appear again.
						prefs.edit()
								.putBoolean(SHOW_TIPS_KEY,
										checkBox.isChecked()).commit();
						// content was captured before the input field was cleared, so the text
						// typed earlier is still sent.
						if (!TextUtils.isEmpty(content)) {
							requestSendFly(context, content, tip);
						} else {
							ToastUtils
									.showToast(
											context,
											context.getString(R.string.imi_const_tip_fly_msg_notempty));
						}

						dialog.dismiss();
					}
				});

		layout.findViewById(R.id.dlg_cancel_btn).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Cancel drops the message; the input field was already cleared in
						// sendFlyMessage.
						dialog.dismiss();
					}
				});

		dialog.show();
	}

	public void sendFlyMessage(Context context, EditText msgEt,String tip) {
		String content = msgEt.getText().toString();
		SharedPreferences prefs = context.getSharedPreferences(
				RoomLayoutInitActivity.class.getSimpleName(), Context.MODE_PRIVATE);
		// The default false means the dialog appears on first use.
		boolean showTips = prefs.getBoolean(SHOW_TIPS_KEY, false);
		if (!showTips) {
			// The field is cleared before the dialog opens, so the text is not put back if the
			// user cancels.
			msgEt.setText("");
			showTipDialog(context, content, prefs, tip);
		} else {
			if (!TextUtils.isEmpty(content)) {
				msgEt.setText("");
				requestSendFly(context, content, tip);
			} else {
				ToastUtils.showToast(context, context.getString(R.string.imi_const_tip_fly_msg_notempty));
			}
		}
	}

}
