/*
 * Lets a Fragment get a photo from the gallery or the camera, optionally crop it, then shrink and
 * upload it. showPhotoSourceDialog starts one of two activities for result. The fragment then
 * passes the returned uri to cropImage or uploadPickedImage, which goes through compressAndUpload
 * to uploadImage and ends in callback.onUploaded. The camera path relies on the static
 * mCaptureFileName set when the camera is launched, so a capture result must be handled after that
 * launch and before any other. That value is shared by every caller in the process.
 */
package com.welvidor.natives.ivp.common.util;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.welvidor.natives.ivp.common.CommonDataManager;
import com.welvidor.natives.ivp.common.bean.UploadImgResponse;
import com.welvidor.natives.ivp.common.http.RtHttpClient;
import com.welvidor.natives.ivp.common.widget.CustomAlertDialog;
import com.welvidor.natives.ivp.sdk.R;

import callback.UploadCallback;
import callback.ResponseCallback;
import request.UploadApi;

import java.io.File;
import java.util.Calendar;

/**
 * 图片拾取，剪切，上传工具
 */
public class ImagePickerUtils {

    /**
     * Request codes for startActivityForResult; the fragment's onActivityResult must match them to
     * choose the next step.
     */
    public static final int REQUEST_PICK_IMAGE = 1001;

    public static final int REQUEST_CAPTURE_IMAGE = 1002;

    public static final int REQUEST_CROP_IMAGE = 1003;

    public static final String MIME_IMAGE = "image/*";

    /**
     * Name, relative to CommonDataManager.photoDir, of the file the camera was told to write. It
     * is set only in showPhotoSourceDialog and read by cropImage and uploadPickedImage when
     * isCaptureImage is true.
     */
    private static String mCaptureFileName;

