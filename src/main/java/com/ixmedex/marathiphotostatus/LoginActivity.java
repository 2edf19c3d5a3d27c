/*
 * Two login paths, email with password through LoginTask and a provider account through
 * AuthUserTask, share the same flow. Each shows the progress dialog, then either shows a toast or
 * calls finishLogin, which writes the profile into shared AppConfig state. autoLogin and
 * setLoggedIn are static, so the start screen can reuse the same request and state update without
 * opening this screen. Only the email path can store credentials for later.
 */
package com.ixmedex.marathiphotostatus;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.core.entity.UserInfo;
import app.core.listener.AuthListener;
import app.core.listener.LoginListener;
import app.task.AuthUserTask;
import app.task.LoginTask;

import com.ixmedex.utils.AppConfig;
import com.ixmedex.utils.AppHelper;
import com.ixmedex.utils.AppPreferences;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import signin.SignInProvider;

/**
 * Logs in with email and password ("user_login") or with an account of the sign-in provider
 * ("user_social_login"). Success sets the login flag (AppConfig.loggedIn) and
 * AppConfig.defaultProfile; "remember me" keeps the email login for autoLogin at the next start.
 */
public class LoginActivity extends AppCompatActivity {

    Toolbar toolbar;
    ProgressDialog progressDialog;
    AppHelper appHelper;
    AppPreferences appPreferences;
    EditText emailField, passwordField;
    CheckBox rememberBox;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        appHelper = new AppHelper(this);
        appPreferences = new AppPreferences(this);
        appHelper.setupWindow(getWindow());
        appHelper.styleWindow(getWindow());

        toolbar = findViewById(R.id.toolbar_login);
        setSupportActionBar(toolbar);
        // The support action bar exists at this point because the toolbar was installed on the
        // line above.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.loading));
        // The dialog cannot be cancelled, so the user stays on it until the listener dismisses it
        // at the end of the request.
        progressDialog.setCancelable(false);

