/*
 * Wraps the Android contacts provider for the mail code: it starts the system contact screens and
 * builds and reads pick intents for either the system picker or ContactPickerActivity. It also
 * resolves an e-mail address to a display name, a contact id or a photo Uri. Address lookups go
 * through queryContactLookup, which returns null instead of throwing when contacts cannot be read,
 * and each caller closes that cursor with ActivityHelper.closeQuietly in a finally block. Found
 * names go into NameCache and photo Uris into UriLookupCache; misses are not stored, so they are
 * queried again on the next call.
 */
package com.k10.contacts;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.mail.core.cache.UriLookupCache;
import com.k10.mail.message.EmailAddress;
import com.k10.core.cache.NameCache;
import com.onegravity.contactpicker.core.ContactPickerActivity;
import com.onegravity.k10.K10Application;
import com.onegravity.k10.free.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ContactUtils {

    /**
     * Columns are read by position: index 1 display_name, 2 data1 (the address) and 3 contact_id
     * are used by getDisplayName, getEmailAddress, getContactName, lookupContactId and
     * markContactsAsContacted, so reordering the array breaks them.
     */
    private static final String[] EMAIL_PROJECTION = new String[] { "_id", "display_name", "data1", "contact_id" };
    /**
     * Null until isPickerAvailable first runs; the answer is then kept for the life of the
     * process, even if the picker setting changes later.
     */
    private static Boolean pickerAvailable;

    public static void showOrCreateContact(Context context, EmailAddress emailAddress) {
        Uri intentUri = Uri.fromParts("mailto", emailAddress.getAddress(), null);
        Intent intent = new Intent("com.android.contacts.action.SHOW_OR_CREATE_CONTACT");
        // NEW_TASK lets this start from a non-Activity context such as the application context,
        // which otherwise throws on startActivity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(intentUri);
        intent.putExtra("com.android.contacts.action.CREATE_DESCRIPTION", emailAddress.toString());
        String personalName = emailAddress.getPersonalName();
        if (personalName != null) {
            intent.putExtra("name", personalName);
        }
        context.startActivity(intent);
    }

    public static void insertPhoneContact(Context context, String phoneNumber) {
        Intent intent = new Intent("android.intent.action.INSERT_OR_EDIT");
        intent.setType("vnd.android.cursor.item/contact");
        // Percent-escapes are decoded first, so "%2B49" reaches the contacts app as "+49".
        intent.putExtra("phone", Uri.decode(phoneNumber));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static boolean isPickerAvailable(Activity activity) {
        if (pickerAvailable == null) {
            PackageManager packageManager = K10Application.getAppContext().getPackageManager();
            // Resolves the same intent createPickIntent would send, so the cached answer reflects
            // whichever picker the setting selected at the first call.
            boolean available = !packageManager.queryIntentActivities(createPickIntent(activity), 0).isEmpty();
            pickerAvailable = available;
        }
        return pickerAvailable;
    }

    public static Intent createPickIntent(Activity activity) {
        if (K10Application.useSystemContactPicker()) {
            return new Intent("android.intent.action.PICK", ContactsContract.Contacts.CONTENT_URI);
        }
        com.onegravity.contactpicker.picture.e type = K10Application.isRoundContactPictures()
                ? com.onegravity.contactpicker.picture.e.ROUND : com.onegravity.contactpicker.picture.e.SQUARE;
        // The library picker is configured only through extras: a dark or light theme from the app
        // theme, and the badge shape from the same round-pictures setting ContactAvatarFactory
        // reads.
        return new Intent(activity, ContactPickerActivity.class)
                .putExtra("EXTRA_THEME", K10Application.getAppTheme().isDark() ? R.style.Theme_ContactPicker_Dark : R.style.Theme_ContactPicker_Light)
                .putExtra("EXTRA_CONTACT_BADGE_TYPE", type.name())
                .putExtra("EXTRA_CONTACT_DESCRIPTION", com.onegravity.contactpicker.contact.c.EMAIL.name())
                .putExtra("EXTRA_CONTACT_DESCRIPTION_TYPE", 2)
                .putExtra("EXTRA_CONTACT_SORT_ORDER", com.onegravity.contactpicker.contact.g.AUTOMATIC.name());
    }

    public static List<String> getPickedEmails(Intent data) {
        List<String> emails;
        // Must take the same branch createPickIntent took: the system picker answers with a
        // contact Uri, and the library picker with a serialized list under RESULT_CONTACT_DATA.
        if (K10Application.useSystemContactPicker()) {
            // This list always has one element, which is an empty string when the lookup failed or
            // found no address.
            emails = Collections.singletonList(getEmailFromPickResult(data));
        } else {
            emails = new ArrayList<>();
            if (data.hasExtra("RESULT_CONTACT_DATA")) {
                for (com.onegravity.contactpicker.contact.a contact : (List<com.onegravity.contactpicker.contact.a>) data.getSerializableExtra("RESULT_CONTACT_DATA")) {
                    String email = contact.a(2);
                    // Contacts without an address are skipped, and a missing extra yields an empty
                    // list.
                    if (!StringUtils.isEmpty(email)) {
                        emails.add(email);
                    }
                }
            }
        }
        return emails;
    }

    private static String getEmailFromPickResult(Intent data) {
        String emailAddress = "";
        Cursor cursor = null;
        try {
            Uri uri = data.getData();
            // The last path segment of the picked Uri is used as the contact id, and only the
            // first e-mail row of that contact is returned.
            String lastPathSegment = uri.getLastPathSegment();
            cursor = K10Application.getAppContext().getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null, "contact_id=?", new String[]{lastPathSegment}, null);
            int emailIndex = cursor.getColumnIndex("data1");
            if (cursor.moveToFirst()) {
                emailAddress = cursor.getString(emailIndex);
            }
            return emailAddress;
        } catch (Exception e) {
            Logger.warn("K-@", "Failed to get email data: " + e.getMessage());
            return emailAddress;
        } finally {
            ActivityHelper.closeQuietly(cursor);
        }
    }

    public static boolean hasContact(String address) {
        boolean found = false;
        Cursor cursor = queryContactLookup(address);
        try {
            // A null cursor, as when contacts cannot be read, counts as not found.
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    found = true;
                }
            }
            return found;
        } finally {
            ActivityHelper.closeQuietly(cursor);
        }
    }

    public static Cursor queryEmailSuggestions(CharSequence constraint) {
        // A null constraint becomes an empty filter. Rows are ordered by most contacted, then by
        // name, then by id.
        String enteredString = constraint == null ? "" : constraint.toString();
        Uri contentFilterUri = Uri.withAppendedPath(ContactsContract.CommonDataKinds.Email.CONTENT_FILTER_URI, Uri.encode(enteredString));
        Cursor cursor = K10Application.getAppContext().getContentResolver().query(contentFilterUri, EMAIL_PROJECTION, null, null, "times_contacted DESC, display_name, _id");
        if (cursor != null) {
            cursor.getCount();
        }
        // The cursor is not closed here; the caller owns it and must close it.
        return cursor;
    }

    public static String getContactName(String address) {
        if (address == null) {
            return null;
        }
        NameCache cache = NameCache.getInstance();
        // A null from the cache means the address has not been looked up yet, and the #not_found#
        // marker is mapped to null as a remembered miss. Example: the first call for an address
        // whose contact is "Ann" queries, caches and returns "Ann"; the next call is served from
        // NameCache.
        String name = cache.get(address, "#not_found#");
        if (name == null) {
            String displayName = null;
            Cursor cursor = null;
            try {
                cursor = queryContactLookup(address);
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    displayName = cursor.getString(1);
                }
                if (displayName != null) {
                    cache.put(address, displayName);
                }
                return displayName;
            } finally {
                ActivityHelper.closeQuietly(cursor);
            }
        } else if (name.equals("#not_found#")) {
            return null;
        } else {
            return name;
        }
    }

    public static String getDisplayName(Cursor cursor) {
        return cursor.getString(1);
    }

    public static String getEmailAddress(Cursor cursor) {
        return cursor.getString(2);
    }

    public static void markContactsAsContacted(EmailAddress[] addresses) {
        ContentResolver cr = K10Application.getAppContext().getContentResolver();
        // Each address is handled on its own, so a failure on one is logged and the loop goes on.
        // An empty array does nothing.
        for (EmailAddress addr : addresses) {
            Cursor cursor = null;
            try {
                cursor = queryContactLookup(addr.getAddress());
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    ContactsContract.Contacts.markAsContacted(cr, cursor.getLong(3));
                }
            } catch (Exception e) {
                Logger.warn("K-@", "Couldn't mark a contact as having been contacted: " + e.getMessage());
            } finally {
                ActivityHelper.closeQuietly(cursor);
            }
        }
    }

    private static Cursor queryContactLookup(String address) {
        // The address is encoded as a single path segment, so characters such as / or ? stay part
        // of it.
        Uri uri = Uri.withAppendedPath(ContactsContract.CommonDataKinds.Email.CONTENT_LOOKUP_URI, Uri.encode(address));
        ContentResolver contentResolver = K10Application.getAppContext().getContentResolver();
        Cursor cursor = null;
        try {
            cursor = contentResolver.query(uri, EMAIL_PROJECTION, null, null, "times_contacted DESC, display_name, _id");
        } catch (SecurityException e) {
            // contacts not readable: no cursor
        } catch (IllegalArgumentException ex) {
            // lookup not supported: no cursor
        }
        return cursor;
    }

    public static Uri getContactPhotoUri(String address) {
        Uri uri = UriLookupCache.lookup(address);
        // Uri.EMPTY is treated as a miss here, so a cached empty entry triggers a fresh provider
        // lookup.
        if (uri == null || uri == Uri.EMPTY) {
            long contactId = lookupContactId(address);
            uri = queryPhotoUri(K10Application.getAppContext(), contactId);
            if (uri != null) {
                UriLookupCache.getInstance().put(address, uri);
            }
        }
        return uri;
    }

    private static long lookupContactId(String address) {
        Cursor cursor = null;
        // -1 stays when there is no cursor or no matching row, and queryPhotoUri turns it into
        // null.
        long contactId = -1;
        try {
            cursor = queryContactLookup(address);
            if (cursor != null && cursor.moveToFirst()) {
                contactId = cursor.getLong(3);
            }
        } finally {
            ActivityHelper.closeQuietly(cursor);
        }
        return contactId;
    }

    private static Uri queryPhotoUri(Context context, long contactId) {
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = null;
        try {
            cursor = contentResolver.query(ContactsContract.Data.CONTENT_URI, null, "contact_id=" + contactId + " AND " + "mimetype" + "='" + "vnd.android.cursor.item/photo" + "'", null, null);
            // The query runs even for id -1, but the id check makes that case return null. For id
            // 42 the result is the contact Uri for 42 with /photo appended.
            if (contactId != -1 && cursor != null && cursor.moveToFirst()) {
                return Uri.withAppendedPath(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId), "photo");
            }
            return null;
        } catch (SecurityException e) {
            return null;
        } finally {
            ActivityHelper.closeQuietly(cursor);
        }
    }
}
