/*
 * Drives the account flows through the app's own screens under Robolectric: registering, password
 * and SMS login, changing and setting a password, logging out, and refusals. Each flow starts from
 * the splash screen against the ApiServer from AppRun.startServer. Tests seed and check the
 * server's State directly, then click and type through the helpers below. They wait with
 * AppRun.idle and awaitStartedActivity for requests and for the next screen. One server and its
 * State serve the whole class, so each test uses its own email and mobile number.
 */
package com.welvidor.natives.ivp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.TransitionDrawable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.welvidor.natives.ivp.common.CommonDataManager;
import com.welvidor.natives.ivp.common.util.ProtocolUtils;
import com.welvidor.natives.ivp.login.IvpLoginActivity;
import com.welvidor.natives.ivp.login.IvpRegisterActivity;
import com.welvidor.natives.ivp.login.IvpSMSLoginActivity;
import com.welvidor.natives.ivp.login.IvpWelcomeActivity;
import com.welvidor.natives.ivp.mainpage.IvpMainActivity;
import com.welvidor.natives.ivp.ui.BindMobileDialog;
import com.welvidor.natives.ivp.ui.ZoneDivideDialog;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.AccountHandlers;
import standin.ApiServer;
import standin.State;

/** The account jobs, each from the app's start against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApplication.class)
public class AccountJobsTest {
    /**
     * Static so that one server lives from startServer to stopServer across all tests.
     */
    private static ApiServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AppRun.startServer();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void registerWithMobileLogsInAndOpensMain() throws Exception {
        Activity welcome = welcome();
        Activity register = open(welcome, R.id.register_tv);
        assertTrue(register instanceof IvpRegisterActivity);
        // The label is checked before any code is requested.
        assertEquals("Send code", ((TextView) register.findViewById(R.id.send_verify_code_btn)).getText().toString());

        type(register, R.id.mobile_edt, "13900000002");
        // Returns the code that the server recorded for this number, as the user's phone would
        // show it.
        String smsCode = requestSmsCode(register, "13900000002");
        type(register, R.id.verify_code_edt, smsCode);
        type(register, R.id.user_nickname, "Newcomer");
        type(register, R.id.pwd_edt, "secret2");
        register.findViewById(R.id.register_by_email_btn).performClick();
        // Gives the register request up to a second to finish before the checks.
        AppRun.idle(1000);
        assertTrue(register.isFinishing());
        // An account registered by mobile is found in accountsByEmail under its mobile number.
        State.Account account = server.state().accountsByEmail.get("13900000002");
        assertEquals("Newcomer", account.nickName);
        assertEquals(account.uid, CommonDataManager.getUserInfo(register).userId);

        // Robolectric does not hand results back by itself. Passing register's result code and
        // intent to welcome is what makes welcome go on to the main screen.
        shadowOf(welcome).receiveResult(register.getIntent(), shadowOf(register).getResultCode(),
                shadowOf(register).getResultIntent());
        Intent next = AppRun.awaitStartedActivity(5000);
        assertEquals(IvpMainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void passwordLoginOpensMainAndTheNextStartLogsInByItself() throws Exception {
        // A seeded account with a bound mobile number, so login can go straight to main.
        State.Account account = server.state().addAccount("login@example.com", "secret1", "Login");
        account.mobileNo = "13800000001";
        Activity welcome = welcome();
        Activity login = open(welcome, R.id.login_by_imi_btn);
        assertTrue(login instanceof IvpLoginActivity);

        // The user picks zone 2; the login saves it.
        login.findViewById(R.id.zone_indicator_layout).performClick();
        // The zone layout click shows the ZoneDivideDialog, which is now the latest dialog.
        Dialog zones = ShadowDialog.getLatestDialog();
        assertTrue(zones instanceof ZoneDivideDialog);
        zones.findViewById(R.id.rl_2zone).performClick();
        assertEquals(login.getString(R.string.imi_login_divide_2zone),
                ((TextView) login.findViewById(R.id.zone_indicator_tv)).getText().toString());
        type(login, R.id.account_edt, "login@example.com");
        type(login, R.id.pwd_edt, "secret1");
        login.findViewById(R.id.user_login_btn).performClick();
        Intent next = AppRun.awaitStartedActivity(10000);
        assertEquals(IvpMainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(account.uid, CommonDataManager.getUserInfo(login).userId);
        // Zone 2, picked in the dialog, was saved by the login.
        assertEquals(2, ProtocolUtils.getDivide(login));
        assertTrue(login.isFinishing() && welcome.isFinishing());
        ProtocolUtils.setDivide(login, 1);
        // The session id is kept so the second start can be shown to log in again and get a new
        // one.
        String firstSession = account.sessionId;

        // A fresh splash, with credentials saved by the first login, must reach main by itself.
        Robolectric.buildActivity(IvpSplashActivity.class).setup();
        next = AppRun.awaitStartedActivity(10000);
        assertEquals(IvpMainActivity.class.getName(), next.getComponent().getClassName());
        // The second, automatic login opened a new server session, and the app saved that session.
        assertFalse(firstSession.equals(account.sessionId));
        assertEquals(account.sessionId, CommonDataManager.getUserInfo(login).sessionId);
    }

    @Test
    public void smsLoginOpensMain() throws Exception {
        State.Account account = server.state().addAccount("sms@example.com", "secret3", "Texter");
        account.mobileNo = "13700000004";
        Activity login = open(welcome(), R.id.login_by_imi_btn);
        Activity smsLogin = open(login, R.id.forget_pws_hint_tv);
        assertTrue(smsLogin instanceof IvpSMSLoginActivity);

        type(smsLogin, R.id.mobile_edt, "13700000004");
        type(smsLogin, R.id.verify_code_edt, requestSmsCode(smsLogin, "13700000004"));
        smsLogin.findViewById(R.id.login_btn).performClick();
        AppRun.idle(1000);
        assertTrue(smsLogin.isFinishing());
        assertEquals(account.sessionId, CommonDataManager.getUserInfo(smsLogin).sessionId);

        shadowOf(login).receiveResult(smsLogin.getIntent(), shadowOf(smsLogin).getResultCode(),
                shadowOf(smsLogin).getResultIntent());
        Intent next = AppRun.awaitStartedActivity(5000);
        assertEquals(IvpMainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void changePasswordFromSettingsThenOnlyTheNewOneLogsIn() throws Exception {
        // The account is already logged in through a saved earlier login, so the settings screen
        // opens for a logged-in user.
        State.Account account = loggedIn("change@example.com", "secret4");
        Activity modify = open(AppRun.launch(settingsIntent()), R.id.ll_modify_password);

        type(modify, R.id.et_oldpsw, "secret4");
        type(modify, R.id.et_newpsw, "secret5");
        type(modify, R.id.et_acknewpsw, "secret5");
        modify.findViewById(R.id.btn_ok).performClick();
        AppRun.idle(1000);
        assertTrue(modify.isFinishing());
        // The server now holds the new password.
        assertEquals("secret5", account.password);

        // The next start logs in with the saved new password; the old one is refused.
        Robolectric.buildActivity(IvpSplashActivity.class).setup();
        assertEquals(IvpMainActivity.class.getName(), AppRun.awaitStartedActivity(10000).getComponent().getClassName());
        // The saved password is set back to the old one. The server refuses it, so the splash
        // falls back to the welcome screen.
        CommonDataManager.setPassword(modify, "secret4");
        Robolectric.buildActivity(IvpSplashActivity.class).setup();
        assertEquals(IvpWelcomeActivity.class.getName(), AppRun.awaitStartedActivity(10000).getComponent().getClassName());
    }

    @Test
    public void setPasswordThenClaimTheBindMobileReward() throws Exception {
        // An account signed in without a password whose mobile number was just bound: the bind
        // screen opens the set-password screen.
        State.Account account = server.state().addAccount("nopassword@example.com", "", "Bound");
        account.mobileNo = "13600000005";
        server.state().openSession(account);
        JSONObject login = new JSONObject(AccountHandlers.userReply(account).toString());
        CommonDataManager.saveUserInfoDefault(RuntimeEnvironment.getApplication(), login, "", "", "");
        Activity setPassword = AppRun.launch(new Intent(RuntimeEnvironment.getApplication(), IvpSetPasswordActivity.class));

        type(setPassword, R.id.et_newpsw, "secret6");
        type(setPassword, R.id.et_acknewpsw, "secret6");
        setPassword.findViewById(R.id.btn_ok).performClick();
        AppRun.idle(1000);
        // The new password reaches both the server account and the app's saved user info.
        assertEquals("secret6", account.password);
        assertEquals("secret6", CommonDataManager.getUserInfo(setPassword).password);

        // After the password is set, the bind-mobile dialog is expected to be showing. Confirming
        // it claims the reward and closes the screen with RESULT_OK.
        Dialog bindDialog = ShadowDialog.getLatestDialog();
        assertTrue(bindDialog instanceof BindMobileDialog && bindDialog.isShowing());
        bindDialog.findViewById(R.id.btn_bind_cfm).performClick();
        AppRun.idle(1000);
        assertEquals(setPassword.getString(R.string.imi_bind_newmissonprized), ShadowToast.getTextOfLatestToast());
        assertTrue(setPassword.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(setPassword).getResultCode());
    }

    @Test
    public void logoutFromSettingsThenTheNextStartOpensWelcome() throws Exception {
        loggedIn("logout@example.com", "secret7");
        Activity settings = AppRun.launch(settingsIntent());
        // Logout finishes settings at once, without waiting for a request.
        settings.findViewById(R.id.btn_login_out).performClick();
        assertTrue(settings.isFinishing());

        // Nothing is saved any more, so the next start opens the welcome screen.
        Robolectric.buildActivity(IvpSplashActivity.class).setup();
        assertEquals(IvpWelcomeActivity.class.getName(), AppRun.awaitStartedActivity(10000).getComponent().getClassName());
    }

    @Test
    public void loginChecksFieldsThenShowsTheServersRefusal() throws Exception {
        server.state().addAccount("refused@example.com", "secret8", "Refused");
        Activity login = open(welcome(), R.id.login_by_imi_btn);
        EditText account = (EditText) login.findViewById(R.id.account_edt);

        // With an empty account field, the login is stopped on the phone with a field error,
        // before any request.
        type(login, R.id.account_edt, "");
        type(login, R.id.pwd_edt, "secret8");
        login.findViewById(R.id.user_login_btn).performClick();
        assertEquals(login.getString(R.string.imi_input_correct_email_format_hint), account.getError().toString());

        type(login, R.id.account_edt, "refused@example.com");
        type(login, R.id.pwd_edt, "wrong88");
        login.findViewById(R.id.user_login_btn).performClick();
        AppRun.idle(1000);
        // The refusal text comes from the server and is shown as a toast, and the screen stays.
        assertEquals("wrong account or password", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        // null means no screen was started within 500 ms.
        assertNull(AppRun.awaitStartedActivity(500));
    }

    @Test
    public void registerShowsTakenNumberAndWrongSmsCodeAndStays() throws Exception {
        server.state().addAccount("taken@example.com", "secret9", "Taken").mobileNo = "13900000006";
        Activity register = open(welcome(), R.id.register_tv);

        type(register, R.id.mobile_edt, "13900000006");
        // The server sends no code to a number that is already registered, so requestSmsCode
        // returns null.
        assertNull(requestSmsCode(register, "13900000006"));
        // The picture-code dialog is still open after the refusal and is dismissed before a second
        // number is tried.
        assertEquals("this mobile number is already registered", ShadowToast.getTextOfLatestToast());
        ((DialogFragment) ((FragmentActivity) register).getSupportFragmentManager()
                .findFragmentByTag("imageCodeDialog")).dismiss();

        type(register, R.id.mobile_edt, "13900000007");
        String smsCode = requestSmsCode(register, "13900000007");
        // This always types a code other than the one sent. If 000000 was sent, 000001 is typed;
        // otherwise 000000 is typed.
        type(register, R.id.verify_code_edt, smsCode.equals("000000") ? "000001" : "000000");
        type(register, R.id.user_nickname, "Second");
        type(register, R.id.pwd_edt, "secret10");
        register.findViewById(R.id.register_by_email_btn).performClick();
        AppRun.idle(1000);
        assertEquals("the SMS code is wrong", ShadowToast.getTextOfLatestToast());
        assertFalse(register.isFinishing());
        // A wrong code must not create an account under the number.
        assertNull(server.state().accountsByEmail.get("13900000007"));
    }

    @Test
    public void smsLoginOfAnUnregisteredNumberOffersRegistration() throws Exception {
        // Welcome, then the login screen, then the SMS login screen reached from the login screen.
        Activity smsLogin = open(open(welcome(), R.id.login_by_imi_btn), R.id.forget_pws_hint_tv);
        type(smsLogin, R.id.mobile_edt, "13700000008");
        type(smsLogin, R.id.verify_code_edt, requestSmsCode(smsLogin, "13700000008"));
        smsLogin.findViewById(R.id.login_btn).performClick();
        AppRun.idle(1000);
        // An unregistered number does not log in, and the screen stays open to show the offer.
        assertFalse(smsLogin.isFinishing());

        Dialog offer = ShadowDialog.getLatestDialog();
        assertTrue(offer.isShowing());
        // The dialog's register button is found by its text in the dialog's view tree.
        AppRun.clickText(offer.getWindow().getDecorView(), smsLogin.getString(R.string.imi_register_immediate));
        Intent next = AppRun.awaitStartedActivity(1000);
        assertEquals(IvpRegisterActivity.class.getName(), next.getComponent().getClassName());
        // The register screen is started with divideEnable set to true.
        assertTrue(next.getBooleanExtra("divideEnable", false));
    }

    @Test
    public void changePasswordWithAWrongOldPasswordIsRefused() throws Exception {
        State.Account account = loggedIn("keeps@example.com", "secret11");
        Activity modify = open(AppRun.launch(settingsIntent()), R.id.ll_modify_password);
        type(modify, R.id.et_oldpsw, "notmine");
        type(modify, R.id.et_newpsw, "secret12");
        type(modify, R.id.et_acknewpsw, "secret12");
        modify.findViewById(R.id.btn_ok).performClick();
        AppRun.idle(1000);
        assertEquals(modify.getString(R.string.imi_toast_old_psw_error), ShadowToast.getTextOfLatestToast());
        assertFalse(modify.isFinishing());
        // A wrong old password leaves the server's password unchanged.
        assertEquals("secret11", account.password);
    }

    /** Starts the app with nothing saved; the splash opens the welcome screen. */
    private static Activity welcome() throws Exception {
        // This expects nothing saved. A saved login would send the splash to main and fail the
        // assertion.
        Robolectric.buildActivity(IvpSplashActivity.class).setup();
        Intent next = AppRun.awaitStartedActivity(10000);
        assertEquals(IvpWelcomeActivity.class.getName(), next.getComponent().getClassName());
        return AppRun.launch(next);
    }

    /** Clicks the button and opens the screen it starts. */
    private static Activity open(Activity activity, int button) throws Exception {
        // Waits up to 5 s for the activity that the click starts, then launches it.
        activity.findViewById(button).performClick();
        return AppRun.launch(AppRun.awaitStartedActivity(5000));
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Asks for an SMS code as a user does: the send button opens the picture-code dialog, whose
     * picture comes from the server; the code read off it is typed in and sent. Returns the SMS code
     * the server sent to the number (what its phone shows), or null when none was sent.
     */
    private static String requestSmsCode(Activity activity, String mobile) throws Exception {
        // The send button opens the picture-code dialog. A second of idling lets its picture
        // request run.
        activity.findViewById(R.id.send_verify_code_btn).performClick();
        AppRun.idle(1000);
        DialogFragment dialog = (DialogFragment) ((FragmentActivity) activity).getSupportFragmentManager()
                .findFragmentByTag("imageCodeDialog");
        ImageView picture = (ImageView) dialog.getDialog().findViewById(R.id.imi_login_dialog_iv_pic);
        // Glide fades from the placeholder to the picture once it has loaded.
        AppRun.idleUntil(() -> picture.getDrawable() instanceof TransitionDrawable, 5000);
        TransitionDrawable shown = (TransitionDrawable) picture.getDrawable();
        // The last layer of the transition is the loaded picture, not the placeholder.
        assertTrue(shown.getDrawable(shown.getNumberOfLayers() - 1) instanceof GlideBitmapDrawable);
        // The picture's code is read from the server's State, keyed by the app's device id,
        // instead of from the image.
        String pictureCode = server.state().imageCodes.get(ProtocolUtils.deviceId);
        ((EditText) dialog.getDialog().findViewById(R.id.imi_login_dialog_et)).setText(pictureCode);
        dialog.getDialog().findViewById(R.id.imi_login_dialog_btn_sure).performClick();
        AppRun.idle(1000);
        // This is null when the server sent no code, as it does for a registered number.
        return server.state().smsCodes.get(mobile);
    }

    /** An account with a bound number, saved by an earlier login; the app starts and logs in. */
    private static State.Account loggedIn(String email, String password) throws Exception {
        State.Account account = server.state().addAccount(email, password, "Member");
        // Builds a unique number from the account's uid. For example, uid 7 gives 10000007 and so
        // "13510000007".
        account.mobileNo = "135" + (10000000 + account.uid);
        // Saves the account as an earlier login would, so the splash logs in by itself.
        AppRun.saveAccount(account);
        Robolectric.buildActivity(IvpSplashActivity.class).setup();
        assertEquals(IvpMainActivity.class.getName(), AppRun.awaitStartedActivity(10000).getComponent().getClassName());
        return account;
    }

    /** The settings screen as the mine page opens it for a logged-in user. */
    private static Intent settingsIntent() {
        // The extras come from the saved user info of the current login.
        CommonDataManager.UserInfo2 user = CommonDataManager.getUserInfo(RuntimeEnvironment.getApplication());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), IvpSettingActivity.class);
        // isLogin true opens settings in its logged-in form. The fields not under test get plain
        // values: gender 0, an empty location and an empty upload URL.
        intent.putExtra("isLogin", true);
        intent.putExtra("avatarUrl", user.avatarUrl);
        intent.putExtra("nickname", user.nickName);
        intent.putExtra("gender", 0);
        intent.putExtra("location", "");
        intent.putExtra("uploadUrl", "");
        intent.putExtra("mobileNo", user.mobileNo);
        return intent;
    }
}