        emailField = findViewById(R.id.editText_login_email);
        passwordField = findViewById(R.id.editText_login_password);
        rememberBox = findViewById(R.id.checkBox_login_remember);
        Button loginButton = findViewById(R.id.button_login);
        Button socialButton = findViewById(R.id.button_login_social);
        loginButton.setBackground(appHelper.getRoundedBackground(getResources().getColor(R.color.primary)));
        socialButton.setBackground(appHelper.getRoundedBackground(getResources().getColor(R.color.colorAccent)));

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The request runs only after both fields pass validation.
                if (validateInputs()) login();
            }
        });

        socialButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SignInProvider.signIn(LoginActivity.this, new SignInProvider.Callback() {
                    @Override
                    public void onSuccess(SignInProvider.Account account) {
                        // The provider account's id is sent as the auth id, together with its name
                        // and email.
                        socialLogin(account.name, account.email, account.id);
                    }

                    @Override
                    public void onFailure(String reason) {
                        Toast.makeText(LoginActivity.this, getString(R.string.login_failed), Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    /**
     * Earlier errors are cleared first, and only the first failing field gets an error and focus.
     * The email is trimmed before the empty check but the password is not, so a password of only
     * spaces counts as filled in.
     */
    private Boolean validateInputs() {
        emailField.setError(null);
        passwordField.setError(null);
        if (emailField.getText().toString().trim().isEmpty()) {
            emailField.setError(getString(R.string.email_empty));
            emailField.requestFocus();
            return false;
        } else if (passwordField.getText().toString().isEmpty()) {
            passwordField.setError(getString(R.string.password_empty));
            passwordField.requestFocus();
            return false;
        }
        return true;
    }

    private void login() {
        if (!appHelper.isNetworkAvailable()) {
            Toast.makeText(this, getString(R.string.internet_not_connected), Toast.LENGTH_SHORT).show();
            return;
        }
        // The email gets the same trim as in validation, and the password is sent exactly as
        // typed.
        final String email = emailField.getText().toString().trim();
        final String password = passwordField.getText().toString();
        new LoginTask(new LoginListener() {
            @Override
            public void onStart() {
                progressDialog.show();
            }

            @Override
            public void onEnd(String result, String status, String message, String userId, String name) {
                progressDialog.dismiss();
                // A result other than "1" shows the no-connection message. Status "1" accepts the
                // login. Any other status puts the server's message on the password field and in a
                // toast.
                if (!result.equals("1")) {
                    Toast.makeText(LoginActivity.this, getString(R.string.server_no_conn), Toast.LENGTH_SHORT).show();
                } else if (status.equals("1")) {
                    // The remember flag is stored on every accepted login, but the credentials are
                    // saved only when the box is checked. Logging in once with the box unchecked
                    // therefore stops autoLogin at the next start.
                    appPreferences.setRememberLogin(rememberBox.isChecked());
                    if (rememberBox.isChecked()) appPreferences.setLoginDetails(email, password);
                    // The profile uses the email typed here, not one returned by the server, and
                    // the login type "normal".
                    finishLogin(new UserInfo(userId, name, email, "", "", "normal"), message);
                } else {
                    passwordField.setError(message);
                    Toast.makeText(LoginActivity.this, message, Toast.LENGTH_SHORT).show();
                }
            }
        }, appHelper.getApiRequest("user_login", 0, "", "", "", "", "", "", "", email, password, "", "", "")).execute();
    }

    private void socialLogin(String name, final String email, String authId) {
        if (!appHelper.isNetworkAvailable()) {
            Toast.makeText(this, getString(R.string.internet_not_connected), Toast.LENGTH_SHORT).show();
            return;
        }
        // The provider id travels as authId, together with the account's name and email.
        new AuthUserTask(new AuthListener() {
            @Override
            public void onStart() {
                progressDialog.show();
            }

            @Override
            public void onResult(String result, String status, String message, String userId, String userName, String userEmail, String userAuthId) {
                progressDialog.dismiss();
                if (!result.equals("1")) {
                    Toast.makeText(LoginActivity.this, getString(R.string.server_no_conn), Toast.LENGTH_SHORT).show();
                } else if (status.equals("1") && !userId.equals("")) {
                    finishLogin(new UserInfo(userId, userName, userEmail, "", userAuthId, "social"), message);
                } else {
                    Toast.makeText(LoginActivity.this, message, Toast.LENGTH_SHORT).show();
                }
            }
        }, appHelper.getApiRequest("user_social_login", 0, "", "", "", authId, "", "", name, email, "", "", "", "")).execute();
    }

    /** Back to the screen that asked for the login; after a logout (this is the task's root), the main window. */
    private void finishLogin(UserInfo user, String message) {
        setLoggedIn(user);
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        // When this screen is the task's root there is nothing below it to return to, so
        // MainActivity is started before this screen finishes.
        if (isTaskRoot()) startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    /**
     * This is static so autoLogin can mark the login without an activity instance.
     */
    static void setLoggedIn(UserInfo user) {
        AppConfig.defaultProfile = user;
        AppConfig.loggedIn = true;
    }

    /**
     * Logs in again with the remembered email login, if any, then runs next (also when nothing is
     * remembered, offline, or the login is refused). The start calls it before the main window.
     */
    public static void autoLogin(Context context, final Runnable next) {
        final AppPreferences preferences = new AppPreferences(context);
        AppHelper helper = new AppHelper(context);
        // When nothing is remembered or the device is offline, next runs at once and no request is
        // made.
        if (!preferences.isRememberLogin() || !helper.isNetworkAvailable()) {
            next.run();
            return;
        }
        final String email = preferences.getLoginEmail();
        new LoginTask(new LoginListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onEnd(String result, String status, String message, String userId, String name) {
                // Both values must be "1". Otherwise the app continues logged out, and the stored
                // credentials are kept for the next start.
                if (result.equals("1") && status.equals("1")) {
                    setLoggedIn(new UserInfo(userId, name, email, "", "", "normal"));
                }
                next.run();
            }
        }, helper.getApiRequest("user_login", 0, "", "", "", "", "", "", "", email, preferences.getLoginPassword(), "", "", "")).execute();
    }
}
