/*
 * Loads stored preferences into a settings screen, lets the user test the server address and
 * change the PIN, and writes every value back in one commit when OK is pressed. The code reader
 * and RFID switches are turned off and disabled when the device has no camera or no NFC adapter,
 * and that false value is committed at once. Two helpers show or hide the QR scanner type row and
 * the read-only QR row from the code reader switch and the spinner selection; both need the fields
 * set in onCreate first. Leaving by OK or by Back is refused while all three input switches are
 * off.
 */
package com.solvato.mobilecheckpoint;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.nfc.NfcManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;

import com.solvato.mobilecheckpoint.utils.Constants;
import com.solvato.mobilecheckpoint.utils.NetworkUtils;
import com.solvato.mobilecheckpoint.utils.ParentActivity;

public class SettingsActivity extends ParentActivity {

    /**
     * Shared between onCreate, the visibility helpers and onBackPressed, so they must be assigned
     * before any of those read them.
     */
    Switch  switchCode,
            switchRfid,
            switchQr,
            switchEmbedCodeReader,
            switchFlash,
            switchCodeEdit;

    LinearLayout qrReadOnlyLayout,
                qrScannerTypeLayout;

    Spinner spinnerQr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        // Default shared preferences are both the source of each widget's first state and the
        // target of every write here; the second argument of each get call is what a fresh install
        // shows.
        final SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        final EditText serverAddress = findViewById(R.id.server_edit_text);
        serverAddress.setText(mPrefs.getString(Constants.SERVERADDRESS_SETTTINGS, Constants.HTTP_DEFAULT));
        final Button checkConnection = findViewById(R.id.check_connection_button);
        checkConnection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The reachability check runs on a worker thread because network I/O is not
                // allowed on the main thread. Its result comes back through runOnUiThread so the
                // dialog is shown on the UI thread. It tests the address as typed, so it can be
                // checked before it is saved.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        final boolean res = NetworkUtils.isConnectedWithHost(SettingsActivity.this,
                                serverAddress.getText().toString());
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (res) showInfoDialog(getString(R.string.success_server));
                                else showErrorDialog(getString(R.string.error_server));
                            }
                        });
                    }
                }).start();
            }
        });
        switchEmbedCodeReader = findViewById(R.id.toggle_code_reader_embedded);
        switchEmbedCodeReader.setChecked(mPrefs.getBoolean(Constants.CODE_READER_EMBEDDED_SETTTINGS, false));
        switchCode = findViewById(R.id.toggle_code_reader);
        switchCode.setChecked(mPrefs.getBoolean(Constants.CODE_READER_SETTTINGS, true));
        // With no camera the code reader is forced off and disabled, and false is committed right
        // away, so the stored value is corrected even if OK is never pressed.
        if(!getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)){
            switchCode.setEnabled(false);
            switchCode.setChecked(false);
            mPrefs.edit().putBoolean(Constants.CODE_READER_SETTTINGS, false).commit();
        }
        // Both QR rows depend on this switch, so each toggle re-evaluates both.
        switchCode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                qrReadOnlyVisability();
                qrScannerTypeVisability();
            }
        });
        // The listener above only fires on later user changes, not on the earlier setChecked
        // calls, so this field is assigned before it is first used; the call that follows sets the
        // initial visibility.
        qrScannerTypeLayout = findViewById(R.id.qr_scanner_type_layout);
        qrScannerTypeVisability();
        switchCodeEdit = findViewById(R.id.toggle_code_reader_edit);
        switchCodeEdit.setChecked(mPrefs.getBoolean(Constants.CODE_EDIT_SETTTINGS, true));
        switchCodeEdit.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            }
        });
        switchRfid = findViewById(R.id.toggle_rfid_reader);
        switchRfid.setChecked(mPrefs.getBoolean(Constants.RFID_READER_SETTTINGS, true));
        NfcManager nfcManager = (NfcManager) getSystemService(Context.NFC_SERVICE);
        // A null default adapter means the device has no NFC, and RFID is then handled the same
        // way as the code reader without a camera.
        if (nfcManager.getDefaultAdapter() == null) {
            switchRfid.setEnabled(false);
            switchRfid.setChecked(false);
            mPrefs.edit().putBoolean(Constants.RFID_READER_SETTTINGS, false).commit();
        }
        switchRfid.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            }
        });
        switchQr = findViewById(R.id.read_only_qr);
        switchQr.setChecked(mPrefs.getBoolean(Constants.READ_ONLY_QR_SETTINGS, false));
        switchFlash = findViewById(R.id.default_using_flash);
        switchFlash.setChecked(mPrefs.getBoolean(Constants.DEFAULT_USING_FLASH, true));
        qrReadOnlyLayout = findViewById(R.id.read_only_qr_layout);
        spinnerQr = findViewById(R.id.qr_scanner_type);
        // The saved scanner is kept as the entry's display text and falls back to a string
        // resource when unset.
        final String defaultScanner = mPrefs.getString(Constants.QR_SCANNER_TYPE_SETTINGS, getString(R.string.default_qr_scanner));
        spinnerQr.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                qrReadOnlyVisability();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
                R.array.qr_scanner_types, R.layout.row_spinner);
        adapter.setDropDownViewResource(R.layout.row_spinner_dropdown);
        spinnerQr.setAdapter(adapter);
        // Matches by text. If nothing matches, the spinner stays on its first entry. If several
        // entries match, the last one wins.
        for(int i = 0; i < adapter.getCount();i++){
            if(adapter.getItem(i).toString().equals(defaultScanner)){
                spinnerQr.setSelection(i);
            }
        }
        // Applies the read-only QR rule once the saved selection is restored; onItemSelected
        // repeats it on later changes.
        qrReadOnlyVisability();
        final EditText secModeBackET = findViewById(R.id.sec_to_bacground_edit);
        // The timeout is stored as a string, with "3" as the default. Its field is editable only
        // while background mode is on, and the listener keeps the two in step.
        secModeBackET.setText(mPrefs.getString(Constants.TIMEOUT_BACKGROUND_SETTTINGS, "3"));
        final Switch switchBack = findViewById(R.id.toggle_mode_background);
        switchBack.setChecked(mPrefs.getBoolean(Constants.BACKGROUND_MODE_SETTTINGS, true));
        secModeBackET.setEnabled(switchBack.isChecked());
        switchBack.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                secModeBackET.setEnabled(isChecked);
            }
        });
        final EditText newPinET = findViewById(R.id.new_pin);
        final EditText repeatPinET = findViewById(R.id.repeat_pin);
        final EditText entranceText = findViewById(R.id.entrance_text);
        final EditText exitText = findViewById(R.id.exit_text);
        // These defaults apply only while the direction labels have never been saved.
        entranceText.setText(mPrefs.getString(Constants.DIRECTION_ENTRANCE_TEXT,"вХод"));
        exitText.setText(mPrefs.getString(Constants.DIRECTION_EXIT_TEXT,"вЫход"));
        final Button replacePinButton = findViewById(R.id.replace_pin_button);
        replacePinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new PIN must be at least four characters long and equal the repeated entry.
                // For example, "123" fails the length check, and "1234" against "1235" fails as
                // different. A valid PIN is committed immediately, independent of OK.
                if(newPinET.getText().length() < 4){
                    showErrorDialog(getString(R.string.nullable_password));
                } else {
                    if(newPinET.getText().toString().equals(repeatPinET.getText().toString())){
                        mPrefs.edit().putString(Constants.PINCODE_SETTTINGS, newPinET.getText().toString()).commit();
                        showInfoDialog(getString(R.string.success_password));
                    } else {
                        showErrorDialog(getString(R.string.different_password));
                    }
                }
            }
        });
        Button ok_button = findViewById(R.id.ok_button);
        ok_button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // At least one input method, code reader, RFID or manual code edit, must stay on;
                // otherwise nothing is saved and the screen stays open.
                if(!switchRfid.isChecked()
                    && !switchCode.isChecked()
                    && !switchCodeEdit.isChecked()) {
                    showErrorDialog(getString(R.string.error_reader));
                } else {
                    // All widget values go into one editor and one commit, and the screen closes
                    // only after that commit. The spinner is stored as its selected item's text,
                    // and the timeout and server address as typed.
                    mPrefs.edit().putBoolean(Constants.CODE_READER_SETTTINGS, switchCode.isChecked())
                            .putBoolean(Constants.CODE_READER_EMBEDDED_SETTTINGS, switchEmbedCodeReader.isChecked())
                            .putBoolean(Constants.RFID_READER_SETTTINGS, switchRfid.isChecked())
                            .putBoolean(Constants.BACKGROUND_MODE_SETTTINGS, switchBack.isChecked())
                            .putBoolean(Constants.CODE_EDIT_SETTTINGS, switchCodeEdit.isChecked())
                            .putBoolean(Constants.READ_ONLY_QR_SETTINGS, switchQr.isChecked())
                            .putBoolean(Constants.DEFAULT_USING_FLASH, switchFlash.isChecked())
                            .putString(Constants.QR_SCANNER_TYPE_SETTINGS, spinnerQr.getSelectedItem().toString())
                            .putString(Constants.TIMEOUT_BACKGROUND_SETTTINGS, secModeBackET.getText().toString())
                            .putString(Constants.SERVERADDRESS_SETTTINGS, serverAddress.getText().toString())
                            .putString(Constants.DIRECTION_ENTRANCE_TEXT, entranceText.getText().toString())
                            .putString(Constants.DIRECTION_EXIT_TEXT, exitText.getText().toString())
                            .commit();
                    finish();
                }
            }
        });
    }

    private void qrReadOnlyVisability(){
        // The read-only QR row is visible only when the code reader is on and the selected
        // scanner's text equals the zxing scanner string.
        if(switchCode.isChecked() && spinnerQr.getSelectedItem().toString().equals(getString(R.string.zxing_qr_scanner))){
            qrReadOnlyLayout.setVisibility(View.VISIBLE);
        } else {
            qrReadOnlyLayout.setVisibility(View.GONE);
        }
    }

    private void qrScannerTypeVisability(){
        // The scanner type row simply follows the code reader switch.
        if(switchCode.isChecked()){
            qrScannerTypeLayout.setVisibility(View.VISIBLE);
        } else {
            qrScannerTypeLayout.setVisibility(View.GONE);
        }
    }
    @Override
    public void onBackPressed() {
        // Uses the same guard as OK, but Back saves nothing, so unsaved widget changes are
        // dropped. Values already committed, such as a new PIN or a camera or NFC override,
        // remain.
        if(!switchRfid.isChecked()
                && !switchCode.isChecked()
                && !switchCodeEdit.isChecked())
            showErrorDialog(getString(R.string.error_reader));
        else
            super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
