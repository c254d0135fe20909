/*
 * Manages the message body of the compose screen: a rich-text editor that can be collapsed to a
 * hidden single line, filled from share intents, mailto URIs or a saved query string, and read
 * back as HTML, plain text or HTML with inline-image references. setup must run before any other
 * method, because every other method uses the views it looks up. Expansion state and the HTML and
 * plain-text snapshots taken by setReadOnly survive recreation through saveState and the Bundle
 * passed back to setup. Change tracking ORs the base class flag with messageText.g().
 */
package com.onegravity.k10.activity.message.compose;

import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.core.lib.format.PlainText;
import com.k10.lib.format.TextFormat;
import com.k10.mail.compose.InlineAttachments;
import com.mail.core.message.Part;
import com.k10.lib.html.HtmlConverter;
import com.k10.contacts.StringUtils;
import com.onegravity.k10.Account2;
import com.onegravity.k10.Identity;
import com.onegravity.k10.coreui.regular.K10Activity;
import com.onegravity.k10.coreui.view.ExpandCollapseView;
import com.onegravity.k10.free.R;
import com.onegravity.rteditor.RTEditText;

import java.util.List;
import java.util.Map;

public class ComposeBodyComponent extends ComposeSection implements View.OnClickListener
{
    private static final String TAG = ComposeBodyComponent.class.getSimpleName();

    /**
     * The keys start with this class's simple name, which keeps them apart from the header
     * section's keys, since those use a different prefix.
     */
    private static final String EXPANDED_KEY = TAG + "isExpanded";
    private static final String HTML_TEXT_KEY = TAG + "htmlText";
    private static final String PLAIN_TEXT_KEY = TAG + "plainText";
    
    private transient RTEditText messageText;
    private transient View messageContainer;
    
    private transient ExpandCollapseView expandCollapseView;

    /**
     * Snapshots taken when setReadOnly(false) runs and consulted by setReadOnly(true); both stay
     * null until the first snapshot or a restore from saved state.
     */
    private String htmlText;
    private String plainText;
    
    @Override
    public final void setup(MessageComposeActivity.Action action, Bundle savedInstanceState, K10Activity context, ViewGroup container, Account2 account, Identity identity, com.onegravity.rteditor.f rteditor, int fontSize, boolean isReadOnly)
    {
        super.setup(action, savedInstanceState, context, container, account, identity, rteditor, fontSize, isReadOnly);

        boolean expanded = true;

        if (savedInstanceState != null)
        {
            // A missing expansion key defaults to expanded, and missing text keys read back as
            // null, which matches saveState skipping null strings.
            expanded = savedInstanceState.getBoolean(EXPANDED_KEY, true);
            htmlText = savedInstanceState.getString(HTML_TEXT_KEY);
            plainText = savedInstanceState.getString(PLAIN_TEXT_KEY);
        }

        // messageContainer is the view whose layout weight setExpanded changes later, so it must
        // be the direct child of a LinearLayout for the cast there to hold.
        messageContainer = replaceView(R.id.message_text_container, R.layout.message_compose_message);
        messageText = (RTEditText)container.findViewById(R.id.message_text);
        messageText.getInputExtras(true).putBoolean("allowEmoji", true);
        messageText.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
        rteditor.attach(messageText, isReadOnly);
        expandCollapseView = (ExpandCollapseView)container.findViewById(R.id.message_expand_collapse);
        expandCollapseView.setExpandState(expanded);
        // The collapsed layout is applied only when collapsing; an expanded section keeps the
        // layout as inflated.
        if (!expanded)
        {
            setExpanded(false);
        }
        expandCollapseView.setOnClickListener(this);
    }

    @Override
    public final void release(boolean removeInlineAttachments)
    {
        super.release(removeInlineAttachments);
        
        messageText.removeTextChangedListener(this);
        editor.a(messageText);

        if (removeInlineAttachments)
        {
            // Inline attachment files are found by scanning the current editor text, so this must
            // run before the text is cleared elsewhere.
            deleteFiles(InlineAttachments.getInlineAttachments(messageText));
        }
    }

    @Override
    public final void saveState(Bundle outState)
    {
        super.saveState(outState);
        
        outState.putBoolean(EXPANDED_KEY, expandCollapseView.isExpanded());
        if (htmlText != null)
        {
            outState.putString(HTML_TEXT_KEY, htmlText);
        }
        if (plainText != null)
        {
            outState.putString(PLAIN_TEXT_KEY, plainText);
        }
    }

    @Override
    public final void setReadOnly(boolean readOnly)
    {
        // Switching to read-only restores the stored HTML only when the plain text still equals
        // the plain-text snapshot. For example, with snapshots "<b>Hi</b>" and "Hi", unchanged
        // text "Hi" brings back the HTML, but "Hi there" passes the current plain text instead.
        if (readOnly) {
            String text = messageText.getText(TextFormat.PLAIN_TEXT);
            boolean modified = !text.equals(plainText);
            if (htmlText != null && !modified) {
                messageText.setRichTextEditing(readOnly, htmlText);
            } else {
                messageText.setRichTextEditing(readOnly, text);
            }
        } else {
            // The HTML is captured before the switch and the plain text after it, so the later
            // comparison in the read-only branch sees the text as this mode shows it.
            htmlText = messageText.getText(TextFormat.HTML);
            messageText.setRichTextEditing(readOnly, true);
            plainText = messageText.getText(TextFormat.PLAIN_TEXT);
        }
    }

    public final void focusMessage()
    {
        messageText.requestFocus();
    }

