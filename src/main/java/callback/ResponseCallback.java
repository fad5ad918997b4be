package callback;

import android.app.Activity;
import android.content.Context;

import com.welvidor.natives.ivp.R;
import com.welvidor.natives.ivp.common.http.ApiException;
import com.welvidor.natives.ivp.common.util.Logger2;
import com.welvidor.natives.ivp.common.util.ToastUtils;
import com.welvidor.natives.ivp.common.widget.LoadingDialog;

import app.image.ImiSdkClient;

import rx.Subscriber;
import rx.functions.Action0;
import rx.subscriptions.Subscriptions;

/**
 * The subscriber every request made through RtHttpClient ends in. RtHttpClient.execute sets the
 * context and the wait-dialog flag before subscribing. Results go to onNext, which hands them to
 * onResult unless a caller overrides it. A server reply with a code other than 200 arrives as an
 * ApiException in onResultError; codes 401 and 10032 (an expired or missing session) also call
 * onNeedLogin.
 */
public class ResponseCallback<T> extends Subscriber<T> {

    public static final String TAG = "ResponseCallback";

    /**
     * The server's codes for an expired or missing session, which the screens answer with a new
     * login.
     */
    public static final int CODE_SESSION_ERROR = 401;
    public static final int CODE_SESSION_EXPIRED = 10032;

    protected Context mCtx;
    private boolean showWaitDialog;
    private LoadingDialog waitDialog;

    public void setmCtx(Context context) {
        this.mCtx = context;
    }

    public void setShowWaitDialog(boolean showWaitDialog) {
        this.showWaitDialog = showWaitDialog;
    }

    /**
     * Runs when the request is subscribed, before anything is sent. A dialog needs a window, so it
     * is shown only for a live Activity. It is also closed on unsubscribe, so a caller that
     * overrides onError without calling super does not leave it open.
     */
    @Override
    public void onStart() {
        if (showWaitDialog && mCtx instanceof Activity && !((Activity) mCtx).isFinishing()) {
            waitDialog = new LoadingDialog(mCtx);
            waitDialog.setCancelable(false);
            waitDialog.show();
            add(Subscriptions.create(new Action0() {
                @Override
                public void call() {
                    dismissWaitDialog();
                }
            }));
        }
    }

    @Override
    public void onNext(T t) {
        onResult(t);
    }

    public void onResult(T t) {
    }

    @Override
    public void onCompleted() {
        dismissWaitDialog();
    }

    @Override
    public void onError(Throwable e) {
        dismissWaitDialog();
        if (e instanceof ApiException) {
            onResultError((ApiException) e);
        } else {
            Logger2.error(TAG, "request failed", e);
            if (mCtx != null) {
                ToastUtils.showToast(mCtx, R.string.imi_toast_common_net_error);
            }
        }
    }

    /**
     * Shows the server's message. For a session code the user is also sent to log in.
     */
    protected void onResultError(ApiException e) {
        Logger2.debug(TAG, "code = " + e.getCode() + ", message = " + e.getMessage());
        if (mCtx != null && e.getMessage() != null && e.getMessage().length() > 0) {
            ToastUtils.showToast(mCtx, e.getMessage());
        }
        if (e.getCode() == CODE_SESSION_ERROR || e.getCode() == CODE_SESSION_EXPIRED) {
            onNeedLogin();
        }
    }

    public void onNeedLogin() {
        if (mCtx != null) {
            ImiSdkClient.getInstance().openLogin(mCtx);
        }
    }

    private void dismissWaitDialog() {
        if (waitDialog != null) {
            if (waitDialog.isShowing()) {
                waitDialog.dismiss();
            }
            waitDialog = null;
        }
    }
}
