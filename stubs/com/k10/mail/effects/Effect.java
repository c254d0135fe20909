/*
 * Replaces the effect type of the rich-text editor library (com.onegravity.rteditor), the maker's
 * own: one kind of character formatting (bold, a font size, a colour ...) that the editor applies
 * to the selected text as spans.
 */
package com.k10.mail.effects;

import android.text.Spannable;
import android.text.Spanned;

import com.onegravity.rteditor.spans.g;

import java.util.ArrayList;
import java.util.List;

public abstract class Effect<V, C extends g<V>> {

    /**
     * Whether the span is one of this effect (spans read from HTML are the framework's own types).
     */
    protected abstract boolean isEffectSpan(Object span);

    /**
     * The value a span of this effect stands for.
     */
    protected abstract V valueOf(Object span);

    protected abstract C newSpan(V value);

    /**
     * The effect's value at the start of the given range (or just before a cursor), null if the
     * text there does not have this effect.
     */
    public V getValue(Spanned text, int start, int end) {
        int from = start == end && start > 0 ? start - 1 : start;
        int to = start == end ? start : end;
        for (Object span : text.getSpans(from, to, Object.class)) {
            if (isEffectSpan(span) && text.getSpanStart(span) <= from && text.getSpanEnd(span) > from) {
                return valueOf(span);
            }
        }
        return null;
    }

    /**
     * Sets the effect on [start, end): existing spans of this effect are cut out of the range,
     * then a span with the value is added unless the value is null or FALSE (switching it off).
     */
    public void applyToSelection(Spannable text, int start, int end, V value) {
        if (start == end) {
            return;
        }
        List<Object> spans = new ArrayList<Object>();
        for (Object span : text.getSpans(start, end, Object.class)) {
            if (isEffectSpan(span)) {
                spans.add(span);
            }
        }
        for (Object span : spans) {
            int spanStart = text.getSpanStart(span);
            int spanEnd = text.getSpanEnd(span);
            V old = valueOf(span);
            text.removeSpan(span);
            if (spanStart < start) {
                text.setSpan(newSpan(old), spanStart, start, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            }
            if (spanEnd > end) {
                text.setSpan(newSpan(old), end, spanEnd, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            }
        }
        if (value != null && !Boolean.FALSE.equals(value)) {
            text.setSpan(newSpan(value), start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        }
    }

}
