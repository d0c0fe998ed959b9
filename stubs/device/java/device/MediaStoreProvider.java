// Stand-in for the device's media store (content://media): each inserted row gets a file in the
// device's storage, named by its _data column; the rows answer queries and their files open for
// reading and writing, so pictures the camera or the app saves there can be read back by path.
package device;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MediaStoreProvider extends ContentProvider {

    private final Map<Long, ContentValues> rows = new LinkedHashMap<>();
    private long next = 1;

    @Override
    public boolean onCreate() {
        return true;
    }

    /** "images", "video", "audio" or "file": the collection the uri names. */
    private static String kind(Uri uri) {
        List<String> path = uri.getPathSegments();
        return path.size() > 1 ? path.get(1) : "file";
    }

    private static long id(Uri uri) {
        try {
            return ContentUris.parseId(uri);
        } catch (RuntimeException e) {
            return -1;
        }
    }

    @Override
    public String getType(Uri uri) {
        switch (kind(uri)) {
            case "images": return "image/jpeg";
            case "video": return "video/mp4";
            case "audio": return "audio/mp4";
            default: return "application/octet-stream";
        }
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        // Unlike the platform media store, which names the file from DISPLAY_NAME and
        // RELATIVE_PATH, this ignores those columns and always files the item as
        // <collection>_<id>.<subtype> in the public Movies, Music or Pictures folder.
        long id = next++;
        ContentValues row = values == null ? new ContentValues() : new ContentValues(values);
        String type = row.getAsString(MediaStore.MediaColumns.MIME_TYPE) != null ? row.getAsString(MediaStore.MediaColumns.MIME_TYPE) : getType(uri);
        String folder = type.startsWith("video") ? Environment.DIRECTORY_MOVIES
                : type.startsWith("audio") ? Environment.DIRECTORY_MUSIC : Environment.DIRECTORY_PICTURES;
        File dir = Environment.getExternalStoragePublicDirectory(folder);
        dir.mkdirs();
        String extension = type.substring(type.indexOf('/') + 1).replace("jpeg", "jpg");
        row.put(MediaStore.MediaColumns._ID, id);
        row.put(MediaStore.MediaColumns.DATA, new File(dir, kind(uri) + "_" + id + "." + extension).getAbsolutePath());
        row.put(MediaStore.MediaColumns.MIME_TYPE, type);
        rows.put(id, row);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<ContentValues> found = new ArrayList<>();
        if (id(uri) >= 0) {
            if (rows.containsKey(id(uri))) found.add(rows.get(id(uri)));
        } else {
            found.addAll(rows.values());
        }
        String[] columns = projection != null ? projection : new String[]{MediaStore.MediaColumns._ID,
                MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.TITLE};
        MatrixCursor cursor = new MatrixCursor(columns);
        for (ContentValues row : found) {
            Object[] values = new Object[columns.length];
            for (int c = 0; c < columns.length; c++) values[c] = row.get(columns[c]);
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public synchronized int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Only a uri ending in a row id matches here; the selection is ignored, and so is a
        // collection uri.
        ContentValues row = rows.get(id(uri));
        if (row == null) return 0;
        row.putAll(values);
        return 1;
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        ContentValues row = rows.remove(id(uri));
        if (row == null) return 0;
        new File(row.getAsString(MediaStore.MediaColumns.DATA)).delete();
        return 1;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        ContentValues row;
        synchronized (this) {
            row = rows.get(id(uri));
        }
        if (row == null) throw new FileNotFoundException(uri.toString());
        return ParcelFileDescriptor.open(new File(row.getAsString(MediaStore.MediaColumns.DATA)), ParcelFileDescriptor.parseMode(mode));
    }
}
