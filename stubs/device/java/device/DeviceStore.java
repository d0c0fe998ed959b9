// Stand-in for the device's own content providers: the media store (the pictures and videos the
// camera and the gallery keep, each a file on the device's storage) and the contacts (its phonebook).
package device;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class DeviceStore {

    /** The phonebook the device starts with: name, number. */
    private static final String[][] PHONEBOOK = {
            {"Amaka Nwosu", "+2348031234567"}, {"Tunde Bakare", "+2348059876543"}, {"Zainab Musa", "+2348024681357"}};

    private DeviceStore() {
    }

    static void install() {
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
    }

    /** True for a request that picks from the phonebook. */
    static boolean picksContact(android.content.Intent intent) {
        Uri data = intent.getData();
        return data != null && ContactsContract.AUTHORITY.equals(data.getAuthority());
    }

    static String phonebook() {
        List<String> names = new ArrayList<>();
        for (String[] c : PHONEBOOK) names.add(c[0]);
        return String.join(", ", names);
    }

    /** The contact's URI, as the contacts app answers a pick, or null when nobody has that name. */
    static Uri contact(String name) {
        for (int i = 0; i < PHONEBOOK.length; i++) {
            if (PHONEBOOK[i][0].equalsIgnoreCase(name.trim())) return ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, i + 1);
        }
        return null;
    }

    /** Lists a file in the media store, as the gallery shows it, and answers its URI. */
    static Uri gallery(File file) {
        boolean video = file.getName().toLowerCase().matches(".*\\.(mp4|3gp|mkv|webm|mov|m4v)$");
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
            java.nio.ByteBuffer b = java.nio.ByteBuffer.wrap(all, at + 4, all.length - at - 4);
            int version = b.get() & 0xFF;
            b.position(b.position() + 3 + (version == 1 ? 16 : 8));
            long scale = b.getInt() & 0xFFFFFFFFL;
            long duration = version == 1 ? b.getLong() : b.getInt() & 0xFFFFFFFFL;
            return scale == 0 ? -1 : duration * 1000 / scale;
        } catch (IOException | RuntimeException e) {
            return -1;
        }
    }

    /** Rows kept in memory; a query answers the asked columns of the rows its selection matches. */
    abstract static class Table extends ContentProvider {
        final List<Map<String, Object>> rows = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        abstract boolean holds(Uri uri, Map<String, Object> row);

        List<Map<String, Object>> select(Uri uri, String selection, String[] args) {
            List<Map<String, Object>> found = new ArrayList<>();
            Matcher m = selection == null ? null : Pattern.compile("\\s*(\\w+)\\s*=\\s*'?([^']*?)'?\\s*").matcher(selection);
            if (m != null && !m.matches()) throw new IllegalArgumentException("selection not understood: " + selection);
            for (Map<String, Object> row : rows) {
                if (!holds(uri, row)) continue;
                if (m != null) {
                    String want = m.group(2).equals("?") ? args[0] : m.group(2);
                    if (!String.valueOf(row.get(m.group(1))).equals(want)) continue;
                }
                found.add(row);
            }
            return found;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            List<Map<String, Object>> found = select(uri, selection, args);
            String[] columns = projection;
            if (columns == null) {
                LinkedHashMap<String, Object> keys = new LinkedHashMap<>();
                for (Map<String, Object> row : found) row.keySet().forEach(k -> keys.put(k, null));
                columns = keys.keySet().toArray(new String[0]);
            }
            MatrixCursor cursor = new MatrixCursor(columns);
            for (Map<String, Object> row : found) {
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

    /** MediaStore: content://media/external/{images,video}/media[/id], each row a file (_data) read and written as a stream. */
    public static class Media extends Table {
        private long last;

        @Override
        boolean holds(Uri uri, Map<String, Object> row) {
            List<String> path = uri.getPathSegments();
            if (path.size() > 1 && !path.get(1).equals(row.get("kind"))) return false;
            return path.size() < 4 || path.get(3).equals(String.valueOf(row.get(MediaStore.MediaColumns._ID)));
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            long id = ++last;
            String kind = uri.getPathSegments().get(1);
            Map<String, Object> row = new LinkedHashMap<>();
            row.put(MediaStore.MediaColumns._ID, id);
            row.put("kind", kind);
            values.valueSet().forEach(e -> row.put(e.getKey(), e.getValue()));
            if (!row.containsKey(MediaStore.MediaColumns.DATA)) {
                File dir = Environment.getExternalStoragePublicDirectory(kind.equals("video") ? Environment.DIRECTORY_MOVIES : Environment.DIRECTORY_DCIM);
                dir.mkdirs();
                row.put(MediaStore.MediaColumns.DATA, new File(dir, (kind.equals("video") ? "VID_" : "IMG_") + id + (kind.equals("video") ? ".mp4" : ".jpg")).getAbsolutePath());
            }
            rows.add(row);
            Uri item = ContentUris.withAppendedId(uri, id);
            // The device's storage is reached through the resolver's streams (a descriptor-backed
            // openFile needs JVM access the host does not give).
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
    }

    /** The phonebook: content://com.android.contacts/contacts[/id] and /data/phones. */
    public static class Contacts extends Table {

        @Override
        public boolean onCreate() {
            for (int i = 0; i < PHONEBOOK.length; i++) {
                Map<String, Object> row = new LinkedHashMap<>();
                row.put(ContactsContract.Contacts._ID, i + 1);
                row.put(ContactsContract.CommonDataKinds.Phone.CONTACT_ID, i + 1);
                row.put(ContactsContract.Contacts.DISPLAY_NAME, PHONEBOOK[i][0]);
                row.put(ContactsContract.Contacts.HAS_PHONE_NUMBER, 1);
                row.put(ContactsContract.CommonDataKinds.Phone.NUMBER, PHONEBOOK[i][1]);
                rows.add(row);
            }
            return true;
        }

        @Override
        boolean holds(Uri uri, Map<String, Object> row) {
            List<String> path = uri.getPathSegments();
            return !path.get(0).equals("contacts") || path.size() < 2
                    || path.get(1).equals(String.valueOf(row.get(ContactsContract.Contacts._ID)));
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            throw new UnsupportedOperationException("the phonebook is changed through the contacts app");
        }
    }
}
