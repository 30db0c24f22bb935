/*
 * Resolves a uri to a filesystem path. A file uri gives its own path, a content uri is looked up
 * in MediaStore's DATA column, and any other scheme gives null.
 */
package com.elvinor.tawgeehadmin.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Finds the file behind a uri.
 */
public class FileUtils {

    /**
     * The path of a file uri, or of a content uri's media file; null when there is none.
     */
    public static String getPath(Context context, Uri uri) {
        // Calling equalsIgnoreCase on the literal lets a uri with a null scheme fall through to
        // null.
        if ("file".equalsIgnoreCase(uri.getScheme())) return uri.getPath();
        if (!"content".equalsIgnoreCase(uri.getScheme())) return null;
        String[] projection = {MediaStore.MediaColumns.DATA};
        // The cursor is closed by try-with-resources. A provider that rejects the query or the
        // column throws a RuntimeException, which is logged and ends in null.
        try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) return cursor.getString(0);
        } catch (RuntimeException e) {
            Utils.logE("No path for " + uri);
        }
        return null;
    }
}
