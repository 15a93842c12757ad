package com.syrezo.opk.tasker.utils;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Names the image files of the form: the camera output (imageFile, shared with the camera through
 * photoURI) and each compressed or drawn copy. Files live in the app's pictures folder, which the
 * FileProvider "<package>.provider" covers.
 */
public class ImagePicker {
    public static Uri photoURI;
    public static File imageFile;

    /**
     * New file for the camera to write into; it is kept in imageFile.
     */
    public static File getPhotoFile(Context context) {
        imageFile = getFile(context);
        return imageFile;
    }

    /**
     * A new, not yet created .jpg file; the name carries the time, and a suffix when a file of
     * that name already exists.
     */
    public static File getFile(Context context) {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = new File(context.getFilesDir(), Environment.DIRECTORY_PICTURES);
        }
        dir.mkdirs();
        String name = "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
        File file = new File(dir, name + ".jpg");
        for (int i = 1; file.exists(); i++) {
            file = new File(dir, name + "_" + i + ".jpg");
        }
        return file;
    }
}
