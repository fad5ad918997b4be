/*
 * Lets the user pick one of four amounts for the third certification step and submits that choice.
 * initTitle builds the amounts from the host activity's bankCardSuffix, and the lazily built
 * picker writes the chosen amount into the count row. checkMoney copies that row's text into
 * mRequestBean before submit sends it. Success moves the activity to step 4, and back returns to
 * step 2.
 */
package com.welvidor.natives.ivp.mainpage.found.child;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.welvidor.natives.ivp.R;
import com.welvidor.natives.ivp.common.bean.certification.Step3RequestBean;
import com.welvidor.natives.ivp.common.http.ApiException;
import com.welvidor.natives.ivp.common.http.RtHttpClient;
import com.welvidor.natives.ivp.common.util.Logger2;
import com.welvidor.natives.ivp.common.util.ToastUtils;
import com.welvidor.natives.ivp.mainpage.MainBaseFragment;
import com.welvidor.natives.ivp.mainpage.widget.FindItemLayout;

import callback.ResponseCallback;
import params.ApiRequestFactory;
import request.ApiService;

import java.util.ArrayList;
import java.util.Locale;

public class CertificationStep3Fragment extends MainBaseFragment {


    private static final String TAG = "CertificationStep3Fragm";

    private IvpCertificationActivity mActivity;
    private Button mNextButton;  //下一步
    private Button mPreButton;

    private FindItemLayout mCountItem;

    private Step3RequestBean mRequestBean;
    private com.bigkoo.pickerview.OptionsPickerView mCountPicker; //金额 的选择器
    /**
     * Filled once in initTitle and handed to the picker by reference, so it must be complete
     * before initCountPicker first runs.
     */
    private ArrayList<Double> mMoneyOptions;


    @Override
    protected void setupArgs() {
        super.setupArgs();
        rootView = layoutInflater.inflate(R.layout.ivp_fragment_step3, container, false);
    }

    @Override
    protected void initTitle() {
        mRequestBean = new Step3RequestBean();
        mMoneyOptions = new ArrayList<>();
        Logger2.debug(TAG, "activity.bankCardLastTwoNum:" + mActivity.bankCardSuffix);
        double prefix = 0.00;
        // Each amount is a base of 0, 1, 5 or 10 plus bankCardSuffix, rounded to two decimals by
        // formatting and parsing back. Locale.US keeps the decimal mark a dot, which parseDouble
        // needs. With a suffix of 0.37 the options are 0.37, 1.37, 5.37 and 10.37.
        mMoneyOptions.add(Double.parseDouble(String.format(Locale.US, "%.2f", (prefix + mActivity.bankCardSuffix))));
        prefix = 1.00;
        mMoneyOptions.add(Double.parseDouble(String.format(Locale.US, "%.2f", (prefix + mActivity.bankCardSuffix))));
        prefix = 5.00;
        mMoneyOptions.add(Double.parseDouble(String.format(Locale.US, "%.2f", (prefix + mActivity.bankCardSuffix))));
        prefix = 10.00;
        mMoneyOptions.add(Double.parseDouble(String.format(Locale.US, "%.2f", (prefix + mActivity.bankCardSuffix))));

        mNextButton = (Button) rootView.findViewById(R.id.step3_btn_next);
        mPreButton = (Button) rootView.findViewById(R.id.step3_btn_pre);
        mCountItem = (FindItemLayout) rootView.findViewById(R.id.step3_count);
    }

    @Override
    protected void setupListeners() {
        super.setupListeners();
        mNextButton.setOnClickListener(this);
        mPreButton.setOnClickListener(this);
        mCountItem.setOnClickListener(this);
    }

    @Override
    protected void initPage() {
        super.initPage();
    }

    @Override
    protected void loadContent() {
        super.loadContent();
    }

    @Override
    protected void release() {
        super.release();
        if (mRequestBean != null) {
            try {
                // A missing or non-numeric stored amount makes Double.valueOf throw, and the catch
                // below logs it without touching the row.
                Double money = Double.valueOf(mRequestBean.getMoney());
                Logger2.debug(TAG, money + "");
                // indexOf uses Double.equals, so the stored string must parse to exactly one of
                // the rounded options; otherwise the result is -1.
                int index = mMoneyOptions.indexOf(money);
                mCountItem.setRightTvString(mRequestBean.getMoney());
                initCountPicker();
                mCountPicker.setSelectOptions(index);
            } catch (Exception e) {
                Logger2.debug("there is no menoy");
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.step3_count:
                // The picker is created on first use only, so later taps reopen the same picker
                // with its last selection.
                initCountPicker();
                mCountPicker.show();
                break;
            case R.id.step3_btn_pre:
                mActivity.goToStep(2);
                break;
            case R.id.step3_btn_next:
                submit();
                break;
        }
    }

    /**
     * 获取上次提交的信息
     */
    @Deprecated
    private void fetchStep3Data() {

        // Loads the saved step 3 data, replaces mRequestBean with it and shows it through release.
        RtHttpClient.create(context)
                .setObservable(
                        ApiService.requestEndpoint18(ApiRequestFactory.stepParams(3), 2330))
                .execute(
                        new ResponseCallback() {
                            @Override
                            public void onNext(Object o) {
                                onStep3Loaded((Step3RequestBean) o);
                            }

                            public void onStep3Loaded(Step3RequestBean o) {
                                mRequestBean = o;
                                release();
                            }
                        });
    }

    private void submit() {
        // The request only goes out once an amount is chosen; checkMoney also stores it in
        // mRequestBean just before step3Params reads the bean.
        if (checkMoney()) {
            RtHttpClient.create(context)
                    .setShowWaitDialog(true)
                    .setObservable(
                            ApiService.requestEndpoint01(
                                    ApiRequestFactory.step3Params(mRequestBean), 2329))
                    .execute(new ResponseCallback() {
                        @Override
                        public void onNext(Object o) {
                            mActivity.goToStep(4);
                        }

                        @Override
                        protected void onResultError(ApiException e) {
                            // As in step 2, code 702 shows the server's message and closes the
                            // activity, and other errors get the default handling.
                            if (e.getCode() == 702) {
                                ToastUtils.showToast(context, e.getMessage());
                                mActivity.finish();
                            } else {
                                super.onResultError(e);
                            }
                        }
                    });
        }
    }

    private boolean checkMoney() {
        boolean isFullfilled;
        if (isNotEmpty(mCountItem.getRightTvString())) {
            mRequestBean.setMoney(mCountItem.getRightTvString());
            isFullfilled = true;
        } else {
            isFullfilled = false;
            ToastUtils.showToast(context, R.string.imi_certification_step3_check_money);
        }
        return isFullfilled;
    }


    private void initCountPicker() {
        // Built once and reused, so release and onClick can both call this without creating
        // duplicates.
        if (mCountPicker == null) {
            mCountPicker = new com.bigkoo.pickerview.OptionsPickerView(mActivity);
            mCountPicker.setPicker(mMoneyOptions);
            mCountPicker.setCyclic(false, false, false);
            mCountPicker.setOnoptionsSelectListener(new com.bigkoo.pickerview.OptionsPickerView.OnOptionsSelectListener() {
                @Override
                public void onOptionsSelect(int options1, int options2, int options3) {
                    // The Double's string form drops trailing zeros, so 1.50 shows as "1.5" and
                    // 10.00 as "10.0". That exact text is what checkMoney later sends.
                    mCountItem.setRightTvString(mMoneyOptions.get(options1) + "");
                }
            });
        }
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = (IvpCertificationActivity) context;
    }
}
