/*
 * Shows an expand/collapse button image. It loads a pair of drawable ids once, from a style flag
 * or from theme attributes. It swaps the image whenever the expanded flag changes through
 * setExpandState or toggle.
 */
package com.onegravity.k10.coreui.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

import com.onegravity.k10.AppStyleables;
import com.onegravity.k10.free.R;

public class ExpandCollapseView extends ImageView {

    private int expandResId;
    private int collapseResId;

    private boolean expanded;

    public ExpandCollapseView(Context context) {
        super(context);
        loadAttributes(context, null);
    }

    public ExpandCollapseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadAttributes(context, attrs);
    }

    public ExpandCollapseView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        loadAttributes(context, attrs);
    }

    private void loadAttributes(Context context, AttributeSet attrs) {
        // In the layout editor nothing is loaded, leaving both ids at zero and no image set.
        if (!isInEditMode()) {
            TypedArray a = context.obtainStyledAttributes(attrs, AppStyleables.ChipStyles.ExpandCollapseView);

            // Index 0 of the styleable is a dark flag; when the layout sets it, it picks the dark
            // or light icon pair directly, otherwise the current theme supplies both ids.
            if (a.hasValue(0)) {
                boolean dark = a.getBoolean(0, false);

                collapseResId = dark ? R.drawable.btn_collapse_dark : R.drawable.btn_collapse_light;
                expandResId = dark ? R.drawable.btn_expand_dark : R.drawable.btn_expand_light;
            } else {
                TypedValue typedValue = new TypedValue();
                Resources.Theme theme = context.getTheme();

                theme.resolveAttribute(R.attr.k10_collapse, typedValue, true);
                collapseResId = typedValue.resourceId;

                theme.resolveAttribute(R.attr.k10_expand, typedValue, true);
                expandResId = typedValue.resourceId;
            }

            a.recycle();

            updateImage();

            setWillNotDraw(false);
        }
    }

    public void setExpandState(boolean expanded) {
        // Skips reloading the image when the state is unchanged.
        if (this.expanded != expanded) {
            this.expanded = expanded;
            updateImage();
        }
    }

    public final boolean toggle() {
        expanded = !expanded;
        updateImage();
        return expanded;
    }

    public final boolean isExpanded() {
        return expanded;
    }

    private void updateImage() {
        // The image is the opposite of the state: the collapse icon while expanded, the expand
        // icon while collapsed.
        int rid = expanded ? collapseResId : expandResId;
        setImageResource(rid);
    }



}
