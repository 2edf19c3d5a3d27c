/*
 * Reads the stored mode to preselect a radio button. Each later change stores the new mode string
 * and applies the matching AppCompatDelegate night mode at once. The home arrow acts as Back.
 */
package com.ixmedex.marathiphotostatus;

import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.RadioGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;

import com.ixmedex.utils.AppHelper;
import com.ixmedex.utils.AppPreferences;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

/**
 * Chooses the night mode ("on", "off", "system") that AppPreferences.getThemeMode returns and
 * applies it as MyApplication does at start.
 */
public class SettingActivity extends AppCompatActivity {

    AppPreferences appPreferences;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        AppHelper appHelper = new AppHelper(this);
        appHelper.setupWindow(getWindow());
        appHelper.styleWindow(getWindow());
        appPreferences = new AppPreferences(this);

        Toolbar toolbar = findViewById(R.id.toolbar_setting);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        RadioGroup themeGroup = findViewById(R.id.rg_theme);
        // A stored value other than the three strings leaves no button checked.
        switch (appPreferences.getThemeMode()) {
            case "on":
                themeGroup.check(R.id.rb_theme_on);
                break;
            case "off":
                themeGroup.check(R.id.rb_theme_off);
                break;
            case "system":
                themeGroup.check(R.id.rb_theme_system);
                break;
        }
        // The listener is attached after the preselection, so setting the initial check does not
        // save or apply the mode again.
        themeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rb_theme_on) {
                    setThemeMode("on", AppCompatDelegate.MODE_NIGHT_YES);
                } else if (checkedId == R.id.rb_theme_off) {
                    setThemeMode("off", AppCompatDelegate.MODE_NIGHT_NO);
                } else if (checkedId == R.id.rb_theme_system) {
                    setThemeMode("system", AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
                }
            }
        });
    }

    private void setThemeMode(String mode, int nightMode) {
        // The mode string is stored so the next start applies the same choice.
        appPreferences.setThemeMode(mode);
        // setDefaultNightMode applies the mode to running AppCompat activities, which may recreate
        // this one.
        AppCompatDelegate.setDefaultNightMode(nightMode);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) onBackPressed();
        return super.onOptionsItemSelected(item);
    }
}
