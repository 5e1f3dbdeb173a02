/*
 * Shows the default scanner as a full screen. onCreate binds a BarcodeCamera to topLayout and asks
 * for permission, each resume starts the camera, and each pause stops it. The first decoded code
 * becomes an OK result under the Constants.CODE_REQUEST extra.
 */
package com.solvato.mobilecheckpoint.barcode;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.solvato.mobilecheckpoint.R;
import com.solvato.mobilecheckpoint.utils.Constants;

/**
 * The default scanner as a screen of its own: it finishes with the first code read, under
 * Constants.CODE_REQUEST.
 */
public class BarcodeReaderActivity extends Activity implements BarcodeCamera.Listener {

    private BarcodeCamera mCamera;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camerareader);
        View topLayout = findViewById(R.id.topLayout);
        mCamera = new BarcodeCamera(topLayout, this);
        BarcodeCamera.askPermission(this, topLayout);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mCamera.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mCamera.stop();
    }

    @Override
    public void onCode(String code) {
        // The result is set before finish(); the onPause that follows stops and releases the
        // camera.
        setResult(RESULT_OK, new Intent().putExtra(Constants.CODE_REQUEST, code));
        finish();
    }
}
