/*
 * Base screen for the SDK screens. On creation it attaches the activity to the media client, gives
 * the window's root view a fixed id and sets up the back arrow and icon on the support action bar.
 * It starts the SDK delegate on resume and stops it on pause. Helpers send room entry,
 * registration, login and payment to ImiSdkClient and ImiPayHelper, and payment first sends a user
 * with no positive id to login. The login and balance prompts store a request code or room id in
 * fields that their dialog buttons read later, so each value must be stored before its dialog is
 * shown.
 */
package com.welvidor.natives.ivp.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.Toast;

import app.image.ImageLoader;
import app.image.ImiSdkClient;
import app.image.ImiSdkDelegate;
import com.welvidor.natives.ivp.common.pay.ImiPayHelper;
import com.welvidor.natives.ivp.common.util.DialogUtils;
import com.welvidor.natives.ivp.common.util.ProtocolUtils;
import com.welvidor.natives.ivp.common.util.SystemUtils;
import com.welvidor.natives.ivp.sdk.R;

public class BaseActivity2 extends AppCompatActivity {
    private String TAG = "BaseAppCompatActivity";
    public static final int REQCODE_ZONE_PERSONAL_TO_DETAIL = 2001;
    public static final int REQCODE_ZONE_PAGE_TO_DETAIL = 2002;
    /**
     * Room id that the balance dialog's button passes to payment; showBalancePromtDlg sets it.
     */
    protected String mRoomId;
    /**
     * Set to this in onCreate and passed to the image loader as its context, so the image helpers
     * rely on creation having run.
     */
    private Activity mContext;
    /**
     * Kept and reused so a new message replaces the text of the toast on screen instead of
     * queueing another toast.
     */
    private Toast mToast;
    private String mCurRoomId;
    private int mCurRoomPeople;
    /**
     * Created by the first payment from a logged-in user, then reused for later charges.
     */
    private ImiPayHelper imiPayHelper;

