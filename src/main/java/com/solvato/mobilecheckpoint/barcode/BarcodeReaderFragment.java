/*
 * Embeds the default scanner in ReaderActivity. It uses the same layout and BarcodeCamera wiring
 * as BarcodeReaderActivity, but each decoded code goes straight to the host's sendCode with 0 as
 * its second argument.
 */
package com.solvato.mobilecheckpoint.barcode;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.solvato.mobilecheckpoint.R;
import com.solvato.mobilecheckpoint.ReaderActivity;

/**
 * The default scanner embedded in ReaderActivity: each code read goes to the host's sendCode, one
 * per return to the screen.
 */
public class BarcodeReaderFragment extends Fragment implements BarcodeCamera.Listener {

    private BarcodeCamera mCamera;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_camerareader, container, false);
        mCamera = new BarcodeCamera(rootView, this);
        // The fragment's root view takes the rationale tap, and the request goes through the host
        // activity.
        BarcodeCamera.askPermission(requireActivity(), rootView);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Because onPreviewFrame drops its callback after one code, the next code is read only
        // after a pause and a resume.
        mCamera.start();
    }

    @Override
    public void onPause() {
        super.onPause();
        mCamera.stop();
    }

    @Override
    public void onCode(String code) {
        ((ReaderActivity) requireActivity()).sendCode(code, 0);
    }
}
