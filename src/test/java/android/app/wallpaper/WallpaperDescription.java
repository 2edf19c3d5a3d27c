// Test host only: Robolectric 4.18.1's ShadowWallpaperManager names this Android 16 class in its
// method signatures, and android-all for SDK 35 lacks it, so WallpaperManager cannot load under
// SDK 35 without an empty class of this name on the test class path.
package android.app.wallpaper;

/**
 * Final and without members; the shadow's signatures need only this name to resolve.
 */
public final class WallpaperDescription {
}
