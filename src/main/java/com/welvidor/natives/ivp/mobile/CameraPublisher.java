/*
 * Captures camera preview frames and microphone audio and feeds both to an ImiEncoder.
 * startPublish starts the encoder first. It then opens the camera with an NV21 preview at the
 * encoder's width and height, and starts an audio thread that reads PCM and calls encodeAudio
 * directly. Camera frames arrive in onPreviewFrame in one reused buffer; handleFrame updates the
 * fps estimate and queues a copy on a FrameQueueThread, whose worker calls onData and so
 * encodeVideo. stop releases the audio thread, the camera and the encoder in that order, then ends
 * the queue worker.
 */
package com.welvidor.natives.ivp.mobile;

import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.hardware.Camera;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import chat.ChatService;

import com.welvidor.quavevo.ImiEncoder;
import com.welvidor.natives.ivp.common.util.Logger2;

import java.io.IOException;
import java.util.List;

public class CameraPublisher
        implements Camera.PreviewCallback, SurfaceHolder.Callback, FrameQueueThread.FrameSink {
    private static final String TAG = "ImiPublisher";
    /**
     * Gates the audio loop: it is set before the audio thread starts so the loop's first check
     * passes, and stopAudioThread clears it to end the loop.
     */
    private boolean recording = false;
    private Camera camera;
    private SurfaceView surfaceView;
    /**
     * Rotation in degrees applied by openCamera; changing it affects only the next openCamera.
     */
    private int displayOrientation = 90;
    private byte[] previewBuffer;
    /**
     * previewWidth and previewHeight feed only attachPreview's layout; openCamera takes its size
     * from encoder.getWidth and getHeight.
     */
    private int previewWidth;
    private int previewHeight;
    private AudioRecord audioRecord;
    private Thread audioThread;
    private int cameraId = 0;
    private double fps;
    private int frameCount;
    private long frameStartTime;
    private FrameQueueThread frameQueue = new FrameQueueThread(this);
    private ImiEncoder encoder = new ImiEncoder();
    List<Camera.Size> previewSizes;

    /**
     * With more than one camera, picks the highest id and marks the encoder front-facing without
     * reading that camera's CameraInfo; otherwise id 0 is used and marked not front-facing.
     */
    public CameraPublisher() {
        Logger2.error(TAG, "==> Camera Num: " + Camera.getNumberOfCameras());
        cameraId = 0;
        encoder.setFrontCamera(false);
        if (Camera.getNumberOfCameras() > 1) {
            cameraId = Camera.getNumberOfCameras() - 1;
            encoder.setFrontCamera(true);
        }
    }

    public boolean startPublishing(String url) {
        return startPublish(url);
    }

    /**
     * Returns true only if the encoder starts and the camera opens. If the camera fails, the
     * encoder is stopped again, and the audio thread is created only after both succeed.
     */
    public boolean startPublish(String outputPath) {
        boolean hasStarted = false;
        boolean encoderSuccess = encoder.start(outputPath);
        if (encoderSuccess) {
            boolean cameraSuccess = openCamera();
            if (cameraSuccess) {
                audioThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_AUDIO);
                        recordAudioLoop();
                    }
                });
                recording = true;
                audioThread.start();
                hasStarted = true;
            } else {
                encoder.stop();
            }
        }

        return hasStarted;
    }

    /**
     * The audio thread is joined before encoder.stop, so no encodeAudio call from it follows the
     * stop, and the camera is closed first so no new preview frames arrive.
     */
    private void releaseResources() {
        stopAudioThread();
        closeCamera();
        encoder.stop();
    }

    public void stop() {
        releaseResources();

        frameQueue.setRunning(false);
    }

    public void pause() {
        encoder.pause();
    }

    public void resume() {
        encoder.resume();
    }

    public boolean isRunning() {
        return encoder.isRunning();
    }

    public double getFps() {
        return fps;
    }

    public int getCameraId() {
        return cameraId;
    }

    public int getCameraCount() {
        if (camera != null) {
            return Camera.getNumberOfCameras();
        }
        return -1;
    }

    /**
     * Stores the size for attachPreview and forwards it to the encoder; attachPreview divides by
     * both values, so call this first with nonzero ones.
     */
    public void setPreviewSize(int previewWidth, int previewHeight) {
        this.previewWidth = previewWidth;
        this.previewHeight = previewHeight;
        encoder.setPreviewSize(previewWidth, previewHeight);

    }

    public void setEncoderParams(int width, int height) {
        encoder.setEncodeSize(width, height);
    }

    public void setBitrate(int targetBitrate) {
        encoder.setBitrate(targetBitrate);
    }

    public void setDisplayOrientation(int displayOrientation) {
        this.displayOrientation = displayOrientation;
    }

    public void startEncoding() {
        encoder.startEncoding();
    }

    public void stopEncoding() {
        encoder.stopEncoding();
    }

    /**
     * Stores id even when it is out of range, and updates the encoder's front flag only for a
     * valid id; for an invalid id openCamera then returns false and no camera stays open.
     */
    public void switchCamera(int id) {
        cameraId = id;
        if (id >= 0 && id < Camera.getNumberOfCameras()) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(id, info);
            encoder.setFrontCamera(info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT);
        }
        closeCamera();
        encoder.reset();
        openCamera();
    }

    /**
     * 设置闪关灯
     *
     * @param on 是否打开
     */
    public void setFlashOn(boolean on) {
        // Changes the mode only when it differs from the current one and the wanted mode (TORCH
        // for on, OFF for off) is supported; otherwise it logs or does nothing.
        if (camera != null) {
            Camera.Parameters params = camera.getParameters();
            if (params != null) {
                List<String> flashModes = params.getSupportedFlashModes();
                if (flashModes != null) {
                    String flashMode = params.getFlashMode();
                    if (on && !Camera.Parameters.FLASH_MODE_TORCH.equals(flashMode)) {
                        if (flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
                            params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                            camera.setParameters(params);
                        } else {
                            Logger2.error(TAG, "FLASH_MODE_TORCH not supported");
                        }
                    }

                    if (!on && !Camera.Parameters.FLASH_MODE_OFF.equals(flashMode)) {
                        if (flashModes.contains(Camera.Parameters.FLASH_MODE_OFF)) {
                            params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                            camera.setParameters(params);
                        } else {
                            Logger2.error(TAG, "FLASH_MODE_OFF not supported");
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns false without changes when a camera is already open or cameraId is outside
     * 0..count-1. When the encoder size is unsupported or the surface cannot be set, it closes the
     * camera and returns false.
     */
    public boolean openCamera() {

        if (camera != null) {
            return false;
        }

        if (cameraId > Camera.getNumberOfCameras() - 1 || cameraId < 0) {
            return false;
        }

        Logger2.error(TAG, "==> open camera id: " + cameraId);
        try {
            camera = Camera.open(cameraId);
        } catch (Exception e) {
            return false;
        }
        Logger2.error(TAG, "==> config w: "
                + encoder.getWidth() + "| h: " + encoder.getHeight());
        Camera.Parameters params = camera.getParameters();
        Logger2.info(TAG, "==> Camera Support Preview Format: "
                + params.getPreviewFormat());

        // Camera.Size compares width and height, so the encoder size must exactly match a
        // supported preview size; no nearby size is chosen instead.
        Camera.Size size = camera.new Size(encoder.getWidth(), encoder.getHeight());
        List<Camera.Size> sizes = params.getSupportedPreviewSizes();
        if (!sizes.contains(size)) {
            for (Camera.Size arg : params.getSupportedPreviewSizes()) {
                Logger2.debug(arg.height + "," + arg.width);
            }
            Logger2.error(TAG, "==> preview size not matched !!!");
            Logger2.info(TAG, String.format(
                    "Unsupported resolution %dx%d", size.width, size.height));

            closeCamera();
            return false;
        } else {
            Logger2.info(TAG, "==> preview size matched !!!");

        }

        // NV21 uses 12 bits per pixel, a full Y plane plus a half-size VU plane: 640x480 needs
        // 640*480*3/2 = 460800 bytes.
        previewBuffer = new byte[encoder.getWidth() * encoder.getHeight() * 3 / 2];
        params.setPreviewSize(encoder.getWidth(), encoder.getHeight());

        int targetFramerate = 20;
        int[] fpsRange = chooseFpsRange(targetFramerate,
                params.getSupportedPreviewFpsRange());
        params.setPreviewFpsRange(fpsRange[Camera.Parameters.PREVIEW_FPS_MIN_INDEX],
                fpsRange[Camera.Parameters.PREVIEW_FPS_MAX_INDEX]);

        params.setPreviewFormat(ImageFormat.NV21);
        List<String> flashModes = params.getSupportedFlashModes();
        if (flashModes != null && flashModes.contains(Camera.Parameters.FLASH_MODE_OFF)) {
            params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
        }
        List<String> whiteBalances = params.getSupportedWhiteBalance();
        if (whiteBalances != null && whiteBalances.contains(Camera.Parameters.WHITE_BALANCE_AUTO)) {
            params.setWhiteBalance(Camera.Parameters.WHITE_BALANCE_AUTO);
        }
        List<String> sceneModes = params.getSupportedSceneModes();
        if (sceneModes != null && sceneModes.contains(Camera.Parameters.SCENE_MODE_AUTO)) {
            params.setSceneMode(Camera.Parameters.SCENE_MODE_AUTO);
        }
        if (!params.getSupportedFocusModes().isEmpty()) {
            List<String> focusModes = params.getSupportedFocusModes();
            if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
                Logger2.info(TAG, "==> setFocusMode FOCUS_MODE_CONTINUOUS_VIDEO!!!");
            } else {
                Logger2.error(TAG, "==> FOCUS_MODE_CONTINUOUS_VIDEO not supported!!!");
                if (focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                    params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                } else {
                    Logger2.error(TAG, "==> FOCUS_MODE_AUTO not supported!!!");
                    if (focusModes.size() > 0) {
                        params.setFocusMode(params.getSupportedFocusModes().get(0));
                        Logger2.info(TAG, "==> setFocusMode index 0!!!");
                    } else {
                        Logger2.error(TAG, "==> no support FocusMode!!!");
                    }
                }
            }
        }
        camera.setParameters(params);
        camera.setDisplayOrientation(displayOrientation);

        camera.addCallbackBuffer(previewBuffer);
        camera.setPreviewCallbackWithBuffer(this);
        try {
            // Without a surface the preview starts undisplayed; surfaceCreated attaches it once
            // attachPreview has registered this object.
            if (surfaceView != null) {
                camera.setPreviewDisplay(surfaceView.getHolder());
            }
        } catch (IOException e) {
            e.printStackTrace();
            closeCamera();
            return false;
        }
        camera.startPreview();
        return true;
    }

    /**
     * Starts from the first entry and replaces it with any range that contains the target and
     * scores lower, the score being |min-target| + |max-target| with fps scaled by 1000 as the
     * camera reports it. Example for 20000: [15000,15000] scores 10000 and is the start;
     * [15000,30000] scores 15000 and loses; [20000,20000] scores 0 and wins.
     */
    private static int[] chooseFpsRange(int targetFramerate, List<int[]> fps) {

        int target = targetFramerate * 1000;
        // If no containing range scores below it, this first entry is returned even when it does
        // not contain the target; an empty list throws here.
        int[] closestRange = fps.get(0);
        int measure = Math.abs(closestRange[Camera.Parameters.PREVIEW_FPS_MIN_INDEX] - target)
                + Math.abs(closestRange[Camera.Parameters.PREVIEW_FPS_MAX_INDEX] - target);
        for (final int[] range : fps) {
            if (range[Camera.Parameters.PREVIEW_FPS_MIN_INDEX] <= target
                    && range[Camera.Parameters.PREVIEW_FPS_MAX_INDEX] >= target) {
                int curMeasure = Math
                        .abs(range[Camera.Parameters.PREVIEW_FPS_MIN_INDEX] - target)
                        + Math.abs(range[Camera.Parameters.PREVIEW_FPS_MAX_INDEX] - target);
                if (curMeasure < measure) {
                    closestRange = range;
                    measure = curMeasure;
                }
            }
        }

        return closestRange;
    }

    public void closeCamera() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /**
     * Counts frames in windows of 48: the first frame stores a start time in ms, and at 48 the
     * rate becomes 1000 * count / elapsed ms before the count resets. Example: 48 frames over 2400
     * ms give 20.0.
     */
    private void handleFrame(byte[] frameData) {
        if (frameCount == 0) {
            frameStartTime = System.nanoTime() / (1000 * 1000);
            frameCount++;
        } else if (++frameCount >= 48) {
            long current = System.nanoTime() / (1000 * 1000);
            long diff = current - frameStartTime;
            fps = 1000.0 * frameCount / diff;
            frameCount = 0;
        }
        // A copy is queued, because onPreviewFrame hands previewBuffer back to the camera right
        // after this returns.
        frameQueue.enqueue(frameData.clone());
    }

    /**
     * Loops until recording is cleared, the thread is interrupted or read returns 0 or an error
     * code. Returns at once if an AudioRecord already exists; if one fails to initialize, it
     * returns and leaves it for stopAudioThread to release.
     */
    private void recordAudioLoop() {
        if (this.audioRecord != null) {
            return;
        }

        int sampleRate = 44100;
        int channel = AudioFormat.CHANNEL_IN_STEREO;

        int encoding = AudioFormat.ENCODING_PCM_16BIT;

        int bufferSize = 2
                * AudioRecord.getMinBufferSize(sampleRate, channel, encoding);
        audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC,
                sampleRate, channel, encoding, bufferSize);
        if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
            return;
        }
        audioRecord.startRecording();

        // Stereo 16-bit samples take 4 bytes per frame, so a full 4096-byte read is 1024 frames,
        // about 23 ms at 44100 Hz.
        byte[] buffer = new byte[4096];
        while (recording && !Thread.interrupted()) {
            int size = audioRecord.read(buffer, 0, buffer.length);
            if (size <= 0) {
                break;
            }
            encoder.encodeAudio(buffer, size);
        }
    }

    /**
     * Joins the audio thread before releasing its AudioRecord, so no read is in progress during
     * the release.
     */
    private void stopAudioThread() {
        recording = false;
        if (audioThread != null) {
            audioThread.interrupt();
            try {
                audioThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
                audioThread.interrupt();
            }
            audioThread = null;
        }
        if (audioRecord != null) {
            audioRecord.setRecordPositionUpdateListener(null);
            audioRecord.release();
            audioRecord = null;
        }
    }

    public void setEncoderListener(ChatService.ChatCallback chatCallback) {
        encoder.setListener(chatCallback);
    }

    /**
     * Fills the visible frame on one axis and overflows it on the other, keeping the preview
     * aspect with width and height swapped. It then centers the overflow with a negative offset.
     */
    public void attachPreview(SurfaceView surfaceView) {
        Rect rect = new Rect();
        surfaceView.getWindowVisibleDisplayFrame(rect);

        Logger2.info(TAG, "==> CW: " + previewWidth + "==> CH: " + previewHeight);
        float preview_ratio = (float) previewHeight / previewWidth;
        float screen_ratio = (float) rect.width() / rect.height();
        Logger2.info(TAG, String.format("==> preview_ratio: %f ==> screen_ratio: %f", preview_ratio, screen_ratio));

        // Example: a 640x480 preview and a 1080x1920 frame give 0.75 > 0.5625, so height is 1920,
        // width is 480*1920/640 = 1440 and x = (1080-1440)/2 = -180.
        if (preview_ratio > screen_ratio) {
            int surface_height = Math.abs(rect.height());
            int surface_width = previewHeight * surface_height / previewWidth;

            Logger2.info(TAG, "==> SW: " + rect.width() + "==> SH: " + rect.height());
            Logger2.info(TAG, "==> PW: " + surface_width + "==> PH: " + surface_height);

            surfaceView.setLayoutParams(new FrameLayout.LayoutParams(surface_width, surface_height));
            surfaceView.setX((rect.width() - surface_width) / 2);
        } else {
            int surface_width = Math.abs(rect.width());
            int surface_height = previewWidth * surface_width / previewHeight;

            Logger2.info(TAG, "==> SW: " + rect.width() + "==> SH: " + rect.height());
            Logger2.info(TAG, "==> PW: " + surface_width + "==> PH: " + surface_height);

            surfaceView.setLayoutParams(new FrameLayout.LayoutParams(surface_width, surface_height));
            surfaceView.setY((rect.height() - surface_height) / 2);
        }

        this.surfaceView = surfaceView;
        this.surfaceView.getHolder().addCallback(this);
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        handleFrame(data);
        camera.addCallbackBuffer(previewBuffer);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (camera != null) {
            try {
                camera.setPreviewDisplay(surfaceView.getHolder());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }

    /**
     * Runs on the frame queue's worker, one copy at a time in arrival order, so encodeVideo stays
     * off the camera callback.
     */
    @Override
    public void onData(byte[] data) {
        // sink data
        encoder.encodeVideo(data);
    }
}
