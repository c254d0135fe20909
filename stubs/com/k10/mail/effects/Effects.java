/*
 * Replaces the effects of the rich-text editor library (com.onegravity.rteditor), the maker's own:
 * the character formats this editor offers. Their spans are the framework's, so they survive the
 * conversion to and from HTML (android.text.Html) where that conversion knows them.
 */
package com.k10.mail.effects;

import android.graphics.Typeface;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.SubscriptSpan;
import android.text.style.SuperscriptSpan;
import android.text.style.TypefaceSpan;
import android.text.style.UnderlineSpan;

import com.onegravity.rteditor.spans.g;

public final class Effects {

    public static final Effect<Boolean, BoldSpan> BOLD = new Effect<Boolean, BoldSpan>() {
        @Override protected boolean isEffectSpan(Object span) {
            return span instanceof StyleSpan && ((StyleSpan) span).getStyle() == Typeface.BOLD;
        }
        @Override protected Boolean valueOf(Object span) { return Boolean.TRUE; }
        @Override protected BoldSpan newSpan(Boolean value) { return new BoldSpan(); }
    };

    public static final Effect<Boolean, ItalicSpan> ITALIC = new Effect<Boolean, ItalicSpan>() {
        @Override protected boolean isEffectSpan(Object span) {
            return span instanceof StyleSpan && ((StyleSpan) span).getStyle() == Typeface.ITALIC;
        }
        @Override protected Boolean valueOf(Object span) { return Boolean.TRUE; }
        @Override protected ItalicSpan newSpan(Boolean value) { return new ItalicSpan(); }
    };

    public static final Effect<Boolean, UnderlineEffectSpan> UNDERLINE = new Effect<Boolean, UnderlineEffectSpan>() {
        @Override protected boolean isEffectSpan(Object span) { return span instanceof UnderlineSpan; }
        @Override protected Boolean valueOf(Object span) { return Boolean.TRUE; }
        @Override protected UnderlineEffectSpan newSpan(Boolean value) { return new UnderlineEffectSpan(); }
    };

    public static final Effect<Boolean, StrikethroughEffectSpan> STRIKETHROUGH = new Effect<Boolean, StrikethroughEffectSpan>() {
        @Override protected boolean isEffectSpan(Object span) { return span instanceof StrikethroughSpan; }
        @Override protected Boolean valueOf(Object span) { return Boolean.TRUE; }
        @Override protected StrikethroughEffectSpan newSpan(Boolean value) { return new StrikethroughEffectSpan(); }
    };

    public static final Effect<Boolean, SuperscriptEffectSpan> SUPERSCRIPT = new Effect<Boolean, SuperscriptEffectSpan>() {
        @Override protected boolean isEffectSpan(Object span) { return span instanceof SuperscriptSpan; }
        @Override protected Boolean valueOf(Object span) { return Boolean.TRUE; }
        @Override protected SuperscriptEffectSpan newSpan(Boolean value) { return new SuperscriptEffectSpan(); }
    };

    public static final Effect<Boolean, SubscriptEffectSpan> SUBSCRIPT = new Effect<Boolean, SubscriptEffectSpan>() {
        @Override protected boolean isEffectSpan(Object span) { return span instanceof SubscriptSpan; }
        @Override protected Boolean valueOf(Object span) { return Boolean.TRUE; }
        @Override protected SubscriptEffectSpan newSpan(Boolean value) { return new SubscriptEffectSpan(); }
    };

    /**
     * Font size in pixels.
     */
    public static final Effect<Integer, FontSizeSpan> FONT_SIZE = new Effect<Integer, FontSizeSpan>() {
        @Override protected boolean isEffectSpan(Object span) { return span instanceof AbsoluteSizeSpan; }
        @Override protected Integer valueOf(Object span) { return ((AbsoluteSizeSpan) span).getSize(); }
        @Override protected FontSizeSpan newSpan(Integer value) { return new FontSizeSpan(value); }
    };

    /**
     * Text colour as an ARGB int.
     */
    public static final Effect<Integer, FontColorSpan> FONT_COLOR = new Effect<Integer, FontColorSpan>() {
        @Override protected boolean isEffectSpan(Object span) { return span instanceof ForegroundColorSpan; }
        @Override protected Integer valueOf(Object span) { return ((ForegroundColorSpan) span).getForegroundColor(); }
        @Override protected FontColorSpan newSpan(Integer value) { return new FontColorSpan(value); }
    };

    /**
     * Background colour as an ARGB int.
     */
    public static final Effect<Integer, HighlightSpan> HIGHLIGHT = new Effect<Integer, HighlightSpan>() {
        @Override protected boolean isEffectSpan(Object span) { return span instanceof BackgroundColorSpan; }
        @Override protected Integer valueOf(Object span) { return ((BackgroundColorSpan) span).getBackgroundColor(); }
        @Override protected HighlightSpan newSpan(Integer value) { return new HighlightSpan(value); }
    };

    /**
     * Font family (e.g. "monospace", "serif").
     */
    public static final Effect<String, FontFamilySpan> TYPEFACE = new Effect<String, FontFamilySpan>() {
        @Override protected boolean isEffectSpan(Object span) { return span instanceof TypefaceSpan; }
        @Override protected String valueOf(Object span) { return ((TypefaceSpan) span).getFamily(); }
        @Override protected FontFamilySpan newSpan(String value) { return new FontFamilySpan(value); }
    };

    private Effects() {
    }

    public static final class BoldSpan extends StyleSpan implements g<Boolean> {
        public BoldSpan() { super(Typeface.BOLD); }
    }

    public static final class ItalicSpan extends StyleSpan implements g<Boolean> {
        public ItalicSpan() { super(Typeface.ITALIC); }
    }

    public static final class UnderlineEffectSpan extends UnderlineSpan implements g<Boolean> {
    }

    public static final class StrikethroughEffectSpan extends StrikethroughSpan implements g<Boolean> {
    }

    public static final class SuperscriptEffectSpan extends SuperscriptSpan implements g<Boolean> {
    }

    public static final class SubscriptEffectSpan extends SubscriptSpan implements g<Boolean> {
    }

    public static final class FontSizeSpan extends AbsoluteSizeSpan implements g<Integer> {
        public FontSizeSpan(int size) { super(size); }
    }

    public static final class FontColorSpan extends ForegroundColorSpan implements g<Integer> {
        public FontColorSpan(int color) { super(color); }
    }

    public static final class HighlightSpan extends BackgroundColorSpan implements g<Integer> {
        public HighlightSpan(int color) { super(color); }
    }

    public static final class FontFamilySpan extends TypefaceSpan implements g<String> {
        public FontFamilySpan(String family) { super(family); }
    }

}
