/*
 * Runs the first certification step inside IvpCertificationActivity. It loads any saved details,
 * lets the user edit name, qq number and ID number, lets them upload three ID photos, and submits
 * the result. One Step1RequestBean is the shared state: the fetch replaces it, each photo upload
 * or delete writes one of its photo fields, and validateForm copies the text fields into it before
 * submitStep1 sends it. The photoType field links a photo item's click to the later onUploaded
 * callback. On success the host moves to STEP_2, and validation also writes realName and
 * bankCardSuffix onto the host.
 */
package com.welvidor.natives.ivp.mainpage.found.child;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.welvidor.natives.ivp.R;
import com.welvidor.natives.ivp.common.bean.UploadImgResponse;
import com.welvidor.natives.ivp.common.bean.certification.Step1RequestBean;
import com.welvidor.natives.ivp.common.http.ApiException;
import com.welvidor.natives.ivp.common.http.RtHttpClient;
import com.welvidor.natives.ivp.common.util.ImagePickerUtils;
import com.welvidor.natives.ivp.common.util.SystemUtils;
import com.welvidor.natives.ivp.common.util.Logger2;
import com.welvidor.natives.ivp.common.util.ToastUtils;
import com.welvidor.natives.ivp.mainpage.MainBaseFragment;
import com.welvidor.natives.ivp.mainpage.widget.FindItemLayout;
import com.welvidor.natives.ivp.mainpage.widget.IdCardItem;

import app.image.ImageLoader;
import callback.UploadCallback;
import callback.ResponseCallback;
import request.ApiService;
import params.ApiRequestFactory;
import app.support.RealNameValidator;

import java.util.Locale;

public class CertificationStep1Fragment extends MainBaseFragment implements UploadCallback{

    /**
     * Host activity, set in onAttach by casting the context. Step changes, focus helpers and
     * network clients here all go through it, so it is null until the fragment is attached.
     */
    public IvpCertificationActivity activity;
    private static final String TAG5 = "CertificationStep1Fragment";
    /**
     * Values for photoType. They record which of the three photo items started the current pick,
     * so onUploaded knows which view and which request field to fill.
     */
    private static final int PHOTO_HAND = 1;
    private static final int PHOTO_FRONT = 2;
    private static final int PHOTO_BACK = 3;

    // Authentication Phase 1
    public Button nextButton;
    public FindItemLayout nameItem, qqItem, idNumItem;
    public IdCardItem handPhotoItem, frontPhotoItem, backPhotoItem;
    /**
     * Form state that is sent on submit. It starts empty in initTitle and is replaced as a whole
     * by the fetched bean.
     */
    private Step1RequestBean request;
    /**
     * Set by a photo item's click just before the picker opens, and read when the upload finishes.
     * It holds one of the PHOTO_ constants, or 0 before any pick.
     */
    private int photoType;


    @Override
    protected void setupArgs() {
        super.setupArgs();
        // Inflated without attaching to the container. initTitle looks up every view in this root,
        // so it must exist first.
        rootView = layoutInflater.inflate(R.layout.ivp_fragment_step1, container, false);
    }

    /**
     * Binds every view and creates an empty request. Delete listeners, uploads and validation then
     * have a bean to write to even if the saved-info request fails or has not returned yet.
     */
    @Override
    protected void initTitle() {
        // Binding layout
        request = new Step1RequestBean();
        nextButton = (Button) rootView.findViewById(R.id.step1_btn_next);
        nameItem = (FindItemLayout) rootView.findViewById(R.id.step1_name);
        qqItem = (FindItemLayout) rootView.findViewById(R.id.step1_qq);
        idNumItem = (FindItemLayout) rootView.findViewById(R.id.step1_num);
        handPhotoItem = (IdCardItem) rootView.findViewById(R.id.step1_hand);
        frontPhotoItem = (IdCardItem) rootView.findViewById(R.id.step1_front);
        backPhotoItem = (IdCardItem) rootView.findViewById(R.id.step1_background);
        // Limits the qq field's keyboard to phone-style numeric input.
        qqItem.getDetailEt().setInputType(InputType.TYPE_CLASS_PHONE);

    }

