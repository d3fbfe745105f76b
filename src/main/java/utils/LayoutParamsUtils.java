/*
 * Builds FrameLayout parameters from a size, gravity and margins given in dp, and converts each of
 * them to pixels.
 */
package utils;

import android.widget.FrameLayout;

public class LayoutParamsUtils {
    public static FrameLayout.LayoutParams createFrame(int width, int height, int gravity, int left, int top, int right, int bottom) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size(width), size(height), gravity);
        // Margins are always converted, so a negative margin rounds toward zero: -3 dp at density
        // 1.5 gives -4.
        params.setMargins(DimenUtils.dp(left), DimenUtils.dp(top), DimenUtils.dp(right), DimenUtils.dp(bottom));
        return params;
    }

    // -1 and -2 stay MATCH_PARENT and WRAP_CONTENT; other sizes are in dp
    private static int size(int value) {
        return value < 0 ? value : DimenUtils.dp(value);
    }
}
