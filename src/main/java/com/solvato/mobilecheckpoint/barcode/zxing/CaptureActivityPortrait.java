/*
 * Hosts the full-screen scanner that the integrator launches, with a torch button, and reports the
 * decoded code back to its caller. onCreate inflates the scanner layout, sets up the button, then
 * hands the view to a CaptureManager that decodes and returns the result. The torch state lives in
 * useFlash: it is seeded from the default-flash preference, flipped by each tap, and applied by
 * toggleFlash. The lifecycle, permission and save-state callbacks are forwarded to the
 * CaptureManager, so capture must exist before them; onCreate builds it first.
 */
package com.solvato.mobilecheckpoint.barcode.zxing;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.solvato.mobilecheckpoint.R;
import com.solvato.mobilecheckpoint.utils.Constants;
import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

public class CaptureActivityPortrait extends Activity {

    private CaptureManager capture;
    private DecoratedBarcodeView barcodeScannerView;
    Button btnFlash;
    SharedPreferences mPrefs;
    /**
     * Current torch state, true meaning the torch should be on; it is inverted on each tap before
     * toggleFlash applies it.
     */
    boolean useFlash;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPrefs = PreferenceManager.getDefaultSharedPreferences(this);

        barcodeScannerView = initializeContent();
        barcodeScannerView.setStatusText("");
        btnFlash = findViewById(R.id.zxing_flash);
        btnFlash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                useFlash = !useFlash;
                toggleFlash();
            }
        });
        // The preference defaults to true, so with no stored setting the scanner opens with the
        // torch on. toggleFlash must run after barcodeScannerView and btnFlash are set, because it
        // touches both.
        useFlash = mPrefs.getBoolean(Constants.DEFAULT_USING_FLASH, true);
        toggleFlash();
        capture = new CaptureManager(this, barcodeScannerView);
        // Reads the scan options the caller put in the intent before decode starts, so decode has
        // to come after it.
        capture.initializeFromIntent(getIntent(), savedInstanceState);
        capture.decode();
    }
    /**
     * Each branch sets the torch, the button text and the button colour together, so the three
     * stay in step with useFlash.
     */
    private void toggleFlash(){
        if (useFlash){
            barcodeScannerView.setTorchOn();
            btnFlash.setText("БЕЗ ВСПЫШКИ");
            btnFlash.setBackgroundColor(getResources().getColor(R.color.colorBackService));
        }else {
            barcodeScannerView.setTorchOff();
            btnFlash.setText("ВСПЫШКА");
            btnFlash.setBackgroundColor(getResources().getColor(R.color.colorAccent));
        }

    }

    /**
     * Override to use a different layout.
     *
     * @return the DecoratedBarcodeView
     */
    protected DecoratedBarcodeView initializeContent() {
        // The layout has to contain both zxing_decorate_view and zxing_flash, since onCreate looks
        // up both.
        setContentView(R.layout.zxing_scanner_view);
        return findViewById(R.id.zxing_decorate_view);
    }

    @Override
    protected void onResume() {
        super.onResume();

        capture.onResume();
    }
    @Override
    protected void onPause() {
        super.onPause();

        capture.onPause();
    }

    @Override
    protected void onDestroy() {
        // The manager is torn down before the activity's own destruction.
        capture.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        capture.onSaveInstanceState(outState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Forwarded only to the manager; the activity's own handling is not called.
        capture.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The scanner view sees key presses first; only keys it does not consume reach the default
        // handling.
        return barcodeScannerView.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }
}
