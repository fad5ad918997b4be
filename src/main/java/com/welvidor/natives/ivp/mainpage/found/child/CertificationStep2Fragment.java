/*
 * Collects the bank account details for the second certification step and submits them. Loading
 * runs in a chain: initPage fetches the bank list and the province-city lists, that callback
 * builds both pickers and then fetches the previously saved step 2 data, and release copies that
 * saved data back into the form and preselects the pickers. Picker selections write the bank name
 * and city code into mRequestBean, and checkInput adds the branch and card number. submit then
 * sends the bean and, on success, moves the hosting IvpCertificationActivity to step 3.
 */
package com.welvidor.natives.ivp.mainpage.found.child;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.AppCompatCheckBox;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.welvidor.natives.ivp.R;
import com.welvidor.natives.ivp.common.IvpWebViewActivity;
import com.welvidor.natives.ivp.common.bean.certification.BankBean;
import com.welvidor.natives.ivp.common.bean.certification.CityBean;
import com.welvidor.natives.ivp.common.bean.certification.ProvinceBankResponse;
import com.welvidor.natives.ivp.common.bean.certification.ProvinceBean;
import com.welvidor.natives.ivp.common.bean.certification.Step2RequestBean;
import com.welvidor.natives.ivp.common.http.ApiException;
import com.welvidor.natives.ivp.common.http.RtHttpClient;
import com.welvidor.natives.ivp.common.util.SystemUtils;
import com.welvidor.natives.ivp.common.util.Logger2;
import com.welvidor.natives.ivp.common.util.ToastUtils;
import com.welvidor.natives.ivp.mainpage.MainBaseFragment;
import com.welvidor.natives.ivp.mainpage.widget.FindItemLayout;

import callback.ResponseCallback;
import params.ApiRequestFactory;
import params.ServerUrls;
import request.ApiService;

import java.util.ArrayList;

public class CertificationStep2Fragment extends MainBaseFragment {

    private static final String TAG = "CertificationStep2Fragm";
    /**
     * Joined directly onto ServerUrls.getStaticUrl() with no separator added, then opened in
     * IvpWebViewActivity when the agreement label is tapped.
     */
    private static final String AGREEMENT_EMCEE_PATH = "/notice/agreement_emcee.html";
    /**
     * Set in onAttach by casting the host context, so this fragment only works inside an
     * IvpCertificationActivity, which supplies realName and the step navigation.
     */
    private IvpCertificationActivity mActivity;
    private FindItemLayout mProvinceItem;
    private FindItemLayout mBankNameItem;
    private FindItemLayout mCityItem;
    private FindItemLayout mBankBranchItem;
    private FindItemLayout mBankNumItem;
    private FindItemLayout mNameItem;
    private AppCompatCheckBox mCheckBox;
    private TextView mCheckTv;

    private Button mNextButton;  //下一步
    private Button mPreButton;


    private TextView mWarningTv;

    private com.bigkoo.pickerview.OptionsPickerView mBankPicker;
    private com.bigkoo.pickerview.OptionsPickerView mProvincePicker;

    //接口请求
    private Step2RequestBean mRequestBean;


    //银行、省份、城市数据
    private ArrayList<BankBean> mBanks = new ArrayList<>();
    /**
     * Parallel to mCityGroups: the province at index i owns the city list at mCityGroups index i,
     * and this is how picker positions map back to beans.
     */
    private ArrayList<ProvinceBean> mProvinces = new ArrayList<>();
    /**
     * Reassigned to a fresh list for every province while loading, so afterwards it only refers to
     * the last province's cities.
     */
    private ArrayList<CityBean> mCities = new ArrayList<>();
    private ArrayList<ArrayList<CityBean>> mCityGroups = new ArrayList<>();

    @Override
    protected void setupArgs() {
        super.setupArgs();
        // rootView is inflated here, and initTitle searches it for every view, so the layout must
        // exist before initTitle runs.
        rootView = layoutInflater.inflate(R.layout.ivp_fragment_step2, container, false);
    }

