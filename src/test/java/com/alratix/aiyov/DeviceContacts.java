/*
 * Serves an address book to the app under ContactsContract's authority. install fills a shared row
 * list and registers the provider with Robolectric. query answers Phone content URIs from that
 * list, giving each row a display name and a number.
 */
package com.alratix.aiyov;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/** The device's address book for a test: phone rows (name, number) under ContactsContract's authority. */
public class DeviceContacts extends ContentProvider {

    /**
     * Static because Robolectric builds the provider from its class, so install can only hand rows
     * over through shared state. Each install replaces the previous rows.
     */
    private static final List<String[]> ROWS = new ArrayList<>();

    /** Installs the provider with these rows: name1, number1, name2, number2, … */
    static void install(String... namesAndNumbers) {
        ROWS.clear();
        // Reads the arguments in pairs, so a trailing name without a number is dropped.
        for (int i = 0; i + 1 < namesAndNumbers.length; i += 2) {
            ROWS.add(new String[]{namesAndNumbers[i], namesAndNumbers[i + 1]});
        }
        Robolectric.setupContentProvider(DeviceContacts.class, ContactsContract.AUTHORITY);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        // Any other URI under the authority gets no cursor.
        if (!uri.toString().startsWith(Phone.CONTENT_URI.toString())) {
            return null;
        }
        MatrixCursor cursor = new MatrixCursor(projection);
        for (String[] row : ROWS) {
            Object[] values = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                // Columns follow the caller's projection, and any column other than display name
                // and number is null. For example, a projection of just NUMBER yields only
                // numbers.
                values[i] = Phone.DISPLAY_NAME.equals(projection[i]) ? row[0]
                        : Phone.NUMBER.equals(projection[i]) ? row[1] : null;
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * Writes change nothing: insert returns no URI, and delete and update report zero rows.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
