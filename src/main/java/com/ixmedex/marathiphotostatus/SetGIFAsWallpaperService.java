/*
 * Each engine runs a redraw loop on a Handler while visible: draw removes any pending frame,
 * paints the GIF, then posts itself again FRAME_DELAY ms later. Becoming visible reloads the file
 * if its path changed and restarts the loop, and becoming hidden cancels it. The frame shown is
 * chosen from the time elapsed since the file was loaded, wrapped by the GIF's duration.
 */
package com.ixmedex.marathiphotostatus;

import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Movie;
import android.os.Handler;
import android.os.SystemClock;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import com.ixmedex.utils.AppConfig;

/**
 * A live wallpaper that plays the GIF saved at AppConfig.gifFolder + "/" + AppConfig.gifFileName
 * (the folder and file name GIFsDetailsActivity stores before calling setToWallpaper). The GIF is
 * scaled to cover the screen and centred.
 */
public class SetGIFAsWallpaperService extends WallpaperService {

    /**
     * A delay of 20 ms between frames gives at most about 50 redraws per second.
     */
    private static final long FRAME_DELAY = 20;

    /**
     * Opens the system's live-wallpaper chooser with this service preselected.
     */
    public static void setToWallpaper(Context context) {
        Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
        intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, new ComponentName(context, SetGIFAsWallpaperService.class));
        context.startActivity(intent);
    }

    @Override
    public Engine onCreateEngine() {
        return new GifEngine();
    }

    class GifEngine extends Engine {

        /**
         * The Handler is bound to the looper of the thread that creates the engine, so every frame
         * is drawn on that thread.
         */
        private final Handler handler = new Handler();
        private Movie movie;
        private String moviePath = "";
        private long startTime;
        private boolean visible;

        private final Runnable drawFrame = new Runnable() {
            @Override
            public void run() {
                draw();
            }
        };

        /**
         * Decodes the GIF again when another file has been chosen since the last time.
         */
        private void loadMovie() {
            String path = AppConfig.gifFolder + "/" + AppConfig.gifFileName;
            // Only the path is compared, so a new file written under the same name is not decoded
            // again while a movie is loaded.
            if (movie == null || !path.equals(moviePath)) {
                movie = Movie.decodeFile(path);
                moviePath = path;
                // The animation restarts from its first frame for a newly decoded file.
                startTime = SystemClock.uptimeMillis();
            }
        }

        void draw() {
            // Removing the pending frame first keeps only one frame queued, even when draw is
            // called from a visibility or surface change.
            handler.removeCallbacks(drawFrame);
            if (!visible)
                return;
            SurfaceHolder holder = getSurfaceHolder();
            Canvas canvas = null;
            try {
                canvas = holder.lockCanvas();
                if (canvas != null) {
                    canvas.drawColor(Color.BLACK);
                    // When decoding failed, movie is null and only black is painted, but the loop
                    // keeps running.
                    if (movie != null && movie.width() > 0 && movie.height() > 0) {
                        // A duration of 0 is replaced by 1000 so the modulo below never divides by
                        // zero.
                        int duration = movie.duration() > 0 ? movie.duration() : 1000;
                        // For example, 2500 ms after loading with a duration of 1000, the frame at
                        // 500 ms is shown.
                        movie.setTime((int) ((SystemClock.uptimeMillis() - startTime) % duration));
                        // Taking the larger ratio makes the GIF cover the screen and crop the
                        // overflow. For example, a 480x480 GIF on a 1080x1920 canvas gives ratios
                        // 2.25 and 4.0. The scale 4.0 makes it 1920x1920, and the translate then
                        // moves it by -420 on x and 0 on y.
                        float scale = Math.max((float) canvas.getWidth() / movie.width(), (float) canvas.getHeight() / movie.height());
                        canvas.save();
                        canvas.translate((canvas.getWidth() - movie.width() * scale) / 2, (canvas.getHeight() - movie.height() * scale) / 2);
                        canvas.scale(scale, scale);
                        movie.draw(canvas, 0, 0);
                        canvas.restore();
                    }
                }
            } finally {
                // The canvas is posted back whenever it was locked, even if drawing threw.
                if (canvas != null)
                    holder.unlockCanvasAndPost(canvas);
            }
            // This is reached even when the canvas could not be locked, so the loop tries again on
            // the next frame.
            handler.postDelayed(drawFrame, FRAME_DELAY);
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            this.visible = visible;
            if (visible) {
                loadMovie();
                draw();
            } else handler.removeCallbacks(drawFrame);
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            super.onSurfaceChanged(holder, format, width, height);
            draw();
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            // Clearing visible makes any draw still queued return before it touches the destroyed
            // surface.
            visible = false;
            handler.removeCallbacks(drawFrame);
            super.onSurfaceDestroyed(holder);
        }

        @Override
        public void onDestroy() {
            handler.removeCallbacks(drawFrame);
            super.onDestroy();
        }
    }
}