    /**
     * 从Gallery选择图片/拍照
     */
    public static void showPhotoSourceDialog(Context context,
            final Fragment fragment) {
        final String[] data = context.getResources().getStringArray(
                R.array.imi_photo_from_array);
        // The dialog is shown with no content, and its view is replaced by the inflated list at
        // the end of this method.
        final Dialog dialog = new CustomAlertDialog.Builder(context).create();
        dialog.show();
        View view = LayoutInflater.from(context).inflate(
                R.layout.ivp_common_list_popview, null);
        final ListView lv = (ListView) view.findViewById(R.id.list);
        final ArrayAdapter<String> listAdapter = new ArrayAdapter<String>(
                context, R.layout.ivp_common_list_text_item, data);
        lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                dialog.dismiss();
                // Index 1 of imi_photo_from_array opens the gallery picker; every other index
                // launches the camera.
                if (position == 1) {
                    Intent intent = new Intent(Intent.ACTION_PICK, null);
                    intent.setDataAndType(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            MIME_IMAGE);
                    fragment.startActivityForResult(intent, REQUEST_PICK_IMAGE);
                } else {
                    mCaptureFileName = generateFileName();
                    Intent cameraIntent = new Intent(
                            MediaStore.ACTION_IMAGE_CAPTURE);
                    // With EXTRA_OUTPUT the camera writes the full image to photoDir +
                    // mCaptureFileName, so capture results are read from that file, not from the
                    // result intent.
                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri
                            .fromFile(new File(CommonDataManager.photoDir
                                    + mCaptureFileName)));
                    fragment.startActivityForResult(cameraIntent,
                            REQUEST_CAPTURE_IMAGE);
                }
            }
        });
        lv.setAdapter(listAdapter);
        dialog.setContentView(view);
    }

    /**
     * Names the file after the current time in milliseconds, as '<millis>.jpg', so two captures in
     * the same millisecond share a name.
     */
    private static String generateFileName() {
        Calendar cal = Calendar.getInstance();
        return cal.getTimeInMillis() + ".jpg";
    }

    /**
     * 剪切图片
     * 
     * @param uri 原图的uri
     * @param fragment
     * @param isCaptureImage 是否拍照获取的图片（true的话无视uri，默认剪切拍照时指定的图片）
     */
    public static void cropImage(Uri uri, Fragment fragment,
            boolean isCaptureImage) {
        // For a capture, the passed uri is replaced by the file the camera wrote, so uri may be
        // null in that case.
        if (isCaptureImage) {
            uri = Uri.fromFile(new File(CommonDataManager.photoDir
                    + mCaptureFileName));
        }
        // Asks the system crop activity for a square 155 by 155 result, with 'return-data'
        // requesting it back in the result intent.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, MIME_IMAGE);
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 155);
        intent.putExtra("outputY", 155);
        intent.putExtra("return-data", true);
        fragment.startActivityForResult(intent, REQUEST_CROP_IMAGE);
    }

    /**
     * 上传从相册选择/摄像头拍摄拿到的照片
     * 
     * @param uri 从相册/摄像头返回的uri
     * @param context
     * @param type 上传的目标
     * @param isCaptureImage 是否是拍照得到的图片
     * @param callback 上传的回调
     */
    public static void uploadPickedImage(Uri uri, final Context context,
            final String type, boolean isCaptureImage,
            final UploadCallback callback) {
        // A capture reads the file the camera wrote to photoDir + mCaptureFileName.
        if (isCaptureImage) {
            File f = new File(CommonDataManager.photoDir + mCaptureFileName);
            compressAndUpload(context, f, type, callback);
        } else { // from Gallery
            try {
                // Resolves a gallery content uri to a file path through the MediaStore DATA
                // column. Any exception while querying or reading, including a null cursor or a
                // null path, sends control to the fallback that treats uri.getPath() as a file
                // path.
                String[] proj = { MediaStore.Images.Media.DATA };
                Cursor cursor = context.getContentResolver().query(uri, proj,
                        null, null, null);
                String path;
                try {
                    // Only the first row is read, and the finally block closes the cursor before
                    // the upload starts.
                    cursor.moveToFirst();
                    int column_index = cursor
                            .getColumnIndex(MediaStore.Images.Media.DATA);
                    path = cursor.getString(column_index);
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                compressAndUpload(context, new File(path), type, callback);
            } catch (Exception e) {
                // just in case
                compressAndUpload(context, new File(uri.getPath()), type,
                        callback);
            }
        }
    }

    /**
     * 上传一张图片
     * 
     * @param context
     * @param imageFile 图片文件
     * @param type 上传的目标
     * @param callback 上传的回调
     */
    public static void uploadImage(final Context context, File imageFile,
            final String type, final UploadCallback callback) {
        // The name sent with the upload is imageFile's own name.
        RtHttpClient.create(context)
                .setObservable(UploadApi.uploadFile(type, imageFile.getName(), imageFile))
                .setShowWaitDialog(true)
                .execute(new ResponseCallback() {
                    @Override
                    public void onNext(Object object) {
                        // The response object is cast to UploadImgResponse, so the upload call
                        // must yield that type.
                        UploadImgResponse resp = (UploadImgResponse) object;
                        handleResponse(resp);
                    }

                    public void handleResponse(UploadImgResponse resp) {
                        // Only code 200 reaches callback.onUploaded. Any other code shows the
                        // server's message as a toast, and the callback is not called.
                        if (resp.getCode() == 200) {
                            callback.onUploaded(resp);
                        } else {
                            // tip remote error
                            ToastUtils.showToast(context, resp.getMessage());
                        }
                    }
                });
    }

    /**
     * Compression runs on an io scheduler, and the result is delivered on the main thread, where
     * uploadImage starts the request with a wait dialog.
     */
    private static void compressAndUpload(final Context context, File source,
            final String type, final UploadCallback callback) {
        // source is scaled down to at most 500 px high and written to a new file, which is
        // uploaded. On error only a toast is shown and callback is never called.
        new id.zelory.compressor.Compressor.Builder(context)
                .setMaxHeight(500.0F)
                .build()
                .compressToFileAsObservable(source)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new rx.functions.Action1<File>() {

                    @Override
                    public void call(File file) {
                        uploadImage(context, file, type, callback);
                    }
                }, new rx.functions.Action1<Throwable>() {

                    @Override
                    public void call(Throwable throwable) {
                        ToastUtils.showToast(context,
                                R.string.imi_certification_step1_photo_fail);
                    }
                });
    }
}
