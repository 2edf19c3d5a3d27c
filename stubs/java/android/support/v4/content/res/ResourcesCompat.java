// Stand-in for the old support library's ResourcesCompat (com.android.support, which the androidx
// build leaves out): ShowcaseView 5.4.3 still calls it, where a Gradle build's Jetifier would point
// it at androidx. The one member it calls hands on to androidx.core.
package android.support.v4.content.res;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

public final class ResourcesCompat {

    private ResourcesCompat() {
    }

    public static Drawable getDrawable(Resources res, int id, Resources.Theme theme) {
        return androidx.core.content.res.ResourcesCompat.getDrawable(res, id, theme);
    }
}
