/*
 * Replaces the contact picker screen of the maker's contact picker library
 * com.onegravity.contactpicker, which no registry serves: a plain working picker over the
 * device's contacts with e-mail addresses. Only the extras the app sends and reads.
 */
package com.onegravity.contactpicker.core;

import android.app.Activity;
import android.database.Cursor;
import android.content.Intent;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.onegravity.contactpicker.contact.a;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Lists the contacts that have e-mail addresses; the checked ones are returned in the result
 * extra RESULT_CONTACT_DATA as a list of contacts.
 */
public class ContactPickerActivity extends Activity {

    private final List<a> contacts = new ArrayList<a>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Only EXTRA_THEME is read here. Any sort-order or description extra the app sends is
        // ignored, though the library offers the choices of the g and c enums. The rows therefore
        // always come sorted by display name, and each shows the name with the first address read
        // for that contact.
        int theme = getIntent().getIntExtra("EXTRA_THEME", 0);
        if (theme != 0) {
            setTheme(theme);
        }
        super.onCreate(savedInstanceState);

        List<String> names = new ArrayList<String>();
        Map<Long, a> byId = new LinkedHashMap<Long, a>();
        Cursor cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                new String[] { "contact_id", "display_name", "data1", "data2" }, null, null, "display_name");
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    a contact = byId.get(cursor.getLong(0));
                    if (contact == null) {
                        contact = new a();
                        byId.put(cursor.getLong(0), contact);
                        contacts.add(contact);
                        names.add(cursor.getString(1) + " <" + cursor.getString(2) + ">");
                    }
                    contact.put(cursor.getInt(3), cursor.getString(2));
                }
            } finally {
                cursor.close();
            }
        }

        final ListView list = new ListView(this);
        list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, names));
        Button done = new Button(this);
        done.setText(android.R.string.ok);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<a> picked = new ArrayList<a>();
                SparseBooleanArray checked = list.getCheckedItemPositions();
                for (int i = 0; i < contacts.size(); i++) {
                    if (checked.get(i)) {
                        picked.add(contacts.get(i));
                    }
                }
                setResult(RESULT_OK, new Intent().putExtra("RESULT_CONTACT_DATA", picked));
                finish();
            }
        });

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        layout.addView(done);
        setContentView(layout);
    }
}
