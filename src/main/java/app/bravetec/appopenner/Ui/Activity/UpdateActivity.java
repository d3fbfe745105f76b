/*
 * Shows a full-screen update prompt built in code, then downloads and installs an APK. onCreate
 * stacks an icon, a title, a message driven by config, a hidden progress bar, a start button and
 * an optional cancel button in one FrameLayout, and hands the activity to the click listeners.
 * DownloadTask streams a URL to app.apk while it holds a partial wake lock and reports percent
 * progress to progressBar. On success it opens the file through a FileProvider URI with an install
 * intent; on failure it shows the error text in a toast. Because the task's callbacks write to
 * progressBar, onCreate must have run before a task starts.
 */
package app.bravetec.appopenner.Ui.Activity;

import com.google.android.material.progressindicator.LinearProgressIndicator;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.biabet.app.R;

import config.ConfigUtils;
import androidx.appcompat.app.AppCompatActivity;
import fonts.FontUtils;
import listeners.CancelClickListener;
import listeners.StartClickListener;
import utils.DimenUtils;
import utils.LayoutParamsUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UpdateActivity extends AppCompatActivity {
    public FrameLayout root;
    public TextView startButton;
    /**
     * Created in onCreate and later driven only by DownloadTask callbacks.
     */
    public LinearProgressIndicator progressBar;
    public static final int DEFAULT_VALUE = 0;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_LAYOUT_NO_LIMITS lets the window extend past the screen decorations, so the
        // background also covers the system bar areas.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        // Forces right-to-left layout for the whole view tree, whatever the device locale.
        getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        setTitle(null);
        root = new FrameLayout(this);
        root.setBackgroundColor(Color.rgb(0, 30, 60));
        // setBackgroundResource replaces the background that setBackgroundColor set on the line
        // before, so the drawable is what shows.
        root.setBackgroundResource(R.drawable.background);

        final ImageView image = new ImageView(this);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        image.setImageDrawable(getResources().getDrawable(R.mipmap.ic_launcher));
        root.addView(image, LayoutParamsUtils.createFrame(50,50,Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL,0,0,0,50));

        final TextView title = new TextView(this);
        title.setTextColor(Color.WHITE);
        title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        title.setPadding(DimenUtils.dp(10), DimenUtils.dp(15), DimenUtils.dp(10), DimenUtils.dp(15));
        title.setTypeface(FontUtils.getTypeface());
        title.setText("بروزرسانی");
        title.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        root.addView(title, LayoutParamsUtils.createFrame(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT,Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL,0,0,0,0));

        final TextView message = new TextView(this);
        message.setTextColor(Color.WHITE);
        message.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        message.setPadding(DimenUtils.dp(10.0f), DimenUtils.dp(15.0f), DimenUtils.dp(10.0f), DimenUtils.dp(15.0f));
        message.setTypeface(FontUtils.getTypeface());
        message.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        message.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        // Uses config string 10 when it is non-null and non-empty, and the built-in prompt
        // otherwise.
        message.setText(ConfigUtils.getString(10) != null && !ConfigUtils.getString(10).isEmpty() ? ConfigUtils.getString(10) :
        "جهت برزورسانی برنامه به آخرین نسخه دکمه بروزرسانی را بزنید!");
        // This replaces the centered gravity set a few lines above, so the text sits at the top
        // right of its box.
        message.setGravity(Gravity.TOP | Gravity.RIGHT);
        root.addView(message, LayoutParamsUtils.createFrame(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT,Gravity.CENTER_HORIZONTAL|Gravity.BOTTOM,0,0,0,170));

        progressBar = new LinearProgressIndicator(this);
        progressBar.setTrackThickness(DimenUtils.defaultThickness);
        progressBar.setIndicatorColor(Color.GREEN);
        progressBar.setProgress(50);
        // Hidden at first. The 50 preset is overwritten once a download reports progress.
        progressBar.setVisibility(View.GONE);
        progressBar.setTrackCornerRadius(DimenUtils.dp(5));
        root.addView(progressBar, LayoutParamsUtils.createFrame(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT,Gravity.CENTER,10,20,10,0));

        final View.OnClickListener onClickListener = new StartClickListener(this);
        final GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(-13272520);
        gradientDrawable.setCornerRadius(DimenUtils.dp(5));
        final TextView textView = new TextView(this);
        startButton=textView;
        textView.setText("شروع بروزرسانی");
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        textView.setGravity(Gravity.CENTER);
        textView.setOnClickListener(onClickListener);
        textView.setBackground(gradientDrawable);
        textView.setTypeface(FontUtils.getTypeface());
        textView.setTextColor(Color.WHITE);
        root.addView(textView, LayoutParamsUtils.createFrame(LayoutParams.MATCH_PARENT,50,Gravity.CENTER_HORIZONTAL|Gravity.BOTTOM,10,0,10,110));


        final View.OnClickListener onCancelListener = new CancelClickListener(this);
        final GradientDrawable gradientDrawable2 = new GradientDrawable();
        gradientDrawable2.setColor(-9079435);
        gradientDrawable2.setCornerRadius(DimenUtils.dp(5));

        final TextView textView2 = new TextView(this);
        textView2.setMinWidth(DimenUtils.dp(64));
        textView2.setTag(DialogInterface.BUTTON_NEGATIVE);
        textView2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        textView2.setTextColor(Color.WHITE);
        textView2.setGravity(Gravity.CENTER);
        textView2.setTypeface(FontUtils.getTypeface());
        textView2.setEllipsize(TextUtils.TruncateAt.END);
        textView2.setSingleLine(true);
        textView2.setText("انصراف");
        textView2.setBackground(gradientDrawable2);
        int cancelVisibility = View.VISIBLE;
        // Config flag 16 decides whether cancel is offered: when true the button shows and is
        // wired to CancelClickListener, and when false it is GONE and has no listener.
        if (ConfigUtils.getBoolean(16)) {
            textView2.setOnClickListener(onCancelListener);
        } else {
            cancelVisibility = View.GONE;
        }
        textView2.setVisibility(cancelVisibility);
        root.addView(textView2, LayoutParamsUtils.createFrame(LayoutParams.MATCH_PARENT,50,Gravity.CENTER_HORIZONTAL|Gravity.BOTTOM,10,0,10,50));


        setContentView(root);
    }

    /**
     * This inner class is not static: it writes to progressBar and starts the installer through
     * the enclosing activity, so it keeps that activity alive while it runs. The wake lock taken
     * in onPreExecute is released in whichever of onPostExecute or onCancelled runs.
     */
    public class DownloadTask extends AsyncTask<String, Integer, String> {

        @Override
        public String doInBackground(String... urlArray) {
            FileOutputStream output = null;
            String result = null;

            InputStream input = null;
            HttpURLConnection conn = null;
            int length;
            try {
                URL url = new URL(urlArray[0]);
                conn = (HttpURLConnection) url.openConnection();
                conn.connect();
                // A non-200 status returns early, and the finally block still disconnects.
                if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return "Server returned HTTP " + conn.getResponseCode()
                            + " " + conn.getResponseMessage();
                }
                // This is -1 when the server sends no length. Progress is then never published,
                // and the bar stays indeterminate.
                length = conn.getContentLength();
                input = conn.getInputStream();
                // Always the same file name, under the app-specific external files directory. A
                // file left from an earlier run is deleted before writing.
                apkFile = new File(context.getExternalFilesDir(null), "app.apk");
                if(apkFile.exists()) {
                    apkFile.delete();
                }
                output = new FileOutputStream(apkFile.getAbsolutePath());

                byte data[] = new byte[4096];
                int count;
                long total = 0;
                while ((count = input.read(data)) != -1) {

                    // Checked once per chunk of at most 4096 bytes. Returning null here leads to
                    // onCancelled, so no install starts, and the bytes already written stay on
                    // disk.
                    if (isCancelled()) {
                        input.close();
                        return null;
                    }
                    total += count;
                    if (length > 0) {
                        // The maths runs in long, so total * 100 cannot overflow. For example,
                        // 1,500,000 of 3,000,000 bytes gives 150,000,000 / 3,000,000 = 50.
                        publishProgress(new Integer[]{(int) (total * 100 / length)});
                    }
                    output.write(data, 0, count);
                }
            } catch (Exception e) {
                // Any failure, including an I/O error partway through, becomes the result string,
                // and the partial file is kept.
                result = e.toString();
            } finally {
                // Close errors are swallowed, so the result is unchanged and disconnect below
                // still runs.
                try {
                    if (output != null) {
                        output.close();
                    }
                    if (input != null) {
                        input.close();
                    }
                } catch (IOException ignored) {
                }
                if (conn != null) {
                    conn.disconnect();
                }
            }
            return result;
        }

        public Context context;
        public PowerManager.WakeLock wakeLock;
        /**
         * Set in doInBackground and read in onPostExecute to build the install URI.
         */
        public File apkFile;
        public DownloadTask(Context context) {
            this.context = context;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // take CPU lock to prevent CPU from going off if the user
            // presses the power button during download
            PowerManager powerManager =
                    (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            wakeLock = powerManager.newWakeLock(
                    PowerManager.PARTIAL_WAKE_LOCK, DownloadTask.class.getName());
            // Acquired with no timeout, so it is held until onPostExecute or onCancelled releases
            // it.
            wakeLock.acquire();
            // Stays indeterminate for the whole download when the content length is unknown.
            progressBar.setIndeterminate(true);
        }

        @Override
        public void onProgressUpdate(Integer... values) {

            super.onProgressUpdate(values);
            // if we get here, length is known, now set indeterminate to false
            progressBar.setIndeterminate(false);
            progressBar.setMax(100);
            // values[0] is the 0 to 100 percent computed in doInBackground.
            progressBar.setProgress(values[0]);
        }

        @Override
        public void onPostExecute(String result) {
            // Jumps to full even when the result is an error.
            progressBar.setProgress(100);
            // Released before the branch, so both success and failure drop the lock.
            wakeLock.release();
            if (result != null) {
                Toast.makeText(context, "Download error: " + result, Toast.LENGTH_LONG).show();
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // The authority is the package name plus .provider. It must match a FileProvider
                // the app declares whose paths cover the external files directory, otherwise
                // getUriForFile throws IllegalArgumentException.
                Uri apkUri = FileProvider.getUriForFile(UpdateActivity.this, "com.biabet.app" + ".provider", apkFile);
                intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The read grant lets the installer open the content URI, and NEW_TASK starts the
                // installer in its own task.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                UpdateActivity.this.startActivity(intent);
            }
        }

        @Override
        public void onCancelled() {
            // After cancel() this runs instead of onPostExecute, so on that path it is the only
            // place the lock is released. The progress bar is left as it was.
            wakeLock.release();
        }
    }



}
