/*
 * Robolectric 4.18.1's WallpaperManager shadow names this Android 16 class in its methods, and
 * Android 15 (the SDK the tests run on) lacks it: this empty class lets the shadow load.
 */
package android.app.wallpaper;

public final class WallpaperDescription {
}
