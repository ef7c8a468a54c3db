// Stand-in for the system's media provider (part of the host, not rebuilt here). It answers what
// MediaFileScanner asks of the "media" authority: a query and an insert on _data, an update, and a
// delete that deletes the row's file. Runs and tests register it with
// Robolectric.setupContentProvider(MediaProviderStandIn.class, "media").
package standin;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.util.Map;
import java.util.TreeMap;

public class MediaProviderStandIn extends ContentProvider {
    private final Map<Long, String> rows = new TreeMap<Long, String>();
    private long nextId = 1;

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "_data"});
        for (Map.Entry<Long, String> row : rows.entrySet()) {
            // Only selectionArgs[0] is matched against _data. Selection, projection and sort order
            // are ignored, though the platform provider applies them.
            if (selectionArgs == null || selectionArgs.length == 0 || row.getValue().equals(selectionArgs[0])) {
                cursor.addRow(new Object[]{row.getKey(), row.getValue()});
            }
        }
        return cursor;
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        String path = values.getAsString("_data");
        if (path == null) {
            return null;
        }
        long id = nextId++;
        rows.put(id, path);
        return ContentUris.withAppendedId(MediaStore.Files.getContentUri("external"), id);
    }

    @Override
    public synchronized int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Nothing from values is stored, whereas the platform provider writes the new values.
        return rows.containsKey(ContentUris.parseId(uri)) ? 1 : 0;
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        String path = rows.remove(ContentUris.parseId(uri));
        return path != null && new File(path).delete() ? 1 : 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
