/*
 * Builds and runs the signature block of the compose screen. setupSignatureView inflates the
 * signature layout into the upper or lower slot, fills an RTEditText with the identity's signature
 * (or a fixed read-only default in the free edition), and wires the checkbox and expand/collapse
 * control. Every other method depends on the views that setupSignatureView assigns.
 * updateVisibility copies the checkbox and expand state into signatureUsed and signatureExpanded,
 * which saveState writes to the Bundle and setup reads back on recreation. htmlText and plainText
 * keep the rich text across read-only switches and across recreation.
 */
package com.onegravity.k10.activity.message.compose;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.k10.mail.compose.InlineAttachments;
import com.k10.contacts.AppInfo;
import com.k10.contacts.StringUtils;
import com.k10.lib.format.TextFormat;
import com.k10.mail.format.HtmlText;
import com.k10.lib.html.HtmlConverter;
import com.mail.core.message.Part;
import com.onegravity.k10.Account2;
import com.onegravity.k10.Identity;
import com.onegravity.k10.K10Application;
import com.onegravity.k10.coreui.regular.K10Activity;
import com.onegravity.k10.coreui.view.ExpandCollapseView;
import com.onegravity.k10.free.R;
import com.onegravity.rteditor.RTEditText;

import java.util.List;
import java.util.Map;

