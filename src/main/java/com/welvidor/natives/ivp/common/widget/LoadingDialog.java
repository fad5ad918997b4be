/*
 * Shows a progress dialog whose content is a custom layout with an animated loading image. The
 * animation runs while the dialog is started and stops when it stops. applyDimWindow can be called
 * separately to dim whatever is behind the window.
 */
package com.welvidor.natives.ivp.common.widget;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.welvidor.natives.ivp.sdk.R;

public class LoadingDialog extends ProgressDialog {
    private Context context;

    private View contentView;
    private ImageView loadingImage;

    private AnimationDrawable loadingAnimation;

    public LoadingDialog(Context context) {
        super(context, R.style.imi_dialog);
        this.context = context;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The inflate happens in onCreate, so loadingImage is set before onStart first calls
        // startLoading.
        contentView = LayoutInflater.from(context).inflate(R.layout.ivp_common_progress_dialog, null);
        loadingImage = (ImageView) contentView.findViewById(R.id.iv_loading);
        setContentView(contentView);

    }

    @Override
    public void onStart() {
        super.onStart();
        startLoading();
    }

    @Override
    protected void onStop() {
        super.onStop();
        stopLoading();
    }

    public void applyDimWindow() {
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // Plain assignment replaces every flag already in params.flags, leaving FLAG_DIM_BEHIND as
        // the only one.
        params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        params.alpha = 1.0f;
        params.dimAmount = 0.5f;
        window.setAttributes(params);
    }

    private void startLoading() {
        // The drawable is fetched again on every start and must be an animation-list, or the cast
        // throws ClassCastException.
        loadingAnimation = (AnimationDrawable) context.getResources().getDrawable(R.drawable.ivp_loading_refresh);
        loadingImage.setBackgroundDrawable(loadingAnimation);
        loadingAnimation.start();
    }

    private void stopLoading() {
        // The guard covers a stop that comes before any start, when no animation has been created
        // yet.
        if (loadingAnimation != null) {
            loadingAnimation.stop();
        }
    }

}
