/*
 * Closes the update screen when its view is clicked, by finishing the activity that was given at
 * construction.
 */
package listeners;

import android.view.View;

import app.bravetec.appopenner.Ui.Activity.UpdateActivity;

public class CancelClickListener implements View.OnClickListener {
    private final UpdateActivity activity;

    public CancelClickListener(UpdateActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.finish();
    }
}
