/*
 * Replaces the rich-text editor view of the rich-text editor library (com.onegravity.rteditor),
 * the maker's own and served by no registry: an EditText that edits either plain text or text
 * with character formatting and images, and hands its text out as HTML or plain text
 * (android.text.Html does the conversion).
 */
package com.onegravity.rteditor;

import android.content.Context;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.core.lib.format.PlainText;
import com.k10.lib.format.TextFormat;
import com.k10.mail.effects.Effects;
import com.k10.mail.format.Format;
import com.k10.mail.format.FormattedText;
import com.k10.mail.format.HtmlText;
import com.k10.mail.media.Audio;
import com.k10.mail.media.Image;
import com.k10.mail.media.Video;
import com.onegravity.rteditor.spans.LinkSpan;

import org.xml.sax.XMLReader;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.List;
import java.util.regex.Pattern;

public class RTEditText extends EditText implements TextWatcher {

    private static final Pattern HTML_TAG = Pattern.compile("<[a-zA-Z/!][^>]*>");
    private static final Pattern FONT_SIZE_SPAN = Pattern.compile("<span style=\"font-size:(\\d+)px\";?>");
    private static final Pattern SPAN_TAG = Pattern.compile("(?i)<span\\b[^>]*>|</span\\s*>");
    private static final Pattern FONT_SIZE_STYLE = Pattern.compile("(?i)font-size:\\s*(\\d+)px");
    private static final String FONT_SIZE_TAG = "rtefontsize";

    private f manager;
    private boolean richText = true;
    private boolean changed;
    private boolean settingText;

    public RTEditText(Context context) {
        super(context);
        addTextChangedListener(this);
    }

