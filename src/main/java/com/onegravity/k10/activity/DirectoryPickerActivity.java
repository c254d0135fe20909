/*
 * Lets the user browse directories and return one. onCreate picks a start directory and passes it
 * to show. show stores it in directory and rebuilds the list. Each list click calls show again
 * with the parent or a child. OK returns whatever directory holds at that moment, and the path
 * survives recreation.
 */
package com.onegravity.k10.activity;

import android.app.ListActivity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.onegravity.k10.K10Application;
import com.onegravity.k10.free.R;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The directory picker bundled with the app, started by FolderPicker for the action
 * "org.openintents.action.PICK_DIRECTORY_K10": lists the subdirectories of the directory in the
 * intent's file Uri, a click enters one, ".." goes up, and OK returns the directory shown as a
 * file Uri in the result's data.
 */
public class DirectoryPickerActivity extends ListActivity {

    private File directory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.directory_picker);
        String title = getIntent().getStringExtra("org.openintents.extra.TITLE");
        if (title != null) {
            setTitle(title);
        }
        Uri uri = getIntent().getData();
        // Saved state wins over the intent, so after a rotation the picker reopens where the user
        // had browsed to, not at the start directory.
        String path = savedInstanceState != null ? savedInstanceState.getString("directory")
                : uri != null ? uri.getPath() : null;
        // A missing /x/y/z ends up at /x if that exists. The loop below stops at the root, whose
        // absolute parent is null.
        File dir = new File(path != null ? path : K10Application.getAttachmentDefaultPath());
        // a start directory that doesn't exist (yet) opens at its nearest existing parent
        while (!dir.isDirectory() && dir.getAbsoluteFile().getParentFile() != null) {
            dir = dir.getAbsoluteFile().getParentFile();
        }
        show(dir);
        findViewById(R.id.directory_picker_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK, new Intent().setData(Uri.fromFile(directory)));
                finish();
            }
        });
    }

    private void show(File dir) {
        directory = dir;
        List<String> names = new ArrayList<String>();
        File[] subdirectories = dir.listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                return file.isDirectory();
            }
        });
        // listFiles gives null when the directory can't be read, which leaves the list empty apart
        // from "..".
        if (subdirectories != null) {
            for (File subdirectory : subdirectories) {
                names.add(subdirectory.getName());
            }
        }
        // Sorting runs before ".." is inserted so ".." always stays at position 0. It is left out
        // at the root, where there is no parent to go to.
        Collections.sort(names, String.CASE_INSENSITIVE_ORDER);
        if (dir.getAbsoluteFile().getParentFile() != null) {
            names.add(0, "..");
        }
        ((TextView) findViewById(R.id.directory_picker_path)).setText(dir.getPath());
        setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
    }

    @Override
    protected void onListItemClick(ListView list, View view, int position, long id) {
        String name = (String) list.getItemAtPosition(position);
        // ".." is only listed when a parent exists, so the parent taken here is never null.
        show("..".equals(name) ? directory.getAbsoluteFile().getParentFile() : new File(directory, name));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // onCreate reads this key back to restore the directory shown.
        outState.putString("directory", directory.getPath());
    }
}
