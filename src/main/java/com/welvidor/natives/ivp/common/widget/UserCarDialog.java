/*
 * Shows one car's image, name and description, and either its price or a text, read from a
 * preference string stored under "carId_" followed by the car id. show(int) stores the id, sets
 * the layout and builds the views. It does not itself call Dialog.show(). The first
 * comma-separated entry of the fourth "_" field becomes buyType. When it is "1", the button is
 * labelled for buying and a click posts a purchase request for a logged-in user. In every other
 * case the button just dismisses the dialog.
 */
package com.welvidor.natives.ivp.common.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvidor.natives.ivp.chatroom.BaseChatroomActivity;
import com.welvidor.natives.ivp.common.CommonDataManager;
import com.welvidor.natives.ivp.common.http.RtHttpClient;
import com.welvidor.natives.ivp.common.util.Logger2;
import com.welvidor.natives.ivp.common.util.PreferenceHelper;
import com.welvidor.natives.ivp.common.util.ToastUtils;
import com.welvidor.natives.ivp.sdk.R;

import java.util.HashMap;

import org.json.JSONObject;

import callback.ResponseCallback;
import params.ServerUrls;
import request.ApiClient;
import app.image.ImageLoader;

public class UserCarDialog extends Dialog implements View.OnClickListener {
    private static final String TAG = "UserCarDialog";

    private Context context;
    private ImageView closeView;

    private ImageView avatarView;
    private TextView nameView;
    private TextView descView;
    private TextView getView;

    private FrameLayout buyFrame;
    private Button buyButton;
    private int carId;
    /**
     * Starts empty, so if the stored info cannot be parsed, the button click only dismisses the
     * dialog.
     */
    private String buyType = "";

    public UserCarDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    public UserCarDialog(BaseChatroomActivity context) {
        super(context);
        this.context = context;
    }

    public void show(int carId) {
        this.carId = carId;
        setContentView(R.layout.ivp_common_userinfo_car);
        initViews();
    }

    public void onLoaded() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);

    }

    private void initViews() {
        nameView = (TextView) findViewById(R.id.tv_car_name);
        descView = (TextView) findViewById(R.id.tv_car_desc);
        getView = (TextView) findViewById(R.id.tv_car_get);

        closeView = (ImageView) findViewById(R.id.iv_car_close);
        closeView.setOnClickListener(this);
        buyFrame = (FrameLayout) findViewById(R.id.fl_car_buy);
        buyButton = (Button) findViewById(R.id.btn_car_buy);
        buyButton.setOnClickListener(this);

        avatarView = (ImageView) findViewById(R.id.iv_car_avatar);
        String url = CommonDataManager.carPngBigUrlDir + carId + ".png";
        loadImage(avatarView, url);

        String carInfo = PreferenceHelper.getString3("carId_" + carId, context);
        Logger2.info(TAG, "carInfo: " + carInfo);
        String[] infos = carInfo.split("_");
        // Needs at least four "_" parts and at least four comma entries in the fourth part. The -1
        // limit keeps trailing empty entries, so "1,500,30," still counts as four.
        if (infos.length > 3 && infos[3].split(",", -1).length > 3) {
            nameView.setText(infos[1]);
            descView.setText(infos[2]);

            String expireTime = infos[3];
            // For example, "1,500,30,none" gives buyType "1", price "500", period "30" and limit
            // "none".
            buyType = expireTime.split(",", -1)[0];
            String price = expireTime.split(",", -1)[1];
            String effectivePeriod = expireTime.split(",", -1)[2];
            String limit = expireTime.split(",", -1)[3];
            String valueString = context.getString(R.string.imi_userinfo_car_value);
            // The price is wrapped in a font tag so Html.fromHtml renders it colored. Price 500
            // with period 30 shows the value label, then 500, then "/30" and the day label.
            String priceString = "<font color=\"#7fff0000\">" + price + "</font>";
            String dayString = "/" + effectivePeriod + context.getString(R.string.imi_userinfo_car_day);
            if ("1".equalsIgnoreCase(buyType)) {
                buyButton.setText(R.string.imi_common_user_car_buy);
                getView.setText(Html.fromHtml(valueString + priceString + dayString));
            } else {
                // Any buyType other than "1" labels the button as OK and shows the limit entry
                // instead of a price.
                buyButton.setText(R.string.imi_common_user_badge_ok);
                getView.setText(limit);
            }
        }

    }

    public void loadImage(ImageView imageView, String url) {
        ImageLoader.loadWithTransform(context, imageView, url);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_car_close) {
            this.dismiss();
        } else if (id == R.id.btn_car_buy) {
        	// A negative user id counts as not logged in. The prompt toast is shown and the dialog
        	// stays open.
        	if (CommonDataManager.getUserInfo(context).userId < 0) {
        		ToastUtils.showToast(context.getApplicationContext(), R.string.imi_chatroom_not_login_prompt);
        	} else {
        		if ("1".equalsIgnoreCase(buyType)) {
        			// Builds the request from the user id, the car id and the session id, which
        			// are posted to "mall/buyCar".
        			HashMap<String, String> params = ServerUrls.carParams(
        					String.valueOf(CommonDataManager.getUserInfo(context).userId),
        					"" + carId, CommonDataManager.getUserInfo(context).sessionId);
        			RtHttpClient.create(context).setObservable(ApiClient.request(params, "mall/buyCar", 4)).execute(new ResponseCallback() {
						
						@Override
						public void onNext(Object obj) {
							handleResponse((JSONObject) obj);
						}
						
						public void handleResponse(JSONObject data) {
							Logger2.info(TAG, "Buy Car Post Result : data = " + data.toString());
							// The dialog closes only when result is 1, but the server's msg is
							// shown as a toast in either case.
							if (data.optInt("result") == 1) {
								UserCarDialog.this.dismiss();
							}
							ToastUtils.showToast(context.getApplicationContext(), data.optString("msg"));
						}
					});
				} else {
					this.dismiss();
				}
			}
		}
	}
}
