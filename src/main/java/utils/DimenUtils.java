/*
 * Converts dp to whole pixels using the system display density, rounding up, so 3 dp at density
 * 1.5 gives 5.
 */
package utils;

import android.content.res.Resources;

public class DimenUtils {
    public static int defaultThickness = dp(4);

    public static int dp(float value) {
        return (int) Math.ceil(Resources.getSystem().getDisplayMetrics().density * value);
    }
}