    public RTEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        addTextChangedListener(this);
    }

    public RTEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        addTextChangedListener(this);
    }

    void register(f manager, boolean richText) {
        this.manager = manager;
        this.richText = richText;
    }

    void unregister(f manager) {
        if (this.manager == manager) {
            this.manager = null;
        }
    }

    public boolean isRichText() {
        return richText;
    }

    /**
     * The text as HTML or as plain text.
     */
    public String getText(TextFormat format) {
        return b(format == TextFormat.HTML ? Format.HTML : Format.PLAIN_TEXT).getText();
    }

    /**
     * The text in the given format. An HTML format lists the images, each referenced as that
     * format wants (e.g. by its CID).
     */
    public FormattedText b(Format format) {
        Editable text = getText();
        if (format instanceof Format.Html) {
            List<Image> images = new ArrayList<Image>();
            String html;
            if (richText) {
                SpannableStringBuilder copy = new SpannableStringBuilder(text);
                for (ImageSpan span : copy.getSpans(0, copy.length(), ImageSpan.class)) {
                    if (span instanceof MediaSpan) {
                        Image image = ((MediaSpan) span).getImage();
                        images.add(image);
                        int start = copy.getSpanStart(span);
                        int end = copy.getSpanEnd(span);
                        copy.removeSpan(span);
                        copy.setSpan(new ImageSpan(span.getDrawable(), image.getReference(format)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
                html = copy.length() == 0 ? "" : Html.toHtml(copy, Html.TO_HTML_PARAGRAPH_LINES_CONSECUTIVE);
                // the platform writes font sizes with a stray quote: <span style="font-size:12px";>
                html = FONT_SIZE_SPAN.matcher(html).replaceAll("<span style=\"font-size:$1px\">");
            } else {
                html = text.length() == 0 ? "" : Html.toHtml(new SpannableStringBuilder(text.toString()), Html.TO_HTML_PARAGRAPH_LINES_CONSECUTIVE);
            }
            return new HtmlText<Image, Audio, Video>((Format.Html) format, html.trim(), images);
        }
        return new PlainText(toPlainText(text));
    }

    /**
     * Shows the given text; HTML is shown formatted (in plain-text mode only its text). Does not
     * count as a change.
     */
    public void setText(FormattedText text) {
        settingText = true;
        try {
            if (text.getFormat() instanceof Format.Html) {
                Spanned spanned = fromHtml(text.getText());
                setText(richText ? spanned : toPlainText(spanned));
            } else {
                setText(text.getText());
            }
        } finally {
            settingText = false;
        }
    }

    /**
     * Switches between rich and plain text editing and shows the given content: HTML (or plain
     * text, if it holds no markup) for rich text, plain text otherwise.
     */
    public void setRichTextEditing(boolean useRichText, String content) {
        richText = useRichText;
        String value = content == null ? "" : content;
        setText(useRichText && HTML_TAG.matcher(value).find() ? new HtmlText<Image, Audio, Video>(value) : new PlainText(value));
        if (manager != null) {
            manager.onEditorChanged(this);
        }
    }

    /**
     * Switches between rich and plain text editing; the current content is converted (plain text
     * loses its formatting) or, if not to be converted, cleared.
     */
    public void setRichTextEditing(boolean useRichText, boolean convertCurrentContent) {
        String plain = toPlainText(getText());
        richText = useRichText;
        settingText = true;
        try {
            if (!convertCurrentContent) {
                setText("");
            } else if (!useRichText) {
                setText(plain);
            }
        } finally {
            settingText = false;
        }
        if (manager != null) {
            manager.onEditorChanged(this);
        }
    }

    /**
     * Whether the text was changed (typed, formatted) since {@link #h()}; showing a text with
     * {@link #setText(FormattedText)} or switching the editing mode does not count.
     */
    public boolean g() {
        return changed;
    }

    /**
     * Forgets the changes so far.
     */
    public void h() {
        changed = false;
    }

    void markChanged() {
        changed = true;
    }

    /**
     * Inserts the image at the cursor (replacing the selection).
     */
    void insertImage(Image image) {
        int start = Math.max(0, Math.min(getSelectionStart(), getSelectionEnd()));
        int end = Math.max(0, Math.max(getSelectionStart(), getSelectionEnd()));
        SpannableStringBuilder img = new SpannableStringBuilder("\uFFFC");
        img.setSpan(new MediaSpan(MediaSpan.load(image), image), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        getText().replace(start, end, img);
    }

    public void onLinkClicked(LinkSpan link) {
        if (manager != null) {
            manager.a(this, link);
        }
    }

    private Spanned fromHtml(String html) {
        SpannableStringBuilder text = new SpannableStringBuilder(Html.fromHtml(markFontSizes(html), Html.FROM_HTML_MODE_LEGACY, null, FONT_SIZES));
        // trailing paragraph breaks are the markup's, not the text's
        int length = text.length();
        while (length > 0 && text.charAt(length - 1) == '\n') {
            length--;
        }
        text.delete(length, text.length());
        for (ImageSpan span : text.getSpans(0, text.length(), ImageSpan.class)) {
            Image image = manager == null || span.getSource() == null ? null : manager.resolveImage(span.getSource());
            if (image != null) {
                replaceSpan(text, span, new MediaSpan(MediaSpan.load(image), image));
            }
        }
        for (URLSpan span : text.getSpans(0, text.length(), URLSpan.class)) {
            replaceSpan(text, span, new LinkSpan(span.getURL()));
        }
        return text;
    }

    /**
     * The platform reads no font sizes: spans with a font size in pixels become tags of their own
     * (the size in the tag name) that {@link #FONT_SIZES} turns into size spans.
     */
    private static String markFontSizes(String html) {
        StringBuilder out = new StringBuilder();
        Deque<String> open = new ArrayDeque<String>();
        Matcher m = SPAN_TAG.matcher(html);
        int last = 0;
        while (m.find()) {
            out.append(html, last, m.start());
            last = m.end();
            String tag = m.group();
            if (tag.startsWith("</")) {
                String closing = open.isEmpty() ? "" : open.pop();
                out.append(closing.length() == 0 ? tag : "</" + closing + "></span>");
            } else {
                Matcher size = FONT_SIZE_STYLE.matcher(tag);
                String name = size.find() ? FONT_SIZE_TAG + size.group(1) : "";
                out.append(tag);
                if (name.length() > 0) {
                    out.append('<').append(name).append('>');
                }
                open.push(name);
            }
        }
        out.append(html.substring(last));
        return out.toString();
    }

    private static final Html.TagHandler FONT_SIZES = new Html.TagHandler() {
        @Override
        public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
            if (!tag.toLowerCase(Locale.US).startsWith(FONT_SIZE_TAG)) {
                return;
            }
            if (opening) {
                output.setSpan(new FontSizeMark(), output.length(), output.length(), Spanned.SPAN_MARK_MARK);
            } else {
                FontSizeMark[] marks = output.getSpans(0, output.length(), FontSizeMark.class);
                if (marks.length > 0) {
                    FontSizeMark mark = marks[marks.length - 1];
                    int start = output.getSpanStart(mark);
                    output.removeSpan(mark);
                    int size = Integer.parseInt(tag.substring(FONT_SIZE_TAG.length()));
                    if (start < output.length()) {
                        output.setSpan(new Effects.FontSizeSpan(size), start, output.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
            }
        }
    };

    private static final class FontSizeMark {
    }

    private static void replaceSpan(Spannable text, Object old, Object span) {
        int start = text.getSpanStart(old);
        int end = text.getSpanEnd(old);
        text.removeSpan(old);
        text.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    private static String toPlainText(CharSequence text) {
        return text.toString().replace("\uFFFC", "");
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = super.onTouchEvent(event);
        if (richText && event.getAction() == MotionEvent.ACTION_UP && getLayout() != null) {
            int offset = getOffsetForPosition(event.getX(), event.getY());
            LinkSpan[] links = getText().getSpans(offset, offset, LinkSpan.class);
            if (links.length > 0) {
                links[0].onClick(this);
            }
        }
        return handled;
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, android.graphics.Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        if (focused && manager != null) {
            manager.onSelectionChanged(this);
        }
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        if (manager != null) {
            manager.onSelectionChanged(this);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (!settingText) {
            changed = true;
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

}
