package com.solvato.mobilecheckpoint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.widget.TextView;

import com.solvato.mobilecheckpoint.network.SingltonClass;
import com.solvato.mobilecheckpoint.utils.Constants;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import checkpoint.CheckpointServer;

/**
 * Runs the app under Robolectric against the checkpoint server stand-in on 127.0.0.1, whose
 * address is stored as the app's server setting.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected CheckpointServer server;
    protected String address;
    protected SharedPreferences prefs;

    @Before
    public void startServer() throws Exception {
        server = new CheckpointServer(0, Paths.get("stubs/checkpoint"));
        address = "http://127.0.0.1:" + server.start();
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        prefs.edit().putString(Constants.SERVERADDRESS_SETTTINGS, address).commit();
    }

    /**
     * Each test is a new start of the app, so the request queue of the last one goes too: its
     * image loader would wait for a batch that the reset looper dropped.
     */
    @After
    public void stopServer() throws Exception {
        server.stop();
        Field instance = SingltonClass.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /**
     * Runs the main looper, where Volley delivers, until done holds; 10 s at most. Its clock
     * moves on with real time, for the tasks posted with a delay.
     */
    protected static void waitFor(String what, BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (done.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out waiting for " + what);
    }

    /** Signs in through the login screen, which stores the access token. */
    protected LoginActivity signIn(String email, String password) {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        ((TextView) login.findViewById(R.id.email)).setText(email);
        ((TextView) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.email_sign_in_button).performClick();
        return login;
    }

    protected void signedIn() {
        started(signIn("guard@checkpoint.test", "secret1"), TerminalActivity.class);
    }

    /** Stores a service point of the seed as this terminal's registration. */
    protected void registered(int installationId, int pointId) {
        prefs.edit().putInt(Constants.INSTALLATION_ID, installationId).putInt(Constants.SERVICEPOINT_ID, pointId).commit();
    }

    /** Signs in and opens the pass reader for a service of seed point 7, as the service list does. */
    protected ActivityController<ReaderActivity> openReader(int serviceId, String name, int type) {
        signedIn();
        registered(1, 7);
        prefs.edit().putInt(Constants.SERVICE_ID, serviceId).commit();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReaderActivity.class)
                .putExtra(Constants.SERVICE_NAME, name).putExtra(Constants.SERVICE_TYPE, type);
        return Robolectric.buildActivity(ReaderActivity.class, intent).setup();
    }

    /** Types the code and presses Enter. */
    protected static void typeCode(ReaderActivity reader, String code) {
        ((TextView) reader.findViewById(R.id.codeET)).setText(code);
        reader.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }

    protected static Dialog waitForDialog() {
        waitFor("a dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    protected static String dialogText() {
        return ((TextView) waitForDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /** The activity that from started last, which must be of the given class. */
    protected static Intent started(Activity from, Class<? extends Activity> cls) {
        waitFor(cls.getSimpleName(), () -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return intent;
    }
}
