/*
 * Drives the terminal's login screen, reading and writing all of its state through the default
 * shared preferences. onCreate must run first because it sets mPrefs, restores the saved email and
 * password, and on first launch seeds default settings. attemptLogin validates the two fields and
 * posts a username/password JSON body to the configured server's login URL, with this activity as
 * the listener. successResponse handles two reply shapes: an access token (login), which stores
 * the tokens, opens TerminalActivity and may send a follow-up GET for the service point, and a
 * "name" reply to that GET, which stores the service point. The settings screen sits behind a PIN
 * dialog.
 */
package com.solvato.mobilecheckpoint;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.solvato.mobilecheckpoint.network.AuthVolleyMethods;
import com.solvato.mobilecheckpoint.network.GetMethods;
import com.solvato.mobilecheckpoint.utils.Constants;
import com.solvato.mobilecheckpoint.utils.ParentActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends ParentActivity implements AuthVolleyMethods.RestListener {
    private EditText mEmailView;
    private View mLoginFormView;
    private EditText mPasswordView;
    /**
     * Default shared preferences, assigned in onCreate; every other method reads or writes through
     * it.
     */
    SharedPreferences mPrefs;
    private View mProgressView;
    private Button mSignInButton;
    private TextView mTerminalName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Must be assigned before the preference reads below.
        this.mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        this.mEmailView = findViewById(R.id.email);
        this.mEmailView.setText(this.mPrefs.getString(Constants.PREF_EMAIL, ""));
        TextView versionTV = findViewById(R.id.versionTV);
        PackageManager manager = getPackageManager();
        try {
            // If the package lookup fails, the trace is printed and the version label keeps its
            // layout text.
            PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
            String version = info.versionName;
            versionTV.setText("v. " + version);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        this.mTerminalName = findViewById(R.id.terminalNameTV);
        this.mPasswordView = findViewById(R.id.password);
        // Starts a login on the login action or IME_NULL. A TextView holds a single editor action
        // listener, so the one set further down in this method replaces this one.
        this.mPasswordView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                if (id != R.id.login && id != EditorInfo.IME_NULL) {
                    return false;
                }
                LoginActivity.this.attemptLogin();
                return true;
            }
        });
        this.mPasswordView.setText(this.mPrefs.getString(Constants.PREF_PASSWORD, ""));
        this.mSignInButton = findViewById(R.id.email_sign_in_button);
        this.mSignInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LoginActivity.this.attemptLogin();
            }
        });
        Button settingsButton = findViewById(R.id.settings_button);
        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LoginActivity.this.openSettings();
            }
        });
        this.mLoginFormView = findViewById(R.id.email_form);
        this.mProgressView = findViewById(R.id.login_progress);
        // This listener is the one in effect: Enter or Done starts a login, and false is returned
        // in both branches, so the keyboard's default handling still runs.
        this.mPasswordView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                if ((keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER) || id == EditorInfo.IME_ACTION_DONE) {
                    LoginActivity.this.attemptLogin();
                    return false;
                }
                return false;
            }
        });
        // First-run seeding happens only when no server address is stored. It writes the default
        // server, PIN, code-edit flag and background timeout together, and commit() writes
        // synchronously so later reads see them.
        if (this.mPrefs.getString(Constants.SERVERADDRESS_SETTTINGS, "").length() == 0) {
            this.mPrefs.edit().putString(Constants.SERVERADDRESS_SETTTINGS, Constants.HTTP_DEFAULT).putString(Constants.PINCODE_SETTTINGS, "2101").putBoolean(Constants.CODE_EDIT_SETTTINGS, false).putString(Constants.TIMEOUT_BACKGROUND_SETTTINGS, "8").commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to this screen, for example after SettingsActivity. It shows the
        // stored service point name, else a not-registered message when no installation ID is
        // stored (default -1), else an empty label.
        String terminalName = this.mPrefs.getString(Constants.SERVICEPOINT_NAME, "");
        if (terminalName.length() > 0) {
            this.mTerminalName.setText("Точка обслуживания:\n\"" + terminalName + "\"");
        } else if (this.mPrefs.getInt(Constants.INSTALLATION_ID, -1) == -1) {
            this.mTerminalName.setText("Терминал не зарегистрирован");
        } else {
            this.mTerminalName.setText("");
        }
    }

    /**
     * Both the OK button and Enter/Done in the PIN field dismiss the dialog first, then compare
     * the typed text with the stored PIN, falling back to the same default that onCreate seeds. A
     * match opens SettingsActivity; otherwise an error dialog is shown.
     */
    public void openSettings() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        View contentViewDialog = inflater.inflate(R.layout.pincode_layout, null);
        final EditText passwordEdittext = contentViewDialog.findViewById(R.id.password);
        TextView title = contentViewDialog.findViewById(R.id.title);
        alertDialogBuilder.setView(contentViewDialog);
        alertDialogBuilder.setNeutralButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        alertDialogBuilder.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                if (LoginActivity.this.mPrefs.getString(Constants.PINCODE_SETTTINGS, "2101").equals(passwordEdittext.getText().toString())) {
                    Intent intent = new Intent(LoginActivity.this, SettingsActivity.class);
                    LoginActivity.this.startActivity(intent);
                    return;
                }
                LoginActivity.this.showErrorDialog(LoginActivity.this.getString(R.string.invalidate_pin));
            }
        });
        final AlertDialog dialog = alertDialogBuilder.create();
        dialog.show();
        // Attached after show() and repeats the OK button's check, so the keyboard can confirm
        // without tapping OK.
        passwordEdittext.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                if ((keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER) || id == EditorInfo.IME_ACTION_DONE) {
                    dialog.dismiss();
                    if (LoginActivity.this.mPrefs.getString(Constants.PINCODE_SETTTINGS, "2101").equals(passwordEdittext.getText().toString())) {
                        Intent intent = new Intent(LoginActivity.this, SettingsActivity.class);
                        LoginActivity.this.startActivity(intent);
                    } else {
                        LoginActivity.this.showErrorDialog(LoginActivity.this.getString(R.string.invalidate_pin));
                    }
                    return false;
                }
                return false;
            }
        });
    }

    /**
     * Validates the fields, saves them, and sends the login request. Password is checked before
     * email, so when both are empty both fields show errors and focus ends on the email field.
     */
    private void attemptLogin() {
        this.mEmailView.setError(null);
        this.mPasswordView.setError(null);
        String email = this.mEmailView.getText().toString();
        String password = this.mPasswordView.getText().toString();
        View focusView = null;
        boolean cancel = false;
        if (TextUtils.isEmpty(password)) {
            this.mPasswordView.setError(getString(R.string.error_invalid_password));
            focusView = this.mPasswordView;
            cancel = true;
        }
        if (TextUtils.isEmpty(email)) {
            this.mEmailView.setError(getString(R.string.error_field_required));
            focusView = this.mEmailView;
            cancel = true;
        }
        if (cancel) {
            focusView.requestFocus();
            return;
        }
        // Credentials are saved before the request is sent, so they prefill the form on the next
        // launch even if the login fails.
        this.mPrefs.edit().putString(Constants.PREF_EMAIL, email).commit();
        this.mPrefs.edit().putString(Constants.PREF_PASSWORD, password).commit();
        // Hides the form while the request runs. Only successResponse(JSONObject), errorResponse
        // or the catch below bring it back.
        showProgress(true);
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("username", email);
            jsonObject.put("password", password);
            // The URL is the stored server address followed by LOGIN_METHOD. This activity serves
            // as both the context and the listener.
            new AuthVolleyMethods().postAuthMethodVolley(this, this.mPrefs.getString(Constants.SERVERADDRESS_SETTTINGS, "") + Constants.LOGIN_METHOD, jsonObject, this);
        } catch (Exception e) {
            e.printStackTrace();
            showProgress(false);
        }
    }

    private boolean isEmailValid(String email) {
        return email.contains("@");
    }

    private boolean isPasswordValid(String password) {
        return password.length() > 4;
    }

    /**
     * Cross-fades the form and the spinner over the platform's short animation time. Visibility is
     * set both immediately and in onAnimationEnd, so the final state holds even if the animation
     * is cut short.
     */
    private void showProgress(final boolean show) {
        int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);
        this.mLoginFormView.setVisibility(show ? View.GONE : View.VISIBLE);
        this.mLoginFormView.animate().setDuration(shortAnimTime).alpha(show ? 0.0f : 1.0f).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                LoginActivity.this.mLoginFormView.setVisibility(show ? View.GONE : View.VISIBLE);
            }
        });
        this.mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
        this.mProgressView.animate().setDuration(shortAnimTime).alpha(show ? 1.0f : 0.0f).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                LoginActivity.this.mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
            }
        });
    }

    @Override
    public void successResponse(JSONObject response) {
        showProgress(false);
        try {
            if (!response.isNull("name")) {
                String spName = response.getString("name");
                boolean spAutoDir = false;
                // The auto-direction flag is stored as true only when the key is present, not null
                // and true; otherwise it is false.
                if (response.has("autoDetectDirection") && !response.isNull("autoDetectDirection") && response.getBoolean("autoDetectDirection")) {
                    spAutoDir = true;
                }
                this.mPrefs.edit().putString(Constants.SERVICEPOINT_NAME, spName).putBoolean(Constants.SERVICEPOINT_AUTO_DIRECTION, spAutoDir).commit();
                this.mTerminalName.setText("Точка обслуживания:\n\"" + spName + "\"");
            } else if (!response.isNull("access_token")) {
                // A missing or null refresh token is stored as an empty string, and the user is
                // marked as authenticated.
                String refresh = !response.isNull("refresh_token") ? response.getString("refresh_token") : "";
                this.mPrefs.edit().putBoolean(Constants.AUTH_USER, true).putString(Constants.BEARER, response.getString("access_token")).putString(Constants.REFRESH_TOKEN, refresh).commit();
                // TerminalActivity is started before the optional GET. The GET runs only when both
                // stored IDs are above -1. With pointId 5 the URL ends in "?pointId=5". Its reply
                // returns to this method, and a "name" in it takes the first branch.
                startActivity(new Intent(this, TerminalActivity.class));
                if (this.mPrefs.getInt(Constants.INSTALLATION_ID, -1) > -1 && this.mPrefs.getInt(Constants.SERVICEPOINT_ID, -1) > -1) {
                    String methodUrl = this.mPrefs.getString(Constants.SERVERADDRESS_SETTTINGS, "") + Constants.SELECT_TERMINAL_METHOD;
                    int pointId = this.mPrefs.getInt(Constants.SERVICEPOINT_ID, -1);
                    new GetMethods().getMethodVolley(this, methodUrl + "?pointId=" + pointId, this);
                }
            } else {
                // A reply with neither a name nor an access token is shown as raw JSON in the
                // error dialog.
                showErrorDialog(response.toString());
            }
        } catch (JSONException e) {
            // For example, getBoolean on a non-boolean "autoDetectDirection" lands here, and the
            // raw reply is shown.
            e.printStackTrace();
            showErrorDialog(response.toString());
        }
    }

    @Override
    public void successResponse(JSONArray response) {
    }

    @Override
    public void errorResponse(String error) {
        showErrorDialog(error);
        showProgress(false);
    }
}
