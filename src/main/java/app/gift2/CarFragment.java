/*
 * Shows one car's purchase details from a MobCarBean passed in the arguments, and turns the single
 * button into either a buy action or a dismiss action. onAttach stores the host context and, if
 * the host implements RoomActionCallback, keeps it as the callback. onCreateView then inflates the
 * layout, finds the views and binds the bean. A buy click checks the login state first, then posts
 * a purchase request and toasts the server's message; the host's onDestroy2 runs on success, or
 * straight away when the car can't be bought.
 */
package app.gift2;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import callback.RoomActionCallback;

import com.welvidor.natives.ivp.common.CommonDataManager;
import com.welvidor.natives.ivp.common.http.RtHttpClient;
import com.welvidor.natives.ivp.common.util.Logger2;
import com.welvidor.natives.ivp.common.util.ToastUtils;
import com.welvidor.natives.ivp.mobile.bean.MobCarBean;
import com.welvidor.natives.ivp.sdk.R;

import callback.ResponseCallback;
import params.ServerUrls;
import request.ApiClient;

import java.util.HashMap;

import org.json.JSONObject;

public class CarFragment extends Fragment {
    private static final String TAG = "MobHostFragment";
    private TextView detailText;
    private Button buyButton;
    private RoomActionCallback callback;
    private MobCarBean carBean = new MobCarBean();
    private View view;
    private Context context;

    /**
     * The bean is stored only when it is non-null. bindData reads it back under the same key and
     * uses it directly, so callers are expected to pass one.
     */
    public static CarFragment newInstance(MobCarBean bean) {
        CarFragment fragment = new CarFragment();
        Bundle bundle = new Bundle();
        if (bean != null) {
            bundle.putSerializable("carBean", bean);
        }
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.ivp_fragment_mob_car, null);
        initViews();
        bindData();
        return view;
    }

    private void initViews() {
        detailText = (TextView) view.findViewById(R.id.ivp_mob_user_car_detail);
        buyButton = (Button) view.findViewById(R.id.ivp_mob_user_car_buy);
    }

    private void bindData() {
        Bundle bundle = getArguments();
        // Replaces the placeholder bean created at field initialisation with the one from the
        // arguments.
        carBean = (MobCarBean) bundle.getSerializable("carBean");
        detailText.setText(carBean.getCarDesc());
        // A buyable car shows the HTML purchase detail and the buy label. Otherwise the remark is
        // shown and the button reads as an acknowledgement, whose click only reaches onDestroy2 in
        // buyCar.
        if (carBean.isCanBuy()) {
            detailText.setText(Html.fromHtml(carBean.getBuyDeatilStr()));
            buyButton.setText(R.string.imi_common_user_car_buy);
        } else {
            detailText.setText(carBean.getRemark());
            buyButton.setText(R.string.imi_common_user_badge_ok);
        }
        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buyCar();
            }
        });
    }

    private void buyCar() {
        // A negative user id is treated as not logged in: a toast is shown and no request is made.
        if (CommonDataManager.getUserInfo(context).userId < 0) {
            ToastUtils.showToast(context.getApplicationContext(), R.string.imi_chatroom_not_login_prompt);
            return;
        }
        if (carBean.isCanBuy()) {
            // The request carries the user id, car id and session id, all as strings. The wait
            // dialog stays up until the response callback runs.
            HashMap<String, String> params = ServerUrls.carParams(String.valueOf(CommonDataManager.getUserInfo(context).userId),
                    carBean.getCarId() + "", CommonDataManager.getUserInfo(context).sessionId);
            RtHttpClient.create(context)
                    .setShowWaitDialog(true)
                    .setObservable(ApiClient.request(params, "mall/buyCar", 4))
                    .execute(new ResponseCallback() {
                        @Override
                        public void onNext(Object response) {
                            handleBuyResult((JSONObject) response);
                        }

                        public void handleBuyResult(JSONObject data) {
                            Logger2.info(TAG, "Buy Car Post Result : data = " + data.toString());
                            // Only a result of 1 triggers onDestroy2; the server's msg is toasted
                            // either way.
                            if (data.optInt("result") == 1) {
                                callback.onDestroy2();
                            }
                            ToastUtils.showToast(context.getApplicationContext(), data.optString("msg"));
                        }
                    });
        } else {
            callback.onDestroy2();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // callback stays null for hosts that don't implement RoomActionCallback.
        if (context instanceof RoomActionCallback) {
            callback = (RoomActionCallback) context;
        }
    }
}