    @Override
    protected void setupListeners() {
        super.setupListeners();
        // click listener
        nextButton.setOnClickListener(this);
        nameItem.setOnClickListener(this);
        qqItem.setOnClickListener(this);
        idNumItem.setOnClickListener(this);
        handPhotoItem.setOnClickListener(this);
        frontPhotoItem.setOnClickListener(this);
        backPhotoItem.setOnClickListener(this);

        // Photo related operation activation
        handPhotoItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each photo item stores its PHOTO_ constant before opening the source dialog, and
                // passes this fragment as the callback that later receives onUploaded. The front
                // item registers through setIvClickListener rather than setOnClickListener.
                photoType = PHOTO_HAND;
                ImagePickerUtils.showPhotoSourceDialog(activity, CertificationStep1Fragment.this);
            }
        });

        frontPhotoItem.setIvClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                photoType = PHOTO_FRONT;
                ImagePickerUtils.showPhotoSourceDialog(activity, CertificationStep1Fragment.this);
            }
        });

        backPhotoItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                photoType = PHOTO_BACK;
                ImagePickerUtils.showPhotoSourceDialog(activity, CertificationStep1Fragment.this);
            }
        });

        // Deleting a photo sets the matching request field to an empty string, which validateForm
        // then treats as missing.
        handPhotoItem.setDeleteListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                request.setIdPhotoHand("");
            }
        });
        frontPhotoItem.setDeleteListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                request.setIdPhotoFace("");
            }
        });
        backPhotoItem.setDeleteListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                request.setIdPhotoCon("");
            }
        });
    }

    @Override
    protected void initPage() {
        super.initPage();
        // Starts loading saved data once the page is set up; fillForm needs the views bound in
        // initTitle.
        requestStep1Info();
    }

    @Override
    protected void loadContent() {
        super.loadContent();
    }

    @Override
    protected void release() {
        super.release();
    }

    /*------------------------------------------------------ Event Capture ---------------------------------------------------------*/
    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Tapping a text row focuses its EditText through the host and opens the keyboard. The
        // next button runs validation and submit.
        switch (v.getId()) {
            case R.id.step1_name:
                activity.focusEditText(nameItem.getDetailEt());
                SystemUtils.showKeyboard(context, nameItem.getDetailEt());
                break;
            case R.id.step1_qq:
                activity.focusEditText(qqItem.getDetailEt());
                SystemUtils.showKeyboard(context, qqItem.getDetailEt());
                break;
            case R.id.step1_num:
                activity.focusEditText(idNumItem.getDetailEt());
                SystemUtils.showKeyboard(context, idNumItem.getDetailEt());
                break;
            case R.id.step1_btn_next:
                // Verify that the request is successful to go to the next step
                submitStep1();
                break;
            default:
                break;
        }
    }

    /*------------------------------------------------------ Network Request ---------------------------------------------------------*/
    /**
     * Step 1: Get the information the user has saved
     */
    public void requestStep1Info() {
        // Fetches saved step-1 data. The response is cast to Step1RequestBean, so any other type
        // fails at the cast.
        RtHttpClient.create(activity)
                .setObservable(ApiService.requestEndpoint16(
                        ApiRequestFactory.stepParams(1),
                        2330))
                .execute(new ResponseCallback() {
                    @Override
                    public void onNext(Object response) {
                        Step1RequestBean step1RequestBean = (Step1RequestBean) response;
                        handleInfo(step1RequestBean);
                    }

                    public void handleInfo(Step1RequestBean step1RequestBean) {
                        // Replaces the whole bean, so values written to the previous one, such as
                        // a photo uploaded before this response arrived, are not carried over.
                        request = step1RequestBean;
                        fillForm();
                    }
                });
    }

    /**
     * Populate the form with the fetched content
     */
    private void fillForm() {
        // Only non-empty saved values overwrite the views, so a field the server leaves empty
        // keeps what is already in the view. Photos are displayed from the ShowUrl fields, while
        // validation checks the separate IdPhoto fields of the same bean.
        if (request != null) {
            if (!TextUtils.isEmpty(request.getRealName())) {
                nameItem.setDetailEt(request.getRealName());
            }
            if (!TextUtils.isEmpty(request.getQqNum())) {
                qqItem.setDetailEt(request.getQqNum());
            }
            if (!TextUtils.isEmpty(request.getIdcardNum())) {
                idNumItem.setDetailEt(request.getIdcardNum());
            }
            if (!TextUtils.isEmpty(request.getIdPhotoConShowUrl())) {
                ImageLoader.load(context, backPhotoItem.getIdIv(), request.getIdPhotoConShowUrl());
            }
            if (!TextUtils.isEmpty(request.getIdPhotoFaceShowUrl())) {
                ImageLoader.load(context, frontPhotoItem.getIdIv(), request.getIdPhotoFaceShowUrl());
            }
            if (!TextUtils.isEmpty(request.getIdPhotoHandShowUrl())) {
                ImageLoader.load(context, handPhotoItem.getIdIv(), request.getIdPhotoHandShowUrl());
            }
        }
    }

    /**
     * Submit and verify that the request is correct
     */
    private void submitStep1() {
        // Nothing is sent unless validateForm passes. It also copies the text fields into request,
        // so it must run before step1Params builds the parameters.
        if (validateForm()) {
            RtHttpClient.create(activity)
                    .setShowWaitDialog(true)
                    .setObservable(ApiService.requestEndpoint01(
                            ApiRequestFactory.step1Params(request),
                            2329))
                    .execute(new ResponseCallback() {
                        @Override
                        public void onNext(Object response) {
                            // Any successful response moves the host to STEP_2, which hides this
                            // fragment rather than removing it.
                            activity.goToStep(IvpCertificationActivity.STEP_2);
                        }

                        @Override
                        protected void onResultError(ApiException ex) {
                            // Error code 702 shows the server's message and closes the whole
                            // certification activity. Every other error goes to the base
                            // callback's handling.
                            if (ex.getCode() == 702) {
                                ToastUtils.showToast(context, ex.getMessage());
                                activity.finish();
                            } else {
                                super.onResultError(ex);
                            }
                        }
                    });
        }
    }

    /**
     * Validates the form and fills the request with its values
     * @return true if every field is valid
     */
    private boolean validateForm() {
        if (isNotEmpty(nameItem.getDetailEtString())) {
            // The name must be 2 to 6 characters long and pass RealNameValidator.isChineseOnly. An
            // empty or rejected name stops validation before any later field is checked. A valid
            // name is also stored on the host as realName.
            if(nameItem.getDetailEtString().length() <= 6 && nameItem.getDetailEtString().length() >= 2 && RealNameValidator.isChineseOnly(nameItem.getDetailEtString())){
                request.setRealName(nameItem.getDetailEtString());
                activity.realName = nameItem.getDetailEtString();
            }else {
                ToastUtils.showToast(context, R.string.imi_certification_step1_check_name);
                return false;
            }
        } else {
            ToastUtils.showToast(context, R.string.imi_certification_step1_check_name);
            return false;
        }

        // The qq value is only checked for being non-empty; its content is not validated.
        if (isNotEmpty(qqItem.getDetailEtString())) {
            request.setQqNum(qqItem.getDetailEtString());
        } else {
            ToastUtils.showToast(context, R.string.imi_certification_step1_check_qq);
            return false;
        }

        // The ID number must be exactly 18 characters. Its last two digits, divided by 100 and
        // rounded to two decimals, become the host's bankCardSuffix. For example, an ID ending in
        // 34 gives 0.34.
        if (isNotEmpty(idNumItem.getDetailEtString()) && idNumItem.getDetailEtString().length() == 18) {
            request.setIdcardNum(idNumItem.getDetailEtString());
            int length;
            String lastTwoNumber;
            try {
                length = idNumItem.getDetailEtString().length();
                // The first attempt reads the final two characters. If the last one is a letter
                // such as X, Double.valueOf throws and the fallback below is used.
                lastTwoNumber = idNumItem.getDetailEtString().substring(length - 2, length);
                activity.bankCardSuffix = Double.valueOf(lastTwoNumber) / 100.0;
                // Formatting to two decimals with Locale.US and parsing back rounds the value. It
                // also keeps a dot as the decimal separator whatever the device locale, so
                // parseDouble can read the string.
                activity.bankCardSuffix = Double.parseDouble(String.format(Locale.US, "%.2f", activity.bankCardSuffix));
            } catch (NumberFormatException e) {
                // If the last character is X, take the two digits before it
                try {
                    length = idNumItem.getDetailEtString().length();
                    // The fallback reads the two characters before the last one. For an ID ending
                    // in 23X this reads 23 and gives 0.23; if those are not a number either,
                    // validation fails.
                    lastTwoNumber = idNumItem.getDetailEtString().substring(length - 3, length - 1);
                    activity.bankCardSuffix = Double.valueOf(lastTwoNumber) / 100.0;
                    activity.bankCardSuffix = Double.parseDouble(String.format(Locale.US, "%.2f", activity.bankCardSuffix));
                } catch (NumberFormatException exX) {
                    // Still not a number: ask the user to re-enter the ID
                    ToastUtils.showToast(context, R.string.imi_certification_step1_check_id);
                    exX.printStackTrace();
                    return false;
                }
            }

            Logger2.debug(TAG5, "length:" + length + "-----lastTwoNumber:" + lastTwoNumber + "------------bankCardLastTwoNumber" + activity.bankCardSuffix);
        } else {
            ToastUtils.showToast(context, R.string.imi_certification_step1_check_id);
            return false;
        }

        // The photo checks read request, not the views. A photo counts if it was uploaded in this
        // session or came with the fetched bean, and a delete empties it. The checks run in the
        // order hand, front, back, each with its own message.
        if (isNotEmpty(request.getIdPhotoHand())) {
        } else {
            ToastUtils.showToast(context, R.string.imi_certification_step1_check_card_hand);
            return false;
        }

        if (isNotEmpty(request.getIdPhotoFace())) {
        } else {
            ToastUtils.showToast(context, R.string.imi_certification_step1_check_card_front);
            return false;
        }

        if (isNotEmpty(request.getIdPhotoCon())) {
        } else {
            ToastUtils.showToast(context, R.string.imi_certification_step1_check_card_background);
            return false;
        }
        return true;
    }

    /*----------------------------------------------------- Photo Upload related -----------------------------------------------------------*/
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed picks are ignored. Request code 1001 passes the returned URI with
        // false, and 1002 passes null with true. Both upload to the URL held in request and report
        // back to onUploaded.
        if(resultCode == Activity.RESULT_OK){
            switch (requestCode){
                case 1001:
                    ImagePickerUtils.uploadPickedImage(data.getData(), context, request.getUploadUrl(), false, this);
                    break;
                case 1002:
                    ImagePickerUtils.uploadPickedImage(null, context, request.getUploadUrl(), true, this);
                    break;
            }
        }
    }

    /**
     * The picture is uploaded successfully, assign values and load pictures
     */
    @Override
    public void onUploaded(UploadImgResponse uploadImgResponse) {
        // photoType decides which item shows the image and which request field is set. The view
        // displays the response's show URL, while the request stores its plain URL. If photoType
        // is still 0, nothing happens.
        switch (photoType) {
            case PHOTO_HAND:
                new ImageLoader.Builder(activity).setUrl(uploadImgResponse.getShowUrl()).enableCrossFade().build().display(handPhotoItem.getIdIv());
                request.setIdPhotoHand(uploadImgResponse.getUrl());
                break;
            case PHOTO_FRONT:
                new ImageLoader.Builder(activity).setUrl(uploadImgResponse.getShowUrl()).enableCrossFade().build().display(frontPhotoItem.getIdIv());
                request.setIdPhotoFace(uploadImgResponse.getUrl());
                break;
            case PHOTO_BACK:
                new ImageLoader.Builder(activity).setUrl(uploadImgResponse.getShowUrl()).enableCrossFade().build().display(backPhotoItem.getIdIv());
                request.setIdPhotoCon(uploadImgResponse.getUrl());
                break;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Because of this cast, the fragment can only be attached to IvpCertificationActivity; any
        // other host throws ClassCastException.
        activity = (IvpCertificationActivity) context;
    }
}
