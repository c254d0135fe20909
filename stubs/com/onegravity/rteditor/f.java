/*
 * Replaces the editor manager of the rich-text editor library (com.onegravity.rteditor), the
 * maker's own and served by no registry (the name is the one the app's files use): joins the
 * rich-text editors of a screen to its toolbar, applies the toolbar's effects to the selected
 * text of the editor in use, inserts links and images, and keeps track of the image files it made.
 */
package com.onegravity.rteditor;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.k10.mail.api.ActivityProxy;
import com.k10.mail.api.EditorApi;
import com.k10.mail.effects.Effect;
import com.k10.mail.media.Image;
import com.k10.mail.media.MediaSource;
import com.onegravity.rteditor.spans.LinkSpan;
import com.onegravity.rteditor.spans.g;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

public class f {

    private static final String MEDIA_KEY = "rte_created_media";
    private static final int REQUEST_PICK_IMAGE = 0x7e01;
    private static final int REQUEST_CAPTURE_IMAGE = 0x7e02;

    private final EditorApi api;
    private final List<RTEditText> editors = new ArrayList<RTEditText>();
    private final List<h> toolbars = new ArrayList<h>();
    private final List<ViewGroup> toolbarContainers = new ArrayList<ViewGroup>();
    /** files of the images inserted on this screen; deleted on release if the text is not kept */
    private final ArrayList<String> createdMedia = new ArrayList<String>();
    private RTEditText activeEditor;

    public f(EditorApi api, Bundle savedState) {
        this.api = api;
        if (savedState != null && savedState.getStringArrayList(MEDIA_KEY) != null) {
            createdMedia.addAll(savedState.getStringArrayList(MEDIA_KEY));
        }
    }

    /**
     * Joins the editor to this manager.
     *
     * @param useRichText true for rich text editing, false for plain text
     */
    public void attach(RTEditText editor, boolean useRichText) {
        editor.register(this, useRichText);
        if (!editors.contains(editor)) {
            editors.add(editor);
        }
        if (activeEditor == null) {
            activeEditor = editor;
        }
        updateToolbars();
    }

    /**
     * Detaches the editor from this manager.
     */
    public void a(RTEditText editor) {
        editor.unregister(this);
        editors.remove(editor);
        if (activeEditor == editor) {
            activeEditor = editors.isEmpty() ? null : editors.get(0);
        }
        updateToolbars();
    }

    /**
     * Joins a toolbar (shown in its container while a rich text editor is in use) to this manager.
     */
    public void attachToolbar(ViewGroup container, h toolbar) {
        toolbar.setManager(this);
        toolbars.add(toolbar);
        toolbarContainers.add(container);
        updateToolbars();
    }

    /**
     * Detaches editors and toolbars.
     *
     * @param saved whether the edited text was kept; if not, the image files inserted are deleted
     */
    public void release(boolean saved) {
        for (RTEditText editor : new ArrayList<RTEditText>(editors)) {
            a(editor);
        }
        for (h toolbar : toolbars) {
            toolbar.setManager(null);
        }
        toolbars.clear();
        toolbarContainers.clear();
        if (!saved) {
            for (String path : createdMedia) {
                new File(path).delete();
            }
        }
        createdMedia.clear();
    }

    public void saveState(Bundle outState) {
        outState.putStringArrayList(MEDIA_KEY, createdMedia);
    }

    /**
     * Sets the effect on the selected text of the editor in use (a FALSE or null value switches
     * it off).
     */
    public <V, C extends g<V>> void a(Effect<V, C> effect, V value) {
        RTEditText editor = activeEditor;
        if (editor != null && editor.isRichText()) {
            int start = Math.min(editor.getSelectionStart(), editor.getSelectionEnd());
            int end = Math.max(editor.getSelectionStart(), editor.getSelectionEnd());
            if (start >= 0 && start < end) {
                effect.applyToSelection(editor.getText(), start, end, value);
                editor.markChanged();
                updateToolbars();
            }
        }
    }

