/*
 * Shows the purchase page for one guard tier in a room (position 0 is the copper tier, position 1
 * the silver tier) and sends the purchase. newInstance stores the position, room id and user id as
 * arguments. The BaseFragment hooks then read those arguments, inflate the layout, fill the tier's
 * texts and icons, and wire the listeners. The months field is shared between the radio listener,
 * which rescales the shown price and reward, and requestBuyGuard, which sends months with the room
 * and user ids. After a reply, the server message is toasted and the host activity re-requests its
 * guard list.
 */
package app.mission;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.welvidor.natives.ivp.chatroom.RoomLayoutInitActivity;
import com.welvidor.natives.ivp.common.BaseFragment;
import com.welvidor.natives.ivp.common.IvpWebViewActivity;
import com.welvidor.natives.ivp.common.bean.BuyGuardResponse;
import com.welvidor.natives.ivp.common.http.RtHttpClient;
import com.welvidor.natives.ivp.common.util.ToastUtils;
import com.welvidor.natives.ivp.common.util.ViewFinder;
import com.welvidor.natives.ivp.sdk.R;

import callback.ResponseCallback;
import params.ApiRequestFactory;
import params.ServerUrls;
import request.ApiService;

public class GuardPayFragment extends BaseFragment {
    private static final String ARG_POSITION = "bundle_position";
    public static final String ARG_ROOM_ID = "bundle_room_id";
    public static final String ARG_USER_ID = "bundle_user_id";
    private String roomId;
    private int userId;
    private int position;
    /**
     * Number of months to buy. It starts at 1 and only the radio listener changes it, to 1, 3, 6
     * or 12. It multiplies the shown prices and is sent in the purchase request.
     */
    private int months = 1;

    private static final int TYPE_COPPER = 0;
    private static final int TYPE_SILVER = 1;

    private RadioGroup timeRadioGroup;

    private TextView coinText;
    private TextView coinDefaultText;

    private ImageView rightIcon1;
    private ImageView rightIcon2;
    private ImageView rightIcon3;
    private ImageView rightIcon4;
    private TextView rightTextView1;
    private TextView rightTextView2;
    private TextView rightTextView3;
    private TextView rightTextView4;

    private TextView moreText;
    private Button payButton;

    /* 一个月铜牌价格 */
    private static final int COPPER_PRICE = 8 * 1000;
    /* 一个月银牌价格 */
    private static final int SILVER_PRICE = 88 * 1000;
    /* 一个月银牌所得奖励 */
    private static final int SILVER_REWARD = 176 * 1000;

