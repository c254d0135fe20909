/*
 * Manages the quoted part of a message being composed. It keeps the quote in two forms: a quoted
 * text buffer holding HTML, and a plain-text copy. The quote is shown read-only in a web view, or
 * it can be edited in a rich text editor, and at send time it is joined with the user content and
 * the footer. setup finds or creates the views and restores state from a Bundle. setupWithCallback
 * must come after setup, because it adds listeners to those views. After that, setQuote,
 * setHeaderQuote or restoreQuote fill the quote, and buildText produces the final text. The flags
 * hasQuote and editMode, together with the checkbox and the expand state, decide through
 * updateVisibility which views are shown.
 */
package com.onegravity.k10.activity.message.compose;

import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import com.k10.mail.compose.InlineAttachments;
import com.k10.mail.message.LocalStoreException;
import com.core.lib.format.PlainText;
import com.k10.lib.format.TextFormat;
import com.k10.lib.html.HtmlConverter;
import com.mail.core.mime.MimeUtility;
import com.mail.core.message.Part;
import com.mail.core.local.EventContext;
import com.app.common.mail.MessagePart;
import com.k10.contacts.ActivityHelper;
import com.onegravity.k10.Account2;
import com.onegravity.k10.Account2.QuoteStyle;
import com.onegravity.k10.Identity;
import com.onegravity.k10.K10Application;
import com.onegravity.k10.activity.message.compose.MessageComposeActivity.Action;
import com.onegravity.k10.activity.message.view.CommonWebView;
import com.onegravity.k10.activity.message.view.MessageWebViewApi18;
import com.onegravity.k10.activity.message.view.MessageWebViewApi19;
import com.onegravity.k10.coreui.regular.K10Activity;
import com.onegravity.k10.coreui.view.ExpandCollapseView;
import com.onegravity.k10.free.R;
import com.onegravity.rteditor.RTEditText;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Acts as its own click listener for the expand toggle and the edit and cancel buttons, and as the
 * change listener for the include checkbox.
 */
