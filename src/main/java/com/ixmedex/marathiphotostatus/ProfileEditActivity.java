/*
 * Lets a logged-in user edit their name, email and phone, and also the password when the login
 * type is "normal". Fields are pre-filled from AppConfig.defaultProfile, and the update button
 * validates them before sending an edit_profile request. On success the shared profile object is
 * updated in place, profileEdited is raised so ProfileActivity redraws, and the screen closes. An
 * email the server reports as already used is flagged on its field.
 */
package com.ixmedex.marathiphotostatus;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;

import app.task.MessageTask;

import com.ixmedex.utils.AppConfig;
import com.ixmedex.utils.AppHelper;
import com.ixmedex.utils.AppPreferences;

import androidx.core.view.ViewCompat;

import app.core.listener.FavoriteListener;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class ProfileEditActivity extends AppCompatActivity {

    Toolbar toolbar;
    ProgressDialog progressDialog;
    AppHelper appHelper;
    AppPreferences preferenceHelper;
    private EditText nameField, emailField, passwordField, confirmPasswordField, phoneField;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_edit);
        preferenceHelper = new AppPreferences(this);
        appHelper = new AppHelper(this);
        appHelper.setupWindow(getWindow());
        appHelper.styleWindow(getWindow());

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.loading));
        progressDialog.setCancelable(false);

        toolbar = findViewById(R.id.toolbar_proedit);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Button editButton = (AppCompatButton) findViewById(R.id.button_prof_update);
        nameField = findViewById(R.id.editText_profedit_name);
        emailField = findViewById(R.id.editText_profedit_email);
        phoneField = findViewById(R.id.editText_profedit_phone);
        passwordField = findViewById(R.id.editText_profedit_password);
        confirmPasswordField = findViewById(R.id.editText_profedit_cpassword);

        ViewCompat.setBackgroundTintList(nameField, ColorStateList.valueOf(getResources().getColor(R.color.primary)));
        ViewCompat.setBackgroundTintList(emailField, ColorStateList.valueOf(getResources().getColor(R.color.primary)));
        ViewCompat.setBackgroundTintList(phoneField, ColorStateList.valueOf(getResources().getColor(R.color.primary)));
        ViewCompat.setBackgroundTintList(passwordField, ColorStateList.valueOf(getResources().getColor(R.color.primary)));
        ViewCompat.setBackgroundTintList(confirmPasswordField, ColorStateList.valueOf(getResources().getColor(R.color.primary)));

        // defaultProfile must be non-null here; ProfileActivity starts this screen only after its
        // logged-in check. For login types other than "normal", both password fields are disabled
        // and stay empty, so they pass validation as an equal pair.
        if (AppConfig.defaultProfile.getLoginType().equals("normal")) {
            confirmPasswordField.setEnabled(true);
            passwordField.setEnabled(true);
        } else {
            confirmPasswordField.setEnabled(false);
            passwordField.setEnabled(false);
        }

        LinearLayout adContainer = findViewById(R.id.ll_adView);
        appHelper.showBannerAd(adContainer);

        populateFields();

        editButton.setBackground(appHelper.getRoundedBackground(getResources().getColor(R.color.primary)));

        // Nothing is sent unless validateInputs passes. Its first failing check sets an error on
        // that field and moves focus to it.
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (validateInputs()) {
                    submitProfileUpdate();
                }
            }
        });
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Sends the current field text with the profile id, including the password as typed, which is
     * empty when left untouched. Status "1" with result "1" is success. With another status, only
     * a message containing "Email address already used" is shown, on the email field, and the
     * screen stays open. Any other result gives a no-connection toast.
     */
    private void submitProfileUpdate() {
        if (appHelper.isNetworkAvailable()) {
            MessageTask editProfileTask = new MessageTask(new FavoriteListener() {
                @Override
                public void onStart() {
                    progressDialog.show();
                }

                @Override
                public void onEnd(String result, String status, String message) {
                    progressDialog.dismiss();
                    if (result.equals("1")) {
                        if (status.equals("1")) {
                            saveProfileLocally();
                            // Set after the local save so that ProfileActivity.onResume, reached
                            // once this screen finishes, redraws from the updated profile.
                            AppConfig.profileEdited = true;
                            finish();
                            Toast.makeText(ProfileEditActivity.this, message, Toast.LENGTH_SHORT).show();
                        } else {
                            if (message.contains("Email address already used")) {
                                emailField.setError(message);
                                emailField.requestFocus();
                            }
                        }
                    } else
                        Toast.makeText(ProfileEditActivity.this, getString(R.string.server_no_conn), Toast.LENGTH_SHORT).show();
                }
            }, appHelper.getApiRequest("edit_profile", 0, "", "", "", "", "", "", nameField.getText().toString(), emailField.getText().toString(), passwordField.getText().toString(), phoneField.getText().toString(), AppConfig.defaultProfile.getId(), ""));
            editProfileTask.execute();
        } else {
            Toast.makeText(this, getString(R.string.internet_not_connected), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Copies the submitted values into the shared AppConfig.defaultProfile, the same object
     * ProfileActivity reads. Typing any new password also turns off the remember-login preference.
     */
    private void saveProfileLocally() {
        AppConfig.defaultProfile.setName(nameField.getText().toString());
        AppConfig.defaultProfile.setEmail(emailField.getText().toString());
        AppConfig.defaultProfile.setMobile(phoneField.getText().toString());
        if (!passwordField.getText().toString().equals("")) {
            preferenceHelper.setRememberLogin(false);
        }
    }

    /**
     * Checks run in order and stop at the first failure: blank name, blank email, a password
     * ending in a space, then the match check below. For example, "abc " fails the trailing-space
     * check, while " abc" passes it.
     */
    private Boolean validateInputs() {
        nameField.setError(null);
        emailField.setError(null);
        confirmPasswordField.setError(null);
        if (nameField.getText().toString().trim().isEmpty()) {
            nameField.setError(getString(R.string.cannot_empty));
            nameField.requestFocus();
            return false;
        } else if (emailField.getText().toString().trim().isEmpty()) {
            emailField.setError(getString(R.string.email_empty));
            emailField.requestFocus();
            return false;
        } else if (passwordField.getText().toString().endsWith(" ")) {
            passwordField.setError(getString(R.string.pass_end_space));
            passwordField.requestFocus();
            return false;
        }

        // The password is sent as typed, so it must equal the confirmation exactly. Blank
        // password and blank confirm also pass, and the phone field is never checked.
        if (!passwordField.getText().toString().equals(confirmPasswordField.getText().toString())) {
            confirmPasswordField.setError(getString(R.string.pass_nomatch));
            confirmPasswordField.requestFocus();
            return false;
        }

        return true;
    }

    /**
     * Password fields are left empty. An unchanged submit therefore sends an empty password, and
     * saveProfileLocally leaves the remember-login preference alone.
     */
    public void populateFields() {
        nameField.setText(AppConfig.defaultProfile.getName());
        phoneField.setText(AppConfig.defaultProfile.getMobile());
        emailField.setText(AppConfig.defaultProfile.getEmail());
    }

}
