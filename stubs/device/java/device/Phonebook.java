// Stand-in for the device's contacts provider (ContactsContract): a small phonebook that the
// contacts app's picker answers from: content://com.android.contacts/contacts[/id],
// /data/phones and /data/emails, each filtered by one "column = value" selection.
package device;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Phonebook extends ContentProvider {

    /** Name, number, email ("" for none); a contact's id is its place here, from 1. */
    static final String[][] PEOPLE = {{"Amaka Nwosu", "+2348031234567", "amaka.nwosu@mail.example"},
            {"Tunde Bakare", "+2348059876543", ""}, {"Zainab Musa", "+2348024681357", "zainab.musa@mail.example"}};

    /** True for a request that picks from the phonebook. */
    static boolean picks(android.content.Intent intent) {
        return intent.getData() != null && ContactsContract.AUTHORITY.equals(intent.getData().getAuthority());
    }

    /** The contact's URI, as the contacts app answers a pick, or null when nobody has that name. */
    static Uri contact(String name) {
        for (int i = 0; i < PEOPLE.length; i++) {
            if (PEOPLE[i][0].equalsIgnoreCase(name.trim())) return ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, i + 1);
        }
        return null;
    }

    static String names() {
        List<String> names = new ArrayList<>();
        for (String[] p : PEOPLE) names.add(p[0]);
        return String.join(", ", names);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        List<String> path = uri.getPathSegments();
        String table = path.get(0).equals("data") ? path.get(1) : path.get(0);
        String id = table.equals("contacts") && path.size() > 1 ? path.get(1) : null;
        if (selection != null) {
            // Only a single contact_id = value test is understood and anything else throws, and
            // sortOrder is ignored, whereas the platform contacts provider takes any SQL selection
            // and sorts by it.
            Matcher m = Pattern.compile("\\s*(\\w+)\\s*=\\s*(\\S+)\\s*").matcher(selection);
            if (!m.matches() || !m.group(1).equals(Phone.CONTACT_ID)) throw new IllegalArgumentException("selection not understood: " + selection);
            id = m.group(2).equals("?") ? args[0] : m.group(2);
        }
        MatrixCursor cursor = new MatrixCursor(projection != null ? projection : new String[]{ContactsContract.Contacts._ID,
                Phone.CONTACT_ID, ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.HAS_PHONE_NUMBER, Phone.NUMBER});
        for (int i = 0; i < PEOPLE.length; i++) {
            if (id != null && !id.equals(String.valueOf(i + 1))) continue;
            if (table.equals("emails") && PEOPLE[i][2].isEmpty()) continue;
            MatrixCursor.RowBuilder row = cursor.newRow();
            row.add(ContactsContract.Contacts._ID, i + 1).add(Phone.CONTACT_ID, i + 1);
            if (table.equals("contacts")) row.add(ContactsContract.Contacts.DISPLAY_NAME, PEOPLE[i][0]).add(ContactsContract.Contacts.HAS_PHONE_NUMBER, 1);
            if (table.equals("phones")) row.add(Phone.NUMBER, PEOPLE[i][1]);
            if (table.equals("emails")) row.add(Email.DATA, PEOPLE[i][2]);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        // Gives null for every uri, where the platform contacts provider answers a MIME type.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Writes always throw here, while the platform provider accepts them from apps holding the
        // contacts write permission.
        throw new UnsupportedOperationException("the phonebook is changed through the contacts app");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        throw new UnsupportedOperationException("the phonebook is changed through the contacts app");
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        throw new UnsupportedOperationException("the phonebook is changed through the contacts app");
    }
}
