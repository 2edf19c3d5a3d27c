/*
 * Previews the saved image from AppConfig.imageUri and, on a button tap, streams
 * AppConfig.imageFile into WallpaperManager. Both values must be set before this screen opens.
 */
package com.ixmedex.marathiphotostatus;

import android.app.WallpaperManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.ixmedex.utils.AppConfig;
import com.squareup.picasso.Picasso;

import java.io.FileInputStream;
import java.io.InputStream;

/**
 * Shows the file that WallPaperDetailsActivity saved (AppConfig.imageFile / imageUri) and sets it
 * as the device wallpaper through WallpaperManager.
 */
public class SetWallpaperActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_wallpaper);

        ImageView preview = findViewById(R.id.iv_set_wall);
        Picasso.get().load(AppConfig.imageUri).into(preview);

        Button setButton = findViewById(R.id.button_set_wall);
        setButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setWallpaper();
            }
        });
    }

    private void setWallpaper() {
        // The stream is closed on both paths. Any failure, such as a missing file or a
        // WallpaperManager error, shows a retry toast and keeps the screen open.
        try (InputStream input = new FileInputStream(AppConfig.imageFile)) {
            WallpaperManager.getInstance(this).setStream(input);
            Toast.makeText(this, getString(R.string.details_wallpaper_set), Toast.LENGTH_SHORT).show();
            // The screen closes only after the wallpaper has been set.
            finish();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, getString(R.string.please_try_again), Toast.LENGTH_SHORT).show();
        }
    }
}
