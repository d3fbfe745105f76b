/*
 * On a click, starts the activity's DownloadTask on the address in config entry UPDATE_URL, and
 * then shows the progress bar.
 */
package listeners;

import android.view.View;

import app.bravetec.appopenner.Ui.Activity.UpdateActivity;
import config.ConfigUtils;

public class StartClickListener implements View.OnClickListener {
    private final UpdateActivity activity;

    public StartClickListener(UpdateActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // one download at a time
        activity.startButton.setOnClickListener(null);
        // the task makes the bar indeterminate, which it may only do while the bar is hidden
        activity.new DownloadTask(activity).execute(new String[]{ConfigUtils.getString(ConfigUtils.UPDATE_URL)});
        activity.progressBar.setVisibility(View.VISIBLE);
    }
}
