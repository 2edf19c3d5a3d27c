/*
 * Waits SPLASH_TIME, then lets autoLogin finish before opening MainActivity. The launch extras are
 * forwarded unchanged, and the splash finishes itself.
 */
package com.ixmedex.marathiphotostatus;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The launcher screen. It shows the app name for a moment, signs a remembered login in again,
 * then opens MainActivity. A push
 * notification opens it with the extras cid and cname, which MainActivity turns into that
 * category's list.
 */
public class SplashActivity extends AppCompatActivity {

    /**
     * The splash waits 1500 ms before anything else runs.
     */
    public static final long SPLASH_TIME = 1500;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // The Handler is bound to the main looper, so the login call and the activity start run on
        // the UI thread.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // A remembered login signs in again before the main window opens.
                LoginActivity.autoLogin(SplashActivity.this, new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                        // The extras are copied only when the launch intent carried any.
                        if (getIntent().getExtras() != null) {
                            intent.putExtras(getIntent().getExtras());
                        }
                        startActivity(intent);
                        // Finishing removes the splash from the back stack, so Back from
                        // MainActivity does not return here.
                        finish();
                    }
                });
            }
        }, SPLASH_TIME);
    }
}
