/*
 * Embeds a barcode scanner view in a fragment that must be attached to ReaderActivity, and passes
 * each decoded text to that activity's sendCode with card type 0. onCreateView inflates the
 * scanner layout and wires up touches and the torch button. onActivityCreated then checks the
 * camera permission, applies the default-flash preference and arms a single decode. Because
 * decodeSingle yields one result per arming, onResume resumes the preview and arms it again each
 * time the fragment returns, and onPause pauses the preview. useFlash and toggleFlash work as in
 * the portrait capture activity.
 */
package com.solvato.mobilecheckpoint.barcode.zxing;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.google.zxing.ResultPoint;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.solvato.mobilecheckpoint.R;
import com.solvato.mobilecheckpoint.ReaderActivity;
import com.solvato.mobilecheckpoint.utils.Constants;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import java.util.List;

public class ZXingFragment extends Fragment {

    private static final String TAG = "mobile_checkpoint";
    private static final int RC_HANDLE_CAMERA_PERM = 2;

    /**
     * Set in onAttach; its sendCode receives every decoded code, whether from the live view or
     * from an integrator result.
     */
    private ReaderActivity activity;
    private DecoratedBarcodeView barcodeScannerView;
    Button btnFlash;
    SharedPreferences mPrefs;
    boolean useFlash;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Attaching to any other host fails at once, so later calls on activity need no type
        // check.
        try
        {
            activity = (ReaderActivity)context;
        }
        catch (ClassCastException e)
        {
            throw new ClassCastException(context.toString() + "is not ReaderActivity");
        }
    }

    /**
     * Applies useFlash to the torch, the button text and the button colour together. It needs
     * barcodeScannerView and btnFlash, so it can only run after onCreateView.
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
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.zxing_scanner_view, container, false);
        barcodeScannerView = rootView.findViewById(R.id.zxing_decorate_view);
        barcodeScannerView.setStatusText("");
        // Touches on the root view are passed to the scanner view, and its result decides whether
        // the touch is consumed.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                barcodeScannerView.findFocus();
                return barcodeScannerView.onTouchEvent(motionEvent);
            }
        });
        btnFlash = rootView.findViewById(R.id.zxing_flash);
        btnFlash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                useFlash = !useFlash;
                toggleFlash();
            }
        });

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Only a missing permission triggers the request; the scanner setup below continues
        // regardless.
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            requestCameraPermission();
        }
        mPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Defaults to true, so with no stored preference the torch starts on.
        useFlash = mPrefs.getBoolean(Constants.DEFAULT_USING_FLASH, true);
        toggleFlash();
        // decodeSingle delivers one barcode and then stops; onResume arms it again.
        barcodeScannerView.decodeSingle(SingleBarcodeCalback);

    }

    private void requestCameraPermission() {
        Log.w(TAG, "Camera permission is not granted. Requesting permission");

        final String[] permissions = new String[]{Manifest.permission.CAMERA};

        // When there is no rationale to show, the system dialog is requested straight away.
        if (!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.CAMERA)) {
            ActivityCompat.requestPermissions(getActivity(), permissions, RC_HANDLE_CAMERA_PERM);
            return;
        }

        // Otherwise the request waits for a tap on the fragment's root view.
        getView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityCompat.requestPermissions(activity, permissions, RC_HANDLE_CAMERA_PERM);
            }
        });
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only integrator results parse to a non-null value; any other result shows the toast.
        IntentResult scanningResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if (scanningResult != null) {
            String strResult = scanningResult.getContents();

            // A scan with no contents sends nothing.
            if(strResult != null) {
                // Card type 0, the same value the live decode callback passes.
                activity.sendCode(strResult, 0);
            }
        } else {
            Toast toast = Toast.makeText(getActivity().getApplicationContext(),
                    "No scan data received!", Toast.LENGTH_SHORT);
            toast.show();
        }
    }
    @Override
    public void onResume() {
        super.onResume();

        // Restarts the preview and arms a fresh single decode, so one more code can be read after
        // each return to the screen.
        barcodeScannerView.resume();
        barcodeScannerView.decodeSingle(SingleBarcodeCalback);
    }

    @Override
    public void onPause() {
        super.onPause();

        barcodeScannerView.pause();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only the view's drawing cache is released here; the preview itself was paused in
        // onPause.
        barcodeScannerView.destroyDrawingCache();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The scanner view is resumed whatever the outcome, so the preview restarts after the
        // permission dialog closes; the request code and the results are not inspected.
        barcodeScannerView.resume();
    }

    /**
     * Null text is dropped; any other text is forwarded with card type 0.
     */
    private BarcodeCallback SingleBarcodeCalback = new BarcodeCallback() {
        @Override
        public void barcodeResult(BarcodeResult result) {
            if(result.getText() != null) {
                activity.sendCode(result.getText(), 0);
            }

        }

        @Override
        public void possibleResultPoints(List<ResultPoint> resultPoints) { }
    };

}
