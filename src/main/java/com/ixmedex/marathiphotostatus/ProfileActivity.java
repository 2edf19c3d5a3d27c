/*
 * Shows the signed-in user's profile from AppConfig.defaultProfile, treating a missing profile or
 * an empty id as not logged in. When logged in it requests the profile from the server and shows
 * it on success; a rejected user gets a message and is logged out. The toolbar's edit entry opens
 * ProfileEditActivity. A static profileEdited flag set by that screen makes onResume redraw the
 * fields without another request.
 */
package com.ixmedex.marathiphotostatus;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.task.UserInfoTask;

import com.ixmedex.utils.AppConfig;
import com.ixmedex.utils.AppHelper;

import app.core.listener.FavoriteListener;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class ProfileActivity extends AppCompatActivity {

    Toolbar toolbar;
    ProgressDialog progressDialog;
    TextView fullNameView, emailView, mobileView, notLoggedView;
    View phoneDivider;
    LinearLayout phoneLayout;
    AppHelper appHelper;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        appHelper = new AppHelper(this);
        appHelper.setupWindow(getWindow());
        appHelper.styleWindow(getWindow());

        toolbar = findViewById(R.id.toolbar_pro);
        setSupportActionBar(toolbar);
        // The up arrow arrives as android.R.id.home and is handled in onOptionsItemSelected as a
        // Back press.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.loading));
        // Not cancelable, so the user cannot dismiss it while the profile request runs; onEnd
        // dismisses it on every outcome.
        progressDialog.setCancelable(false);

        fullNameView = findViewById(R.id.tv_prof_fname);
        emailView = findViewById(R.id.tv_prof_email);
        mobileView = findViewById(R.id.tv_prof_mobile);
        notLoggedView = findViewById(R.id.textView_notlog);
        phoneLayout = findViewById(R.id.ll_prof_phone);
        phoneDivider = findViewById(R.id.view_prof_phone);

        LinearLayout adContainer = findViewById(R.id.ll_adView);
        appHelper.showBannerAd(adContainer);

        // A null profile or an empty id means no user, and in that case no request is sent.
        if (AppConfig.defaultProfile == null || AppConfig.defaultProfile.getId().equals("")) {
            showNotLoggedMessage(true, getString(R.string.not_log));
        } else {
            loadProfile();
        }

    }

    /**
     * The edit entry is hidden by the same logged-in test used in onCreate, and the click handler
     * below re-checks the profile before opening the editor.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_profile, menu);
        if (AppConfig.defaultProfile == null || AppConfig.defaultProfile.getId().equals("")) {
            menu.findItem(R.id.item_profile_edit).setVisible(false);
        } else {
            menu.findItem(R.id.item_profile_edit).setVisible(true);
        }
        return super.onCreateOptionsMenu(menu);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.item_profile_edit:
                if (AppConfig.defaultProfile != null && !AppConfig.defaultProfile.getId().equals("")) {
                    Intent intent = new Intent(this, ProfileEditActivity.class);
                    startActivity(intent);
                } else {
                    Toast.makeText(this, getString(R.string.not_log), Toast.LENGTH_SHORT).show();
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * defaultProfile is non-null here because onCreate calls this only after its logged-in test. A
     * result of "1" means the call completed, and status then tells whether the user is valid: "1"
     * fills the fields, while anything else shows the invalid-user message and logs out. Any other
     * result gives a no-connection toast. Offline, no request is sent and the fields stay empty.
     */
    private void loadProfile() {
        if (appHelper.isNetworkAvailable()) {
            UserInfoTask loadProfileTask = new UserInfoTask(new FavoriteListener() {
                @Override
                public void onStart() {
                    progressDialog.show();
                }

                @Override
                public void onEnd(String result, String status, String message) {
                    progressDialog.dismiss();
                    if (result.equals("1")) {
                        if (status.equals("1")) {
                            populateProfile();
                        } else {
                            showNotLoggedMessage(true, getString(R.string.invalid_user));
                            appHelper.logout(ProfileActivity.this);
                        }
                    } else
                        Toast.makeText(ProfileActivity.this, getString(R.string.server_no_conn), Toast.LENGTH_SHORT).show();
                }
            }, appHelper.getApiRequest("user_profile", 0, "", "", "", "", "", "", "", "", "", "", AppConfig.defaultProfile.getId(), ""));
            loadProfileTask.execute();
        } else {
            Toast.makeText(this, getString(R.string.internet_not_connected), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * With show false, msg is ignored and the message is hidden.
     */
    public void showNotLoggedMessage(Boolean show, String msg) {
        if (show) {
            notLoggedView.setText(msg);
            notLoggedView.setVisibility(View.VISIBLE);
        } else {
            notLoggedView.setVisibility(View.GONE);
        }
    }

    /**
     * Fills the fields from AppConfig.defaultProfile and hides the not-logged message. The phone
     * row and its divider are made visible only here, when the mobile number is non-blank after
     * trimming. With a blank number they keep the visibility set in the layout.
     */
    public void populateProfile() {
        fullNameView.setText(AppConfig.defaultProfile.getName());
        mobileView.setText(AppConfig.defaultProfile.getMobile());
        emailView.setText(AppConfig.defaultProfile.getEmail());

        if (!AppConfig.defaultProfile.getMobile().trim().isEmpty()) {
            phoneLayout.setVisibility(View.VISIBLE);
            phoneDivider.setVisibility(View.VISIBLE);
        }
        notLoggedView.setVisibility(View.GONE);
    }


    public void onResume() {
        // profileEdited serves as a one-shot flag that ProfileEditActivity sets after a saved
        // edit. Clearing it first means each edit triggers one refresh.
        if (AppConfig.profileEdited) {
            AppConfig.profileEdited = false;
            populateProfile();
        }

        super.onResume();
    }
}
