/*
 * Displays a profile screen with avatar, nickname, gender and bound mobile number, and lets the
 * user change each one. Values arrive as intent extras in onCreate, change through dialogs,
 * sub-activities and network calls, and always go back to the caller as a RESULT_OK intent built
 * in finish(). A new avatar goes from gallery or camera to the system cropper, and an AsyncTask
 * then posts it as multipart/form-data; the JSON reply supplies the new avatar URL. A gender
 * change is held in pendingGender and becomes gender only after the server call succeeds.
 */
package com.welvidor.natives.ivp;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welvidor.natives.ivp.common.BaseActivity2;
import com.welvidor.natives.ivp.common.CommonDataManager;
import com.welvidor.natives.ivp.common.http.RtHttpClient;
import com.welvidor.natives.ivp.common.util.Logger2;
import com.welvidor.natives.ivp.common.util.PreferenceHelper;
import com.welvidor.natives.ivp.common.util.ProtocolUtils;
import com.welvidor.natives.ivp.common.widget.CustomAlertDialog;
import com.welvidor.natives.ivp.common.widget.LoadingDialog;

import callback.ResponseCallback;
import params.ApiRequestFactory;
import request.ChannelApi;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人信息页面
 * 
 */
public class IvpModifyProfileActivity extends BaseActivity2 implements View.OnClickListener {

	private static final String TAG = "IvpModifyProfileActivity";

	private ImageView avatarView;
	private TextView nickView;
	private TextView sexView;
	private TextView mobileView;
	private TextView getPrizeView;
	/**
	 * An empty string means no mobile is bound; onCreate overwrites this default with the
	 * "mobileNo" extra.
	 */
	private String mobileNo = "";
	private String avatarUrl;
	private String uploadUrl;
	private String nickname;
	private int gender;

	/**
	 * The gender picked in the dialog, kept until submitGender's callback copies it into gender.
	 */
	private int pendingGender;

	private String[] sexOptions;
	private String[] photoSourceOptions;

	/**
	 * These codes, plus the literal 2334 for binding a mobile, select the branch in
	 * onActivityResult.
	 */
	private static final int REQUEST_EDIT_NICK = 1002;
	private static final int REQUEST_CAMERA = 1003;// 拍照
	private static final int REQUEST_PICK_IMAGE = 1004;
	private static final int REQUEST_CROP = 1005;