public class QuoteSection extends ComposeSection implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private static final String TAG = QuoteSection.class.getSimpleName();

    /**
     * Passed to the quote buffer through setQuoteState in buildText, and stored by its name in the
     * Bundle.
     */
    public static enum QuotePosition {
        BEFORE_QUOTE,
        AFTER_QUOTE
    }

    /**
     * updateQuoteView picks one of these from two flags: the HTML-or-plain flag and the edit flag.
     */
    enum QuoteMode {
        EDIT_HTML,
        VIEW_HTML,
        EDIT_PLAIN,
        VIEW_PLAIN
    }

    /**
     * Each key starts with the class name, so these entries stay apart from any entries that
     * super.saveState puts in the same Bundle.
     */
    private static final String ENABLED_KEY = TAG + "isEnabled";
    private static final String EXPANDED_KEY = TAG + "isExpanded";
    private static final String QUOTE_STYLE_KEY = TAG + "quoteStyle";
    private static final String HTML_KEY = TAG + "isHTML";
    private static final String EDIT_MODE_KEY = TAG + "editMode";
    private static final String QUOTED_HTML_KEY = TAG + "quotedHTML";
    private static final String HAS_QUOTE_KEY = TAG + "hasQuote";

    // the original plain text content (non-HTML)
    private static final String PLAIN_TEXT_KEY = TAG + "plainText";

    private static final String USER_CONTENT_KEY = TAG + "userContent";
    private static final String INSERTION_LOCATION_KEY = TAG + "insertionLocation";
    private static final String FOOTER_CONTENT_KEY = TAG + "footerContent";

    /**
     * saveState writes this flag and setup restores it. Otherwise only setQuote, setHeaderQuote,
     * restoreQuote and clearQuote set it.
     */
    private transient boolean hasQuote;

    private ViewGroup quoteContainer;
    private CheckBox includeCheckBox;
    private ExpandCollapseView expandCollapseView;
    private View editButton;
    private View editCancelButton;
    private RTEditText editText;
    private CommonWebView webView;

    /** If the message being replied to has an HTML part */
    private boolean isHtml;

    /**
     * saveState and appendQuoteParams call name() on this, so setup or restoreQuote must have set
     * it first.
     */
    private QuoteStyle quoteStyle;

    /** true if the user is editing their quoted message */
    private boolean editMode;

    /**
     * The HTML form of the quote, shown in VIEW_HTML and EDIT_HTML and used by buildText outside
     * edit mode.
     */
    private QuotedTextBuffer quotedMessage;
    /**
     * Parts of the quoted message that mergeEntries copies into the outgoing content. Unlike the
     * other fields, this list is not written to the Bundle, so it stays null after a restore
     * through setup.
     */
    private List<Part> originalEntries;

    private StringBuffer userContent; // set with setUserContent
    private QuotePosition insertionLocation;
    private String footerContent;

    // the original plain text content (non-HTML)
    private String plainText;

    /**
     * INITIALISATION
     */

    @Override
    public final void setup(Action action, Bundle state, final K10Activity activity, ViewGroup baseView, Account2 account,
            Identity selIdentity, com.onegravity.rteditor.f rtToolbar, int defFontSize, boolean isDefRichText) {
        // Runs before the view lookups below, which read container and editor from the base class.
        super.setup(action, state, activity, baseView, account, selIdentity, rtToolbar, defFontSize, isDefRichText);

        // Inflates the quote layout in place of the placeholder and keeps the new root.
        quoteContainer = (ViewGroup)replaceView(R.id.quote_container, R.layout.message_compose_quote);
        includeCheckBox = (CheckBox)container.findViewById(R.id.quote_checkbox);
        expandCollapseView = (ExpandCollapseView)container.findViewById(R.id.quote_expand_collapse);
        // the edit button is contained in the quoted_layout
        editButton = container.findViewById(R.id.quote_edit);
        // the edit cancel button is contained in the quoted_layout
        editCancelButton = container.findViewById(R.id.quote_edit_cancel);
        editText = (RTEditText) container.findViewById(R.id.quote_content);
        // getInputExtras(true) creates the extras bundle if there is none, so putBoolean never
        // runs on null.
        editText.getInputExtras(true).putBoolean("allowEmoji", true);
        editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, defFontSize);
        editor.attach(editText, isDefRichText);

        // replace the placeholder view with a web view matching the platform version
        View original = container.findViewById(R.id.quoted_html);
        // The web view is inserted at the placeholder's index in the same parent, so it keeps the
        // placeholder's place among its siblings.
        ViewGroup parent = (ViewGroup) original.getParent();
        int index = parent.indexOfChild(original);
        webView = ActivityHelper.isKitKatOrLater() ? new MessageWebViewApi19(this.activity) : new MessageWebViewApi18(this.activity);
        webView.setWebViewClient(new ActivityHelper.CustomWebViewClient());
        // Color 0 is fully transparent, so the quote is drawn over the layout's own background.
        webView.setBackgroundColor(0);
        parent.removeView(original);
        parent.addView(webView, index);
        // These layout params are the ones the parent made during addView. The cast requires that
        // parent to be a RelativeLayout.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) webView.getLayoutParams();
        params.addRule(RelativeLayout.BELOW, R.id.quote_checkbox);
        webView.setLayoutParams(params);

        if (state != null) {

            //--------------------------------------------
            // restore attributes
            quotedMessage = (QuotedTextBuffer) state.getSerializable(QUOTED_HTML_KEY);
            // Only the rich-text default fills the web view here; updateQuoteView fills it in
            // other cases.
            if (isDefRichText && quotedMessage != null && quotedMessage.getText() != null) {
                webView.setText(quotedMessage.getText(), true);
            }
            plainText = state.getString(PLAIN_TEXT_KEY);
            // saveState writes userContent and insertionLocation only when they are non-null, so a
            // missing key leaves the field null.
            if (state.containsKey(USER_CONTENT_KEY)) {
                String userString = state.getString(USER_CONTENT_KEY);
                userContent = new StringBuffer(userString);
            }
            if (state.containsKey(INSERTION_LOCATION_KEY)) {
                insertionLocation = QuotePosition.valueOf(state.getString(INSERTION_LOCATION_KEY));
            }
            footerContent = state.getString(FOOTER_CONTENT_KEY);

            // restore layout
            boolean isQuoteEnabled = state.getBoolean(ENABLED_KEY, true);
            boolean isExpanded = state.getBoolean(EXPANDED_KEY, true);
            includeCheckBox.setChecked(isQuoteEnabled);
            expandCollapseView.setExpandState(isExpanded);
            isHtml = state.getBoolean(HTML_KEY, false);
            hasQuote = state.getBoolean(HAS_QUOTE_KEY, false);
            // saveState always writes this key, so valueOf gets a stored enum name.
            quoteStyle = QuoteStyle.valueOf(state.getString(QUOTE_STYLE_KEY));
            editMode = state.getBoolean(EDIT_MODE_KEY, false);

        } else {
            // no saved state: start with defaults and the account's quote style; the compact
            // composition starts the quote collapsed
            hasQuote = false;
            includeCheckBox.setChecked(true);
            expandCollapseView.setExpandState(!K10Application.isCompactComposition());
            isHtml = false;
            editMode = false;
            quoteStyle = this.account.getQuoteStyle();

            // Empty, non-null values, so getText returns "" and buildText has a buffer before any
            // quote is set.
            quotedMessage = new QuotedTextBuffer();
            plainText = "";
        }
    }

    @Override
    public final void setupWithCallback(Action action, Bundle state, final K10Activity activity, ComposeCallback callback,
            ViewGroup baseView, Account2 account, Identity selIdentity, com.onegravity.rteditor.f rtToolbar, int defFontSize) {
        super.setupWithCallback(action, state, activity, callback, baseView, account, selIdentity, rtToolbar, defFontSize);

        // install listeners
        includeCheckBox.setOnCheckedChangeListener(this);
        expandCollapseView.setOnClickListener(this);
        editButton.setOnClickListener(this);
        editCancelButton.setOnClickListener(this);
        editText.addTextChangedListener(this);

        // Marks the section as changed so that isChanged reports true.
        changed = true;
        updateVisibility();
    }

    @Override
    public final void release(boolean removeInlineAttachments) {
        super.release(removeInlineAttachments);
        editText.removeTextChangedListener(this);
        editor.a(editText);

        // When asked, the files of the editor's inline attachments made here are deleted.
        if (editText != null && removeInlineAttachments) {
            deleteFiles(InlineAttachments.getInlineAttachments(editText));
        }
    }

    @Override
    public final void saveState(Bundle state) {
        super.saveState(state);
        state.putBoolean(ENABLED_KEY, includeCheckBox.isChecked());
        state.putBoolean(EXPANDED_KEY, expandCollapseView.isExpanded());
        state.putBoolean(HTML_KEY, isHtml);
        state.putBoolean(HAS_QUOTE_KEY, hasQuote);
        state.putBoolean(EDIT_MODE_KEY, editMode);
        state.putString(QUOTE_STYLE_KEY, quoteStyle.name());

        // Each null check matches a containsKey check or a null-tolerant getString in setup.
        if (quotedMessage != null)
            state.putSerializable(QUOTED_HTML_KEY, quotedMessage);
        if (plainText != null)
            state.putString(PLAIN_TEXT_KEY, plainText);
        if (userContent != null)
            state.putString(USER_CONTENT_KEY, userContent.toString());
        if (insertionLocation != null)
            state.putString(INSERTION_LOCATION_KEY, insertionLocation.name());
        if (footerContent != null)
            state.putString(FOOTER_CONTENT_KEY, footerContent);
    }

    @Override
    protected final void onAccountChanged() {
        // The checked listener already runs updateVisibility when the state changes; the explicit
        // call also covers the case where the checkbox already had the account's value.
        includeCheckBox.setChecked(account.isDefaultQuotedTextShown());
        changed = true;
        updateVisibility();
    }

    @Override
    public final void setReadOnly(boolean readonly) {
        // keepRichText is true, so EDIT_PLAIN only switches rich editing and does not reload
        // plainText over the editor's content.
        updateQuoteView(readonly, editMode, true);
    }

    @Override
    public void onClick(View view) {
        final int viewId = view.getId();

        if (viewId == R.id.quote_expand_collapse) {
            expandCollapseView.toggle();
            updateVisibility();

        } else if (viewId == R.id.quote_edit) {
            // The guard stops a repeated click from reloading the quote into the editor, which
            // would drop the user's edits.
            if (!editMode) {
                editMode = true;
                // callback.isValid() chooses between HTML and plain modes, as in
                // setQuoteFromMessage.
                updateQuoteView(callback.isValid(), editMode, false);
            }

        } else if (viewId == R.id.quote_edit_cancel) {
            // Cancelling shows the stored quote again and never reads the editor back, so the
            // edits are left out of getText and buildText.
            if (editMode) {
                editMode = false;
                updateQuoteView(callback.isValid(), editMode, false);
            }
        }
    }

    /** return the current plain text of this section */
    public final String getText() {
        // Priority: the editor text in edit mode, then plainText, then the HTML buffer converted
        // to plain text. setup and restoreQuote set plainText to "", so the last branch runs only
        // when plainText is null.
        String text = "";
        if (editMode && editText != null) {
            text = editText.getText(TextFormat.PLAIN_TEXT);
        } else if (plainText != null) {
            text = plainText;
        } else if (quotedMessage != null) {
            text = HtmlConverter.toPlainText(quotedMessage.getText());
        }
        return text;
    }

    /** build the text of this section including user content and footer */
    public final String buildText(List<Part> messageContent) {
        // Precondition: either editMode is true with an editor, or quotedMessage is non-null.
        // Otherwise quoteBuffer stays null when the calls below reach it.
        QuotedTextBuffer quoteBuffer = null;
        if (editMode && editText != null) {
            String quote = InlineAttachments.getBodyWithCids(editText, messageContent);
            quoteBuffer = ComposerFactory.createQuotedTextBuffer(new StringBuffer(quote));
        } else if (!editMode && quotedMessage != null) {
            // Outside edit mode, the steps below change the stored quotedMessage itself, not a
            // copy, so each later call works on the same buffer.
            mergeEntries(messageContent);
            quoteBuffer = quotedMessage;
        }
        if (insertionLocation != null) {
            quoteBuffer.setQuoteState(insertionLocation);
        }
        if (userContent != null) {
            quoteBuffer.setQuote(userContent);
        }
        if (footerContent != null) {
            quoteBuffer.insertAfterQuote(footerContent);
        }
        // The insertion location, user content and footer are applied to the buffer in that order,
        // before insertQuote builds the final string.
        return quoteBuffer.insertQuote();
    }

    private void mergeEntries(List<Part> messageContent) {
        // Collects the content ids of parts already in the outgoing content. Example: the content
        // holds a part with id a, and the originals hold a and b, so only b is added.
        Set<String> compds = new HashSet<String>();
        if (messageContent != null) {
            for (Part entry : messageContent) {
                if (entry instanceof MessagePart) {
                    compds.add(((MessagePart)entry).getContentId());
                }
            }
        }

        // The set is not updated inside this loop, so originals that share an id with each other
        // are all added. messageContent must be non-null whenever an original MessagePart is
        // present.
        if (originalEntries != null) {
            for (Part entry : originalEntries) {
                if (entry instanceof MessagePart) {
                    String cid = ((MessagePart)entry).getContentId();
                    if (!compds.contains(cid)) {
                        messageContent.add(entry);
                    }
                }
            }
        }
    }

    @Override
    public final boolean isChanged() {
        return changed || editText.g();
    }

    @Override
    public final void clearChanged() {
        super.clearChanged();
        editText.h();
    }

    /** hide the quote and exclude it from the message */
    public final void clearQuote() {
        // setChecked fires onCheckedChanged only when the state actually changes, so
        // updateVisibility is also called directly.
        hasQuote = false;
        includeCheckBox.setChecked(false);
        updateVisibility();
    }

    public final boolean isQuoteInUse() {
        // True only when there is quote content and the include checkbox is ticked.
        return hasQuote && includeCheckBox.isChecked();
    }

    public final boolean hasQuoteContent() {
        return hasQuote;
    }

    public final QuoteStyle getQuoteStyle() {
        return quoteStyle;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        updateVisibility();
    }

    public final boolean isHtml() {
        return isHtml;
    }

    /** Returns whether a quoted message buffer exists. */
    public final boolean hasQuotedMessage() {
        return quotedMessage != null;
    }

    /** Sets the user's content.  Null value allowed. */
    public final void setUserContent(StringBuffer userContent) {
        this.userContent = userContent;
    }

    /**
     * Sets where the user content is inserted relative to the quote
     */
    public final void setInsertionLocation(QuotePosition insertLocation) {
        insertionLocation = insertLocation;
    }

    /** Sets the footer content */
    public final void setFooterContent(String content) {
        footerContent = content;
    }

    /**
     * Example: html false and edit true give EDIT_PLAIN.
     */
    private void updateQuoteView(boolean html, boolean edit, boolean keepRichText) {
        QuoteMode mode;
        if (html) {
            mode = edit ? QuoteMode.EDIT_HTML : QuoteMode.VIEW_HTML;
        } else {
            mode = edit ? QuoteMode.EDIT_PLAIN : QuoteMode.VIEW_PLAIN;
        }

        String quote = "";
        switch (mode) {
            // The web view shows the HTML buffer; an absent buffer shows an empty quote.
            case VIEW_HTML: {
                if (quotedMessage != null)
                    quote = quotedMessage.getText();
                webView.setText(quote, html);
                editText.setRichTextEditing(html, false);
                break;
            }
            case EDIT_HTML: {
                if (quotedMessage != null)
                    quote = quotedMessage.getText();
                // The editor is loaded with the buffer's HTML.
                editText.setRichTextEditing(html, quote);
                break;
            }
            case VIEW_PLAIN: {
                // The web view renders HTML, so plainText is converted before it is shown.
                if (plainText != null)
                    quote = HtmlConverter.toHtml(plainText);
                webView.setText(quote, html);
                editText.setRichTextEditing(html, false);
                break;
            }
            case EDIT_PLAIN: {
                // Without keepRichText, the editor is reloaded from plainText as PlainText; with
                // it, the editor's current content is kept.
                if (!keepRichText) {
                    editText.setRichTextEditing(html, false);
                    if (plainText != null)
                        quote = plainText;
                    editText.setText(new PlainText(quote));
                } else {
                    editText.setRichTextEditing(html, true);
                }
                break;
            }
        }
        // The mode can change which of the web view and the editor should be visible.
        updateVisibility();
    }

    /**
     * Rules: the container needs hasQuote; the expand toggle and the edit or cancel button also
     * need the checkbox ticked; the web view or editor (editMode picks which) also needs the quote
     * expanded. Example: a quote that is ticked but collapsed shows the container, the toggle and
     * the edit button, but no content.
     */
    private void updateVisibility() {
        boolean quoteEnabled = includeCheckBox.isChecked();
        boolean quoteExpanded = expandCollapseView.isExpanded();
        quoteContainer.setVisibility(hasQuote ? View.VISIBLE : View.GONE);
        expandCollapseView.setVisibility(hasQuote && quoteEnabled ? View.VISIBLE : View.GONE);
        if (editMode) {
            editButton.setVisibility(View.GONE);
            editCancelButton.setVisibility(quoteEnabled ? View.VISIBLE : View.GONE);
            webView.setVisibility(View.GONE);
            boolean showEditView = hasQuote && quoteEnabled && quoteExpanded;
            editText.setVisibility(showEditView ? View.VISIBLE : View.GONE);
        } else {
            editButton.setVisibility(hasQuote && quoteEnabled ? View.VISIBLE : View.GONE);
            editCancelButton.setVisibility(View.GONE);
            boolean showWebView = hasQuote && quoteEnabled && quoteExpanded;
            webView.setVisibility(showWebView ? View.VISIBLE : View.GONE);
            editText.setVisibility(View.GONE);
        }
    }

    public final void setQuote(Action action, EventContext message, String text, boolean includeQuote) {
        // hasQuote is set before the views are refreshed, so the container becomes visible.
        hasQuote = true;
        setQuoteFromMessage(action, message , text, includeQuote, false);
    }

    public final void setHeaderQuote(Action action, EventContext message, String text, boolean addPrefixPlaceholder) {
        // Forces the HEADER style, which the factory calls below receive, and always includes the
        // quote.
        quoteStyle = QuoteStyle.HEADER;
        hasQuote = true;
        setQuoteFromMessage(action, message, text, true , addPrefixPlaceholder);
    }

    public final void setQuoteFromMessage(Action action, EventContext message, String text, boolean includeQuote,
            boolean addPrefixPlaceholder) {
        // With the listener in place, a change in the checked state also refreshes visibility.
        includeCheckBox.setChecked(includeQuote);
        isHtml = MimeUtility.findFirstPartByMimeType(message, "text/html") != null;
        // After the reset, isValid() decides whether the quote is rendered as rich text.
        callback.reset();
        boolean richText = callback.isValid();

        // A new list is handed to the factory each time; mergeEntries reads it later in buildText.
        originalEntries = new ArrayList<Part>();
        quotedMessage = ComposerFactory.createQuotedTextBuffer(account, action, message, originalEntries, text, quoteStyle, addPrefixPlaceholder);
        // Built separately from the HTML buffer, so plain modes and getText need no conversion.
        plainText = ComposerFactory.createQuoteText(account, action, message, text, quoteStyle, addPrefixPlaceholder);

        updateQuoteView(richText, editMode, false);
    }

    /** Append the quote state to an Uri as query parameters. */
    public final void appendQuoteParams(Uri.Builder uriBuilder) {
        // Flags are written as "1" or "0"; restoreQuote treats any value other than "1" as false.
        uriBuilder.appendQueryParameter(ComposeStateKey.QUOTE_EDIT_MODE.getCode(), editMode ? "1" : "0");
        uriBuilder.appendQueryParameter(ComposeStateKey.QUOTE_STYLE.getCode(), quoteStyle.name());
        uriBuilder.appendQueryParameter(ComposeStateKey.QUOTE_EXPANDED.getCode(), expandCollapseView.isExpanded() ? "1" : "0");
        // Written as the combination of hasQuote and the checkbox; restoreQuote uses it for the
        // checkbox and as the default for hasQuote.
        uriBuilder.appendQueryParameter(ComposeStateKey.QUOTE_IN_USE.getCode(), isQuoteInUse() ? "1" : "0");
        uriBuilder.appendQueryParameter(ComposeStateKey.HAS_QUOTE.getCode(), hasQuote ? "1" : "0");
    }

    /** Restore the Quote parts from an Uri's query parameters */
    public final void restoreQuote(String messageText, EventContext message, Map<ComposeStateKey, String> parameters, boolean showQuotedHtml) {

        // Every parameter is optional. A missing one means edit mode off, the account's quote
        // style, an unchanged expand state, and not in use.
        editMode = false;
        if (parameters.containsKey(ComposeStateKey.QUOTE_EDIT_MODE)) {
            editMode = parameters.get(ComposeStateKey.QUOTE_EDIT_MODE).equals("1");
        }

        quoteStyle = account.getQuoteStyle();
        if (parameters.containsKey(ComposeStateKey.QUOTE_STYLE)) {
            // valueOf throws IllegalArgumentException for a name that is not a QuoteStyle.
            quoteStyle = QuoteStyle.valueOf(parameters.get(ComposeStateKey.QUOTE_STYLE));
        }

        if (parameters.containsKey(ComposeStateKey.QUOTE_EXPANDED)) {
            boolean isExpanded = parameters.get(ComposeStateKey.QUOTE_EXPANDED).equals("1");
            expandCollapseView.setExpandState(isExpanded);
        }

        boolean isQuoteInUse = false;
        if (parameters.containsKey(ComposeStateKey.QUOTE_IN_USE)) {
            isQuoteInUse = parameters.get(ComposeStateKey.QUOTE_IN_USE).equals("1");
        }
        includeCheckBox.setChecked(isQuoteInUse);
        // HAS_QUOTE can override this. Example: QUOTE_IN_USE "0" with HAS_QUOTE "1" leaves the
        // checkbox off but the container visible.
        hasQuote = isQuoteInUse;

        if (parameters.containsKey(ComposeStateKey.HAS_QUOTE)) {
            hasQuote = parameters.get(ComposeStateKey.HAS_QUOTE).equals("1");
        }

        plainText = "";
        quotedMessage = new QuotedTextBuffer();
        if (messageText != null) {
            // With showQuotedHtml set, messageText is treated as HTML and plainText is derived
            // from it; otherwise only plainText is kept and the buffer stays empty.
            if (showQuotedHtml) {
                quotedMessage = ComposerFactory.createQuotedTextBuffer(new StringBuffer(messageText));
                plainText = HtmlConverter.toPlainText(messageText);
            } else {
                plainText = messageText;
            }
            // The quote view is rendered only when text was given; visibility is refreshed in
            // either case.
            updateQuoteView(showQuotedHtml, editMode, false);
        }

        updateVisibility();

        // Done last, so a LocalStoreException leaves everything restored above in place, and
        // originalEntries keeps its earlier value.
        try {
            originalEntries = message.getAttachments();
        } catch (LocalStoreException e) {
            // without the original parts there is nothing to merge later
        }
    }

}
