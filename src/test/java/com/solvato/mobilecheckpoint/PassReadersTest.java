/*
 * Exercises each way ReaderActivity gets a pass code: an NFC tag, the default camera scanner as
 * its own screen or embedded, and the zxing scanner as its own screen or embedded. Camera frames
 * are faked by drawing a real QR code into a preview buffer and passing it through Robolectric's
 * camera shadow. Results between activities are handed back by hand. Each read path ends when the
 * seed data's matching person shows up in the intent that starts PersonalActivity.
 */
package com.solvato.mobilecheckpoint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;
import android.widget.Button;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.solvato.mobilecheckpoint.barcode.BarcodeReaderActivity;
import com.solvato.mobilecheckpoint.barcode.BarcodeReaderFragment;
import com.solvato.mobilecheckpoint.barcode.zxing.CaptureActivityPortrait;
import com.solvato.mobilecheckpoint.barcode.zxing.ZXingActivity;
import com.solvato.mobilecheckpoint.barcode.zxing.ZXingFragment;
import com.solvato.mobilecheckpoint.utils.Constants;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.Arrays;

public class PassReadersTest extends AppTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Reads a private field declared on the object's own class; fields of superclasses are not
     * found.
     */
    private static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /** The camera that the default scanner in owner opened. */
    private static Camera camera(Object owner) throws Exception {
        // Two hops: the host's BarcodeCamera, then the Camera that start() opened.
        return (Camera) field(field(owner, "mCamera"), "mCamera");
    }

    /** Shows the code as a QR code to that camera. */
    private static void showCode(Object owner, String code) throws Exception {
        // The buffer is sized for NV21: 640*480*3/2 = 460800 bytes. Filling it with 0xff makes the
        // luminance plane all white.
        int width = 640, height = 480;
        byte[] frame = new byte[width * height * 3 / 2];
        Arrays.fill(frame, (byte) 0xff);
        BitMatrix matrix = new QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, 300, 300);
        for (int y = 0; y < 300; y++) {
            for (int x = 0; x < 300; x++) {
                // The QR code is drawn dark into the luminance plane at column 170 and row 90,
                // which centres it: (640-300)/2 = 170 and (480-300)/2 = 90.
                frame[(y + 90) * width + x + 170] = matrix.get(x, y) ? 0 : (byte) 0xff;
            }
        }
        // The shadow calls the preview callback registered in start() right away, so the decode
        // and onCode happen inside this call.
        shadowOf(camera(owner)).invokePreviewCallback(frame);
    }

    /** Hands the result of the finished activity, started by from with request, back to from. */
    private static void returnResult(Activity from, Intent request, Activity finished) {
        // isFinishing is true only if onCode, or its zxing counterpart, called finish().
        assertTrue(finished.isFinishing());
        // Robolectric does not deliver results between activities, so the finished activity's code
        // and intent are passed to from's onActivityResult here.
        shadowOf(from).receiveResult(request, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    @Test
    public void nfcCardIsCheckedAndASecondOneWithinTwoSecondsRefused() {
        // The NFC feature and an enabled adapter must exist before the reader opens, so that it
        // enables dispatch, as the next assertion checks.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(true);
        ActivityController<ReaderActivity> reader = openReader(20, "Проход на склад", 1);
        assertSame(reader.get(), shadowOf(NfcAdapter.getDefaultAdapter(app)).getEnabledActivity());

        // A mock tag with a four-byte id, the NFC-A technology and one empty extras bundle for
        // that technology.
        Tag tag = Tag.createMockTag(new byte[]{0x04, (byte) 0xA1, (byte) 0xB2, (byte) 0xC3},
                new int[]{TagTechnology.NFC_A}, new Bundle[]{new Bundle()}, 0);
        Intent discovered = new Intent(NfcAdapter.ACTION_TECH_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag);
        // Delivers the tag to the reader already on screen, the way the system does for a
        // discovered tag.
        reader.newIntent(discovered);
        Intent result = started(reader.get(), PersonalActivity.class);
        assertEquals("Анна", result.getStringExtra("name"));
        assertTrue(result.getBooleanExtra("success", false));

        // The same tag read again at once must be refused with a dialog, not sent.
        reader.newIntent(discovered);
        assertTrue(dialogText().startsWith("Защита от случайного чтения карты."));
    }

    @Test
    public void defaultScannerReadsAFrameAndSwitchesTheTorch() throws Exception {
        // With the permission granted, askPermission returns at once and the resume opens the
        // camera.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        ReaderActivity reader = openReader(10, "Проход", 0).get();
        reader.findViewById(R.id.camera_button).performClick();
        Intent request = started(reader, BarcodeReaderActivity.class);
        // Building it from the started intent makes it run as that launch; setup() goes through
        // onResume, so the camera is open.
        BarcodeReaderActivity scanner = Robolectric.buildActivity(BarcodeReaderActivity.class, request).setup().get();

        Camera camera = camera(scanner);
        // The torch is on because the flash preference was never written and defaults to true.
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
        scanner.findViewById(R.id.camera_flash).performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());

        // The decode finishes the scanner inside this call, so returnResult can pass its result
        // back at once.
        showCode(scanner, "12345");
        returnResult(reader, request, scanner);
        assertEquals("Иван", started(reader, PersonalActivity.class).getStringExtra("name"));
    }

    @Test
    public void embeddedDefaultScannerSendsTheCodeItself() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // With the embedded flag set, ReaderActivity hosts BarcodeReaderFragment in cam_fragment
        // and starts no scanner screen.
        prefs.edit().putBoolean(Constants.CODE_READER_EMBEDDED_SETTTINGS, true).commit();
        ReaderActivity reader = openReader(10, "Проход", 0).get();
        BarcodeReaderFragment fragment = (BarcodeReaderFragment) reader.getSupportFragmentManager().findFragmentById(R.id.cam_fragment);
        // The fragment sends the code to the reader itself; no activity result is involved.
        showCode(fragment, "12345");
        assertEquals("Иван", started(reader, PersonalActivity.class).getStringExtra("name"));
    }

    @Test
    public void zxingScannerAsksForQrOnlyAndItsScanIsSent() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // The zxing scanner is chosen by storing that string resource as the scanner type, and the
        // QR-only flag is set with it.
        prefs.edit().putString(Constants.QR_SCANNER_TYPE_SETTINGS, app.getString(R.string.zxing_qr_scanner))
                .putBoolean(Constants.READ_ONLY_QR_SETTINGS, true).commit();
        ReaderActivity reader = openReader(10, "Проход", 0).get();
        reader.findViewById(R.id.camera_button).performClick();
        Intent request = started(reader, ZXingActivity.class);
        ZXingActivity zxing = Robolectric.buildActivity(ZXingActivity.class, request).setup().get();
        // ZXingActivity starts the portrait capture screen itself, limited to QR_CODE by the
        // SCAN_FORMATS extra.
        Intent capture = started(zxing, CaptureActivityPortrait.class);
        assertEquals("QR_CODE", capture.getStringExtra("SCAN_FORMATS"));
        CaptureActivityPortrait portrait = Robolectric.buildActivity(CaptureActivityPortrait.class, capture).setup().get();
        Button flash = portrait.findViewById(R.id.zxing_flash);
        // The capture screen's flash button starts with one label and shows the other after a
        // click.
        assertEquals("БЕЗ ВСПЫШКИ", flash.getText().toString());
        flash.performClick();
        assertEquals("ВСПЫШКА", flash.getText().toString());

        // Stands in for the capture screen by giving ZXingActivity an OK result with the
        // SCAN_RESULT extra.
        shadowOf(zxing).receiveResult(capture, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "12345"));
        returnResult(reader, request, zxing);
        assertEquals("Иван", started(reader, PersonalActivity.class).getStringExtra("name"));
    }

    @Test
    public void zxingScannerAsksForTheCameraOnATapAfterARefusal() {
        // With a rationale due and no permission granted, nothing is requested until the tap
        // below.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        ZXingActivity zxing = Robolectric.setupActivity(ZXingActivity.class);
        zxing.findViewById(R.id.topLayout).performClick();
        // The tap on topLayout sends the camera permission request.
        assertEquals(Manifest.permission.CAMERA, shadowOf(zxing).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void embeddedZxingScannerSitsInTheReader() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        prefs.edit().putString(Constants.QR_SCANNER_TYPE_SETTINGS, app.getString(R.string.zxing_qr_scanner))
                .putBoolean(Constants.CODE_READER_EMBEDDED_SETTTINGS, true).commit();
        ReaderActivity reader = openReader(10, "Проход", 0).get();
        // The zxing type together with the embedded flag puts ZXingFragment in cam_fragment.
        assertTrue(reader.getSupportFragmentManager().findFragmentById(R.id.cam_fragment) instanceof ZXingFragment);
    }
}
