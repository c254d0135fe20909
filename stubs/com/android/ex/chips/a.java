/*
 * Replaces the recipient adapter of the Android chips library (com.android.ex.chips), which no
 * registry serves: suggests the e-mail addresses of the contacts (the contacts provider's
 * e-mail filter) that match what is typed in a recipient field.
 */
package com.android.ex.chips;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class a extends BaseAdapter implements Filterable {

    private static final int MAX_SUGGESTIONS = 20;

    private static final String[] PROJECTION = {
            ContactsContract.Contacts.DISPLAY_NAME,
            ContactsContract.CommonDataKinds.Email.ADDRESS,
            ContactsContract.CommonDataKinds.Email.CONTACT_ID,
            ContactsContract.CommonDataKinds.Email._ID,
            ContactsContract.Contacts.LOOKUP_KEY,
            ContactsContract.Contacts.PHOTO_ID
    };

    private final Context context;
    private List<f> entries = Collections.emptyList();

    public a(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return entries.size();
    }

    @Override
    public f getItem(int position) {
        return entries.get(position);
    }

    @Override
    public long getItemId(int position) {
        Long id = entries.get(position).h();
        return id != null ? id : position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
        f entry = getItem(position);
        ((TextView) view.findViewById(android.R.id.text1)).setText(entry.c() != null ? entry.c() : entry.d());
        ((TextView) view.findViewById(android.R.id.text2)).setText(entry.d());
        return view;
    }

    /**
     * The contacts' addresses whose name or address matches the text.
     */
    List<f> query(CharSequence constraint) {
        List<f> result = new ArrayList<f>();
        if (constraint == null || constraint.length() == 0) {
            return result;
        }
        Uri uri = Uri.withAppendedPath(ContactsContract.CommonDataKinds.Email.CONTENT_FILTER_URI,
                Uri.encode(constraint.toString()));
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, PROJECTION, null, null, null);
            while (cursor != null && cursor.moveToNext() && result.size() < MAX_SUGGESTIONS) {
                String address = cursor.getString(1);
                if (address != null) {
                    result.add(new f(cursor.getString(0), address, cursor.getLong(2), cursor.getLong(3),
                            cursor.getString(4), cursor.isNull(5) ? 0 : cursor.getLong(5)));
                }
            }
        } catch (SecurityException e) {
            // no access to the contacts: no suggestions
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                List<f> found = query(constraint);
                FilterResults results = new FilterResults();
                results.values = found;
                results.count = found.size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                entries = results.values != null ? (List<f>) results.values : Collections.<f>emptyList();
                if (results.count > 0) {
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }

            @Override
            public CharSequence convertResultToString(Object resultValue) {
                return resultValue.toString();
            }
        };
    }
}
