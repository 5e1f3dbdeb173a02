/*
 * Collects a code from an NFC tag, from a camera scanner (a separate activity or an embedded
 * fragment) or from the text field, and passes it to sendCode. sendCode shows progress and hands
 * the code to CodePostNetwork with a card type (1 for NFC, 0 otherwise) and an exit flag taken
 * from the direction switch. Preferences read in onCreate decide which inputs and which help text
 * appear. NFC foreground dispatch is enabled in onResume and disabled in onPause, so tags reach
 * onNewIntent only while this screen is in front. The server's answer returns through successCode,
 * which opens the answer screen, or errorCode, which shows the message.
 */
package com.solvato.mobilecheckpoint;

import static com.solvato.mobilecheckpoint.utils.Constants.*;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.nfc.tech.MifareClassic;
import android.nfc.tech.Ndef;
import android.nfc.tech.NdefFormatable;
import android.nfc.tech.NfcA;
import android.nfc.tech.NfcB;
import android.nfc.tech.NfcF;
import android.nfc.tech.NfcV;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.solvato.mobilecheckpoint.barcode.BarcodeReaderActivity;
import com.solvato.mobilecheckpoint.barcode.BarcodeReaderFragment;
import com.solvato.mobilecheckpoint.barcode.zxing.ZXingActivity;
import com.solvato.mobilecheckpoint.barcode.zxing.ZXingFragment;
import com.solvato.mobilecheckpoint.network.CodePostNetwork;
import com.solvato.mobilecheckpoint.utils.ParentActivity;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Calendar;

public class ReaderActivity extends ParentActivity implements CodePostNetwork.CodePostNetworkListener {

	SharedPreferences mPrefs;
	Integer mServiceType;
	String mServiceName;
	NfcAdapter mNfcAdapter;
	Switch mSwitchEnter;
	EditText codeET;
	
	Boolean isVisibleSwitch;
	
	private static long lastTime;

	/**
	 * Emits two uppercase hex digits per byte, so {0x04, 0xA1} gives "04A1", and null gives an
	 * empty string. The 0xff mask turns a negative byte such as -95 into 161, so it prints as "A1"
	 * and not as a sign-extended value.
	 */
	public static String byteToHexString(byte[] data) {
		String result = ""; // $NON-NLS-1$
		if (data != null) {
			for (Byte b : data) {
				result += String.format("%02X", b.intValue() & 0xff); //$NON-NLS-1$
			}
		}
		return result;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_chooseservice);
		
		mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		
		boolean isHasNFC = getPackageManager().hasSystemFeature(PackageManager.FEATURE_NFC);

