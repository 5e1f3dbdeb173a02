/*
 * Base activity giving subclasses shared UI helpers: one progress dialog created in onCreate and
 * driven by showProgress and hideProgress, plus non-cancelable alert dialogs for errors and
 * information. Subclasses must call super.onCreate first; until then the progress dialog is null
 * and both progress helpers do nothing. showErrorDialog can run a follow-up action once the user
 * taps OK.
 */
package com.solvato.mobilecheckpoint.utils;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

public class ParentActivity extends FragmentActivity {
    /**
     * One instance per activity, reused by every showProgress call, so repeated calls change the
     * message of one dialog instead of stacking new ones.
     */
    ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Created with the activity as context, so it exists only after this point; the null
        // checks below cover earlier calls.
        mProgressDialog = new ProgressDialog(this);
    }

    public void showProgress(final String text){
        if ( mProgressDialog !=null) {
            mProgressDialog.setMessage(text);
            mProgressDialog.show();
            // Once this is applied, back presses and outside taps cannot close the dialog, so only
            // hideProgress removes it.
            mProgressDialog.setCancelable(false);
        }
    }

    public void hideProgress(){
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }


    public void showErrorDialog(final String mMessage) {
        // Passes a null follow-up, so tapping OK only closes the dialog.
        showErrorDialog(mMessage, null);
    }

    public void showErrorDialog(final String mMessage, final Runnable next) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The action runs after dismiss inside the click callback on the UI thread, so it
                // can show new UI without this dialog still on screen.
                if (next != null) {
                    next.run();
                }
            }
        });

        alertDialog.setMessage(mMessage);
        // With cancel disabled, tapping OK is the only way to close the dialog, so a supplied
        // follow-up always runs when it closes.
        alertDialog.setCancelable(false);
        alertDialog.create().show();
    }

    /**
     * Behaves like the one-argument showErrorDialog: a non-cancelable message with an OK button
     * that only closes it.
     */
    public void showInfoDialog(final String mMessage) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        alertDialog.setMessage(mMessage);
        alertDialog.setCancelable(false);
        alertDialog.create().show();
    }
}
