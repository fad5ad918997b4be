package standin.host;

import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;

/**
 * Stand-in for the phone's camera (a device, not rebuilt here), as a Robolectric shadow of
 * android.hardware.Camera set for every run in robolectric.properties: the phone has a front camera,
 * and it previews in 1280x720 too, the size the host's encoder asks for. Everything else is
 * Robolectric's own ShadowCamera.
 */
@Implements(Camera.class)
public class CameraShadow extends ShadowCamera {

    @Implementation
    protected static int getNumberOfCameras() {
        if (ShadowCamera.getNumberOfCameras() == 0) {
            Camera.CameraInfo front = new Camera.CameraInfo();
            front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
            ShadowCamera.addCameraInfo(0, front);
        }
        return ShadowCamera.getNumberOfCameras();
    }

    @Override
    @Implementation
    protected Camera.Parameters getParameters() {
        Camera.Parameters parameters = super.getParameters();
        for (Camera.Size size : parameters.getSupportedPreviewSizes()) {
            if (size.width == 1280 && size.height == 720) {
                return parameters;
            }
        }
        ((ShadowCamera.ShadowParameters) Shadow.extract(parameters)).addSupportedPreviewSize(1280, 720);
        return parameters;
    }
}
