/*
 * Drives the update screen under Robolectric, launching it through the app's launch intent and
 * checking its layout, its text, and what its cancel and start buttons do. Tests edit the shared
 * static ConfigUtils.config, so a clone is taken before each test and put back after it, and any
 * local server is stopped at the same time. Downloads go to a loopback HttpServer whose port is
 * written into the UPDATE_URL entry. AsyncTask work runs inline, and the main looper is then idled
 * so the posted results can be checked.
 */
package app.bravetec.appopenner.Ui.Activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import config.ConfigUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Properties;

@RunWith(RobolectricTestRunner.class)
public class UpdateActivityTest {
    /**
     * Served as the download body and then compared byte for byte with the saved file; its content
     * does not matter.
     */
    private static final byte[] APK = "not really an apk, but bytes to serve".getBytes();
    private Properties shipped;
    private HttpServer server;

    @Before
    public void keepConfig() {
        // A clone is needed because tests change the live Properties in place, so keeping only the
        // reference would keep their changes.
        shipped = (Properties) ConfigUtils.config.clone();
    }

    @After
    public void restore() {
        ConfigUtils.config = shipped;
        // stop(0) closes the server without waiting for open exchanges to finish.
        if (server != null) server.stop(0);
    }

    private UpdateActivity launch() {
        Context context = RuntimeEnvironment.getApplication();
        // Launching through the package's launch intent also checks that UpdateActivity is the
        // app's entry point.
        Intent start = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(UpdateActivity.class.getName(), start.getComponent().getClassName());
        // setup() takes the activity through create, start and resume, so its views exist before
        // the checks.
        return Robolectric.buildActivity(UpdateActivity.class, start).setup().get();
    }

    private View cancelButton(UpdateActivity activity) {
        // The cancel view is found by its tag, the dialog negative-button constant, rather than by
        // its position.
        return activity.root.findViewWithTag(DialogInterface.BUTTON_NEGATIVE);
    }

    @Test
    public void opensTheUpdateScreen() {
        UpdateActivity activity = launch();
        assertEquals(View.LAYOUT_DIRECTION_RTL, activity.getWindow().getDecorView().getLayoutDirection());
        assertNotNull(((ImageView) activity.root.getChildAt(0)).getDrawable());
        assertEquals("بروزرسانی", ((TextView) activity.root.getChildAt(1)).getText().toString());
        // Child 2 must show config entry 10 as shipped.
        assertEquals(ConfigUtils.getString(10), ((TextView) activity.root.getChildAt(2)).getText().toString());
        assertEquals(View.GONE, activity.progressBar.getVisibility());
        assertEquals(View.VISIBLE, activity.startButton.getVisibility());
        assertEquals(View.VISIBLE, cancelButton(activity).getVisibility());
    }

    @Test
    public void emptyMessageEntryShowsTheDefaultText() {
        // An empty entry 10 must fall back to the built-in message.
        ConfigUtils.config.setProperty("10", "");
        TextView message = (TextView) launch().root.getChildAt(2);
        assertEquals("جهت برزورسانی برنامه به آخرین نسخه دکمه بروزرسانی را بزنید!", message.getText().toString());
    }

    @Test
    public void cancelLeavesTheScreen() {
        UpdateActivity activity = launch();
        assertTrue(cancelButton(activity).performClick());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cancelIsHiddenWhenTheUpdateMayNotBeCancelled() {
        // Entry 16 set to false hides cancel, and performClick then returns false because no
        // listener runs.
        ConfigUtils.config.setProperty("16", "false");
        UpdateActivity activity = launch();
        assertEquals(View.GONE, cancelButton(activity).getVisibility());
        assertFalse(cancelButton(activity).performClick());
    }

    private UpdateActivity startDownload(int status) throws Exception {
        // Port 0 lets the system choose a free port, and a backlog of 0 takes the default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/app.apk", exchange -> {
            // A length of -1 means no body is sent, so a status other than 200 sends only headers.
            exchange.sendResponseHeaders(status, status == 200 ? APK.length : -1);
            try (OutputStream body = exchange.getResponseBody()) {
                if (status == 200) body.write(APK);
            }
        });
        server.start();
        InetSocketAddress address = server.getAddress();
        // Must be set before the click, because the start listener reads UPDATE_URL when it is
        // clicked.
        ConfigUtils.config.setProperty(String.valueOf(ConfigUtils.UPDATE_URL),
                "http://" + address.getHostString() + ":" + address.getPort() + "/app.apk");
        return click();
    }

    // runs the download as soon as it is started, then the results it posts to the screen
    private UpdateActivity click() {
        // Runs each task's background work at once on the calling thread, while its main-thread
        // callbacks wait for the looper to be idled below.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        UpdateActivity activity = launch();
        // performClick returns true only when a listener ran.
        assertTrue(activity.startButton.performClick());
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void startDownloadsTheApkAndOpensTheInstaller() throws Exception {
        UpdateActivity activity = startDownload(200);
        assertEquals(View.VISIBLE, activity.progressBar.getVisibility());
        // After a complete download the bar must end at 100.
        assertEquals(100, activity.progressBar.getProgress());
        assertFalse("a second tap starts no second download", activity.startButton.performClick());
        // The file is saved as app.apk in the app-specific external files directory.
        assertArrayEquals(APK, Files.readAllBytes(new File(activity.getExternalFilesDir(null), "app.apk").toPath()));
        Intent installer = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        // The file must be handed over as a content URI under the app's provider authority, not as
        // a file path, with read permission granted to the installer.
        assertTrue(installer.getData().toString(), installer.getData().toString().startsWith("content://com.biabet.app.provider/"));
        assertTrue((installer.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void downloadErrorsAreShown() throws Exception {
        UpdateActivity activity = startDownload(404);
        // The toast text is passed as the message, so a failing run shows what was actually
        // displayed.
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("Download error: Server returned HTTP 404"));
        assertEquals(null, shadowOf(activity).getNextStartedActivity());

        // The second run launches a fresh activity with an address that has no scheme, so parsing
        // it as a URL fails.
        ConfigUtils.config.setProperty(String.valueOf(ConfigUtils.UPDATE_URL), "no address");
        click();
        assertEquals("Download error: java.net.MalformedURLException: no protocol: no address", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cancelledDownloadReleasesTheWakeLock() {
        // This executor drops the background runnable, so the task stays pending until it is
        // cancelled.
        ShadowPausedAsyncTask.overrideExecutor(runnable -> { });
        UpdateActivity activity = launch();
        UpdateActivity.DownloadTask task = activity.new DownloadTask(activity);
        task.execute(new String[]{ConfigUtils.getString(ConfigUtils.UPDATE_URL)});
        // The wake lock is already held after execute, even though no background work has run.
        assertTrue(task.wakeLock.isHeld());
        task.cancel(true);
        // Cancelling posts the cancel callback to the main looper, and idling it must release the
        // lock.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(task.wakeLock.isHeld());
    }
}
