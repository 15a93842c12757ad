// Stand-in for Pdf-Viewer's com.rajat.pdfviewer.PdfViewerActivity (com.github.afreakyelf:Pdf-Viewer),
// written from AttachmentActivity's calls: PdfViewerActivity.Companion.launchPdfFromUrl / launchPdfFromPath
// build the Intent the caller starts. The activity fetches the file (a URL is downloaded with OkHttp into
// the cache dir; a path is opened as a file), draws every page with
// android.graphics.pdf.PdfRenderer into ImageViews stacked in a ScrollView, and shows the title; a file
// that cannot be fetched or drawn gets a line of text saying why instead.
// With enableDownload an options-menu item "Download" copies the file to Documents/<directory>/<title>.pdf.
package com.rajat.pdfviewer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class PdfViewerActivity extends Activity {
    public static final Companion Companion = new Companion();

    private static final String EXTRA_URL = "pdf_file_url", EXTRA_PATH = "pdf_file_path",
            EXTRA_TITLE = "pdf_file_title", EXTRA_DIRECTORY = "pdf_file_directory",
            EXTRA_DOWNLOAD = "enable_download";

    private static final OkHttpClient client = new OkHttpClient();

    private LinearLayout pages;
    private File file;

    /** Builds the launch Intents (the caller starts them). */
    public static final class Companion {
        private Companion() {
        }

        public Intent launchPdfFromUrl(Context context, String pdfUrl, String pdfTitle, String directoryName, boolean enableDownload) {
            return new Intent(context, PdfViewerActivity.class).putExtra(EXTRA_URL, pdfUrl).putExtra(EXTRA_TITLE, pdfTitle)
                    .putExtra(EXTRA_DIRECTORY, directoryName).putExtra(EXTRA_DOWNLOAD, enableDownload);
        }

        /**
         * The fromAssets argument is ignored in this stub, so the path is always opened as a plain
         * file; Pdf-Viewer instead reads the path from the app's assets when fromAssets is true.
         */
        public Intent launchPdfFromPath(Context context, String path, String pdfTitle, String directoryName, boolean enableDownload, boolean fromAssets) {
            return new Intent(context, PdfViewerActivity.class).putExtra(EXTRA_PATH, path).putExtra(EXTRA_TITLE, pdfTitle)
                    .putExtra(EXTRA_DIRECTORY, directoryName).putExtra(EXTRA_DOWNLOAD, enableDownload);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra(EXTRA_TITLE));
        ScrollView scroll = new ScrollView(this);
        pages = new LinearLayout(this);
        pages.setOrientation(LinearLayout.VERTICAL);
        pages.setBackgroundColor(Color.LTGRAY);
        scroll.addView(pages);
        setContentView(scroll);
        final String url = getIntent().getStringExtra(EXTRA_URL);
        final String path = getIntent().getStringExtra(EXTRA_PATH);
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try {
                final File pdf = url != null ? download(url) : new File(path);
                main.post(() -> show(pdf));
            } catch (final IOException e) {
                main.post(() -> showError("Cannot open the PDF", e));
            }
        }).start();
    }

    private File cacheFile() {
        return new File(getCacheDir(), "pdfviewer.pdf");
    }

    private File download(String url) throws IOException {
        try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
            if (!response.isSuccessful()) throw new IOException("HTTP " + response.code() + " for " + url);
            return copy(response.body().byteStream(), cacheFile());
        }
    }

    private static File copy(InputStream in, File target) throws IOException {
        try (InputStream input = in; OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = input.read(buffer)) > 0; ) out.write(buffer, 0, n);
        }
        return target;
    }

    private void show(File pdf) {
        if (isFinishing()) return;
        file = pdf;
        invalidateOptionsMenu();
        int width = getResources().getDisplayMetrics().widthPixels;
        try (PdfRenderer renderer = new PdfRenderer(ParcelFileDescriptor.open(pdf, ParcelFileDescriptor.MODE_READ_ONLY))) {
            for (int i = 0; i < renderer.getPageCount(); i++) {
                try (PdfRenderer.Page page = renderer.openPage(i)) {
                    int height = Math.max(1, width * page.getHeight() / Math.max(1, page.getWidth()));
                    Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    bitmap.eraseColor(Color.WHITE);
                    page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                    ImageView image = new ImageView(this);
                    image.setAdjustViewBounds(true);
                    image.setImageBitmap(bitmap);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT);
                    params.bottomMargin = 8;
                    pages.addView(image, params);
                }
            }
        } catch (IOException | RuntimeException | LinkageError e) {
            // e.g. a host without the platform's native PDF renderer (Robolectric)
            showError("Cannot draw the pages of " + pdf.getName(), e);
        }
    }

    private void showError(String what, Throwable e) {
        TextView text = new TextView(this);
        text.setText(what + ": " + e);
        pages.addView(text);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (file != null && getIntent().getBooleanExtra(EXTRA_DOWNLOAD, false)) menu.add("Download");
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS),
                getIntent().getStringExtra(EXTRA_DIRECTORY));
        try {
            dir.mkdirs();
            File saved = copy(new FileInputStream(file), new File(dir, getIntent().getStringExtra(EXTRA_TITLE) + ".pdf"));
            Toast.makeText(this, "Saved to " + saved.getAbsolutePath(), Toast.LENGTH_LONG).show();
        } catch (IOException e) {
            Toast.makeText(this, "Download failed: " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
        return true;
    }
}
