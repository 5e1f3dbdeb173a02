/*
 * Starts a barcode scan through the ZXing integrator and turns its outcome into this activity's
 * own result. onCreate first requests the camera permission if it is missing. It then configures
 * the integrator (camera id 0, locked orientation, beep, formats chosen by the QR-only preference)
 * and launches CaptureActivityPortrait. The scan comes back in onActivityResult, which returns
 * RESULT_OK with the decoded text under CODE_REQUEST, or RESULT_CANCELED when there is no text,
 * and then finishes. mPrefs is read only during onCreate.
 */
package com.solvato.mobilecheckpoint.barcode.zxing;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.solvato.mobilecheckpoint.R;
import com.solvato.mobilecheckpoint.utils.Constants;

public class ZXingActivity extends Activity{

    private static final String TAG = "mobile_checkpoint";
    /**
     * Request code passed with the camera permission request.
     */
    private static final int RC_HANDLE_CAMERA_PERM = 2;
    SharedPreferences mPrefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only a missing camera permission triggers the request; the scan setup below runs either
        // way.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            requestCameraPermission();
        }
        mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        IntentIntegrator integrator = new IntentIntegrator(this);
        integrator.setCameraId(0);
        integrator.setOrientationLocked(true);
        integrator.setBeepEnabled(true);
        // When the QR-only setting is on, just QR_CODE is requested; otherwise
        // setDesiredBarcodeFormats gets an empty argument list.
        if(mPrefs.getBoolean(Constants.READ_ONLY_QR_SETTINGS, false)){
            integrator.setDesiredBarcodeFormats("QR_CODE");
        }else {
            integrator.setDesiredBarcodeFormats();
        }
        // Replaces the integrator's default capture screen with the portrait one, so the torch
        // button and the flash preference apply.
        integrator.setCaptureActivity(CaptureActivityPortrait.class);
        // Starts the capture activity for a result; the answer returns through onActivityResult.
        integrator.initiateScan();
    }
    private void requestCameraPermission() {
        Log.w(TAG, "Camera permission is not granted. Requesting permission");

        final String[] permissions = new String[]{Manifest.permission.CAMERA};

        // When no rationale is due, the system dialog is requested at once. Otherwise the request
        // waits for a tap on topLayout, which the camera reader's layout gives this screen.
        if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
            ActivityCompat.requestPermissions(this, permissions, RC_HANDLE_CAMERA_PERM);
            return;
        }

        // The layout is set only on this path, so that topLayout exists for the listener below.
        setContentView(R.layout.activity_camerareader);
        findViewById(R.id.topLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityCompat.requestPermissions(ZXingActivity.this, permissions, RC_HANDLE_CAMERA_PERM);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Gives null when the request code is not the integrator's, so any other result falls to
        // the toast branch.
        IntentResult scanningResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if (scanningResult != null) {
            String strResult = scanningResult.getContents();

            if(strResult != null) {
                // The incoming result intent is reused as the reply, with the code added under
                // CODE_REQUEST.
                intent.putExtra(Constants.CODE_REQUEST, strResult);
                setResult(RESULT_OK, intent);
            } else {
                setResult(RESULT_CANCELED, intent);
            }
            // Finishing on both outcomes returns control to the activity that started this one.
            finish();
        } else {
            Toast toast = Toast.makeText(getApplicationContext(),
                    "No scan data received!", Toast.LENGTH_SHORT);
            toast.show();
        }
    }

}
