// Stand-in for the device's media store (MediaStore): the pictures and videos the camera and the
// gallery keep, each a file on the device's storage: content://media/external/{images,video}/media[/id],
// filtered by one "column = value" selection, read and written as streams.
package device;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Gallery extends ContentProvider {

    private final List<Map<String, Object>> rows = new ArrayList<>();
    private long last;

    /** Lists a file in the media store, as the gallery shows it, and answers its URI (a video with its duration). */
    static Uri add(File file) {
        boolean video = file.getName().toLowerCase(Locale.ROOT).matches(".*\\.(mp4|3gp|mkv|webm|mov|m4v)$");
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
        values.put(MediaStore.MediaColumns.MIME_TYPE, video ? "video/mp4" : "image/*");
        Uri uri = Device.app().getContentResolver().insert(video ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                : MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        long ms = video ? durationMs(file) : -1;
        if (ms >= 0) ShadowMediaMetadataRetriever.addMetadata(uri.toString(), MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(ms));
        return uri;
    }

    /** The duration an MP4 file's movie header (mvhd) gives, or -1. */
    static long durationMs(File file) {
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            byte[] all = new byte[(int) Math.min(in.length(), 8 << 20)];
            in.readFully(all);
            int at = new String(all, StandardCharsets.ISO_8859_1).indexOf("mvhd");
            if (at < 0) return -1;
            ByteBuffer b = ByteBuffer.wrap(all, at + 4, all.length - at - 4);
            int version = b.get() & 0xFF;
            b.position(b.position() + 3 + (version == 1 ? 16 : 8));
            long scale = b.getInt() & 0xFFFFFFFFL;
            long duration = version == 1 ? b.getLong() : b.getInt() & 0xFFFFFFFFL;
            return scale == 0 ? -1 : duration * 1000 / scale;
        } catch (IOException | RuntimeException e) {
            return -1;
        }
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    private List<Map<String, Object>> select(Uri uri, String selection, String[] args) {
        List<String> path = uri.getPathSegments();
        Matcher m = selection == null ? null : Pattern.compile("\\s*(\\w+)\\s*=\\s*'?([^']*?)'?\\s*").matcher(selection);
        if (m != null && !m.matches()) throw new IllegalArgumentException("selection not understood: " + selection);
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> row : rows) {
            if (path.size() > 1 && !path.get(1).equals(row.get("kind"))) continue;
            if (path.size() > 3 && !path.get(3).equals(String.valueOf(row.get(MediaStore.MediaColumns._ID)))) continue;
            if (m != null && !String.valueOf(row.get(m.group(1))).equals(m.group(2).equals("?") ? args[0] : m.group(2))) continue;
            found.add(row);
        }
        return found;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        String[] columns = projection != null ? projection : new String[]{MediaStore.MediaColumns._ID,
                MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.MIME_TYPE};
        MatrixCursor cursor = new MatrixCursor(columns);
        for (Map<String, Object> row : select(uri, selection, args)) {
            Object[] values = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) values[i] = row.get(columns[i]);
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /** A new picture or video: its row and the file the camera (or the app) then writes. */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = ++last;
        String kind = uri.getPathSegments().get(1);
        Map<String, Object> row = new LinkedHashMap<>();
        row.put(MediaStore.MediaColumns._ID, id);
        row.put("kind", kind);
        values.valueSet().forEach(e -> row.put(e.getKey(), e.getValue()));
        if (!row.containsKey(MediaStore.MediaColumns.DATA)) {
            boolean video = kind.equals("video");
            File dir = Environment.getExternalStoragePublicDirectory(video ? Environment.DIRECTORY_MOVIES : Environment.DIRECTORY_DCIM);
            dir.mkdirs();
            row.put(MediaStore.MediaColumns.DATA, new File(dir, (video ? "VID_" : "IMG_") + id + (video ? ".mp4" : ".jpg")).getAbsolutePath());
        }
        rows.add(row);
        Uri item = ContentUris.withAppendedId(uri, id);
        // The file is reached through the resolver's streams: a descriptor-backed openFile is not
        // what the host's resolver gives back to the app.
        File file = new File(String.valueOf(row.get(MediaStore.MediaColumns.DATA)));
        ShadowContentResolver resolver = Shadows.shadowOf(Device.app().getContentResolver());
        resolver.registerOutputStreamSupplier(item, () -> {
            try {
                return new FileOutputStream(file);
            } catch (FileNotFoundException e) {
                throw new IllegalStateException(e);
            }
        });
        resolver.registerInputStreamSupplier(item, () -> {
            try {
                return new FileInputStream(file);
            } catch (FileNotFoundException e) {
                throw new IllegalStateException(e);
            }
        });
        return item;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        List<Map<String, Object>> found = select(uri, selection, args);
        for (Map<String, Object> row : found) values.valueSet().forEach(e -> row.put(e.getKey(), e.getValue()));
        return found.size();
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        List<Map<String, Object>> found = select(uri, selection, args);
        rows.removeAll(found);
        return found.size();
    }
}