    /**
     * A link in the editor was clicked: lets the user change its address or remove it.
     */
    public void a(final RTEditText editor, final LinkSpan link) {
        final Editable text = editor.getText();
        final int start = text.getSpanStart(link);
        final int end = text.getSpanEnd(link);
        if (start < 0) {
            return;
        }
        final EditText input = new EditText(editor.getContext());
        input.setText(link.getURL());
        new AlertDialog.Builder(editor.getContext())
                .setTitle(text.subSequence(start, end).toString())
                .setView(input)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        text.removeSpan(link);
                        String url = input.getText().toString().trim();
                        if (url.length() > 0) {
                            text.setSpan(new LinkSpan(url), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                        editor.markChanged();
                    }
                })
                .setNeutralButton(android.R.string.cut, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        text.removeSpan(link);
                        editor.markChanged();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * Inserts a picture chosen from the device.
     */
    public void a() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE);
        startForImage(intent, REQUEST_PICK_IMAGE);
    }

    /**
     * Inserts a picture taken with the camera.
     */
    public void b() {
        startForImage(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAPTURE_IMAGE);
    }

    /**
     * Makes the selected text a link to the address the user enters.
     */
    public void c() {
        final RTEditText editor = activeEditor;
        if (editor == null || !editor.isRichText()) {
            return;
        }
        final int start = Math.min(editor.getSelectionStart(), editor.getSelectionEnd());
        final int end = Math.max(editor.getSelectionStart(), editor.getSelectionEnd());
        final EditText input = new EditText(editor.getContext());
        input.setHint("https://");
        new AlertDialog.Builder(editor.getContext())
                .setView(input)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String url = input.getText().toString().trim();
                        if (url.length() == 0 || start < 0) {
                            return;
                        }
                        Editable text = editor.getText();
                        int linkStart = start;
                        int linkEnd = end;
                        if (start == end) {
                            // nothing selected: the address itself becomes the link text
                            text.insert(start, url);
                            linkEnd = start + url.length();
                        }
                        text.setSpan(new LinkSpan(url), linkStart, linkEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        editor.markChanged();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    private void startForImage(Intent intent, int requestCode) {
        final RTEditText editor = activeEditor;
        ActivityProxy proxy = api.getActivityProxy();
        if (editor == null || !editor.isRichText() || proxy.getActivity() == null) {
            return;
        }
        proxy.startActivityForResult(intent, requestCode, new ActivityProxy.ResultListener() {
            @Override
            public void onResult(int requestCode, int resultCode, Intent data) {
                if (resultCode == android.app.Activity.RESULT_OK && data != null) {
                    insertImage(editor, data);
                }
            }
        });
    }

    private void insertImage(RTEditText editor, Intent data) {
        Context context = editor.getContext();
        MediaSource source = null;
        try {
            if (data.getData() != null) {
                Uri uri = data.getData();
                String name = uri.getLastPathSegment();
                source = new MediaSource(context.getContentResolver().openInputStream(uri), name);
            } else if (data.getExtras() != null && data.getExtras().get("data") instanceof android.graphics.Bitmap) {
                // a camera without an output file hands back a small bitmap
                android.graphics.Bitmap bitmap = (android.graphics.Bitmap) data.getExtras().get("data");
                java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
                bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
                source = new MediaSource(new java.io.ByteArrayInputStream(out.toByteArray()), "camera.png");
            }
        } catch (FileNotFoundException e) {
            source = null;
        }
        if (source == null) {
            return;
        }
        Image image = api.getMediaFactory().createImage(source);
        if (image != null) {
            createdMedia.add(image.getFilePath());
            editor.insertImage(image);
            editor.markChanged();
        }
    }

    Image resolveImage(String reference) {
        return api.getMediaFactory().createImageFromUri(reference);
    }

    void onSelectionChanged(RTEditText editor) {
        if (editors.contains(editor) && editor.hasFocus()) {
            activeEditor = editor;
        }
        updateToolbars();
    }

    void onEditorChanged(RTEditText editor) {
        updateToolbars();
    }

    private void updateToolbars() {
        boolean rich = activeEditor != null && activeEditor.isRichText();
        for (ViewGroup container : toolbarContainers) {
            if (container != null) {
                container.setVisibility(rich ? View.VISIBLE : View.GONE);
            }
        }
        for (h toolbar : toolbars) {
            toolbar.update(activeEditor);
        }
    }

}
