/*
 * Static helper that loads the bundled Droid Sans font file from the app's assets as a Typeface.
 */
package zenbevo.tool.cleaner.font;

import android.content.Context;
import android.graphics.Typeface;

public class DroidTypeface {
    private DroidTypeface() {}

    public static Typeface getType(Context context) {
        return Typeface.createFromAsset(
                context.getAssets(),
                "font/droid_sans.ttf"
        );
    }
}
