/*
 * Resolves a path in three steps inside getPath. A file Uri returns its own path. A document on
 * the primary external volume maps straight under the external storage directory. Anything else is
 * looked up by getDataColumn in the MediaStore DATA column, with a media document first turned
 * into a query on the external images table by its numeric id. Only a readable result is accepted;
 * otherwise copyToFile streams the content into a fresh picture file and returns that file's path.
 */
package com.syrezo.opk.tasker.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Turns the Uri of a picked image into a file path. Where no readable path is known (as for most
 * content Uris on recent Android), the image is copied into a new file from ImagePicker.getFile.
 */
public class ImageFilePath {

    public static String getPath(Context context, Uri uri) {
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        Uri contentUri = uri;
        String selection = null;
        String[] selectionArgs = null;
        if (DocumentsContract.isDocumentUri(context, uri)) {
            // Document ids look like "primary:DCIM/a.jpg" or "image:42"
            String[] split = DocumentsContract.getDocumentId(uri).split(":");
            // Documents on any other volume, or without a part after the colon, fall through to
            // the query and then to the copy.
            if ("com.android.externalstorage.documents".equals(uri.getAuthority()) && "primary".equalsIgnoreCase(split[0]) && split.length > 1) {
                return Environment.getExternalStorageDirectory() + "/" + split[1];
            }
            if ("com.android.providers.media.documents".equals(uri.getAuthority()) && split.length > 1) {
                // For "image:42", the query becomes external images where _ID = "42", since the
                // document Uri itself has no DATA column.
                contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                selection = MediaStore.Images.Media._ID + "=?";
                selectionArgs = new String[]{split[1]};
            }
        }
        String path = getDataColumn(context, contentUri, selection, selectionArgs);
        // A path can be listed yet not be readable by the app, so it is checked before it is
        // returned.
        if (path != null && new File(path).canRead()) {
            return path;
        }
        return copyToFile(context, uri);
    }

    private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        String[] projection = {MediaStore.Images.Media.DATA};
        try (Cursor cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                // A negative index means the provider's cursor lacks the DATA column, which is
                // treated like no row at all.
                return index < 0 ? null : cursor.getString(index);
            }
        } catch (Exception e) {
            // no _data column for this provider; the content is copied instead
        }
        return null;
    }

    private static String copyToFile(Context context, Uri uri) {
        File file = ImagePicker.getFile(context);
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            if (in != null)
                Utils.copy(in, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The path comes back in every case; an error during the copy is only logged.
        return file.getPath();
    }
}
