/*
 * Hosts the four-step certification flow: a step indicator at the top and one fragment per step
 * inside R.id.main_content, switched by goToStep. setupActionBar binds the views and enters step
 * 1. initApp then asks the server for the audit state, which may jump to step 4, close the
 * activity after showing step 5, or show a tip above the form. CertificationStep1Fragment calls
 * back into goToStep and focusEditText and writes the public realName and bankCardSuffix fields.
 * Before step 4, the back key needs a second press within two seconds to leave.
 */
package com.welvidor.natives.ivp.mainpage.found.child;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.welvidor.natives.ivp.R;
import com.welvidor.natives.ivp.common.bean.certification.CertificationStateResponse;
import com.welvidor.natives.ivp.common.http.RtHttpClient;
import com.welvidor.natives.ivp.common.util.ToastUtils;
import com.welvidor.natives.ivp.mainpage.MainBaseActivity;
import com.welvidor.natives.ivp.mainpage.widget.stepview.HorizontalStepView;

import app.state.StatusHolder;
import callback.ResponseCallback;
import request.ApiService;
import params.ApiRequestFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class IvpCertificationActivity extends MainBaseActivity {

    // Step fragments
    private CertificationStep1Fragment step1Fragment;
    private CertificationStep2Fragment step2Fragment;
    private CertificationStep3Fragment step3Fragment;
    private CertificationStep4Fragment step4Fragment;

    private ScrollView scrollView;
    // fragment transaction
    private FragmentManager fragmentManager;
    /**
     * Each goToStep call begins a fresh transaction and stores it in this field.
     */
    private FragmentTransaction transaction;
    /** Start this activity */
    public static void start(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, IvpCertificationActivity.class);
        context.startActivity(intent);
    }
    /*------------------------------------------------------ Activity Life Cycle  -----------------------------------------------------------*/
    @Override
    protected void setupLayout() {
        super.setupLayout();
        setContentView(R.layout.ivp_activity_certification);
    }



    @Override
    protected void initIntent() {
        super.initIntent();
    }

    @Override
    protected void bindListeners() {
        super.bindListeners();
    }

    @Override
    protected void initApp() {
        super.initApp();
        loadCertificationState();
    }

    @Override
    protected void setupActionBar() {
        super.setupActionBar();
        // The state response handler calls goToStep and uses tipView and lineView, so it relies on
        // these lookups and on initSteps having run.
        scrollView = (ScrollView) findViewById(R.id.scrollview);
        fragmentManager = getSupportFragmentManager();
        getSupportActionBar().show();
        setTitle(getResources().getString(R.string.imi_certification_title));
        stepView = (HorizontalStepView) findViewById(R.id.step_view);
        tipView = (TextView) findViewById(R.id.ivp_certification_tip);
        lineView = findViewById(R.id.line);
        initSteps();
    }

    // Step control data
    public static final int STEP_1 = 1;
    public static final int STEP_2 = 2;
    public static final int STEP_3 = 3;
    public static final int STEP_4 = 4;
    /**
     * Has no fragment of its own. goToStep shows the step-4 fragment for it, and showStep sets all
     * four indicators to 1.
     */
    public static final int STEP_5 = 5;
    /**
     * The last step passed to goToStep. onKeyDown reads it to decide how the back key behaves.
     */
    private int currentStep;
    private HorizontalStepView stepView;
    private List<StatusHolder> stepList = new ArrayList<>();
    private TextView tipView;
    private View lineView;

    // Update the state of each step indicator for the given step
    private void showStep(int stepStatus) {
        // Steps before the current one get state 1, the current one gets 0, and later ones get -1.
        // For STEP_3 that is identity 1, bank 1, transfer 0, done -1. An unknown value leaves the
        // states as they were.
        switch (stepStatus) {
            case IvpCertificationActivity.STEP_1:
                stepIdentity.setState(0);
                stepBank.setState(-1);
                stepTransfer.setState(-1);
                stepDone.setState(-1);
                break;
            case IvpCertificationActivity.STEP_2:
                stepIdentity.setState(1);
                stepBank.setState(0);
                stepTransfer.setState(-1);
                stepDone.setState(-1);
                break;
            case IvpCertificationActivity.STEP_3:
                stepIdentity.setState(1);
                stepBank.setState(1);
                stepTransfer.setState(0);
                stepDone.setState(-1);
                break;
            case IvpCertificationActivity.STEP_4:
                stepIdentity.setState(1);
                stepBank.setState(1);
                stepTransfer.setState(1);
                stepDone.setState(0);
                break;
            case IvpCertificationActivity.STEP_5:
                stepIdentity.setState(1);
                stepBank.setState(1);
                stepTransfer.setState(1);
                stepDone.setState(1);
                break;
            default:
                break;
        }
        // The list is rebuilt in a fixed order and handed to the view again, so the view redraws
        // with the new states.
        stepList.clear();
        stepList.add(stepIdentity);
        stepList.add(stepBank);
        stepList.add(stepTransfer);
        stepList.add(stepDone);
        stepView.setSteps(stepList);
    }


    public StatusHolder stepIdentity, stepBank, stepTransfer, stepDone;
    /**
     * Both are written by CertificationStep1Fragment.validateForm and stay null until step 1
     * passes validation.
     */
    public Double bankCardSuffix;
    public String realName;

    /** Initialize step 1 to step 4 */
    public void initSteps() {
        // The labels are fixed text. The four holders are added here and then again by showStep
        // through goToStep, which clears the list first, so the list ends with four entries.
        stepIdentity = new StatusHolder("身份信息");
        stepBank = new StatusHolder("银行卡信息");
        stepTransfer = new StatusHolder("转账确认");
        stepDone = new StatusHolder("完成");
        stepList.add(stepIdentity);
        stepList.add(stepBank);
        stepList.add(stepTransfer);
        stepList.add(stepDone);
        stepView.setSteps(stepList);
        // Entering the first step
        goToStep(STEP_1);
    }

    // Go to each step of authentication
    public void goToStep(int step) {
        // The order is: record the step, update the indicator, scroll to the top, then swap
        // fragments in one transaction.
        currentStep = step;
        showStep(step);
        scrollToTop();
        transaction = fragmentManager.beginTransaction();
        // First hide all fragments, then show the one for this step
        hideFragments(transaction);
        switch (step) {
            case STEP_1:
                // Fragments are created on first visit and then kept, hidden when not current, so
                // a step that is shown again reuses the same instance.
                if (null == step1Fragment) {
                    step1Fragment = new CertificationStep1Fragment();
                    transaction.add(R.id.main_content, step1Fragment, "step1Fragment");
                }
                transaction.show(step1Fragment);
                break;
            case STEP_2:
                if (null == step2Fragment) {
                    step2Fragment = new CertificationStep2Fragment();
                    transaction.add(R.id.main_content, step2Fragment, "step2Fragment");
                }
                transaction.show(step2Fragment);
                break;
            case STEP_3:
                if (null == step3Fragment) {
                    step3Fragment = new CertificationStep3Fragment();
                    transaction.add(R.id.main_content, step3Fragment, "step3Fragment");
                }
                transaction.show(step3Fragment);
                break;
            case STEP_4:
                if (null == step4Fragment) {
                    step4Fragment = new CertificationStep4Fragment();
                    transaction.add(R.id.main_content, step4Fragment, "step4Fragment");
                }
                transaction.show(step4Fragment);
                break;
            case STEP_5:
                // STEP_5 shows the same fragment as STEP_4, creating it if step 4 was never
                // visited.
                if (null == step4Fragment) {
                    step4Fragment = new CertificationStep4Fragment();
                    transaction.add(R.id.main_content, step4Fragment, "step4Fragment");
                }
                transaction.show(step4Fragment);
                break;
            default:
                break;
        }
        // commitAllowingStateLoss does not throw if the activity has already saved its state,
        // which can happen when a network callback calls goToStep late. In that case the change
        // can be lost when the activity is restored.
        transaction.commitAllowingStateLoss();
    }

    /** Hide fragments  */
    private void hideFragments(FragmentTransaction transaction) {
        // Only fragments already created are hidden; the null ones have never been added to the
        // container.
        if (step1Fragment != null) {
            transaction.hide(step1Fragment);
        }
        if (step2Fragment != null) {
            transaction.hide(step2Fragment);
        }
        if (step3Fragment != null) {
            transaction.hide(step3Fragment);
        }
        if (step4Fragment != null) {
            transaction.hide(step4Fragment);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    /*------------------------------------------------------ UI Control  ---------------------------------------------------------*/
    public void scrollToTop() {
        // Resets the outer scroll view so each new step starts at its top.
        scrollView.scrollTo(0, 0);
    }

    /** Request the current certification state from the server */
    public void loadCertificationState() {
        // Runs with a wait dialog, and the response is cast to CertificationStateResponse.
        RtHttpClient.create(this)
                .setShowWaitDialog(true)
                .setObservable(ApiService.requestEndpoint15(
                        ApiRequestFactory.paramsWithUserId(),
                        2328))
                .execute(new ResponseCallback() {
                    @Override
                    public void onNext(Object response) {
                        CertificationStateResponse certificationStateResponse = (CertificationStateResponse) response;
                        handleState(certificationStateResponse);
                    }

                    public void handleState(CertificationStateResponse certificationStateResponse) {
                        // Status 2 keeps the user on the current step and shows the server's
                        // message with a divider line. Status 1 shows the final indicator state,
                        // shows a success toast and closes. Any other value changes nothing.
                        if (certificationStateResponse.getAuditStatus() == 0) {
                            // Under review: go to step four
                            goToStep(IvpCertificationActivity.STEP_4);
                        } else if (certificationStateResponse.getAuditStatus() == 2) {
                            tipView.setVisibility(View.VISIBLE);
                            tipView.setText(certificationStateResponse.getMessage());
                            lineView.setVisibility(View.VISIBLE);
                        } else if (certificationStateResponse.getAuditStatus() == 1) {
                            goToStep(IvpCertificationActivity.STEP_5);
                            ToastUtils.showToast(IvpCertificationActivity.this, R.string.imi_certification_success);
                            finish();
                        }
                    }
                });
    }

    /** Give the EditText focus */
    public void focusEditText(EditText editText) {
        // requestFocus has no effect on a view that is not focusable, so focusability is switched
        // on first, including in touch mode.
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        super.onKeyDown(keyCode, event);
        // Only the back key is handled specially; every other key ends at the final return false.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // From step four on, back leaves directly; before that it needs a second press
            if (currentStep >= STEP_4) {
                return super.onKeyDown(keyCode, event);
            } else {
                onExitRequested();
            }
        }
        return false;
    }

    /**
     * Static, so this flag is shared by every instance of this activity. It is set on the UI
     * thread and cleared from the Timer's thread.
     */
    private static Boolean exitPending = false;
    private void onExitRequested() {
        // The first press shows a toast and sets the flag; a second press before the Timer clears
        // it finishes the activity. Presses at 0 s and 1.5 s exit, while presses at 0 s and 2.5 s
        // only show the toast twice.
        if (!exitPending) {
            exitPending = true;
            ToastUtils.showToast(this, R.string.imi_certification_exit);
            // Reset the exit flag after two seconds
            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    exitPending = false;
                }
            }, 2000);
        } else {
            finish();
        }
    }

}
