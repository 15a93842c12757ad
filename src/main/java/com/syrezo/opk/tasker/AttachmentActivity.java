/*
 * Shows the attachments of one module, read from the local database by the module id in the
 * launching intent, in a searchable list that can switch to a grid. Text typed in the search view
 * goes to the adapter's filter. The adapter's more-button callback starts a download into a public
 * Documents subfolder named after the app. Taps on an attachment come back through
 * onAttachmentSelected, which opens type 1 as a PDF and type 3 in the AR viewer. onCreate must set
 * dstDir before the adapter is built or openPDFFile runs, since both resolve files inside it.
 */
package com.syrezo.opk.tasker;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syrezo.opk.tasker.adapter.AttachmentAdapter;
import com.syrezo.opk.tasker.model.Attachment;
import com.syrezo.opk.tasker.model.DatabaseHandler;
import com.syrezo.opk.tasker.utils.AppConfig;
import com.syrezo.opk.tasker.utils.DownloadFile;
import com.syrezo.opk.tasker.utils.PreferencesManger;
import com.rajat.pdfviewer.PdfViewerActivity;

import java.io.File;
import java.util.ArrayList;

/**
 * Registers itself as the adapter's listener, so taps on adapter rows arrive in
 * onAttachmentSelected below.
 */
public class AttachmentActivity extends AppCompatActivity implements AttachmentAdapter.AttachmentAdapterListener {

