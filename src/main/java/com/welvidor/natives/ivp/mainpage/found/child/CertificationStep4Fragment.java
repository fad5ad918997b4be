/*
 * Shows the final certification screen, with part of its description highlighted in red, and a
 * button that closes the certification activity.
 */
package com.welvidor.natives.ivp.mainpage.found.child;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.welvidor.natives.ivp.R;
import com.welvidor.natives.ivp.mainpage.MainBaseFragment;

public class CertificationStep4Fragment extends MainBaseFragment {

    private IvpCertificationActivity mActivity;
    private Button mFinishButton;
    private TextView mDescriptionTv;

    @Override
    protected void setupArgs() {
        super.setupArgs();
        rootView = layoutInflater.inflate(R.layout.ivp_fragment_step4, container, false);
        mDescriptionTv = (TextView) rootView.findViewById(R.id.step4_description_1);
        // Colours characters 14 and 15 of the layout's description red. The text must be at least
        // 16 characters long, or setSpan throws.
        Spannable temSpanable = new SpannableString(mDescriptionTv.getText());
        temSpanable.setSpan(new ForegroundColorSpan(Color.RED),
                14, 16,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mDescriptionTv.setText(temSpanable);
    }

    @Override
    protected void initTitle() {
        mFinishButton = (Button) rootView.findViewById(R.id.step4_finish);
    }

    @Override
    protected void setupListeners() {
        super.setupListeners();
        mFinishButton.setOnClickListener(this);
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
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.step4_finish:
                // Finish closes the whole host activity, which ends the flow.
                mActivity.finish();
                break;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast requires the host to be an IvpCertificationActivity.
        mActivity = (IvpCertificationActivity) context;
    }
}
