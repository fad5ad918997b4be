/*
 * Single callback receiving the response object of an image upload.
 */
package callback;

import com.welvidor.natives.ivp.common.bean.UploadImgResponse;

public interface UploadCallback {
    void onUploaded(UploadImgResponse uploadImgResponse);
}
