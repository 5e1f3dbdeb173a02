/*
 * Drives LoginActivity under Robolectric. It checks the opening screen's form, version and
 * unregistered label, and a sign-in that stores tokens and opens TerminalActivity. It checks that
 * a registered terminal shows its point's name after sign-in. It also covers the refusal paths: an
 * empty field, and a wrong password answered with the server's text in a dialog.
 */
package com.solvato.mobilecheckpoint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.solvato.mobilecheckpoint.utils.Constants;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class LoginActivityTest extends AppTest {

    @Test
    public void startsWithFormVersionAndStatus() {
        // Confirms the manifest's application class is the one running the tests.
        assertTrue(RuntimeEnvironment.getApplication() instanceof MobileCheckpoint);
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        assertTrue(activity.findViewById(R.id.email_form).isShown());
        assertEquals("v. 1.0", ((TextView) activity.findViewById(R.id.versionTV)).getText().toString());
        // With no registration stored, the label shows the fixed unregistered text.
        assertEquals("Терминал не зарегистрирован", ((TextView) activity.findViewById(R.id.terminalNameTV)).getText().toString());
    }

    @Test
    public void signInStoresTokensAndOpensTerminal() {
        LoginActivity login = signIn("guard@checkpoint.test", "secret1");
        started(login, TerminalActivity.class);
        // Besides the tokens, a successful sign-in sets the AUTH_USER flag.
        assertTrue(prefs.getBoolean(Constants.AUTH_USER, false));
        assertNotEquals("", prefs.getString(Constants.REFRESH_TOKEN, ""));
    }

    @Test
    public void signInOfRegisteredTerminalShowsItsPoint() {
        // Storing installation 1 and point 7 first makes the sign-in fetch that point's name.
        registered(1, 7);
        LoginActivity login = signIn("guard@checkpoint.test", "secret1");
        // The name arrives asynchronously, so the test waits for its preference key before
        // checking the text.
        waitFor("the point's name", () -> prefs.contains(Constants.SERVICEPOINT_NAME));
        assertEquals("Пост у ворот", prefs.getString(Constants.SERVICEPOINT_NAME, ""));
        // The label puts a header line above the point's name, with the name in double quotes.
        assertEquals("Точка обслуживания:\n\"Пост у ворот\"", ((TextView) login.findViewById(R.id.terminalNameTV)).getText().toString());
    }

    @Test
    public void doneWithEmptyFieldIsRefusedAndWrongPasswordShowsServerText() {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        ((EditText) login.findViewById(R.id.password)).setText("secret1");
        ((EditText) login.findViewById(R.id.password)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(login.getString(R.string.error_field_required), ((EditText) login.findViewById(R.id.email)).getError().toString());
        assertNull(shadowOf(login).getNextStartedActivity());

        signIn("guard@checkpoint.test", "wrong");
        // Same text as the invalid_grant mapping in AuthVolleyMethodsTest, and no access token is
        // stored.
        assertEquals("Неверный логин или пароль", dialogText());
        assertTrue(!prefs.contains(Constants.BEARER));
    }
}