    public final void fillFromIntent(Intent intent)
    {
        CharSequence text = intent.getCharSequenceExtra(Intent.EXTRA_TEXT);
        // Shared text is applied only to an empty body, so it never overwrites text that is
        // already there.
        if (text != null && text.length() > 0 && messageText.length() == 0)
        {
            // The MIME type is looked up first through the content resolver on the data URI, then
            // from the intent type, and finally defaults to plain text.
            String type = getMimeType(intent.getData());
            if (type == null)
            {
                type = intent.getType();
            }
            if (type == null)
            {
                // Can't tell if this is HTML or not => use "text/plain"
                type = "text/plain";
            }
            setBodyText(text.toString(), type);
        }
    }

    public final void fillFromMailto(Uri uri)
    {
        // A mailto URI is opaque, so its encoded query is attached to a hierarchical URI built
        // only so the query can be split into named values.
        Uri mailToUri = Uri.parse("foo://bar?" + uri.getEncodedQuery());
        UriQueryHelper helper = new UriQueryHelper(mailToUri);

        List<String> bodyVal = helper.getQueryValues("body");
        if (!bodyVal.isEmpty())
        {
            // Only the first body value is used; getMimeType on a mailto URI can return null,
            // which sends setBodyText to one of its non-HTML branches.
            setBodyText(bodyVal.get(0), getMimeType(uri));
        }
    }

    /**
     * Set body text from a string whose type may be text/plain or text/html.
     */
    final void setBodyText(String text, String type)
    {
        // The HTML check ignores case, so "TEXT/HTML" also counts as HTML. Any other type, null
        // included, is plain text, which is shown as-is when callback.isValid() is false and
        // converted to HTML otherwise.
        if ("text/html".equalsIgnoreCase(type))
        {
            messageText.setText(InlineAttachments.createSpannable(text));
        }
        else if (!callback.isValid())
        {
            messageText.setText(new PlainText(text));
        }
        else
        {
            String s = HtmlConverter.toHtml(text);
            messageText.setText(InlineAttachments.createSpannable(s));
        }
    }

    private String getMimeType(Uri uri)
    {
        ContentResolver resolver = activity.getContentResolver();
        // A null URI returns null without querying the resolver.
        return (uri != null ? resolver.getType(uri) : null);
    }

    public final String getHtmlText()
    {
        return messageText.getText(TextFormat.HTML);
    }

    public final String getPlainText()
    {
        return messageText.getText(TextFormat.PLAIN_TEXT);
    }

    public final String getHtmlWithImages(List<Part> attachments)
    {
        return InlineAttachments.getBodyWithCids(messageText, attachments);
    }

    public final void appendQueryParams(Uri.Builder builder)
    {
        // Selection start is -1 when the field has no selection; restoreFromQuery ignores any
        // position that setSelection rejects.
        int cursor = messageText.getSelectionStart();
        builder.appendQueryParameter(ComposeStateKey.CURSOR_POSITION.getCode(), Integer.toString(cursor));

        // The expansion state is encoded as "1" or "0"; restoreFromQuery treats only "1" as
        // expanded.
        builder.appendQueryParameter(ComposeStateKey.MESSAGE_EXPANDED.getCode(), expandCollapseView.isExpanded() ? "1" : "0");
    }

    public final void restoreFromQuery(String text, Map<ComposeStateKey, String> queryParams, boolean isHtmlMessage)
    {
        // Null or empty text becomes "", so setText always gets a non-null value.
        if (StringUtils.isEmpty(text))
        {
            text = "";
        }
        if (isHtmlMessage)
        {
            messageText.setText(InlineAttachments.createSpannable(text));
        }
        else
        {
            messageText.setText(new PlainText(text));
        }

        if (queryParams.containsKey(ComposeStateKey.CURSOR_POSITION))
        {
            try
            {
                // A non-numeric or out-of-range position throws, and the exception is swallowed,
                // leaving the cursor where setText put it.
                int position = Integer.valueOf(queryParams.get(ComposeStateKey.CURSOR_POSITION));
                messageText.setSelection(position);
            }
            catch (Exception e)
            {
                // ignore
            }
        }
        
        if (queryParams.containsKey(ComposeStateKey.MESSAGE_EXPANDED))
        {
            setExpanded(queryParams.get(ComposeStateKey.MESSAGE_EXPANDED).equals("1"));
        }
    }

    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        
        if (id == R.id.message_expand_collapse)
        {
            // The value returned by toggle() is passed on as the new state, which setExpanded then
            // applies to the layout.
            setExpanded(expandCollapseView.toggle());
        }
    }
    
    private void setExpanded(boolean expand)
    {
        // The weight change only takes effect once the params are set back on the container.
        LinearLayout.LayoutParams messageParams = (LinearLayout.LayoutParams)messageContainer.getLayoutParams();
        expandCollapseView.setExpandState(expand);
        if (expand)
        {
            // expand
            messageParams.weight = 1.0f;
            messageText.setMaxLines(Integer.MAX_VALUE);
            messageText.setMinLines(3);
            messageText.setVisibility(View.VISIBLE);
        }
        else
        {
            // no expand => hide the text
            messageParams.weight = 0.0f;
            messageText.setMaxLines(1);
            messageText.setMinLines(0);
            messageText.setVisibility(View.GONE);
        }
        messageContainer.setLayoutParams(messageParams);
    }

    @Override
    public final boolean isChanged()
    {
        // Reports a change when the base changed flag is set or when messageText.g() returns true.
        return changed || messageText.g();
    }

    @Override
    public final void clearChanged()
    {
        // Resets the base flag first, then calls messageText.h().
        super.clearChanged();
        
        messageText.h();
    }
}