    /**
     * 核对银行信息输入，并保存到RequestBean 里
     *
     * @return 输入是否完整有效
     */
    public boolean checkInput() {
        // Checks run in a fixed order and stop at the first failure, each with its own toast:
        // first the three picker-filled rows, then the branch, then the card number, then the
        // agreement box. isFullfilled stays false unless every check passes.
        boolean isFullfilled = false;
        // These checks read the displayed texts, not mRequestBean, so values that release has put
        // on screen count as filled. The bank name and city code themselves must already be in the
        // bean, from the pickers or the loaded data.
        if (isNotEmpty(mBankNameItem.getDetailTvString()) && isNotEmpty(mProvinceItem.getDetailTvString())
                && isNotEmpty(mCityItem.getDetailTvString())
                ) {
            if (!isNotEmpty(mBankBranchItem.getDetailEtString())) {
                ToastUtils.showToast(context, R.string.imi_certification_step2_location_branch);
            } else {
                //银行支行不能为空 并保存到RequestBean 里
                mRequestBean.setBankBranch(mBankBranchItem.getDetailEtString());
                //银行卡号检测
                if (!(isNotEmpty(mBankNumItem.getDetailEtString())) || mBankNumItem.getDetailEtString().length() < 15
                        || mBankNumItem.getDetailEtString().length() > 19) {
                    // Accepted lengths are 15 to 19 characters inclusive. A 16-digit number
                    // passes, while 14 or 20 digits land here. The branch has already been stored
                    // in mRequestBean by this point.
                    ToastUtils.showToast(context, R.string.imi_certification_step2_bank_id);
                } else {
                    mRequestBean.setBankAccount(mBankNumItem.getDetailEtString());
                    //协议检测
                    if (!mCheckBox.isChecked()) {
                        ToastUtils.showToast(context, R.string.imi_certification_step2_check_checkbox);
                    } else {
                        isFullfilled = true;
                    }
                }
            }
        } else {
            ToastUtils.showToast(context, R.string.imi_certification_step2_location);
        }
        return isFullfilled;
    }