	/**
	 * File name of the pending camera shot, stored so that onActivityResult can rebuild the same
	 * path under photoDir, because the capture intent writes to EXTRA_OUTPUT.
	 */
	private String cameraImagePath;
	private Activity activity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ivp_common_activity_modify_profile);
		setTitle(R.string.imi_modify_profile_title);
		activity = this;

		avatarView = (ImageView) findViewById(R.id.iv_avatar);
		nickView = (TextView) findViewById(R.id.tv_nick);
		sexView = (TextView) findViewById(R.id.tv_sex);
		mobileView = (TextView) findViewById(R.id.tv_bind_mobile);
		getPrizeView = (TextView) findViewById(R.id.tv_bind_getprize);

		findViewById(R.id.ll_avatar).setOnClickListener(this);
		findViewById(R.id.ll_nick).setOnClickListener(this);
		findViewById(R.id.ll_sex).setOnClickListener(this);
		findViewById(R.id.ll_bind_mobile).setOnClickListener(this);

		avatarUrl = getIntent().getStringExtra("avatarUrl");
		uploadUrl = getIntent().getStringExtra("uploadUrl");
		nickname = getIntent().getStringExtra("nickname");
		mobileNo = getIntent().getStringExtra("mobileNo");
		gender = getIntent().getIntExtra("gender", 0);

		sexOptions = getResources().getStringArray(R.array.imi_modify_profile_sex_array);
		photoSourceOptions = getResources().getStringArray(R.array.imi_photo_from_array);

		loadAvatar();
		nickView.setText(nickname);

		sexView.setText(getSexText());
		// An empty number shows the unbound label; any other number is masked, which also hides
		// the prize view.
		if (mobileNo.equalsIgnoreCase("")) {
			mobileView.setText(R.string.imi_modify_profile_unbind);

		} else {

			maskMobile(mobileNo);

		}
	}

	/**
	 * Replaces characters 3 to 6 with "xxxx", so "13812345678" shows as "138xxxx5678";
	 * StringBuilder.replace clamps the end, so "12345" becomes "123xxxx", and fewer than 3
	 * characters throws StringIndexOutOfBoundsException.
	 */
	public void maskMobile(String mobileNo2) {
		StringBuilder sb = new StringBuilder(mobileNo2);
		Logger2.info(TAG, "before,mMobileNo: " + sb);
		sb.replace(3, 7, "xxxx");
		Logger2.info(TAG, "after,mMobileNo: " + sb);
		mobileView.setText(sb);

		getPrizeView.setVisibility(View.GONE);
	}

	@Override
	public void onResume() {
		super.onResume();
		// A user id of zero or less closes the screen whenever it comes to the front; finish()
		// still returns RESULT_OK with the current values.
		if (CommonDataManager.getUserInfo(this).userId <= 0) {
			finish();
		}
	}

	private void loadAvatar() {
		loadImageFromUrl(avatarView, avatarUrl, true);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.ll_avatar) {
			avatarOnClick(v);
		} else if (id == R.id.ll_nick) {
			nickOnClick(v);
		} else if (id == R.id.ll_sex) {

			sexOnClick(v);

		} else if (id == R.id.ll_bind_mobile) {
			// Binding is offered only while no number is bound; the bind screen's "mobileNo"
			// result comes back under request code 2334.
			if (!mobileNo.equalsIgnoreCase("")) {
				showToast(R.string.imi_modify_profile_binded);
			} else {
				Intent it = new Intent(activity, IvpBindMobileActivity.class);
				it.putExtra("mobile", mobileNo);
				startActivityForResult(it, 2334);

			}
		}
	}

	/**
	 * The dialog is shown before its content view is set; tapping an option dismisses it and
	 * starts either a gallery pick or a camera capture, and both results lead to cropImage.
	 */
	public void avatarOnClick(View view) {
		final Dialog dialog = new CustomAlertDialog.Builder(this).create();
		dialog.show();
		View contentView = LayoutInflater.from(this).inflate(R.layout.ivp_common_list_popview, null);
		ListView listView = (ListView) contentView.findViewById(R.id.list);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(IvpModifyProfileActivity.this, R.layout.ivp_common_list_text_item, photoSourceOptions);
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				dialog.dismiss();
				// Position 1 is the gallery and every other position opens the camera.
				if (position == 1) {
					Intent getImage = new Intent(Intent.ACTION_PICK, null);
					getImage.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
					startActivityForResult(getImage, REQUEST_PICK_IMAGE);
				} else {
					cameraImagePath = newImageFileName();
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(CommonDataManager.photoDir + cameraImagePath)));
					startActivityForResult(intent, REQUEST_CAMERA);
				}
			}
		});
		listView.setAdapter(adapter);
		dialog.setContentView(contentView);
	}

	public void nickOnClick(View view) {

		// The daily nickname limit is kept per user id.
		int userId = CommonDataManager.getUserInfo(this).userId;
		Calendar calendar = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String dateNow = sdf.format(calendar.getTime());

		// Stored as "lastEditNick-<userId>"; if it equals today's "yyyy-MM-dd" string the edit
		// screen is not opened.
		String oldTime = PreferenceHelper.getString3("lastEditNick" + "-" + userId, this);
		// 今日修改过
		if (dateNow.equals(oldTime)) {
			showToast(R.string.imi_edit_nick_forbid);
		} else {

			Intent intent = new Intent(this, IvpEditNickActivity.class);
			intent.putExtra("nickname", nickname);
			startActivityForResult(intent, REQUEST_EDIT_NICK);
		}
	}

	/**
	 * List position p stands for gender p + 1, so the first option is gender 1 and the second is
	 * gender 2.
	 */
	public void sexOnClick(View view) {
		final Dialog dialog = new CustomAlertDialog.Builder(this).create();
		dialog.show();
		View contentView = LayoutInflater.from(this).inflate(R.layout.ivp_common_list_popview, null);
		ListView listView = (ListView) contentView.findViewById(R.id.list);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(IvpModifyProfileActivity.this, R.layout.ivp_common_list_checkedtext_item, sexOptions);
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				dialog.dismiss();
				// Choosing the current gender sends no request.
				if (gender != position + 1) {
					pendingGender = position + 1;
					submitGender();
				}
			}
		});
		listView.setAdapter(adapter);
		// Pre-checks the row of the current gender, e.g. gender 2 checks row 1.
		listView.setItemChecked(gender - 1, true);

		dialog.setContentView(contentView);
	}

	@Override
	public void finish() {
		Intent intent = new Intent();
		intent.putExtra("avatarUrl", avatarUrl);
		intent.putExtra("nickname", nickname);
		intent.putExtra("gender", gender);
		intent.putExtra("mobileNo", mobileNo);
		setResult(RESULT_OK, intent);
		super.finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent result) {
		// Cancelled or failed sub-activities are ignored and leave all fields unchanged.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_PICK_IMAGE:
				Uri uri = result.getData();
				cropImage(uri);
				break;
			case REQUEST_CAMERA:
				// Rebuilt from cameraImagePath, because the picture was saved to that file.
				Uri uriCamera = Uri.fromFile(new File(CommonDataManager.photoDir + cameraImagePath));
				cropImage(uriCamera);
				break;
			case REQUEST_CROP:
				// The cropped bitmap is in the "data" extra because cropImage requests
				// return-data.
				Bundle extras = result.getExtras();
				Bitmap photo = (Bitmap) extras.getParcelable("data");
				// A fresh timestamp name is used for the uploaded file; the task reads the name
				// from params[1] and the bitmap from params[2].
				new UploadAvatarTask().execute(uploadUrl, newImageFileName(), photo);
				break;
			case REQUEST_EDIT_NICK:
				nickname = result.getStringExtra("nickname");
				nickView.setText(nickname);
				break;
			case 2334:
				mobileNo = result.getStringExtra("mobileNo");
				Logger2.info(TAG, "273 MobileNo: " + mobileNo);
				maskMobile(mobileNo);

				break;
			}
		}
	}

	/**
	 * The loading dialog is shown in onPreExecute, the upload runs on a worker thread, and
	 * onPostExecute dismisses the dialog and reads the server reply on the main thread.
	 */
	private class UploadAvatarTask extends AsyncTask<Object, Object, Object> {

		final LoadingDialog progressDialog = new LoadingDialog(IvpModifyProfileActivity.this);

		@Override
		protected Object doInBackground(Object[] params) {
			return uploadInBackground(params);
		}

		protected String uploadInBackground(Object... params) {
			// Builds the request URL from the uploadUrl field, adding type=1, the current user id
			// and a fresh request stamp.
			String url = uploadUrl + "?type=1&userId=" + CommonDataManager.getUserInfo(IvpModifyProfileActivity.this).userId + "&requeststamp="
					+ ProtocolUtils.generateTimestampId();

			return uploadAvatar(url, (String) params[1], (Bitmap) params[2]);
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
			// A null or empty reply means uploadAvatar failed or got no body, so the network error
			// toast is shown.
			if (result == null || result.equals("")) {
				showToast(getString(R.string.imi_toast_common_net_error));
			} else {
				try {
					JSONObject object = new JSONObject((String) result);
					String code = object.getString("code");
					// Only code "200" changes avatarUrl and reloads the image; "501" and "701"
					// give a generic server error, and any other code shows the server's "message"
					// text.
					if (code.equals("200")) {
						showToast(getString(R.string.imi_toast_modify_profile_headprotrait_ok));
						avatarUrl = object.getString("url");
						loadAvatar();
					} else if (code.equals("501") || code.equals("701")) {
						showToast(getString(R.string.imi_toast_common_server_error));
					} else {
						showToast(object.getString("message"));
					}
				} catch (JSONException e) {
					// Malformed JSON prints the stack trace and shows the server error toast.
					e.printStackTrace();
					showToast(getString(R.string.imi_toast_common_server_error));
				}
			}
		}

	}

	/**
	 * Sends pendingGender with the user id through ChannelApi request 1008; the wait dialog is
	 * handled by RtHttpClient.
	 */
	private void submitGender() {
		HashMap<String, Object> params = ApiRequestFactory.infoParams(CommonDataManager.getUserInfo(this).userId, Integer.valueOf(pendingGender), 2);
		RtHttpClient.create(this).setShowWaitDialog(true).setObservable(ChannelApi.requestFourth(params, 1008)).execute(new ResponseCallback() {

			@Override
			public void onNext(Object object) {
				// Only a successful onNext commits the change; if the call fails, gender and its
				// label stay as they were.
				updateGender((JSONObject) object);
			}

			public void updateGender(JSONObject object) {
				gender = pendingGender;
				sexView.setText(getSexText());
			}
		});
	}

	private String getSexText() {
		// Gender 1 and 2 map to sexOptions[0] and [1]; 0, which is the default when the extra is
		// missing, and any other value show an empty label.
		return (gender > 0 && gender < 3) ? sexOptions[gender - 1] : "";
	}

	/**
	 * 裁剪图片
	 * 
	 * @param uri
	 */
	public void cropImage(Uri uri) {
		// Asks the system cropper for a 1:1 crop scaled to 155 by 155 and returned inline as a
		// bitmap, whose result arrives under REQUEST_CROP.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, IMAGE_MIME_TYPE);
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 155);
		intent.putExtra("outputY", 155);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, REQUEST_CROP);
	}

	public String newImageFileName() {
		Calendar calendar = Calendar.getInstance();
		// Yields "<millis>.jpg", so two names made in the same millisecond would match.
		return calendar.getTimeInMillis() + ".jpg";
	}

	public static final String IMAGE_MIME_TYPE = "image/*";

	/**
	 * 上传服务器具体实现方法
	 * 
	 * @param actionUrl
	 *            上传路径
	 * @param imgFileName
	 *            图片文件名
	 * @param avatar
	 *            图片
	 * @return 服务器响应，失败时为 null
	 */
	private String uploadAvatar(String actionUrl, String imgFileName, Bitmap avatar) {
		// Writes one multipart part named "pic": an opening boundary, part headers, the JPEG bytes
		// and a closing boundary ending in "--". It returns the response body or null on any
		// exception.
		Logger2.debug(TAG, "begin upload file: " + actionUrl + "/" + imgFileName);

		String result = null;
		String BOUNDARY = "----AndroidFormBoundary564656259aefd"; // 数据分隔线
		String MULTIPART_FORM_DATA = "multipart/form-data";
		String CONTENT_TYPE = MULTIPART_FORM_DATA + "; boundary=" + BOUNDARY;
		HttpURLConnection conn = null;
		DataOutputStream dos = null;
		BufferedReader reader = null;
		try {
			URL url = new URL(actionUrl);
			conn = (HttpURLConnection) url.openConnection();
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			// The session header carries the user info's session id.
			conn.setRequestProperty("sessionId", CommonDataManager.getUserInfo(this).sessionId);
			conn.setRequestProperty("Connection", "keep-alive");
			conn.setRequestProperty("Content-Type", CONTENT_TYPE);
			conn.connect();
			dos = new DataOutputStream(conn.getOutputStream());

			String start = "--" + BOUNDARY + "\r\n";
			String disposition = "Content-Disposition: form-data; name=\"pic\"; filename=\"" + imgFileName + "\"\r\n";
			String contentType = "Content-Type: image/jpeg\r\n\r\n";
			String end = "\r\n--" + BOUNDARY + "--\r\n";

			dos.write(start.getBytes());
			dos.write(disposition.getBytes());
			dos.write(contentType.getBytes());

			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// The JPEG at quality 75 is built in memory and then copied to the connection 1 KB at
			// a time.
			avatar.compress(Bitmap.CompressFormat.JPEG, 75/* 图片压缩质量 */, baos);
			InputStream is = new ByteArrayInputStream(baos.toByteArray());
			byte[] buffer = new byte[1024 * 1];
			int len = 0;
			while ((len = is.read(buffer)) != -1) {
				dos.write(buffer, 0, len);
			}
			// The closing boundary has the same text as the opening one plus a trailing "--",
			// which marks the end of the multipart body.
			byte[] endData = end.getBytes();
			dos.write(endData);

			is.close();
			dos.flush();

			reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
			StringBuilder sb = new StringBuilder();
			String line;
			// Response lines are joined without their line breaks before the JSON is parsed.
			while ((line = reader.readLine()) != null) {
				Logger2.debug(TAG, line);
				sb.append(line);
			}
			result = sb.toString();
			reader.close();
			dos.close();
			Logger2.debug(TAG, "end upload file");
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure, including a non-2xx status that makes getInputStream throw, becomes
			// null, which onPostExecute shows as a network error.
			result = null;
		} finally {
			// Runs on success too; closing the already closed reader and stream again is absorbed
			// by closeQuietly.
			closeQuietly(reader);
			closeQuietly(dos);
			if (conn != null) {
				conn.disconnect();
			}
		}
		return result;
	}

	/**
	 * Accepts null and prints close errors instead of throwing them, so cleanup in a finally block
	 * cannot hide the result.
	 */
	private static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