		boolean hasCAM = getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);

		final boolean rfidReaderEnabled = mPrefs.getBoolean(RFID_READER_SETTTINGS, true);
		final boolean codeReaderEnabled = mPrefs.getBoolean(CODE_READER_SETTTINGS, true);
		final boolean codeEditEnabled = mPrefs.getBoolean(CODE_EDIT_SETTTINGS, true);
		// Every reader setting defaults to enabled except the embedded camera; the scanner type
		// defaults to the same resource string it is later compared against.
		final boolean embeddedCamera = mPrefs.getBoolean(CODE_READER_EMBEDDED_SETTTINGS, false);
		final String qrScannerType = mPrefs.getString(QR_SCANNER_TYPE_SETTINGS, getString(R.string.default_qr_scanner));

		final boolean autoDirection = mPrefs.getBoolean(SERVICEPOINT_AUTO_DIRECTION, false);
		entranceText = mPrefs.getString(DIRECTION_ENTRANCE_TEXT, "вХод");
		exitText = mPrefs.getString(DIRECTION_EXIT_TEXT, "вЫход");

		// A null mNfcAdapter later means NFC reading is off for this screen, and both
		// foreground-dispatch methods return early in that case.
		if(isHasNFC && rfidReaderEnabled){ 
			mNfcAdapter = NfcAdapter.getDefaultAdapter(this);
		}

		mServiceName = getIntent().getStringExtra(SERVICE_NAME);
		mServiceType = getIntent().getIntExtra(SERVICE_TYPE, 0);

		// The service type defaults to 0 when the extra is missing, which hides the switch; while
		// it is hidden, every send uses exit = false.
		isVisibleSwitch = ! autoDirection && mServiceType != 0;
		
		final TextView titleTV = findViewById(R.id.title_service);
		titleTV.setText(mServiceName);
		
		mSwitchEnter = findViewById(R.id.switchEnter);
		mSwitchEnter.setVisibility(isVisibleSwitch ? View.VISIBLE : View.GONE);
		mSwitchEnter.setText(entranceText + " / " + exitText );
		mSwitchEnter.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				
				titleTV.setText(getTitleWithSwitch());
				
			}
		});
		
		// The listener is attached first, but setChecked only fires it on a real state change, so
		// the title is also set explicitly on the next line.
		mSwitchEnter.setChecked(false);
		
		titleTV.setText(getTitleWithSwitch());
		
		TextView helpText = findViewById(R.id.help_text);
		// Later setText calls overwrite earlier ones, so exactly one help string remains; for
		// example, NFC and camera reading on with editing off leaves help_reader_card_code.
		if (isHasNFC && rfidReaderEnabled) {
			helpText.setText(getString(R.string.help_reader_nfc));
			if (hasCAM && codeReaderEnabled) {
				helpText.setText(getString(R.string.help_reader_card_code));
				if (codeEditEnabled) {
					helpText.setText(getString(R.string.help_reader_all));
				}
			}else if (codeEditEnabled) {
				helpText.setText(getString(R.string.help_enter_reader_card_code));
			}
		}else{
			if (hasCAM && codeReaderEnabled) {
				helpText.setText(getString(R.string.help_reader_only_card));
				if (codeEditEnabled) {
					helpText.setText(getString(R.string.help_enter_reader_code));
				}
			} else {
				helpText.setText(getString(R.string.help_enter_code));
			}
		}

		codeET = findViewById(R.id.codeET);

		Button btnStartCamera = findViewById(R.id.camera_button);
		// With an embedded camera the button is hidden and the fragment added at the end of
		// onCreate takes its place.
		btnStartCamera.setVisibility(codeReaderEnabled && !embeddedCamera ? View.VISIBLE : View.GONE);
		btnStartCamera.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent;

				// Only the default scanner value picks BarcodeReaderActivity; any other stored
				// value picks ZXing, and the scanned code comes back in onActivityResult under
				// BARCODE_ACTIVITY_CODE.
				if (qrScannerType.equals(getString(R.string.default_qr_scanner))) {
					
					intent = new Intent(ReaderActivity.this, BarcodeReaderActivity.class);
				} else {

					intent = new Intent(ReaderActivity.this, ZXingActivity.class);
				}

				boolean exit = isVisibleSwitch ? mSwitchEnter.isChecked() : false;
				
				intent.putExtra(SERVICE_EXIT, exit);
				startActivityForResult(intent, BARCODE_ACTIVITY_CODE);
			}
		});

		codeET.setVisibility(codeEditEnabled ? View.VISIBLE : View.GONE);
		codeET.setOnKeyListener(new View.OnKeyListener() {

			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event != null) {
					if ((event.getAction() == KeyEvent.ACTION_DOWN)
							&& (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
						// Enter on a non-empty field sends the typed text as card type 0 and
						// clears the field. Returning false lets the event continue to normal
						// handling.
						if (codeET.length() > 0) {
							sendCode(codeET.getText().toString(), 0);
							codeET.setText("");
						} else {
							showErrorDialog("Необходимо ввести штрих-код");
						}
					} else if ((event.getAction() == KeyEvent.ACTION_DOWN)
							&& (event.getKeyCode() == KeyEvent.KEYCODE_BACK)) {
						onBackPressed();
					}
				}
				return false;
			}

		});

		if (codeReaderEnabled && embeddedCamera) {

			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			if (qrScannerType.equals(getString(R.string.default_qr_scanner))) {
				
				BarcodeReaderFragment fragment = new BarcodeReaderFragment();
				fragmentTransaction.replace(R.id.cam_fragment, fragment);
			} else {

				ZXingFragment fragment = new ZXingFragment();
				fragmentTransaction.replace(R.id.cam_fragment, fragment);
			}
			fragmentTransaction.commit();
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {

		// Every key event of the activity goes through codeET, so input from a keyboard or scanner
		// reaches the field and its key listener even without focus, and Back is handled there
		// through onBackPressed.
		return codeET.dispatchKeyEvent(event);
	}
	
	/**
	 * Performs processing necessary to enable the NFC foreground dispatch
	 * system.
	 */
	@Override
	protected void onResume() {

		super.onResume();

		enableNfcForegroundDispatch();
	}

	/**
	 * Performs processing necessary to disable the NFC foreground dispatch
	 * system.
	 */
	@Override
	public void onPause() {

		super.onPause();

		disableNfcForegroundDispatch();
	}

	/**
	 * Callback for the legacy foreground dispatch system.
	 */
	@Override
	protected void onNewIntent(Intent intent) {

		if (intent == null)
			return;

		final String action = intent.getAction();

		if (action == null) {
			
			showErrorDialog("Интент без действия... это фаталети!");
			return;
		}

		// Only ACTION_TECH_DISCOVERED is processed here; any exception during processing is shown
		// with its stack trace in an error dialog instead of propagating.
		try {
			if (action.equals(NfcAdapter.ACTION_TECH_DISCOVERED)) {

				processIntent(intent);
			} else {

				super.onNewIntent(intent);
			}
		} catch (Exception ex) {

			StringWriter errors = new StringWriter();
			ex.printStackTrace(new PrintWriter(errors));

			showErrorDialog(ex.getLocalizedMessage() + "\n" + errors.toString());
		}
	}

	/**
	 * Enables foreground dispatch. Needs to be called during
	 * {@link Activity#onResume()}.
	 */

	public void enableNfcForegroundDispatch() {

		// When NFC exists but is off, the user is sent to wireless settings and the checks below
		// return without registering; dispatch starts on the next onResume after NFC has been
		// turned on.
		if (mNfcAdapter != null && !mNfcAdapter.isEnabled()) {

			showErrorDialog("Пожалуйста, включите NFC и вернитесь в приложение!");

			startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
		}
		if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_NFC))
			return;
		if (mNfcAdapter == null || !mNfcAdapter.isEnabled())
			return;

		// SINGLE_TOP delivers the tag to onNewIntent of this instance instead of starting a new
		// one; the intent is mutable so the system can add the tag extras.
		PendingIntent nfcPendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, ReaderActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), PendingIntent.FLAG_MUTABLE);

		// Each inner array is one tech list, and a tag matches if it supports every tech in some
		// list, so a tag offering any one of these eight technologies is dispatched.
		String[][] intentFilters = new String[][] { new String[] { IsoDep.class.getName() }, new String[] { NfcA.class.getName() }, new String[] { NfcB.class.getName() }, new String[] { NfcF.class.getName() },
				new String[] { NfcV.class.getName() }, new String[] { NdefFormatable.class.getName() }, new String[] { Ndef.class.getName() }, new String[] { MifareClassic.class.getName() } };

		mNfcAdapter.enableForegroundDispatch(this, nfcPendingIntent, null, intentFilters);
	}

	/**
	 * Disables foreground dispatch. Needs to be called during
	 * {@link Activity#onPause()}.
	 */
	public void disableNfcForegroundDispatch() {

		if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_NFC))
			return;
		if (mNfcAdapter == null || !mNfcAdapter.isEnabled())
			return;

		mNfcAdapter.disableForegroundDispatch(this);
	}

	private void processIntent(Intent intent) {

		Calendar cal = Calendar.getInstance();
		long currentTime = cal.getTimeInMillis();

		// lastTime is static, so it is shared across instances, starts at 0, and is updated only
		// after a tag is read. With a last read at 10000 ms, a read at 11500 (delta 1500) is
		// rejected and one at 12001 is accepted; a negative delta, when the clock moved back, is
		// accepted.
		long delta_time = currentTime - lastTime;
		if (delta_time <= 2000 && delta_time >= 0) {

			showErrorDialog("Защита от случайного чтения карты.\n"
					+ "Уберите карту от устройства и прислоните снова не ранее чем через 2 секунды");
			
			return;
		}

		Tag tagFromIntent = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
		if (tagFromIntent == null) {

			showErrorDialog("Ошибка при чтении карты, повторите попытку");
			return;
		}
		// The code sent is the tag's UID in hex, with card type 1.
		String code = byteToHexString(tagFromIntent.getId());
		lastTime = currentTime;
		sendCode(code, 1);
	}
	
	String entranceText;
	String exitText;
	/**
	 * With the switch shown, the title gets a direction prefix: an entrance text "In" and a
	 * service "Gym" give "In: Gym". Otherwise the title is just the service name.
	 */
	String getTitleWithSwitch(){
		
		StringBuilder sb = new StringBuilder();
		
		if (isVisibleSwitch){
			
			String directionText = mSwitchEnter.isChecked() ? exitText :entranceText;
			sb.append(directionText).append(": ");
		}
		
		sb.append(mServiceName);
		
		return sb.toString();
	}

	public void sendCode(String code, int cardtype) {

		// runOnUiThread runs the block at once on the UI thread and otherwise posts it there, so
		// progress is shown from either thread.
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
			
				showProgress("Проверка данных...");
				
			}
		});

		CodePostNetwork cpn = new CodePostNetwork(this, this);
		
			cpn.sendCode(code, cardtype, isVisibleSwitch?mSwitchEnter.isChecked():false);
	}

	@Override
	public void successCode(Intent answerIntent) {

		hideProgress();
		
		// The name goes in under a literal key while the type uses the SERVICE_TYPE constant.
		answerIntent.putExtra("service_name", mServiceName);
		answerIntent.putExtra(SERVICE_TYPE, mServiceType);
		
		startActivity(answerIntent);
	}

	@Override
	public void errorCode(final String message) {

		hideProgress();
		
		this.showErrorDialog(message);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		
		// Cancelled scans, other request codes and empty codes are ignored; a scanned code is sent
		// as card type 0.
		if (requestCode == BARCODE_ACTIVITY_CODE && resultCode == RESULT_OK && data != null) 
		{
			String code = data.getStringExtra(CODE_REQUEST);

			if (code != null && !code.isEmpty())
				sendCode(code, 0);
		}
	}
}