    /**
     * check inputs before SUBMIT
     * 提交信息
     */
    public void submit() {
        // Nothing is sent unless checkInput passes, and checkInput also fills the branch and
        // account into mRequestBean just before step2Params builds the request from it.
        if (checkInput()) {
            RtHttpClient.create(mActivity)
                    .setShowWaitDialog(true)
                    .setObservable(
                            ApiService.requestEndpoint01(
                                    ApiRequestFactory.step2Params(mRequestBean), 2329))
                    .execute(new ResponseCallback() {
                        @Override
                        public void onNext(Object o) {
                            mActivity.goToStep(3);
                        }

                        @Override
                        protected void onResultError(ApiException e) {
                            // Error code 702 shows the server's message and closes the whole
                            // certification activity. Every other code falls back to the default
                            // ResponseCallback handling.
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


    /**
     * 获取上次提交的信息
     */
    private void fetchStep2Data() {
        // Only called once the bank and province lists are loaded, so release can map the saved
        // bank name and city code onto picker positions.
        RtHttpClient.create(mActivity)
                .setObservable(
                        ApiService.requestEndpoint17(ApiRequestFactory.stepParams(2), 2330))
                .execute(
                        new ResponseCallback() {
                            @Override
                            public void onNext(Object o) {
                                onStep2Loaded((Step2RequestBean) o);
                            }

                            public void onStep2Loaded(Step2RequestBean o) {
                                // Replaces the blank bean from initTitle with the server's copy,
                                // so later picker selections and submit work on this object. If
                                // the result is null, release skips all its filling.
                                mRequestBean = o;
                                release();
                            }
                        });
    }

    @Override
    protected void initTitle() {
        // A blank bean exists from the start, so picker selections have a target before any saved
        // data arrives.
        mRequestBean = new Step2RequestBean();

        mNextButton = (Button) rootView.findViewById(R.id.step2_btn_next);  //下一步
        mPreButton = (Button) rootView.findViewById(R.id.step2_btn_pre);  //上一步

        mProvinceItem = (FindItemLayout) rootView.findViewById(R.id.step2_province);
        mCityItem = (FindItemLayout) rootView.findViewById(R.id.step2_city);
        mBankNameItem = (FindItemLayout) rootView.findViewById(R.id.step2_bank_name);
        mBankNumItem = (FindItemLayout) rootView.findViewById(R.id.step2_bank_num);
        mBankBranchItem = (FindItemLayout) rootView.findViewById(R.id.step2_bank_name_detail);
        mNameItem = (FindItemLayout) rootView.findViewById(R.id.step2_name);
        mCheckBox = (AppCompatCheckBox) rootView.findViewById(R.id.step2_check_box);  //协议复选框
        mCheckTv = (TextView) rootView.findViewById(R.id.step2_check_tv);
        mWarningTv = (TextView) rootView.findViewById(R.id.step2_warning);

        // Reads realName from the host activity, so onAttach must already have run. The name is
        // shown but never copied into mRequestBean.
        mNameItem.setDetailTv(mActivity.realName);
        // Phone input type gives the card number field a numeric keypad.
        mBankNumItem.getDetailEt().setInputType(InputType.TYPE_CLASS_PHONE);

        // Colours only the first character of the warning text red, which needs that text to be
        // non-empty or setSpan throws.
        Spannable temSpanable = new SpannableString(mWarningTv.getText());
        temSpanable.setSpan(new ForegroundColorSpan(Color.RED),
                0, 1,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mWarningTv.setText(temSpanable);
    }

    @Override
    protected void setupListeners() {
        super.setupListeners();

        // Every row routes to onClick. The bank, province and city rows open pickers rather than
        // taking typed input.
        mNextButton.setOnClickListener(this);  //下一步
        mPreButton.setOnClickListener(this);

        mBankNameItem.setOnClickListener(this);
        mProvinceItem.setOnClickListener(this);
        mCityItem.setOnClickListener(this);
        mBankBranchItem.setOnClickListener(this);

        mBankNumItem.setOnClickListener(this);
        mCheckTv.setOnClickListener(this);

    }

    @Override
    protected void initPage() {
        super.initPage();

        // Starts the load chain; fetchBankData in turn calls fetchStep2Data once the lists are in
        // place.
        fetchBankData();
    }

    public void fetchBankData() {

        RtHttpClient.create(mActivity)
                .setObservable(ApiService.requestEndpoint10(ApiRequestFactory.emptyParams(), 2331))
                .execute(new ResponseCallback() {

                    @Override
                    public void onNext(Object o) {
                        onProvinceBankLoaded((ProvinceBankResponse) o);
                    }

                    public void onProvinceBankLoaded(ProvinceBankResponse o) {

                        // For each province, its city list is appended to mCityGroups at the same
                        // index, which keeps the two lists aligned for the two-level picker.
                        for (ProvinceBean provinceBean : o.getProvince()) {
                            //省+城市
                            mProvinces.add(provinceBean);
                            mCities = new ArrayList<CityBean>();
                            for (CityBean cityBean : provinceBean.getCityBeanList()) {
                                //省下城市列表
                                mCities.add(cityBean);
                            }
                            //城市组
                            mCityGroups.add(mCities);
                        }

                        // The bank list replaces mBanks outright. Both pickers are built before
                        // fetchStep2Data, so release has pickers to preselect.
                        mBanks = (ArrayList<BankBean>) o.getBank();
                        initProvincePicker();  //省-城市组 的picker
                        initBankPicker(); //银行 的picker
                        fetchStep2Data(); //获取上次输入的信息
                    }
                });
    }

    @Override
    protected void loadContent() {
        super.loadContent();

    }

    @Override
    protected void release() {
        // Each saved value is applied only if non-empty, so missing saved data leaves its field as
        // it was. A null mRequestBean skips everything.
        super.release();
        if (mRequestBean != null) {
            if (isNotEmpty(mRequestBean.getBankBranch())) {
                mBankBranchItem.setDetailEt(mRequestBean.getBankBranch());
            }
            if (isNotEmpty(mRequestBean.getBankAccount())) {
                mBankNumItem.setDetailEt(mRequestBean.getBankAccount());
            }
            if (isNotEmpty(mRequestBean.getDepositBank())) {
                mBankNameItem.setDetailTv(mRequestBean.getDepositBank());
                if (mBanks != null) {
                    // Finds the saved bank by exact name and rebuilds the bank picker opened at
                    // its position. For example, a name matching the fourth entry selects index 3.
                    // If no name matches, the text still shows but the picker keeps its default
                    // position.
                    for (BankBean bankBean : mBanks) {
                        if (bankBean.getName().equals(mRequestBean.getDepositBank())) {
                            int bankNum = mBanks.indexOf(bankBean);
                            initBankPicker();
                            mBankPicker.setSelectOptions(bankNum);
                        }
                    }
                }
            }
            if (isNotEmpty(mRequestBean.getBankLocation())) {
                try {
                    CityBean target = null;
                    int index = 0;
                    // bankLocation holds a city code as a string, the same form the province
                    // picker writes. Each city group is scanned for that code, and index becomes
                    // the city's position inside its own group.
                    for (ArrayList<CityBean> cityList : mCityGroups) {
                        for (CityBean cityBean : cityList) {
                            // Integer.valueOf throws NumberFormatException for non-numeric text,
                            // which the catch below logs.
                            if (cityBean.getCode() == Integer.valueOf(mRequestBean.getBankLocation()).intValue()) {
                                target = cityBean;
                                mCityItem.setDetailTv(cityBean.getName());
                                index = cityList.indexOf(cityBean);
                                break;
                            }
                        }
                    }
                    // The province is found by whether its list contains the same CityBean
                    // instance found above; this works because mCityGroups was built from those
                    // lists' own elements. If no city matched, both indices stay 0 and the picker
                    // opens on the first province and city.
                    int provinceIndex = 0;
                    for (ProvinceBean provinceBean : mProvinces) {
                        if (provinceBean.getCityBeanList().contains(target)) {
                            mProvinceItem.setDetailTv(provinceBean.getName());
                            provinceIndex = mProvinces.indexOf(provinceBean);
                            break;
                        }
                    }
                    // The picker is rebuilt before selecting, so the positions apply to a fresh
                    // picker over the current lists.
                    initProvincePicker();
                    mProvincePicker.setSelectOptions(provinceIndex, index);


                } catch (Exception e) {
                    Logger2.debug(TAG, "getBankLocation parse error");
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.step2_bank_name:
                if (mBankPicker != null) {
                    mBankPicker.show();
                }
                break;
            case R.id.step2_province:
                if (mProvincePicker != null) {
                    mProvincePicker.show();
                }
                break;
            // The province and city rows both open the same two-level picker, since choosing a
            // city also fixes its province.
            case R.id.step2_city:
                if (mProvincePicker != null) {
                    mProvincePicker.show();
                }
                break;
            // On the typed rows, a tap anywhere on the row focuses its text field and opens the
            // keyboard.
            case R.id.step2_bank_name_detail: //银行支行
                mActivity.focusEditText(mBankBranchItem.getDetailEt());
                SystemUtils.showKeyboard(context, mBankBranchItem.getDetailEt());
                break;
            case R.id.step2_bank_num:
                mActivity.focusEditText(mBankNumItem.getDetailEt());
                SystemUtils.showKeyboard(context, mBankNumItem.getDetailEt());
                break;
            case R.id.step2_check_tv:
                IvpWebViewActivity.startWithUrl(context, ServerUrls.getStaticUrl() + AGREEMENT_EMCEE_PATH, "", null);
                break;
            case R.id.step2_btn_pre:
                mActivity.goToStep(1);
                break;
            // Next validates first and only then submits.
            case R.id.step2_btn_next:
                submit();
                break;
        }
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = (IvpCertificationActivity) context;
    }


    private void initProvincePicker() {

        // A new picker is built on every call, with linked columns so the city column follows the
        // chosen province; setCyclic turns off wrapping in every column.
        mProvincePicker = new com.bigkoo.pickerview.OptionsPickerView(mActivity);
        // 多级联动
        mProvincePicker.setPicker(mProvinces, mCityGroups, true);

        mProvincePicker.setCyclic(false, false, false);

        mProvincePicker
                .setOnoptionsSelectListener(new com.bigkoo.pickerview.OptionsPickerView.OnOptionsSelectListener() {
                    @Override
                    public void onOptionsSelect(int options1, int options2, int options3) {
                        // options1 is the province index and options2 the city index inside that
                        // province's group; options3 is not used at two levels. The city code is
                        // stored as a string, which release later parses back with
                        // Integer.valueOf, so a code of 42 is stored as "42".
                        ProvinceBean provinceBean = mProvinces.get(options1);
                        mProvinceItem.setDetailTv(mProvinces.get(options1).getName());
                        mCityItem.setDetailTv(mCityGroups.get(options1).get(options2).getName());
                        Logger2.debug(TAG, "CITY LOCATION:" + mCityGroups.get(options1).get(options2).getCode());
                        mRequestBean.setBankLocation(String.valueOf(mCityGroups.get(options1).get(options2).getCode()));
                        Logger2.debug(TAG, "CITY LOCATION after:" + mRequestBean.getBankLocation());
                    }


                });
    }

    private void initBankPicker() {
        // Rebuilt on each call over the current mBanks. A selection writes the bank name both to
        // the row and to mRequestBean as the deposit bank.
        mBankPicker = new com.bigkoo.pickerview.OptionsPickerView(mActivity);
        mBankPicker.setPicker(mBanks);
        mBankPicker.setCyclic(false, false, false);
        mBankPicker.setOnoptionsSelectListener(new com.bigkoo.pickerview.OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3) {
                mBankNameItem.setDetailTv(mBanks.get(options1).getName());
                mRequestBean.setDepositBank(mBanks.get(options1).getName());

            }
        });
    }

}