public class SignatureSection extends ComposeSection implements View.OnClickListener, View.OnTouchListener,
        CompoundButton.OnCheckedChangeListener {

    private static final String tag = SignatureSection.class.getSimpleName();
    /**
     * Bundle keys are prefixed with the class's simple name, which keeps them apart from keys that
     * other sections write into the same Bundle.
     */
    private static final String enabledKey = tag + "isEnabled";
    private static final String expandedKey = tag + "isExpanded";
    private static final String htmlTextKey = tag + "htmlText";
    private static final String plainTextKey = tag + "plainText";

    private View signatureView;

    private CheckBox checkBox;
    private ExpandCollapseView expandCollapseView;
    private RTEditText signatureEditText;

    /**
     * These two flags change only in updateVisibility, and only while the identity has signatures
     * enabled, so they keep their last values otherwise; saveState persists them.
     */
    private boolean signatureUsed;
    private boolean signatureExpanded;
    /**
     * Snapshots taken when read-only is switched off: plainText later shows whether the user
     * edited the text, which decides whether htmlText can be restored.
     */
    private String htmlText;
    private String plainText;

    @Override
    public final void setup(MessageComposeActivity.Action action, Bundle state, K10Activity activity, ViewGroup container, Account2 account,
            Identity identity, com.onegravity.rteditor.f editor, int textSize, boolean isValid) {
        super.setup(action, state, activity, container, account, identity, editor, textSize, isValid);

        if (state == null) {
            // On a fresh compose, the expanded state follows the enabled state; the compact
            // composition starts it collapsed.
            boolean enabled = this.identity.isSignatureEnabled() || AppInfo.isFree();
            // The free edition forces the signature on, whatever the identity setting.
            setupSignatureView(null, enabled, enabled && !K10Application.isCompactComposition(), isValid);
        } else {
            // A missing key counts as true, and the free edition forces true anyway.
            boolean enabled = state.getBoolean(enabledKey, true) || AppInfo.isFree();
            boolean expanded = state.getBoolean(expandedKey, true);

            // Reads the text already in the container before setupSignatureView replaces the
            // layout, so restored edits win over the identity's stored signature; in the free
            // edition, or when no view exists, null makes it fall back to the identity signature.
            RTEditText signatureEditText = (RTEditText) this.container.findViewById(R.id.signature_content);
            Editable text = signatureEditText != null && AppInfo.isFull() ? signatureEditText.getText() : null;

            htmlText = state.getString(htmlTextKey);
            plainText = state.getString(plainTextKey);
            setupSignatureView(text, enabled, expanded, isValid);
        }

        // This is the field, not the local from the else branch; both branches assign it through
        // setupSignatureView.
        signatureEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
    }

    @Override
    public final void release(boolean removeInlineAttachments) {
        super.release(removeInlineAttachments);
        // Unhooks the editor before the optional deletion of the inline attachment files that the
        // signature text refers to.
        signatureEditText.removeTextChangedListener(this);
        editor.a(signatureEditText);
        if (removeInlineAttachments) {
            deleteFiles(InlineAttachments.getInlineAttachments(signatureEditText));
        }
    }

    @Override
    public final void saveState(Bundle outState) {
        super.saveState(outState);
        outState.putBoolean(enabledKey, signatureUsed);
        outState.putBoolean(expandedKey, signatureExpanded);
        if (htmlText != null) {
            outState.putString(htmlTextKey, htmlText);
        }
        if (plainText != null) {
            outState.putString(plainTextKey, plainText);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setupSignatureView(Editable signatureText, boolean checked, boolean expanded, boolean isValid) {
        boolean isFree = AppInfo.isFree();

        // The two ids are complementary: with the signature before quoted text, the layout goes
        // into the upper slot and the lower one is hidden, and the reverse otherwise.
        int id = account.isSignatureBeforeQuotedText() ? R.id.message_compose_signature_upper : R.id.message_compose_signature_lower;
        int oldId = !account.isSignatureBeforeQuotedText() ? R.id.message_compose_signature_upper : R.id.message_compose_signature_lower;

        View oldView = container.findViewById(oldId);
        signatureView = (ViewGroup) replaceView(id, R.layout.message_compose_signature);
        oldView.setVisibility(View.GONE);

        signatureEditText = (RTEditText) signatureView.findViewById(R.id.signature_content);
        editor.attach(signatureEditText, isValid);
        if (isFree) {
            String signature = K10Application.getResourceString(R.string.default_signature);
            signatureEditText.setText(InlineAttachments.createSpannable(signature));
            // With no key listener, typing is blocked, and touches reach onTouch, which shows the
            // upgrade dialog instead.
            signatureEditText.setKeyListener(null); // make it read-only
            signatureEditText.setOnClickListener(this);
            signatureEditText.setOnTouchListener(this);
        } else {
            // Text restored from the previous instance takes precedence over the identity's saved
            // signature.
            String signature = signatureText != null ? signatureText.toString() : identity.getSignature();
            signatureEditText.setText(InlineAttachments.createSpannable(signature));
            signatureEditText.addTextChangedListener(this);

            // allow emoji input
            Bundle opts = signatureEditText.getInputExtras(true);
            opts.putBoolean("allowEmoji", true);
        }

        expandCollapseView = (ExpandCollapseView) signatureView.findViewById(R.id.signature_expand_collapse);
        expandCollapseView.setOnClickListener(this);
        expandCollapseView.setExpandState(expanded);

        checkBox = (CheckBox) signatureView.findViewById(R.id.signature_checkbox);
        checkBox.setChecked(checked);
        if (isFree) {
            checkBox.setEnabled(false);
        } else {
            checkBox.setOnCheckedChangeListener(this);
        }

        // Replacing the text counts as a change, so isChanged reports true until clearChanged.
        changed = true;
        updateVisibility();
    }

    @Override
    protected final void onAccountChanged() {
        boolean enabled = identity.isSignatureEnabled() || AppInfo.isFree();
        // Unlike setup, expansion here follows the enabled state without the compact-composition
        // check; with no callback the content is treated as valid.
        setupSignatureView(null, enabled, enabled, callback != null ? callback.isValid() : true);
    }

    @Override
    public final void setReadOnly(boolean readOnly) {
        if (readOnly) {
            // Example: if plainText was "Bob" and the text is still "Bob", the cached HTML is
            // passed back so its formatting returns; if it is now "Bobby", the plain text is
            // passed and the old HTML is dropped.
            String text = signatureEditText.getText(TextFormat.PLAIN_TEXT);
            boolean changed = !text.equals(plainText);
            if (htmlText != null && !changed) {
                signatureEditText.setRichTextEditing(readOnly, htmlText);
            } else {
                signatureEditText.setRichTextEditing(readOnly, text);
            }
        } else {
            // HTML is captured before switching and plain text after, so the later comparison
            // measures only edits made while editing.
            htmlText = signatureEditText.getText(TextFormat.HTML);
            signatureEditText.setRichTextEditing(readOnly, true);
            plainText = signatureEditText.getText(TextFormat.PLAIN_TEXT);
        }
    }

    /**
     * Get the signature as plain text, or an empty string if no signature is used.
     */
    public final String getSignatureText() {
        String text;
        if (AppInfo.isFree()) {
            text = K10Application.getResourceString(R.string.default_signature);
            // There is no null check on callback here, so this path needs a callback to be set; if
            // the content is not valid, the HTML resource string is reduced to plain text.
            if (!callback.isValid()) {
                text = HtmlConverter.toPlainText(text);
            }
        } else if (isSignatureUsed()) {
            text = signatureEditText.getText(TextFormat.PLAIN_TEXT);
        } else {
            text = "";
        }
        return text;
    }

    /**
     * Get the signature text including its inline attachments.
     */
    public final String getSignatureTextFor(List<Part> attachmentIds) {
        // The free edition returns the raw resource string with no cid handling. The full edition
        // encodes inline attachments only when the signature is in use.
        return AppInfo.isFree() ? K10Application.getResourceString(R.string.default_signature)
                : isSignatureUsed() ? InlineAttachments.getBodyWithCids(signatureEditText, attachmentIds)
                : "";
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Only the expand/collapse control is handled here; clicks on the read-only editor fall
        // through.
        if (id == R.id.signature_expand_collapse) {
            expandCollapseView.toggle();
            updateVisibility();
        }
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouch(View view, MotionEvent event) {
        boolean handled = false;
        int id = view.getId();
        // Returning true tells Android that this listener consumed the touch on the signature
        // content.
        if (id == R.id.signature_content) {
            activity.showUpgradeDialog();
            handled = true;
        }
        return handled;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        updateVisibility();
    }

    @Override
    public final boolean isChanged() {
        return changed || signatureEditText.g();
    }

    @Override
    public final void clearChanged() {
        super.clearChanged();
        signatureEditText.h();
    }

    public final void appendQueryParameters(Uri.Builder builder) {
        // Flags are encoded as "1" or "0"; setSignature treats only "1" as true.
        builder.appendQueryParameter(ComposeStateKey.SIGNATURE_USE.getCode(), isSignatureUsed() ? "1" : "0");
        builder.appendQueryParameter(ComposeStateKey.SIGNATURE_EXPANDED.getCode(), expandCollapseView.isExpanded() ? "1" : "0");
    }

    public final void setSignature(String signature, Map<ComposeStateKey, String> options, boolean isValid) {
        // Null and empty input both become "", so setText never receives null.
        if (StringUtils.isEmpty(signature)) {
            signature = "";
        }

        // Valid content is parsed for inline attachments; otherwise the string is wrapped as
        // HtmlText.
        if (isValid) {
            signatureEditText.setText(InlineAttachments.createSpannable(signature));
        } else {
            signatureEditText.setText(new HtmlText(signature));
        }

        // The stored option can only turn the signature off. With the identity enabled and option
        // "0", the box is unchecked; with the identity disabled, it stays false whatever the
        // option says.
        boolean signatureUse = identity.isSignatureEnabled();
        if (signatureUse && options.containsKey(ComposeStateKey.SIGNATURE_USE)) {
            signatureUse = options.get(ComposeStateKey.SIGNATURE_USE).equals("1");
        }
        checkBox.setChecked(signatureUse);

        // Without the option, the current expand state is kept.
        if (options.containsKey(ComposeStateKey.SIGNATURE_EXPANDED)) {
            boolean signatureExpanded = options.get(ComposeStateKey.SIGNATURE_EXPANDED).equals("1");
            expandCollapseView.setExpandState(signatureExpanded);
        }

        updateVisibility();
    }

    private void updateVisibility() {
        boolean signatureEnabled = identity.isSignatureEnabled();
        boolean signatureUse = checkBox.isChecked();
        boolean signatureExpanded = expandCollapseView.isExpanded();

        // While the identity has signatures disabled, the cached flags keep their last values
        // rather than taking the hidden controls' state.
        if (signatureEnabled) {
            this.signatureUsed = signatureUse;
            this.signatureExpanded = signatureExpanded;
        }

        // Nested visibility: a disabled identity hides the whole section, an unchecked box hides
        // the expand control and the editor, and a collapsed state hides only the editor.
        signatureView.setVisibility(signatureEnabled ? View.VISIBLE : View.GONE);
        expandCollapseView.setVisibility(signatureEnabled && signatureUse ? View.VISIBLE : View.GONE);
        signatureEditText.setVisibility(!signatureEnabled || !signatureUse || !signatureExpanded ? View.GONE : View.VISIBLE);
    }

    private boolean isSignatureUsed() {
        // The checkbox alone is not enough, because the free edition keeps it checked even when
        // the identity has signatures disabled.
        return identity.isSignatureEnabled() && checkBox.isChecked();
    }
}
