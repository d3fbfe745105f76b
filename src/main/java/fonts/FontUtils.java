/*
 * Returns the platform's built-in sans-serif typeface on every call.
 */
package fonts;

import android.graphics.Typeface;

public class FontUtils {
    public static Typeface getTypeface() {
        return Typeface.SANS_SERIF;
    }
}
