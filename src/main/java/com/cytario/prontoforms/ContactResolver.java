/*
 * Looks up a picked contact's id and display name once, in the constructor, then uses that id to
 * query the phone and email data tables when asked. Both getters share one private query that
 * filters by contact id and collects a single column into an array.
 */
package com.cytario.prontoforms;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the name, phone numbers and email addresses of a contact picked from the contacts app.
 */
public class ContactResolver {

    private final ContentResolver mContentResolver;
    private String mContactId;
    private String mName;

    public ContactResolver(ContentResolver contentResolver, Uri contactUri) {
        mContentResolver = contentResolver;
        try (Cursor cursor = contentResolver.query(contactUri,
                new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME}, null, null, null)) {
            // If the URI matches no row, the id and name stay null.
            if (cursor != null && cursor.moveToFirst()) {
                mContactId = cursor.getString(0);
                mName = cursor.getString(1);
            }
        }
    }

    public String getName() {
        return mName;
    }

    public String[] getPhoneNumbers() {
        return query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, ContactsContract.CommonDataKinds.Phone.NUMBER,
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID);
    }

    public String[] getEmails() {
        return query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, ContactsContract.CommonDataKinds.Email.ADDRESS,
                ContactsContract.CommonDataKinds.Email.CONTACT_ID);
    }

    private String[] query(Uri uri, String column, String contactIdColumn) {
        List<String> values = new ArrayList<>();
        // Without a contact id the lookup is skipped and an empty array is returned rather than
        // null.
        if (mContactId != null) {
            try (Cursor cursor = mContentResolver.query(uri, new String[]{column}, contactIdColumn + " = ?",
                    new String[]{mContactId}, null)) {
                // The null check covers a provider that returns no cursor, which also yields an
                // empty array.
                while (cursor != null && cursor.moveToNext()) {
                    values.add(cursor.getString(0));
                }
            }
        }
        return values.toArray(new String[0]);
    }
}