    {
        mCurRoomId = "";
        mCurRoomPeople = 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImiSdkClient.getInstance().attachMedia(this);
        mContext = this;
        getWindow().getDecorView().setId(R.id.imi_content_parent_id);
        // Failures while configuring the action bar are printed and ignored, so creation still
        // completes.
        try {
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setHomeButtonEnabled(true);
                getSupportActionBar().setDisplayShowCustomEnabled(true);
                getSupportActionBar().setIcon(R.drawable.ivp_common_actionbar_icon);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the stop in onPause, so the delegate runs only while this screen is in
        // front.
        ImiSdkDelegate.start(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        ImiSdkDelegate.stop(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        // The up arrow closes the screen, and the item is still passed to the parent handler
        // afterwards.
        case android.R.id.home:
            finish();
            break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void setTitle(CharSequence charSequence) {
        getSupportActionBar().setTitle(charSequence);
    }

    @Override public void setTitle(int titleId) {
        getSupportActionBar().setTitle(titleId);
    }

    public CommonDataManager.UserInfo2 getUserInfo() {
        return CommonDataManager.getUserInfo(this);
    }

    public void enterChatroom(int roomId) {
        ImiSdkClient.getInstance().enterRoom(roomId);
    }

    public void enterChatroom(String pushKey) {
        ImiSdkClient.getInstance().enterRoomById(pushKey);
    }

    public void enterChatroom(int type, String roomId,
            int hostId, String mediaUrl, int limit) {
        ImiSdkClient.getInstance().joinRoomInternal(this,
                type, roomId, hostId, mediaUrl, limit, false);
    }

    public void enterChatroom(int type, String roomId,
            int hostId, String title, String mediaUrl, int limit) {
        ImiSdkClient.getInstance().joinRoomInternal(this,
                type, roomId, hostId, mediaUrl, limit, false);
    }

    public void enterChatroom(int type, String roomId,
            int hostId, String mediaUrl, int limit, boolean isFromLiveShopping) {
        ImiSdkClient.getInstance().joinRoomInternal(this,
                type, roomId, hostId, mediaUrl, limit, isFromLiveShopping);
    }

    public void doRegister() {
        ImiSdkClient.getInstance().openRegister(this);
    }

    public void doLogin() {
        ImiSdkClient.getInstance().openLogin(this);
    }

    /**
     * Stored user info is cleared first, so the user counts as logged out. In channel group three
     * the screen then just closes instead of opening login.
     */
    public void doLogin(int reqCode) {
        CommonDataManager.clearUserInfo(this);
        if (SystemUtils.isChannelGroupThree()) {
            finish();
        } else {
            ImiSdkClient.getInstance().openLoginForResult(this, reqCode);
        }
    }

    public void doPay() {
        doPay("");
    }

    /**
     * A user id of zero or less counts as not logged in and leads to login instead of a charge.
     * The parameterless overload passes an empty push key.
     */
    public void doPay(String pushKey) {
        if (getUserInfo().userId <= 0) {
            doLogin();
        } else {
            if (imiPayHelper == null) {
                imiPayHelper = new ImiPayHelper(this, ProtocolUtils.fromType);
            }
            imiPayHelper.startCharge(pushKey);
        }
    }

    /**
     * Same login check as doPay(String), but the charge is started for a result under the given
     * request code.
     */
    public void doPay(String pushKey, int code) {
        if (getUserInfo().userId <= 0) {
            doLogin();
        } else {
            if (imiPayHelper == null) {
                imiPayHelper = new ImiPayHelper(this, ProtocolUtils.fromType);
            }
            imiPayHelper.startChargeForResult(pushKey, code);
        }
    }

    public void showToast(String str) {
        if (mToast == null) {
            mToast = Toast.makeText(this, str, Toast.LENGTH_SHORT);
        } else {
            mToast.setText(str);
        }
        mToast.show();
    }

    public void showToast(int id) {
        if (mToast == null) {
            mToast = Toast.makeText(this, getString(id), Toast.LENGTH_SHORT);
        } else {
            // On reuse the text is set straight from the resource id.
            mToast.setText(id);
        }
        mToast.show();
    }

    public void showBalancePromtDlg(String mRoomId) {
        // Stored for the dialog's button, which reads it when tapped, not now.
        this.mRoomId = mRoomId;
        showBalanceDialog();
    }

    public void showBalancePromtDlg() {
        showBalancePromtDlg("");
    }

    protected void onLoginClick() {
        // A stored code of 0, the field's default, opens plain login. Any other value opens login
        // for that result, which also clears the stored user first.
        if (mReqCode == 0) {
            doLogin();
        } else {
            doLogin(mReqCode);
        }
    }

    protected void onBanlanceClick() {
        // Charges with the room id stored by showBalancePromtDlg and a fixed request code.
        doPay(mRoomId, 2336);
    }

    public void showLoginPromptDlg(int reqCode) {

        // Must be set before the dialog appears, because onLoginClick reads it when the button is
        // tapped.
        mReqCode = reqCode;
        showLoginDialog();
    }

    private int mReqCode;

    protected void showLoginDialog() {
        // The one listener given here runs onLoginClick.
        DialogUtils.showThreeButtonDialog(this, R.string.imi_login_prompt_dlg_msg, R.string.imi_login_prompt_dlg_now,
                R.string.imi_login_prompt_dlg_wait,
                new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                        onLoginClick();
                    }
                });
    }

    /**
     * Built once by showBalanceDialog and kept, so later prompts reuse the same dialog.
     */
    protected Dialog chargeDialog;

    public void showBalanceDialog() {
        // The first call builds the dialog through DialogUtils. Later calls only show it again if
        // it is hidden, so repeated prompts never stack two copies.
        if (chargeDialog == null) {
            chargeDialog = DialogUtils.showNonCancelableDialog(this, R.string.imi_const_tip_charge,
                    R.string.imi_const_tip_yes,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            onBanlanceClick();
                        }
                    });
        } else {
            if (!chargeDialog.isShowing()) {
                chargeDialog.show();
            }
        }
    }

    public void loadImageFromUrl(ImageView img, String url) {
        loadImageFromUrl(img, url, false);
    }

    /**
     * circle selects the loader's transforming variant. The four-argument overload also passes
     * errorImgId as the placeholder resource.
     */
    public void loadImageFromUrl(ImageView img, String url, boolean circle) {
        if (circle) {
            ImageLoader.loadWithTransform(mContext, img, url);
        } else {
            ImageLoader.load(mContext, img, url);
        }
    }

    public void loadImageFromUrl(ImageView img, String url, boolean circle, int errorImgId) {
        if (circle) {
            ImageLoader.loadWithPlaceholderTransform(mContext, img, url, errorImgId);
        } else {
            ImageLoader.loadWithPlaceholder(mContext, img, url, errorImgId);
        }
    }

    protected void startActivityFromIvp(String activityName) {
        Intent intent = new Intent();
        // activityName must be a full class name inside this app's package, such as
        // a.b.SomeActivity, because setClassName pairs it with getPackageName().
        intent.setClassName(this.getPackageName(), activityName);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
    }
}
