/*
 * Serves as the base for sections of the compose screen, which share the activity, container,
 * account, identity and editor stored by setup and cleared in part by release. A changed flag is
 * set by any text edit, since the class is a TextWatcher, and by subclasses; isChanged reads it
 * and clearChanged resets it. Saving state, activity results, account changes and read-only mode
 * are hooks that do nothing by default.
 */
package com.onegravity.k10.activity.message.compose;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;

import com.k10.mail.compose.InlineAttachment;
import com.onegravity.k10.Account2;
import com.onegravity.k10.Identity;
import com.onegravity.k10.K10Application;
import com.onegravity.k10.coreui.regular.K10Activity;
import com.onegravity.k10.free.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public abstract class ComposeSection implements TextWatcher {
    protected boolean changed;
    protected ViewGroup container;
    protected K10Activity activity;
    protected Account2 account;
    protected Identity identity;
    protected ComposeCallback callback;
    protected com.onegravity.rteditor.f editor;

    public void setup (final MessageComposeActivity.Action action, final Bundle savedInstanceState,
                       K10Activity activity, ViewGroup container, Account2 account,
                       Identity identity, com.onegravity.rteditor.f editor, int cursorPosition,
                       boolean isIntentProcessed) {
        this.activity = activity;
        this.container = container;
        this.account = account;
        this.identity = identity;
        this.editor = editor;
    }

    /**
     * The view named by oldViewId must exist in the container and have a parent. The replacement
     * is inflated with the dark or light theme, put at the same index and given the old id, so
     * later lookups by that id find it.
     */
    protected final View replaceView (int oldViewId, int newLayoutId) {
        // choose the dark or light theme
        int theme = K10Application.getAppTheme().isDark() ? R.style.Theme_K10Activity_Dark : R.style.Theme_K10Activity_Light;
        View replacement = View.inflate(new ContextThemeWrapper(activity, theme),
                newLayoutId, null);

        View original = container.findViewById(oldViewId);
        ViewGroup parent = (ViewGroup)original.getParent();
        int index = parent.indexOfChild(original);
        parent.removeView(original);
        parent.addView(replacement, index);
        replacement.setId(oldViewId);

        return replacement;
    }

    /**
     * Only stores the callback; the other fields are set through setup.
     */
    public void setupWithCallback (final MessageComposeActivity.Action action,
                                   final Bundle savedInstanceState,
                                   K10Activity activity,
                                   ComposeCallback callback,
                                   ViewGroup container,
                                   Account2 account,
                                   Identity identity,
                                   com.onegravity.rteditor.f editor,
                                   int cursorPosition) {
        this.callback = callback;
    }

    /**
     * Subclasses that use activity or container after this call see null.
     */
    public void release(boolean finishing) {
        activity = null;
        container = null;
    }

    /**
     * Deletes nothing itself: it only registers the files of attachments that are not downloaded
     * through addTempFile.
     */
    protected static void deleteFiles(List<InlineAttachment> attachments) {
        for (InlineAttachment attachment : attachments) {
            if (!attachment.isDownloaded()) {
                Uri fileUri = attachment.getFileUri();
                MessageComposeActivity.addTempFile(new File(fileUri.getPath()));
            }
        }
    }

    public void saveState(Bundle outState) {}

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public final void updateAccount(Account2 account, Identity identity) {
        // An update runs only when both values are non-null and at least one differs from the
        // current one; only then is onAccountChanged called.
        boolean accountChanged = (account != null) && (identity != null)
                && (!account.equals(this.account) || !identity.equals(this.identity));

        if (accountChanged) {
            this.account = account;
            this.identity = identity;
            onAccountChanged();
        }
    }

    protected void onAccountChanged() {}

    public void setReadOnly(boolean readOnly) {}

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        changed = true;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    public boolean isChanged () {
        return changed;
    }

    public void clearChanged () {
        changed = false;
    }

    /**
     * Simple interface to validate the input
     */
    public interface ComposeCallback {
        boolean isValid();
        void reset();
    }

    protected static final class UriQueryHelper {
        private final Uri uri;

        public UriQueryHelper(Uri uri) {
            this.uri = uri;
        }

        /**
         * Names are matched ignoring case, so values under "To" and "to" are all collected, in the
         * order of the URI's parameter names.
         */
        public final List<String> getQueryValues(final String field) {
            final List<String> result = new ArrayList<String>();
            for (final String param : uri.getQueryParameterNames()) {
                if (param.equalsIgnoreCase(field)) {
                    result.addAll(uri.getQueryParameters(param));
                }
            }
            return result;
        }
    }

}
