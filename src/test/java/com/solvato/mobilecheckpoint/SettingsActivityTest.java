package com.solvato.mobilecheckpoint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;

import androidx.appcompat.app.AlertDialog;

import com.solvato.mobilecheckpoint.utils.Constants;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class SettingsActivityTest extends AppTest {

    private static void type(SettingsActivity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static void check(SettingsActivity activity, int id, boolean on) {
        ((Switch) activity.findViewById(id)).setChecked(on);
    }

    @Test
    public void pinOpensSettings() {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        login.findViewById(R.id.settings_button).performClick();
        Dialog pin = waitForDialog();
        ((EditText) pin.findViewById(R.id.password)).setText("1111");
        ((AlertDialog) pin).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(login.getString(R.string.invalidate_pin), dialogText());

        login.findViewById(R.id.settings_button).performClick();
        EditText field = waitForDialog().findViewById(R.id.password);
        field.setText("2101");
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        started(login, SettingsActivity.class);
    }

    @Test
    public void okSavesAllSettingsAtOnce() {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        SettingsActivity activity = Robolectric.setupActivity(SettingsActivity.class);
        assertEquals(address, ((EditText) activity.findViewById(R.id.server_edit_text)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.read_only_qr_layout).getVisibility());
        ((Spinner) activity.findViewById(R.id.qr_scanner_type)).setSelection(1);
        waitFor("the QR-only row", () -> activity.findViewById(R.id.read_only_qr_layout).getVisibility() == View.VISIBLE);
        check(activity, R.id.read_only_qr, true);
        check(activity, R.id.default_using_flash, false);
        check(activity, R.id.toggle_code_reader_embedded, true);
        type(activity, R.id.server_edit_text, "http://127.0.0.1:1");
        type(activity, R.id.sec_to_bacground_edit, "5");
        type(activity, R.id.entrance_text, "Въезд");
        type(activity, R.id.exit_text, "Выезд");
        check(activity, R.id.toggle_code_reader, false);
        assertEquals(View.GONE, activity.findViewById(R.id.qr_scanner_type_layout).getVisibility());
        assertEquals("", prefs.getString(Constants.DIRECTION_ENTRANCE_TEXT, ""));

        activity.findViewById(R.id.ok_button).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(activity.getString(R.string.zxing_qr_scanner), prefs.getString(Constants.QR_SCANNER_TYPE_SETTINGS, ""));
        assertTrue(prefs.getBoolean(Constants.READ_ONLY_QR_SETTINGS, false));
        assertFalse(prefs.getBoolean(Constants.DEFAULT_USING_FLASH, true));
        assertTrue(prefs.getBoolean(Constants.CODE_READER_EMBEDDED_SETTTINGS, false));
        assertFalse(prefs.getBoolean(Constants.CODE_READER_SETTTINGS, true));
        assertEquals("http://127.0.0.1:1", prefs.getString(Constants.SERVERADDRESS_SETTTINGS, ""));
        assertEquals("5", prefs.getString(Constants.TIMEOUT_BACKGROUND_SETTTINGS, ""));
        assertEquals("Въезд", prefs.getString(Constants.DIRECTION_ENTRANCE_TEXT, ""));
        assertEquals("Выезд", prefs.getString(Constants.DIRECTION_EXIT_TEXT, ""));
    }

    @Test
    public void okAndBackRefuseWithoutAnyInputMethod() {
        SettingsActivity activity = Robolectric.setupActivity(SettingsActivity.class);
        // This device has neither camera nor NFC.
        assertFalse(activity.findViewById(R.id.toggle_code_reader).isEnabled());
        assertFalse(prefs.getBoolean(Constants.CODE_READER_SETTTINGS, true));
        assertFalse(activity.findViewById(R.id.toggle_rfid_reader).isEnabled());
        assertFalse(prefs.getBoolean(Constants.RFID_READER_SETTTINGS, true));
        check(activity, R.id.toggle_code_reader_edit, false);

        activity.findViewById(R.id.ok_button).performClick();
        assertEquals(activity.getString(R.string.error_reader), dialogText());
        waitForDialog().dismiss();
        activity.onBackPressed();
        assertEquals(activity.getString(R.string.error_reader), dialogText());
        assertFalse(activity.isFinishing());
        assertFalse(prefs.contains(Constants.CODE_EDIT_SETTTINGS));
    }

    @Test
    public void pinChangeNeedsFourEqualDigits() {
        SettingsActivity activity = Robolectric.setupActivity(SettingsActivity.class);
        View replace = activity.findViewById(R.id.replace_pin_button);
        type(activity, R.id.new_pin, "123");
        type(activity, R.id.repeat_pin, "123");
        replace.performClick();
        assertEquals(activity.getString(R.string.nullable_password), dialogText());
        type(activity, R.id.new_pin, "1234");
        replace.performClick();
        assertEquals(activity.getString(R.string.different_password), dialogText());
        type(activity, R.id.repeat_pin, "1234");
        replace.performClick();
        assertEquals(activity.getString(R.string.success_password), dialogText());
        assertEquals("1234", prefs.getString(Constants.PINCODE_SETTTINGS, ""));
    }

    @Test
    public void checksTheTypedServerAddress() {
        SettingsActivity activity = Robolectric.setupActivity(SettingsActivity.class);
        String[] addresses = {address, "http://127.0.0.1:1", "http//127.0.0.1"};
        int[] answers = {R.string.success_server, R.string.error_server, R.string.error_server};
        for (int i = 0; i < addresses.length; i++) {
            type(activity, R.id.server_edit_text, addresses[i]);
            activity.findViewById(R.id.check_connection_button).performClick();
            String expected = activity.getString(answers[i]);
            waitFor(expected, () -> expected.equals(dialogText()));
            waitForDialog().dismiss();
        }
    }
}
