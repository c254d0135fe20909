/*
 * A ReplacementSpan that keeps a recipient's chip data through a ChipState but takes up no width
 * and paints nothing. The text it covers vanishes from the layout, while its ChipData stays
 * readable.
 */
package com.a.a.span;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.style.ReplacementSpan;

import com.android.ex.chips.f;

/**
 * Span that holds a recipient's chip data and takes no space when drawn.
 */
public final class TextChipSpan extends ReplacementSpan implements ChipDrawable {

    private final ChipState state;

    /**
     * Creates a new TextChipSpan.
     * 
     * @param entry
     *            the contact data the chip holds.
     */
    public TextChipSpan(f entry) {
        // Every ChipData call below is passed to this state.
        state = new ChipState(entry);
    }

    public final void setSelected(boolean selected) {
        state.setSelected(selected);
    }

    public final boolean isSelected() {
        return state.isSelected();
    }

    public final CharSequence getAddress() {
        return state.getAddress();
    }

    public final long getContactId() {
        return state.getContactId();
    }

    public final Long getDataId() {
        return state.getDataId();
    }

    public final String getLookupKey() {
        return state.getLookupKey();
    }

    public final long getPhotoId() {
        return state.getPhotoId();
    }

    public final f getEntry() {
        return state.getEntry();
    }

    public final void setLabel(String label) {
        state.setLabel(label);
    }

    public final CharSequence getLabel() {
        return state.getLabel();
    }

    /** {@inheritDoc} */
    public final void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
    }

    /** {@inheritDoc} */
    public final int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        // Zero width collapses the covered text; fm is left as it was passed in.
        return 0;
    }

    @Override
    public Rect getBounds2() {
        // A new empty rect on each call, so callers get zero-size bounds at the origin.
        return new Rect(0, 0, 0, 0);
    }

    /**
     * Does nothing, like draw above, since this chip has no visible form.
     */
    @Override
    public void drawChip(Canvas canvas) {

    }

}
