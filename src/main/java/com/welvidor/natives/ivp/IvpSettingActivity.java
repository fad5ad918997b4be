/*
 * Shows the settings screen in one of two layouts, chosen in onCreate from the "isLogin" extra and
 * the stored user id. The signed-in layout edits the profile that arrives as intent extras:
 * avatar, nickname, gender and mobile number. Some edits open another activity whose result comes
 * back through onActivityResult; others send a server request whose callback updates the field and
 * its view. An avatar change is a chain: pick or capture, then the system crop, then
 * AvatarUploadTask posts the bitmap as multipart form data off the main thread. Both layouts can
 * check for updates through managed dialogs, and finish returns the edited fields to the caller.
 */
package com.welvidor.natives.ivp;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welvidor.natives.ivp.common.BaseActivity2;
import com.welvidor.natives.ivp.common.CommonDataManager;
import com.welvidor.natives.ivp.common.http.RtHttpClient;
import com.welvidor.natives.ivp.common.util.Logger2;
import com.welvidor.natives.ivp.common.util.PreferenceHelper;
import com.welvidor.natives.ivp.common.util.ProtocolUtils;
import com.welvidor.natives.ivp.common.util.SystemUtils;
import com.welvidor.natives.ivp.common.widget.CustomAlertDialog;
import com.welvidor.natives.ivp.common.widget.LoadingDialog;
import callback.ResponseCallback;
import request.ChannelApi;
import params.ApiRequestFactory;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.DataOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class IvpSettingActivity extends BaseActivity2 implements View.OnClickListener {
    private static final String TAG = "IvpSettingActivity";
    private static final String IMAGE_TYPE = "image/*";

    /**
     * Ids passed to showDialog and matched in onCreateDialog; the update dialog takes its text
     * from a Bundle.
     */
    private static final int DIALOG_NO_UPDATE = 0;
    private static final int DIALOG_UPDATE = 1;

    /**
     * Request codes matched in onActivityResult; the bind-mobile screen uses the literal 2334
     * rather than a constant.
     */
    private static final int REQUEST_EDIT_NICK = 1002;
    private static final int REQUEST_CAPTURE = 1003;
    private static final int REQUEST_PICK = 1004;
    private static final int REQUEST_CROP = 1005;

    private View modifyPasswordView;
    private View exchangeView;
    private View feedbackView;
    private View checkUpdateView;
    private View aboutView;
    private Button logoutButton;
    private Context context;

    /**
     * Set from the update-check reply and read when the download button is pressed.
     */
    private String updateFilePath = "";
    private String mobileNo = "";
    private boolean isLogin;
    private String avatarUrl;
    private String uploadUrl;
    private String nickname;
    /**
     * gender is the confirmed value, where 1 and 2 index sexOptions from one; newGender holds the
     * pick until the server request returns.
     */
    private int gender;
    private int newGender;

    private String[] sexOptions;
    private String[] photoSourceOptions;

    /**
     * Built once per activity instance from the current time in milliseconds. The camera output
     * file, the crop source and the uploaded file name all use this name, so every step of one
     * avatar change refers to the same file.
     */
    private String photoFileName;

    private ImageView avatarView;
    private TextView nickView;
    private TextView sexView;
    private TextView mobileView;
    private TextView bindPrizeView;
    private TextView versionView;
    private TextView divideView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = IvpSettingActivity.this;

        // Must run first: isLogin chooses the layout, and the profile fields and sexOptions feed
        // refreshProfile.
        readIntentExtras();
        // Both conditions must hold; a caller that passes isLogin true while no user id is stored
        // gets the signed-out layout.
        if (isLogin && CommonDataManager.getUserId() > 0) {
            setContentView(R.layout.ivp_common_activity_setting);
            // initLoggedInViews calls initCommonViews, and bindLoggedInListeners calls
            // bindCommonListeners, so the signed-in path also sets up every view the signed-out
            // path uses.
            initLoggedInViews();
            bindLoggedInListeners();
            refreshProfile();
        } else {
            setContentView(R.layout.ivp_activity_setting_not_login);
            initCommonViews();
            bindCommonListeners();
            showVersionInfo();
        }
        setTitle(R.string.imi_setting_title);
    }

    private void refreshProfile() {
        loadAvatar();

        nickView.setText(nickname);
        sexView.setText(getSexText());
        // An empty or absent number shows the unbound label; any other number goes to showMobile,
        // which masks it.
        if (TextUtils.isEmpty(mobileNo)) {
            mobileView.setText(R.string.imi_modify_profile_unbind);
        } else {
            showMobile(mobileNo);
        }
        showVersionInfo();
    }

    private void showVersionInfo() {
        versionView.setText(String.format(Locale.getDefault(), getString(R.string.imi_setting_current_version), SystemUtils.getAppVersionName(this)));
        // Hides the zone label for this fromType. For any other fromType, getDivide returning 2
        // picks the second-zone text and any other value the first-zone text.
        if (ProtocolUtils.fromType == 1114) {
            divideView.setVisibility(View.INVISIBLE);
        } else {
            if (ProtocolUtils.getDivide(this) == 2) {
                divideView.setText(getString(R.string.imi_setting_divide, getString(R.string.imi_login_divide_2zone)));
            } else {
                divideView.setText(getString(R.string.imi_setting_divide, getString(R.string.imi_login_divide_1zone)));
            }
        }
    }

    private void readIntentExtras() {
        isLogin = getIntent().getBooleanExtra("isLogin", false);
        avatarUrl = getIntent().getStringExtra("avatarUrl");
        uploadUrl = getIntent().getStringExtra("uploadUrl");
        nickname = getIntent().getStringExtra("nickname");
        mobileNo = getIntent().getStringExtra("mobileNo");
        gender = getIntent().getIntExtra("gender", 0);
        // Loaded here so that getSexText, called from refreshProfile, has labels to index.
        sexOptions = getResources().getStringArray(R.array.imi_modify_profile_sex_array);
        photoSourceOptions = getResources().getStringArray(R.array.imi_photo_from_array);
        photoFileName = Calendar.getInstance().getTimeInMillis() + ".jpg";
    }

    private void initLoggedInViews() {
        initCommonViews();
        avatarView = (ImageView) findViewById(R.id.iv_avatar);
        nickView = (TextView) findViewById(R.id.tv_nick);
        sexView = (TextView) findViewById(R.id.tv_sex);

        mobileView = (TextView) findViewById(R.id.tv_bind_mobile);
        bindPrizeView = (TextView) findViewById(R.id.tv_bind_getprize);
        modifyPasswordView = findViewById(R.id.ll_modify_password);
        exchangeView = findViewById(R.id.ll_exchange);
        feedbackView = findViewById(R.id.ll_feedback);
        logoutButton = (Button) findViewById(R.id.btn_login_out);

        // Hides the modify-password entry whenever the stored user has a non-empty openId.
        if (CommonDataManager.getUserInfo(this).openId.length() > 0) {
            modifyPasswordView.setVisibility(View.GONE);
        } else {
            modifyPasswordView.setVisibility(View.VISIBLE);
        }

    }

    private void initCommonViews() {
        versionView = (TextView) findViewById(R.id.tv_version);
        divideView = (TextView) findViewById(R.id.tv_divide);
        checkUpdateView = findViewById(R.id.ll_check_update);
        aboutView = findViewById(R.id.ll_about);

        // Hides the About entry on this channel; its listener is still bound, but a GONE view
        // cannot be tapped.
        if (SystemUtils.is1151Channel()) {
            aboutView.setVisibility(View.GONE);
        }
    }

    private void bindLoggedInListeners() {
        findViewById(R.id.ll_avatar).setOnClickListener(this);
        findViewById(R.id.ll_nick).setOnClickListener(this);
        findViewById(R.id.ll_sex).setOnClickListener(this);
        findViewById(R.id.ll_bind_mobile).setOnClickListener(this);
        bindCommonListeners();
        modifyPasswordView.setOnClickListener(this);
        exchangeView.setOnClickListener(this);
        checkUpdateView.setOnClickListener(this);
        feedbackView.setOnClickListener(this);
        logoutButton.setOnClickListener(this);
    }

    private void bindCommonListeners() {
        checkUpdateView.setOnClickListener(this);
        aboutView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Serves both layouts; the cases for views that exist only in the signed-in layout never
        // match on the signed-out one.
        switch (view.getId()) {
            case R.id.ll_check_update:
                checkUpdate();
                break;
            case R.id.ll_about:
                startActivity(new Intent(this, IvpAboutActivity.class));
                break;
            case R.id.ll_avatar:
                showAvatarPicker();
                break;
            case R.id.ll_nick:
                editNick();
                break;
            case R.id.ll_sex:
                showSexPicker();
                break;
            case R.id.ll_modify_password:
                startActivity(new Intent(this, IvpModifyPasswordActivity.class));
                break;
            case R.id.ll_exchange:
                startActivity(new Intent(this, ExchangeCodeActivity.class));
                break;
            case R.id.ll_bind_mobile:
                // A bound number only raises a toast. The bind screen opens only when no number is
                // set, and its reply is read under request code 2334 in onActivityResult.
                if (!TextUtils.isEmpty(mobileNo)) {
                    showToast(R.string.imi_modify_profile_binded);
                } else {
                    Intent intent = new Intent(context, IvpBindMobileActivity.class);
                    intent.putExtra("mobile", mobileNo);
                    startActivityForResult(intent, 2334);
                }
                break;
            case R.id.ll_feedback:
                startActivity(new Intent(this, IvpFeedbackActivity.class));
                break;
            case R.id.btn_login_out:
                // Clears user info before finish runs; for this fromType, doLogin is also called
                // first.
                CommonDataManager.clearUserInfo(this);
                if (ProtocolUtils.fromType == 1145) {
                    doLogin();
                }
                finish();
                break;
        }
    }

    /**
     * Returns the profile as edited here to MineFragment, which copies avatarUrl, nickname, gender
     * and mobileNo back on RESULT_OK. Only the logged-in layout edits them; after a logout no
     * result is set.
     */
    @Override
    public void finish() {
        if (isLogin && CommonDataManager.getUserId() > 0) {
            Intent intent = new Intent();
            intent.putExtra("avatarUrl", avatarUrl);
            intent.putExtra("nickname", nickname);
            intent.putExtra("gender", gender);
            intent.putExtra("mobileNo", mobileNo);
            setResult(RESULT_OK, intent);
        }
        super.finish();
    }

    /**
     * 从相册获得图片之后, 拍照获得图片之后, onActivityResult会被调用, 您可以在里面做裁剪操作
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Drops cancelled or failed results before any case reads data.
        if (resultCode != RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case REQUEST_EDIT_NICK:
                nickname = data.getStringExtra("nickname");
                nickView.setText(nickname);
                break;

            case REQUEST_CAPTURE:
                // showAvatarPicker gave the camera this file as EXTRA_OUTPUT, so the crop starts
                // from that path rather than from the returned data.
                cropImage(Uri.fromFile(new File(CommonDataManager.photoDir + photoFileName)));
                break;

            case REQUEST_PICK:
                cropImage(data.getData());
                break;

            case REQUEST_CROP:
                // cropImage asked for return-data, so the 155 by 155 bitmap comes back in the
                // "data" extra. AvatarUploadTask does not read the first execute argument; it
                // builds its own URL from the uploadUrl field.
                Bitmap bitmap = data.getExtras().getParcelable("data");
                new AvatarUploadTask().execute(uploadUrl, photoFileName, bitmap);
                break;

            case 2334:
                // The bind screen returns the new number as "mobileNo"; showMobile masks it and
                // hides the bind-prize label.
                mobileNo = data.getStringExtra("mobileNo");
                Logger2.info(TAG, "273 MobileNo: " + mobileNo);
                showMobile(mobileNo);
                break;

            default:
                break;
        }
    }

    private void checkUpdate() {
        // Sends the user id and the current version name; the reply goes to handleUpdateResponse.
        HashMap<String, Object> params = ApiRequestFactory.oldVersionParams(CommonDataManager.getUserInfo(this).userId,
                SystemUtils.getAppVersionName(this));
        RtHttpClient.create(this).setShowWaitDialog(true)
                .setObservable(ChannelApi.requestSecond(params, 1009))
                .execute(new ResponseCallback<JSONObject>() {
                    @Override
                    public void onNext(JSONObject response) {
                        handleResult(response);
                    }

                    public void handleResult(JSONObject result) {
                        handleUpdateResponse(result);
                    }
                });
    }

    private void handleUpdateResponse(JSONObject result) {
        try {
            // Only the message "success" means an update exists. getString throws for a missing
            // key, which reaches the catch, and then no dialog is shown.
            if (result.getString("message").equals("success")) {
                updateFilePath = result.getString("file_path");
                Bundle bundle = new Bundle();
                bundle.putString("newVersion", result.getString("new_version"));
                bundle.putString("versionMessage", result.getString("version_message"));
                // The bundle arrives as args in onCreateDialog.
                showDialog(DIALOG_UPDATE, bundle);
            } else {
                showDialog(DIALOG_NO_UPDATE, null);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected Dialog onCreateDialog(int id, Bundle args) {
        // Activity keeps a managed dialog per id after its first onCreateDialog. For that reason
        // every button and cancel path calls removeDialog, so the next showDialog builds the
        // dialog again with fresh args, such as a newer version string.
        Dialog dialog = null;
        switch (id) {
            case DIALOG_NO_UPDATE:
                dialog = new CustomAlertDialog.Builder(this)
                        .setTitle(R.string.imi_setting_update_no_title)
                        .setMessage(R.string.imi_setting_update_no_msg)
                        .setPositiveButton(R.string.imi_common_button_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                removeDialog(DIALOG_NO_UPDATE);
                            }
                        })
                        .create();
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        removeDialog(DIALOG_NO_UPDATE);
                    }
                });
                break;
            case DIALOG_UPDATE:
                dialog = new CustomAlertDialog.Builder(this)
                        .setTitle(getString(R.string.imi_setting_update_title, args.getString("newVersion")))
                        .setMessage(getString(R.string.imi_setting_update_msg, args.getString("versionMessage")))
                        .setPositiveButton(R.string.imi_common_button_download, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                removeDialog(DIALOG_UPDATE);
                                // Removes the dialog and then starts the download from the path
                                // stored by the last update check.
                                SystemUtils.downloadApk(IvpSettingActivity.this, updateFilePath);
                            }
                        })
                        .setNegativeButton(R.string.imi_common_button_cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                removeDialog(DIALOG_UPDATE);
                            }
                        }).create();
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        removeDialog(DIALOG_UPDATE);
                    }
                });
            default:
                break;
        }
        return dialog;
    }

    private void showAvatarPicker() {
        // Shows the dialog first; its content is replaced with the list view at the end of this
        // method.
        final Dialog dialog = new CustomAlertDialog.Builder(this).create();
        dialog.show();

        View popView = LayoutInflater.from(this).inflate(R.layout.ivp_common_list_popview, null);

        ListView lv = (ListView) popView.findViewById(R.id.list);
        ArrayAdapter adapter = new ArrayAdapter<>(this, R.layout.ivp_common_list_text_item, photoSourceOptions);
        lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long itemId) {
                dialog.dismiss();

                Intent intent;
                // Position 1 opens the gallery. Every other position, including 0, opens the
                // camera, which writes to the shared photo file.
                if (position == 1) {
                    // 从相册获取图片
                    intent = new Intent("android.intent.action.PICK", null);
                    intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_TYPE);
                    startActivityForResult(intent, REQUEST_PICK);
                } else {
                    // 拍照获取图片
                    intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(
                            CommonDataManager.photoDir + photoFileName)));
                    startActivityForResult(intent, REQUEST_CAPTURE);
                }
            }
        });
        lv.setAdapter(adapter);

        dialog.setContentView(popView);
    }

    private void loadAvatar() {
        loadImageFromUrl(avatarView, avatarUrl, true);
    }

    private void editNick() {
        int userId = CommonDataManager.getUserInfo(this).userId;
        Calendar calendar = Calendar.getInstance();
        // Refuses editing when the preference stored under "lastEditNick-" plus the user id equals
        // today's yyyy-MM-dd string. Any other value, including none, opens the edit screen with
        // the current nickname.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

        String tempLastEditNickDay = sdf.format(calendar.getTime());
        String lastEditNickDay = PreferenceHelper.getString3("lastEditNick-" + userId, this);
        if (tempLastEditNickDay.equals(lastEditNickDay)) {
            showToast(R.string.imi_edit_nick_forbid);
        } else {
            Intent intent = new Intent(this, IvpEditNickActivity.class);
            intent.putExtra("nickname", nickname);
            startActivityForResult(intent, REQUEST_EDIT_NICK);
        }
    }

    private void showSexPicker() {
        final Dialog dialog = new CustomAlertDialog.Builder(this).create();

        dialog.show();

        View popView = LayoutInflater.from(this).inflate(R.layout.ivp_common_list_popview, null);

        ListView lv = (ListView) popView.findViewById(R.id.list);

        ArrayAdapter adapter = new ArrayAdapter<>(this, R.layout.ivp_common_list_checkedtext_item, sexOptions);
        lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long itemId) {
                dialog.dismiss();

                // List position p stands for gender p+1, and picking the current one sends
                // nothing. With gender 2, tapping position 0 sets newGender to 1 and calls
                // updateSex.
                if (gender != position + 1) {
                    newGender = position + 1;
                    updateSex();
                }
            }
        });
        lv.setAdapter(adapter);
        // Pre-checks the row of the current gender.
        lv.setItemChecked(gender - 1, true);

        dialog.setContentView(popView);
    }

    private void updateSex() {
        // gender takes the new value only in the callback, so the view keeps the old label until a
        // reply arrives. The callback updates it for any reply that reaches onNext, without
        // checking a code.
        HashMap<String, Object> params = ApiRequestFactory.infoParams(CommonDataManager.getUserInfo(this).userId,
                newGender, 2);
        RtHttpClient.create(this).setShowWaitDialog(true)
                .setObservable(ChannelApi.requestFourth(params, 1008))
                .execute(new ResponseCallback<JSONObject>() {
                    @Override
                    public void onNext(JSONObject response) {
                        handleResult(response);
                    }

                    public void handleResult(JSONObject result) {
                        gender = newGender;
                        sexView.setText(getSexText());
                    }
                });
    }

    private String getSexText() {
        // Only 1 and 2 map to a label (indexes 0 and 1); 0 or any other value gives an empty
        // string.
        return gender > 0 && gender < 3 ? sexOptions[gender - 1] : "";
    }

    /**
     * Asks for a square 1:1 crop scaled to 155 by 155 and returned inline as data, which the
     * REQUEST_CROP case reads.
     */
    private void cropImage(Uri uri) {
        // 调用系统中自带的图片剪裁
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, IMAGE_TYPE);
        intent.putExtra("crop", "true");

        // X方向上的比例
        intent.putExtra("aspectX", 1);
        // Y方向上的比例
        intent.putExtra("aspectY", 1);
        // 裁剪区的宽
        intent.putExtra("outputX", 155);
        // 裁剪区的高
        intent.putExtra("outputY", 155);
        // 是否需要返回
        intent.putExtra("return-data", true);
        startActivityForResult(intent, REQUEST_CROP);
    }

    /**
     * Posts the bitmap as one multipart/form-data part named "pic" and returns the response body,
     * or null if anything throws.
     */
    private String uploadAvatar(String uploadUrl, String fileName, Bitmap bitmap) {
        Logger2.debug(TAG, "begin upload file: " + uploadUrl + "/" + fileName);

        String result = null;
        HttpURLConnection conn = null;
        DataOutputStream ds = null;
        BufferedReader reader = null;

        try {

            URL url = new URL(uploadUrl);
            conn = (HttpURLConnection) url.openConnection();
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");

            conn.setRequestProperty("sessionId", CommonDataManager.getUserInfo(this).sessionId);
            conn.setRequestProperty("Connection", "keep-alive");
            // This boundary must match the one written into the body below, where each delimiter
            // adds a leading "--" and the closing one also a trailing "--".
            conn.setRequestProperty("Content-Type", "multipart/form-data" + "; boundary=" + "----AndroidFormBoundary564656259aefd");

            conn.connect();

            ds = new DataOutputStream(conn.getOutputStream());
            String head = "--" + "----AndroidFormBoundary564656259aefd" + "\r\n";
            String contentDisposition = "Content-Disposition: form-data; name=\"pic\"; filename=\"" + fileName + "\"\r\n";
            String end = "\r\n" + "--" + "----AndroidFormBoundary564656259aefd" + "--" + "\r\n";

            ds.write(head.getBytes());
            ds.write(contentDisposition.getBytes());
            ds.write("Content-Type: image/jpeg\r\n\r\n".getBytes());

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Re-encodes the bitmap as JPEG at quality 75, then copies it to the request in
            // 1024-byte chunks.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 75, baos);
            InputStream isBm = new ByteArrayInputStream(baos.toByteArray());

            byte[] buffer = new byte[1024];
            int bytesRead;
            while ((bytesRead = isBm.read(buffer)) != -1) {
                ds.write(buffer, 0, bytesRead);
            }

            ds.write(end.getBytes());
            isBm.close();
            ds.flush();

            InputStream is = conn.getInputStream();
            reader = new BufferedReader(new InputStreamReader(is));

            String line;
            // Joins response lines without line breaks; an empty body gives "" rather than null.
            result = "";
            while ((line = reader.readLine()) != null) {
                Logger2.debug(TAG, line);
                result = result.concat(line);
            }

            reader.close();
            ds.close();
            Logger2.debug(TAG, "end upload file");
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure returns null, including an HTTP error status that makes getInputStream
            // throw; onPostExecute shows null as a network error.
            result = null;
        } finally {
            // Closes again here to cover paths where an exception skipped the closes above;
            // closeQuietly ignores nulls and close failures.
            closeQuietly(reader);
            closeQuietly(ds);
            if (conn != null) {
                conn.disconnect();
            }
        }

        return result;
    }

    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }

    private void showMobile(String mobile) {
        // Keeps the first three characters, replaces characters 3 to 6 with "xxxx" and keeps the
        // rest, so "12345678901" becomes "123xxxx8901". StringBuilder.replace cuts the end down to
        // the length, but the input needs at least 3 characters, because a start past the length
        // throws.
        StringBuilder mobileSb = new StringBuilder(mobile);
        Logger2.info(TAG, "before,mMobileNo: " + mobileSb);
        mobileSb = mobileSb.replace(3, 7, "xxxx");
        Logger2.info(TAG, "after,mMobileNo: " + mobileSb);
        mobileView.setText(mobileSb);
        bindPrizeView.setVisibility(View.GONE);
    }


    /**
     * Runs the upload off the main thread, with a loading dialog shown from onPreExecute until
     * onPostExecute.
     */
    private class AvatarUploadTask extends AsyncTask<Object, Object, Object> {

        final LoadingDialog progressDialog = new LoadingDialog(IvpSettingActivity.this);

        protected String uploadInBackground(Object... params) {
            // Builds the URL from the activity's uploadUrl field, with type, user id and a
            // timestamp id as query values. params[1] is the file name and params[2] is the
            // bitmap.
            String uploadUrl = IvpSettingActivity.this.uploadUrl + "?type=1&userId="
                    + CommonDataManager.getUserInfo(IvpSettingActivity.this).userId + "&requeststamp="
                    + ProtocolUtils.generateTimestampId();

            return uploadAvatar(uploadUrl, (String) params[1], (Bitmap) params[2]);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return uploadInBackground(params);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog.show();
            progressDialog.applyDimWindow();
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);

            progressDialog.dismiss();

            // Treats a null from uploadAvatar or an empty body as a network error.
            if (result == null || result.equals("")) {
                showToast(getString(R.string.imi_toast_common_net_error));
            } else {
                JSONObject obj;
                try {
                    obj = new JSONObject((String) result);
                    // "200" stores the returned url and reloads the avatar; "501" and "701" show
                    // the common server error; any other code shows the server's own message.
                    switch (obj.getString("code")) {
                        case "200":
                            showToast(getString(R.string.imi_toast_modify_profile_headprotrait_ok));
                            avatarUrl = obj.getString("url");
                            loadAvatar();
                            break;
                        case "501":
                        case "701":
                            showToast(getString(R.string.imi_toast_common_server_error));
                            break;
                        default:
                            showToast(obj.getString("message"));
                            break;
                    }
                } catch (JSONException e) {
                    // An unparsable body or a missing key ends here with the server-error toast.
                    e.printStackTrace();
                    showToast(getString(R.string.imi_toast_common_server_error));
                }

            }
        }

    }


}