    private RecyclerView listAttachment;
    private ImageButton btnListViewStyle;
    private AttachmentAdapter attachmentAdapter;
    private ArrayList<Attachment> attachments;
    /**
     * Folder where openPDFFile looks for downloaded PDFs; it is also handed to the adapter.
     */
    File dstDir;
    int permissionCheck1, permissionCheck2;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_attachment);

        // Builds only the path Documents/<app name> on public external storage; nothing here
        // creates the folder.
        dstDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS),
                getString(R.string.app_name));

        PreferencesManger preferencesManger = new PreferencesManger(getApplicationContext());
        DatabaseHandler database = DatabaseHandler.getInstance(this);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // Color.parseColor throws IllegalArgumentException on a malformed string, so each stored
        // color preference must be a valid color value or onCreate fails.
        toolbar.setBackgroundDrawable(new ColorDrawable(Color.parseColor(preferencesManger.getAppbar_background())));
        ((TextView) findViewById(R.id.title)).setTextColor(Color.parseColor(preferencesManger.getAppbar_foreground()));
        ((TextView) findViewById(R.id.title)).setText(getIntent().getStringExtra("title"));
        findViewById(R.id.root).setBackgroundColor(Color.parseColor(preferencesManger.getModule_content_background()));
        findViewById(R.id.back).setOnClickListener(v -> {
            onBackPressed();
        });
        // This button only hides itself; it starts no navigation.
        findViewById(R.id.back_wv).setOnClickListener(v -> {
            findViewById(R.id.back_wv).setVisibility(View.GONE);
        });
        permissionCheck1 = ContextCompat.checkSelfPermission(this, BaseActivity.PERMISSIONS_STORAGE[0]);
        permissionCheck2 = ContextCompat.checkSelfPermission(this, BaseActivity.PERMISSIONS_STORAGE[1]);
        listAttachment = findViewById(R.id.list);
        btnListViewStyle = findViewById(R.id.btn_change_list_style);
        // A missing "module_id" extra falls back to 0, so the query then runs for module "0". The
        // cast assumes the handler returns an ArrayList.
        attachments = (ArrayList<Attachment>) database.getAttachementsByModule(String.valueOf(getIntent().getIntExtra("module_id", 0)));


        SearchView searchView = findViewById(R.id.search);
        searchView.setActivated(true);
        searchView.setQueryHint("Type your keyword here");
        // Expanding and un-iconifying keep the search field open; clearFocus right after stops it
        // taking focus when the screen opens.
        searchView.onActionViewExpanded();
        searchView.setIconified(false);
        searchView.clearFocus();
        ((ImageView) searchView.findViewById(androidx.appcompat.R.id.search_button)).setColorFilter(Color.BLACK);
        ((ImageView) searchView.findViewById(androidx.appcompat.R.id.search_close_btn)).setColorFilter(Color.BLACK);
        // Both callbacks use attachmentAdapter, which is assigned further down; they only run on
        // user input, after onCreate has finished.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                attachmentAdapter.getFilter().filter(query);
                // Returning false leaves the SearchView's default submit handling in place.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                attachmentAdapter.getFilter().filter(newText);
                return false;
            }
        });
        // Toggles between list and two-column grid layouts
        btnListViewStyle.setOnClickListener(v -> {
            // The returned flag picks the layout manager, so the two always agree. The full rebind
            // is needed so existing rows are redrawn in the new view type.
            boolean isList = attachmentAdapter.toggleItemViewType();
            btnListViewStyle.setBackgroundResource(isList ? R.drawable.grid_view : R.drawable.list_view);
            RecyclerView.LayoutManager layoutManager = isList ? new LinearLayoutManager(this) : new GridLayoutManager(this, 2);
            listAttachment.setLayoutManager(layoutManager);
            attachmentAdapter.notifyDataSetChanged();
        });
        attachmentAdapter = new AttachmentAdapter(this, dstDir, attachments, findViewById(R.id.root), this);
        attachmentAdapter.setOnMoreButtonClickListener((position, view, attachment, menuItem, file) -> {
            // The download runs only when a connection is reported. The target file, this
            // activity, the adapter and the row position go to DownloadFile, and the attachment
            // URL is its argument.
            if (AppConfig.isconnected(this)) {
                new DownloadFile(file, this, this.attachmentAdapter, position).execute(attachment.getUrl());
            } else {
                AppConfig.setSnackBar(view.getRootView(), getResources().getString(R.string.check_network));
            }
        });
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        listAttachment.setLayoutManager(layoutManager);
        listAttachment.setAdapter(attachmentAdapter);
    }

    @Override
    public void onAttachmentSelected(Attachment attachment) {
        // 1: PDF document, 3: AR model
        switch (attachment.getType()) {
            case 1:
                openPDFFile(attachment);
                break;
            case 3:
                openArModel(attachment.getUrl());
                break;
        }
    }

    private void openPDFFile(Attachment attachment) {

        // The local name is moduleId_title.pdf. For example, module 7 and title "Intro" give
        // "7_Intro.pdf" inside dstDir. A local copy is found only if a file with exactly this name
        // exists.
        String fileName = attachment.getModuleId() + "_" + attachment.getTitle() + ".pdf";
        File sourceFile = new File(dstDir, fileName);
        // With no local copy, the PDF is streamed from its URL, which needs a connection; offline,
        // only a snackbar is shown.
        if (!sourceFile.exists()) {
            if (AppConfig.isconnected(this)) {
                Intent intent = PdfViewerActivity.Companion.launchPdfFromUrl(this, attachment.getUrl(),
                        attachment.getTitle(), getResources().getString(R.string.app_name), true);
                startActivity(intent);

            } else {
                AppConfig.setSnackBar(findViewById(R.id.root), getResources().getString(R.string.check_network));
            }
        } else {
            // An existing local file opens from its absolute path, so no network check is made.
            Intent intent = PdfViewerActivity.Companion.launchPdfFromPath(this, sourceFile.getAbsolutePath(),
                    attachment.getTitle(), dstDir.getName(), false, false);
            startActivity(intent);
        }
    }

    private void openArModel(String glbUrl) {

        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        ConfigurationInfo configurationInfo = activityManager.getDeviceConfigurationInfo();
        // Requires Android N and OpenGL ES 3.0
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && configurationInfo.reqGlEsVersion >= 0x30000 && AppConfig.isArCoreInstalled(getApplicationContext())) {
            if (AppConfig.isconnected(getApplicationContext())) {
                Intent intent = new Intent(getApplicationContext(), arcoreActivity.class);
                intent.putExtra("fileGLB", glbUrl);
                startActivity(intent);
            } else {
                AppConfig.setSnackBar(findViewById(R.id.root), getResources().getString(R.string.check_network));
            }
        } else {
            AppConfig.setSnackBar(findViewById(R.id.root), "Unable to use arcore ");
        }
    }

}
