/*
 * Abstract base for result contracts: a subclass turns a result code and intent into an output of
 * type O through parseResult, and the constructor ignores its int argument.
 */
package activityresult;

import android.content.Intent;
import android.graphics.Path;

public abstract class ActivityResultContract<I, O> {
    public ActivityResultContract(int classId) {}

    public abstract Path a(float startX, float startY, float endX, float endY);

    public abstract O parseResult(int resultCode, Intent intent);

    public abstract void c(Throwable first, Throwable second);
}
