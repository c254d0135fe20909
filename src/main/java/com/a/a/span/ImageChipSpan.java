/*
 * An ImageSpan that shows a chip as the given Drawable and keeps the recipient data in a ChipState
 * built from the entry. Every ChipData call is passed to that state, while bounds and drawing come
 * from the drawable.
 */
package com.a.a.span;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

import com.android.ex.chips.f;

public final class ImageChipSpan extends ImageSpan implements ChipDrawable {

    private final ChipState state;

    public ImageChipSpan(Drawable d, f entry, int verticalAlignment) {
        super(d, verticalAlignment);
        // The state is created once per span, so selection and label stay with this span.
        state = new ChipState(entry);
    }

    @Override
    public final void setSelected(boolean selected) {
        state.setSelected(selected);

    }

    @Override
    public final boolean isSelected() {

        return state.isSelected();
    }

    @Override
    public final CharSequence getAddress() {

        return state.getAddress();
    }

    @Override
    public final long getContactId() {
        return state.getContactId();
    }

    @Override
    public final Long getDataId() {
        return state.getDataId();
    }

    @Override
    public final String getLookupKey() {
        return state.getLookupKey();
    }

    @Override
    public final long getPhotoId() {
        return state.getPhotoId();
    }

    @Override
    public final f getEntry() {
        return state.getEntry();
    }

    @Override
    public final void setLabel(String label) {
        state.setLabel(label);

    }

    @Override
    public final CharSequence getLabel() {
        return state.getLabel();
    }

    @Override
    public final Rect getBounds2() {
        // Reports the drawable's own bounds, so it reflects only what was set on the drawable, not
        // where the span sits in the text.
        return getDrawable().getBounds();
    }

    @Override
    public final void drawChip(Canvas canvas) {
        // Draws straight onto the given canvas within the drawable's bounds, apart from the span's
        // normal text drawing.
        getDrawable().draw(canvas);
    }

    public final String toString() {
        return state.toString();
    }

}
