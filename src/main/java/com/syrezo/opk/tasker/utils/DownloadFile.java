/*
 * Runs in three stages. onPreExecute shows a progress dialog that cannot be cancelled.
 * doInBackground streams the response into a sibling .part file and renames it onto the target.
 * onPostExecute closes the dialog and then either refreshes one adapter row or shows an error
 * snackbar. Progress travels from the copy loop through publishProgress to onProgressUpdate. The
 * dialog is created in onPreExecute and read by the later callbacks.
 */
package com.syrezo.opk.tasker.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.syrezo.opk.tasker.R;
import com.syrezo.opk.tasker.adapter.AttachmentAdapter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the URL given to execute() into the target file, showing the progress on the activity,
 * then refreshes the adapter row at position so it sees the local copy. The file only appears once
 * the whole download succeeded.
 */
public class DownloadFile extends AsyncTask<String, Integer, Boolean> {
    private final File target;
    private final Activity activity;
    private final AttachmentAdapter adapter;
    private final int position;
    private ProgressDialog progressDialog;

    public DownloadFile(File target, Activity activity, AttachmentAdapter adapter, int position) {
        this.target = target;
        this.activity = activity;
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage(activity.getString(R.string.loading));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // The dialog starts indeterminate because the size may be unknown, and it switches to a
        // percentage only when a first progress value arrives.
        progressDialog.setIndeterminate(true);
        progressDialog.setMax(100);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    @Override
    protected Boolean doInBackground(String... params) {
        // Writing to a .part file keeps a half-written download from ever sitting at the target
        // path, where it would look like a finished file.
        File part = new File(target.getPath() + ".part");
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(params[0]).openConnection();
            // Any status other than 200, redirects included, returns false; the finally block
            // still disconnects and deletes the .part file.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                return false;
            // getContentLength gives -1 when the server sends no length. The value is kept as a
            // long so the percentage multiplication below stays in long arithmetic.
            long length = connection.getContentLength();
            File dir = target.getParentFile();
            if (dir != null && !dir.exists())
                dir.mkdirs();
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[4096];
                long total = 0;
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    total += n;
                    // Example: 2048 of 8192 bytes gives 2048*100/8192 = 25. With no known length,
                    // no progress is published and the dialog stays indeterminate.
                    if (length > 0)
                        publishProgress((int) (total * 100 / length));
                }
            }
            // renameTo returns false on failure, which is reported like any other error; on
            // success the .part file no longer exists.
            return part.renameTo(target);
        } catch (IOException e) {
            // An IOException from opening, reading or writing gives false, the same as a bad
            // status.
            e.printStackTrace();
            return false;
        } finally {
            if (connection != null)
                connection.disconnect();
            // Removes any leftover .part file after a failure; after a successful rename the file
            // is gone, so this does nothing.
            part.delete();
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        // Each update clears the indeterminate mode, but only the first update actually changes
        // it.
        progressDialog.setIndeterminate(false);
        progressDialog.setProgress(values[0]);
    }

    @Override
    protected void onPostExecute(Boolean done) {
        if (progressDialog.isShowing())
            progressDialog.dismiss();
        // Only the row at position is redrawn, so position must still point to the same attachment
        // when the download ends.
        if (done)
            adapter.notifyItemChanged(position);
        else
            AppConfig.setSnackBar(activity.findViewById(android.R.id.content), "Error downloading file");
    }
}
