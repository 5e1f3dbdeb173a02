/*
 * Wraps android.hardware.Camera for a host screen. The constructor binds the layout's preview
 * surface and flash button, askPermission requests camera access, and the host calls start() on
 * resume and stop() on pause. start() opens the camera and registers this object for preview
 * frames. onPreviewFrame tries a zxing decode on each frame, and on the first hit it removes the
 * callback and hands the text to the listener. The surface callbacks record whether the preview
 * surface exists, so the display is attached whether start() or surfaceCreated comes first. mTorch
 * holds the wanted flash state, and showTorch applies it to the button and, once open, to the
 * camera.
 */
package com.solvato.mobilecheckpoint.barcode;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.preference.PreferenceManager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;

import androidx.core.app.ActivityCompat;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.solvato.mobilecheckpoint.R;
import com.solvato.mobilecheckpoint.utils.Constants;

import java.io.IOException;

/**
 * The default scanner's camera, shared by BarcodeReaderActivity and BarcodeReaderFragment: the
 * preview frames of android.hardware.Camera are decoded with zxing core, and the first code found
 * after start() goes to the listener. The flash button switches the torch.
 */
class BarcodeCamera implements SurfaceHolder.Callback, Camera.PreviewCallback {

    /**
     * Called from onPreviewFrame at most once per start(), with the decoded text.
     */
    interface Listener {
        void onCode(String code);
    }

    /**
     * Request code sent with each camera permission request made here.
     */
    private static final int RC_HANDLE_CAMERA_PERM = 2;

    private final Listener mListener;
    private final SurfaceHolder mHolder;
    private final Button mFlashButton;
    /**
     * One reader is reused for every frame; it is reset after each attempt.
     */
    private final MultiFormatReader mReader = new MultiFormatReader();
    /**
     * Non-null only between start() and stop(); start() checks it so that a second call does not
     * open the camera again.
     */
    private Camera mCamera;
    /**
     * Set and cleared by the surface callbacks; startPreview attaches the display only while it is
     * true.
     */
    private boolean mSurfaceReady;
    private boolean mTorch;

    BarcodeCamera(View root, Listener listener) {
        mListener = listener;
        mHolder = ((SurfaceView) root.findViewById(R.id.preview)).getHolder();
        mHolder.addCallback(this);
        mFlashButton = root.findViewById(R.id.camera_flash);
        // Defaults to true when the preference was never written, so a fresh install opens with
        // the torch on.
        mTorch = PreferenceManager.getDefaultSharedPreferences(root.getContext())
                .getBoolean(Constants.DEFAULT_USING_FLASH, true);
        mFlashButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the wanted state; showTorch then updates the label and colour, and the
                // camera too when it is open.
                mTorch = !mTorch;
                showTorch();
            }
        });
        // mCamera is still null here, so this call only sets the button's label and colour.
        showTorch();
    }

    /**
     * Asks for the camera permission when it is missing: at once, or on a tap on topLayout when a
     * rationale is due. The host's next resume starts the camera.
     */
    static void askPermission(final Activity activity, View topLayout) {
        // With the permission already granted nothing is asked, and the host's next start() opens
        // the camera.
        if (isPermitted(activity)) {
            return;
        }
        final String[] permissions = new String[]{Manifest.permission.CAMERA};
        // When no rationale is due, the system dialog comes up at once; otherwise the request
        // waits for a tap anywhere on topLayout.
        if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.CAMERA)) {
            ActivityCompat.requestPermissions(activity, permissions, RC_HANDLE_CAMERA_PERM);
        } else {
            topLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActivityCompat.requestPermissions(activity, permissions, RC_HANDLE_CAMERA_PERM);
                }
            });
        }
    }

    private static boolean isPermitted(Context context) {
        return ActivityCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Opens the camera and decodes its frames until a code is found; without the permission it
     * does nothing.
     */
    void start() {
        // Without the permission mCamera stays null, so a later stop() does nothing.
        if (mCamera != null || !isPermitted(mFlashButton.getContext())) {
            return;
        }
        mCamera = Camera.open();
        // The callback is registered before the preview starts, so the very first frames already
        // reach the decoder.
        mCamera.setPreviewCallback(this);
        // Now that mCamera is set, showTorch also writes the flash mode to the camera's
        // parameters.
        showTorch();
        startPreview();
    }

    void stop() {
        if (mCamera != null) {
            // The callback is detached before release, so no frame reaches onPreviewFrame while
            // the camera is shutting down; the null then lets start() open it again.
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    private void startPreview() {
        try {
            // If the surface does not exist yet, the preview starts without a display, and
            // surfaceCreated later calls this method again to attach it.
            if (mSurfaceReady) {
                mCamera.setPreviewDisplay(mHolder);
            }
            mCamera.startPreview();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void showTorch() {
        mFlashButton.setText(mTorch ? "Выключить вспышку" : "Включить вспышку");
        mFlashButton.setBackgroundResource(mTorch ? R.color.colorBackService : R.color.colorAccent);
        if (mCamera != null) {
            Camera.Parameters parameters = mCamera.getParameters();
            // TORCH keeps the flash lit continuously, and OFF turns it off.
            parameters.setFlashMode(mTorch ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
            mCamera.setParameters(parameters);
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // The size comes from the camera's current parameters. With the default NV21 layout the
        // first width*height bytes are luminance: at 640x480 that is 307200 bytes of a 460800-byte
        // frame.
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The crop covers the whole frame (left 0, top 0, full width and height) and is not
        // mirrored.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
                0, 0, size.width, size.height, false);
        Result result;
        try {
            // No hints are set on mReader, so the decode uses zxing's default set of formats.
            result = mReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException e) {
            // A frame with no readable code returns here and keeps the callback, so the next frame
            // is tried.
            return;
        } finally {
            // Runs after both success and failure, so no state from one frame carries over to the
            // next.
            mReader.reset();
        }
        // One code per start: the frames that follow are not decoded.
        camera.setPreviewCallback(null);
        // The listener runs after the callback is removed, so it gets one code; reading again
        // needs stop() and start().
        mListener.onCode(result.getText());
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mSurfaceReady = true;
        if (mCamera != null) {
            // The surface appeared after start(), so the display is attached now.
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The camera is not released here; the host's stop() on pause does that.
        mSurfaceReady = false;
    }
}
