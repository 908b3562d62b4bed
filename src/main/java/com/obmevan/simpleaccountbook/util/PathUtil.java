package com.obmevan.simpleaccountbook.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;

/**
 * Turns a Uri from the file picker into a file path.
 */
public class PathUtil {

    /**
     * A file: Uri gives its path; a document of the external-storage provider ("primary:<path>")
     * gives that path on the external storage; a content: Uri gives its row's _data column.
     * Anything else gives null.
     */
    public static String getPath(Context context, Uri uri) {
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
            String docId = DocumentsContract.getDocumentId(uri);
            int colon = docId.indexOf(':');
            if (colon >= 0 && "primary".equalsIgnoreCase(docId.substring(0, colon))) {
                return Environment.getExternalStorageDirectory() + "/" + docId.substring(colon + 1);
            }
            return null;
        }
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
            if (cursor == null) {
                return null;
            }
            try {
                int index = cursor.getColumnIndex("_data");
                if (index >= 0 && cursor.moveToFirst()) {
                    return cursor.getString(index);
                }
            } finally {
                cursor.close();
            }
        }
        return null;
    }
}
