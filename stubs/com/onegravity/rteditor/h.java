/*
 * Replaces the toolbar of the rich-text editor library (com.onegravity.rteditor), the maker's own
 * and served by no registry (the name is the one the app's files use): a row of buttons for the
 * effects, links and images, each handed to the editor manager it is attached to.
 */
package com.onegravity.rteditor;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.k10.mail.effects.Effect;
import com.k10.mail.effects.Effects;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Builds, on construction, one horizontally scrolling row of buttons that forwards each action to
 * the manager set by setManager, and does nothing while that manager is null. The six toggle
 * buttons send the opposite of their own selected state as the effect's value. Size, Color and
 * Highlight pick an entry from fixed lists in a dialog, and the same colour list serves both
 * colour effects. update marks a toggle as selected only when its effect reads TRUE over the
 * editor's selection. With no editor, or one that is not rich text, update clears every toggle.
 */
public class h extends HorizontalScrollView {

    private static final String[] COLOR_NAMES = {"Black", "Red", "Green", "Blue", "Yellow", "Grey"};
    private static final int[] COLORS = {Color.BLACK, Color.RED, 0xff008000, Color.BLUE, Color.YELLOW, Color.GRAY};
    private static final int[] FONT_SIZES = {12, 16, 20, 28};

    private f manager;
    private final Map<Effect<Boolean, ?>, Button> toggles = new LinkedHashMap<Effect<Boolean, ?>, Button>();

    public h(Context context) {
        super(context);
        build();
    }

    public h(Context context, AttributeSet attrs) {
        super(context, attrs);
        build();
    }

    void setManager(f manager) {
        this.manager = manager;
    }

    private void build() {
        LinearLayout row = new LinearLayout(getContext());
        row.setOrientation(LinearLayout.HORIZONTAL);
        addView(row);
        addToggle(row, "B", Effects.BOLD);
        addToggle(row, "I", Effects.ITALIC);
        addToggle(row, "U", Effects.UNDERLINE);
        addToggle(row, "S", Effects.STRIKETHROUGH);
        addToggle(row, "x\u00b2", Effects.SUPERSCRIPT);
        addToggle(row, "x\u2082", Effects.SUBSCRIPT);
        addButton(row, "Size", new OnClickListener() {
            @Override
            public void onClick(View v) {
                String[] names = new String[FONT_SIZES.length];
                for (int i = 0; i < names.length; i++) {
                    names[i] = String.valueOf(FONT_SIZES[i]);
                }
                choose(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        apply(Effects.FONT_SIZE, FONT_SIZES[which]);
                    }
                });
            }
        });
        addButton(row, "Color", new OnClickListener() {
            @Override
            public void onClick(View v) {
                choose(COLOR_NAMES, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        apply(Effects.FONT_COLOR, COLORS[which]);
                    }
                });
            }
        });
        addButton(row, "Highlight", new OnClickListener() {
            @Override
            public void onClick(View v) {
                choose(COLOR_NAMES, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        apply(Effects.HIGHLIGHT, COLORS[which]);
                    }
                });
            }
        });
        addButton(row, "Mono", new OnClickListener() {
            @Override
            public void onClick(View v) {
                apply(Effects.TYPEFACE, "monospace");
            }
        });
        addButton(row, "Link", new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (manager != null) {
                    manager.c();
                }
            }
        });
        addButton(row, "Image", new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (manager != null) {
                    manager.a();
                }
            }
        });
        addButton(row, "Camera", new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (manager != null) {
                    manager.b();
                }
            }
        });
    }

    private void addToggle(LinearLayout row, String label, final Effect<Boolean, ?> effect) {
        final Button button = addButton(row, label, null);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                apply(effect, !button.isSelected());
            }
        });
        toggles.put(effect, button);
    }

    private <V> void apply(Effect<V, ?> effect, V value) {
        if (manager != null) {
            manager.a(effect, value);
        }
    }

    private Button addButton(LinearLayout row, String label, OnClickListener listener) {
        Button button = new Button(getContext());
        button.setText(label);
        button.setAllCaps(false);
        button.setOnClickListener(listener);
        row.addView(button, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        return button;
    }

    private void choose(String[] names, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(getContext()).setItems(names, listener).show();
    }

    /**
     * Shows which effects the selected text of the editor has.
     */
    void update(RTEditText editor) {
        boolean richText = editor != null && editor.isRichText();
        int start = richText ? Math.max(0, Math.min(editor.getSelectionStart(), editor.getSelectionEnd())) : 0;
        int end = richText ? Math.max(0, Math.max(editor.getSelectionStart(), editor.getSelectionEnd())) : 0;
        for (Map.Entry<Effect<Boolean, ?>, Button> entry : toggles.entrySet()) {
            entry.getValue().setSelected(richText && Boolean.TRUE.equals(entry.getKey().getValue(editor.getText(), start, end)));
        }
    }

}