    /**
     * Packs the three values into the arguments Bundle; initViews reads them back, so the fragment
     * needs to be created through this method or getArguments() has nothing to read.
     */
    public static GuardPayFragment newInstance(int position, String roomId, int userId) {
        GuardPayFragment fragment = new GuardPayFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_POSITION, position);
        args.putString(ARG_ROOM_ID, roomId);
        args.putInt(ARG_USER_ID, userId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initViews() {
        super.initViews();
        Bundle bundle = getArguments();
        // position must be read here before initArguments and requestBuyGuard run, because both
        // branch on it.
        roomId = bundle.getString(ARG_ROOM_ID);
        userId = bundle.getInt(ARG_USER_ID);
        position = bundle.getInt(ARG_POSITION);
    }

    @Override
    protected void initData() {
        super.initData();
        // rootView is created here, and initArguments looks every view up in it, so this hook has
        // to run before that one.
        this.rootView = inflater.inflate(R.layout.ivp_room_guard_pay_fragment, container, false);
    }

    @Override
    protected void initArguments() {
        super.initArguments();
        // 初始化组件
        timeRadioGroup = (RadioGroup) ViewFinder.findViewById(rootView, R.id.radiogroup);
        payButton = (Button) ViewFinder.findViewById(rootView, R.id.guard_pay_btn_open);
        /* 右侧ImageView */
        rightIcon1 = (ImageView) ViewFinder.findViewById(rootView, R.id.imi_guard_pay_right_iv_1);
        rightIcon2 = (ImageView) ViewFinder.findViewById(rootView, R.id.imi_guard_pay_right_iv_2);
        rightIcon3 = (ImageView) ViewFinder.findViewById(rootView, R.id.imi_guard_pay_right_iv_3);
        rightIcon4 = (ImageView) ViewFinder.findViewById(rootView, R.id.imi_guard_pay_right_iv_4);
        /* 右侧TextView */
        rightTextView1 = (TextView) ViewFinder.findViewById(rootView, R.id.imi_guard_pay_right_tv_1);
        rightTextView2 = (TextView) ViewFinder.findViewById(rootView, R.id.imi_guard_pay_right_tv_2);
        rightTextView3 = (TextView) ViewFinder.findViewById(rootView, R.id.imi_guard_pay_right_tv_3);
        rightTextView4 = (TextView) ViewFinder.findViewById(rootView, R.id.imi_guard_pay_right_tv_4);
        coinText = (TextView) ViewFinder.findViewById(rootView, R.id.room_guide_pay_tv_coin);
        coinDefaultText = (TextView) ViewFinder.findViewById(rootView, R.id.room_guide_pay_tv_coin_default);
        moreText = (TextView) ViewFinder.findViewById(rootView, R.id.room_guard_pay_tv_more);

        // 设置TextView的text
        if (position == TYPE_COPPER) {
            // getString formats the one-month price into the resource text, and Html.fromHtml
            // renders any markup in that resource; for copper this gives 8000.
            coinText.setText(Html.fromHtml(getString(R.string.imi_guard_pay_need, COPPER_PRICE)));
            coinDefaultText.setText(getString(R.string.imi_guard_pay_copper_reward));
            rightIcon1.setBackgroundResource(R.drawable.imi_guard_pay_right_copper_1);
            rightIcon2.setBackgroundResource(R.drawable.imi_guard_pay_right_copper_2);
            rightIcon3.setBackgroundResource(R.drawable.imi_guard_pay_right_copper_3);
            rightIcon4.setBackgroundResource(R.drawable.imi_guard_pay_right_copper_4);
            rightTextView1.setText(context.getResources().getString(R.string.imi_guard_pay_right_copper_1));
            rightTextView2.setText(context.getResources().getString(R.string.imi_guard_pay_right_copper_2));
            rightTextView3.setText(context.getResources().getString(R.string.imi_guard_pay_right_copper_3));
            rightTextView4.setText(context.getResources().getString(R.string.imi_guard_pay_right_copper_4));
        } else if (position == TYPE_SILVER) {
            coinText.setText(Html.fromHtml(getString(R.string.imi_guard_pay_need, SILVER_PRICE)));
            // The silver tier formats its one-month reward (176000) into the reward line, while
            // copper shows a fixed reward string with no number.
            coinDefaultText.setText(getString(R.string.imi_guard_pay_silver_reward, SILVER_REWARD));
            rightIcon1.setBackgroundResource(R.drawable.imi_guard_pay_right_silver_1);
            rightIcon2.setBackgroundResource(R.drawable.imi_guard_pay_right_silver_2);
            rightIcon3.setBackgroundResource(R.drawable.imi_guard_pay_right_silver_3);
            rightIcon4.setBackgroundResource(R.drawable.imi_guard_pay_right_silver_4);
            rightTextView1.setText(context.getResources().getString(R.string.imi_guard_pay_right_silver_1));
            rightTextView2.setText(context.getResources().getString(R.string.imi_guard_pay_right_silver_2));
            rightTextView3.setText(context.getResources().getString(R.string.imi_guard_pay_right_silver_3));
            rightTextView4.setText(context.getResources().getString(R.string.imi_guard_pay_right_silver_4));
        }
    }

    @Override
    protected void initAdapter() {
        super.initAdapter();
        // Both clicks go to onClick, which tells them apart by view id.
        payButton.setOnClickListener(this);
        moreText.setOnClickListener(this);

        timeRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int id) {
                // An id outside the four known buttons leaves months unchanged, but the price text
                // below is still redrawn with the current value.
                if (id == R.id.ivp_room_guard_pay_time_1) {
                    months = 1;
                } else if (id == R.id.ivp_room_guard_pay_time_2) {
                    months = 3;
                } else if (id == R.id.ivp_room_guard_pay_time_3) {
                    months = 6;
                } else if (id == R.id.ivp_room_guard_pay_time_4) {
                    months = 12;
                }

                // Example: choosing the third button sets months to 6, so silver shows 88000 * 6 =
                // 528000 and a reward of 176000 * 6 = 1056000. Copper only redraws its price,
                // because its reward text is fixed.
                if (position == TYPE_COPPER) {
                    coinText.setText(Html.fromHtml(getString(R.string.imi_guard_pay_need, COPPER_PRICE * months)));
                } else if (position == TYPE_SILVER) {
                    coinText.setText(Html.fromHtml(getString(R.string.imi_guard_pay_need, SILVER_PRICE * months)));
                    coinDefaultText.setText(getString(R.string.imi_guard_pay_silver_reward, SILVER_REWARD * months));
                }
            }
        });
    }

    @Override
    protected void initAll() {
        super.initAll();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The pay button starts the purchase; the "more" text opens the guard info page in the
        // app's web view.
        if (v.getId() == R.id.guard_pay_btn_open) {
            requestBuyGuard();
        } else if (v.getId() == R.id.room_guard_pay_tv_more) {
            // 打开守护相关介绍
            IvpWebViewActivity.startWithUrl(context, ServerUrls.getWxUrl() + "/act-guard.jsp", "", null);
        }
    }

    /**
     * 请求购买守护
     */
    public void requestBuyGuard() {
        // The endpoint code depends only on position: 0 sends 2379, and any other value sends
        // 2380.
        int type;
        if (position == TYPE_COPPER) {
            type = 2379;
        } else {
            type = 2380;
        }
        // The request carries roomId, userId and the current months, so a change on the radio
        // group before the tap is included.
        RtHttpClient.create(context)
                .setObservable(ApiService.requestEndpoint41(ApiRequestFactory.roomUserNumParams(roomId, userId, months), type))
                .execute(new ResponseCallback() {
                    @Override
                    public void onNext(Object o) {
                        // The callback expects the result object to be a BuyGuardResponse.
                        handleResponse((BuyGuardResponse) o);
                    }

                    public void handleResponse(BuyGuardResponse response) {
                        // The server message is shown without checking its content, and then the
                        // guard list is re-requested. The cast requires the fragment's context to
                        // be a RoomLayoutInitActivity.
                        ToastUtils.showToast(context, response.getMessage());
                        ((RoomLayoutInitActivity) context).reqGuardList(true, true);
                    }
                });
    }
}
