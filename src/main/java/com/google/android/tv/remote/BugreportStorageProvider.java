/*
 * Exposes files from the bugreports folder under the app's files dir to other apps, looked up by
 * the URI's last path segment. query reports the file's name and size, openFile opens it for
 * reading only, and getType picks the MIME type from the extension. insert, delete and update
 * always throw.
 */
package com.google.android.tv.remote;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Serves the bug-report files that ClientListenerService saves (bugreport-<date>.zip and .png),
 * read-only, under content://com.belrivik.uptv.bugreport/<file name>.
 * Disabled in the manifest until a report has been saved.
 */
public class BugreportStorageProvider extends ContentProvider {

    private static final String[] COLUMNS = {OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE};

    /**
     * This is the single folder that getFile resolves every URI against.
     */
    public static File getBugReportRoot(Context context) {
        return new File(context.getFilesDir(), "bugreports");
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        // The cursor always carries just these two columns, whatever projection is asked for. A
        // missing file gives an empty cursor rather than null.
        MatrixCursor cursor = new MatrixCursor(COLUMNS);
        File file = getFile(uri);
        if (file.isFile()) {
            cursor.addRow(new Object[]{file.getName(), file.length()});
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        // Any name that does not end in .png is typed as a zip, even when no such file exists.
        return uri.getLastPathSegment().endsWith(".png") ? "image/png" : "application/zip";
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // Only the exact mode "r" is accepted; "rw" or "w" throw before any file is opened.
        if (!"r".equals(mode)) {
            throw new FileNotFoundException("Bug reports are read-only: " + uri);
        }
        return ParcelFileDescriptor.open(getFile(uri), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("Bug reports are read-only");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Bug reports are read-only");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Bug reports are read-only");
    }

    private File getFile(Uri uri) {
        // Only the last segment is used, so a URI ending in /x/report.zip serves report.zip from
        // the folder.
        return new File(getBugReportRoot(getContext()), uri.getLastPathSegment());
    }
}
