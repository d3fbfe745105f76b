/*
 * Wraps the result code and intent, unchanged and unfiltered, in an ActivityResult. The two other
 * abstract methods throw UnsupportedOperationException.
 */
package activityresult;

import android.content.Intent;
import android.graphics.Path;

import androidx.activity.result.ActivityResult;

public final class SimpleResultContract extends ActivityResultContract {
    @Override
    public Object parseResult(int resultCode, Intent intent) {
        // The code is not checked, so a cancel result comes back as a wrapped value too.
        return new ActivityResult(resultCode, intent);
    }

    @Override
    public Path a(float startX, float startY, float endX, float endY) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void c(Throwable first, Throwable second) {
        throw new UnsupportedOperationException();
    }

    public SimpleResultContract() {
        super(0);
    }
}
