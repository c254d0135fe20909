/*
 * Per-account composition settings, each an anonymous subclass of one of the setting types. Most
 * of them read and write one Account2 property through getValue and saveValue. The OUTGOING and
 * SIGNATURE screens instead copy a value returned by a launched activity into the
 * PreferenceContext's load and save bundles under the setting's key. loadValue(…, input) and
 * fireAction later read that key back and fall back to the account's stored value when it is
 * absent. Two list settings keep dependent entries in step, both on load and on every change:
 * MESSAGE_FORMAT controls the rich-text editor checkbox, and QUOTE_STYLE controls the
 * reply-after-quote and quote-prefix entries.
 */
package com.onegravity.k10.preferences.configurator.settings.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.text.Html;

import com.k10.contacts.AppInfo;
import com.onegravity.k10.Account2;
import com.onegravity.k10.K10Application;
import com.onegravity.k10.free.R;
import com.onegravity.k10.preferences.configurator.SettingsConfigurator;
import com.onegravity.k10.preferences.configurator.settings.BaseSetting;
import com.onegravity.k10.preferences.configurator.settings.CheckboxSetting;
import com.onegravity.k10.preferences.configurator.settings.EditTextSetting;
import com.onegravity.k10.preferences.configurator.settings.ListSetting;
import com.onegravity.k10.preferences.configurator.settings.PreferenceScreenSetting;
import com.onegravity.k10.preferences.configurator.settings.TaskerSetting;
import com.onegravity.k10.setup.AccountSetupOutgoingActivity;

/**
 * Holds the composition settings of one account. Each entry pairs a preference key with the
 * Account2 getter and setter that back it, and ALL_SETTINGS gathers them.
 */
public class AccountSendSettings {

    /**
     * Extra name under which OUTGOING.onActivityResult reads the new transport URI from the Intent
     * returned by the outgoing server activity.
     */
    public static final String RESULT_TRANSPORT_URI = "RESULT_TRANSPORT_URI";

    /**
     * This section's Tasker setting. It is the first entry of ALL_SETTINGS, and
     * AccountSettings.SEND passes it as the Tasker setting of the send screen.
     */
    public static TaskerSetting TASKER_SETTING = new TaskerSetting("tasker_account_send", R.string.account_settings_composition) { };

    /**
     * The canonical class name and the suffix are joined with no separator, so the value ends in
     * "AccountSendSettingsEXTRA_SIGNATURE".
     */
    public static final String EXTRA_SIGNATURE = AccountSendSettings.class.getCanonicalName() + "EXTRA_SIGNATURE";

    ///////////////////////////////////////////////////////////////////////////
    // Outgoing options
    ///////////////////////////////////////////////////////////////////////////

    public static BaseSetting OUTGOING = new PreferenceScreenSetting("outgoing", null) {

        // onActivityResult compares incoming results against this code and ignores any result that
        // carries a different one.
        @Override
        protected final int getRequestCode() {
            return 48;
        }

        @Override
        protected final Intent getIntent(SettingsConfigurator.PreferenceContext context, Preference preference, Bundle input) {
            final Account2 account = context.getAccount();
            // When input is null, uri is null rather than the stored transport URI. Otherwise a
            // pending value under this setting's key wins over the account's current URI, which is
            // used only when the key is absent.
            String uri = input == null ? null : input.getString(getKey(account), account.getTransportUri());
            return AccountSetupOutgoingActivity.createIntent(context.getActivity(), account, account.getStoreUri(), null, null, true, uri);
        }

        // Reads the new URI from output under this setting's key, defaulting to the current one.
        // The return value is true only when both values are non-null and differ, so a null old
        // URI with any new URI gives false.
        @Override
        protected final boolean fireAction(final Bundle output, final Account2 acc) {
            final String oldValue = acc.getTransportUri();
            final String newValue = output.getString(getKey(acc), oldValue);
            // The setter runs even when the value is unchanged; with the key absent it simply
            // writes the old value back.
            acc.setTransportUri(newValue);
            return oldValue != null && newValue != null && !oldValue.equals(newValue);
        }

        @Override
        protected final void onActivityResult(SettingsConfigurator.PreferenceContext context, Preference preference, int requestCode, int resultCode, Intent data) {
            // A cancelled activity, a foreign request code or a missing Intent leaves both bundles
            // untouched.
            if (requestCode == getRequestCode() && resultCode == Activity.RESULT_OK && data != null) {
                String key = getKey(context.getAccount());
                String newValue = data.getStringExtra(RESULT_TRANSPORT_URI);
                // The value goes into both the load and save bundles under the same key, so later
                // loadValue(…, input) calls and fireAction see the same pending URI. A missing
                // extra is stored as null.
                context.getTaskerBundle2Load().putString(key, newValue);
                context.getTaskerBundle2Save().putString(key, newValue);
            }
        }
    };

    /**
     * A screen entry with no Tasker setting and no overrides, so all of its behaviour comes from
     * PreferenceScreenSetting.
     */
    public static BaseSetting MANAGE_IDENTITIES = new PreferenceScreenSetting("manage_identities", null) { };

    public static BaseSetting MESSAGE_FORMAT = new ListSetting("message_format") {

        @Override
        protected final void loadValue(final SettingsConfigurator.PreferenceContext context, final Preference preference) {
            // The base load runs first, then the rich-text checkbox is brought in line with the
            // stored format.
            super.loadValue(context, preference);
            Account2 acc = context.getAccount();
            String storedMessageFormat = getValue(acc);
            setupMessageFormat(context, preference, storedMessageFormat);
        }

        @Override
        protected final void loadValue(final SettingsConfigurator.PreferenceContext context, final Preference preference, final Bundle input) {
            super.loadValue(context, preference, input);
            Account2 acc = context.getAccount();
            String storedMessageFormat = getValue(acc);
            // A pending format in input under this key takes precedence over the stored one.
            // Unlike OUTGOING.getIntent, there is no null check on input here.
            String currentMessageFormat = input.getString(getKey(acc), storedMessageFormat);
            setupMessageFormat(context, preference, currentMessageFormat);
        }

        // Applies the format once now, then registers a listener so that every later pick does the
        // same. The listener returns true, so the change is always accepted. valueOf throws
        // IllegalArgumentException for a string that names no MessageFormat constant.
        private void setupMessageFormat(final SettingsConfigurator.PreferenceContext context, final Preference preference, String currentMessageFormat) {
            //noinspection ConstantConditions
            updateRtEditor(context, Account2.MessageFormat.valueOf(currentMessageFormat));
            setOnPreferenceChangeListener(preference, new Preference.OnPreferenceChangeListener() {
                public final boolean onPreferenceChange(Preference changedPreference, Object newValue) {
                    Account2.MessageFormat messageFormat = Account2.MessageFormat.valueOf((String) newValue);
                    updateRtEditor(context, messageFormat);
                    return true;
                }
            });
        }

        private void updateRtEditor(SettingsConfigurator.PreferenceContext context, Account2.MessageFormat messageFormat) {
            // Casts USE_RT_EDITOR's preference to a CheckBoxPreference. TEXT both disables and
            // unchecks it. Any other format only re-enables it, so switching away from TEXT leaves
            // the box enabled but still unchecked.
            CheckBoxPreference useRtSetting = (CheckBoxPreference) USE_RT_EDITOR.getPreference(context);
            if (messageFormat == Account2.MessageFormat.TEXT) {
                useRtSetting.setEnabled(false);
                useRtSetting.setChecked(false);
            } else {
                useRtSetting.setEnabled(true);
            }
        }

        @Override
        protected final String getValue(final Account2 account) {
            // The format is stored as its enum constant name, and saveValue maps it back with
            // valueOf, so the list's entry values must match the constant names exactly.
            return account.getMessageFormat().name();
        }

        @Override
        protected final void saveValue(final Account2 account, final String value) {
            Account2.MessageFormat messageFormat = Account2.MessageFormat.valueOf(value);
            account.setMessageFormat(messageFormat);
        }
    };

    /**
     * MESSAGE_FORMAT.updateRtEditor drives this checkbox's enabled and checked state.
     */
    public static BaseSetting USE_RT_EDITOR = new CheckboxSetting("use_rt_editor") {

        @Override
        protected final boolean getValue(final Account2 account) {
            return account.isUseRtEditor();
        }

        @Override
        protected final void saveValue(final Account2 account, final boolean value) {
            account.setUseRtEditor(value);
        }
    };

    public static BaseSetting ALWAYS_SHOW_CC_BCC = new CheckboxSetting("always_show_cc_bcc") {

        @Override
        protected final boolean getValue(final Account2 account) {
            return account.isAlwaysShowCcBcc();
        }

        @Override
        protected final void saveValue(final Account2 account, final boolean value) {
            account.setAlwaysShowCcBcc(value);
        }
    };

    public static BaseSetting ALWAYS_BCC = new EditTextSetting("account_always_bcc") {

        @Override
        protected final String getValue(final Account2 account) {
            return account.getAlwaysBcc();
        }

        @Override
        protected final void saveValue(final Account2 account, final String value) {
            account.setAlwaysBcc(value);
        }

        // Summary text taken from the app's string resources.
        @Override
        protected final String getDefaultSummary() {
            return K10Application.getResourceString(R.string.account_settings_always_bcc_summary);
        }
    };

    public static BaseSetting MESSAGE_READ_RECEIPT = new CheckboxSetting("message_read_receipt") {

        @Override
        protected final boolean getValue(final Account2 account) {
            return account.isMessageReadReceipt();
        }

        @Override
        protected final void saveValue(final Account2 account, final boolean value) {
            account.setMessageReadReceipt(value);
        }
    };

    ///////////////////////////////////////////////////////////////////////////
    // Signature
    ///////////////////////////////////////////////////////////////////////////

    public static BaseSetting USE_SIGNATURE = new CheckboxSetting("use_signature") {

        @Override
        protected final void loadValue(final SettingsConfigurator.PreferenceContext context, final Preference preference) {
            // After the normal load, the checkbox is editable only when AppInfo.isFull() is true;
            // both loadValue overloads do the same.
            super.loadValue(context, preference);
            preference.setEnabled(AppInfo.isFull());
        }

        @Override
        protected final void loadValue(final SettingsConfigurator.PreferenceContext context, final Preference preference, final Bundle input) {
            super.loadValue(context, preference, input);
            preference.setEnabled(AppInfo.isFull());
        }

        @Override
        protected final boolean getValue(final Account2 account) {
            // When AppInfo.isFull() is false this reports true whatever the account stores, so the
            // disabled box appears checked.
            return AppInfo.isFull() ? account.isSignatureUse() : true;
        }

        @Override
        protected final void saveValue(final Account2 account, final boolean value) {
            account.setSignatureUse(value);
        }
    };

    public static BaseSetting SIGNATURE = new PreferenceScreenSetting("signature_preferences", null) {

        @Override
        protected final void loadValue(final SettingsConfigurator.PreferenceContext context, final Preference preference) {
            // Without input, the summary shows the account's plain signature.
            super.loadValue(context, preference);
            Account2 account = context.getAccount();
            preference.setSummary(account.getPlainSignature());
        }

        @Override
        protected final int getRequestCode() {
            // SIGNATURE.onActivityResult compares incoming results against this code.
            return 33;
        }

        @Override
        protected final void loadValue(final SettingsConfigurator.PreferenceContext context, final Preference preference, final Bundle input) {
            super.loadValue(context, preference, input);
            Account2 acc = context.getAccount();
            // With input, the pending signature under this key, or else the stored one, is
            // converted from HTML with Html.fromHtml and shown as plain text. The no-input
            // overload uses getPlainSignature instead.
            String currentSignature = input.getString(getKey(acc), acc.getSignature());
            preference.setSummary(Html.fromHtml(currentSignature).toString());
        }

        @Override
        protected final boolean fireAction(final Bundle output, final Account2 acc) {
            final String oldValue = acc.getSignature();
            final String newValue = output.getString(getKey(acc), oldValue);
            // As in OUTGOING, the setter is called even when the value is unchanged or the key is
            // missing from output.
            acc.setSignature(newValue);
            // Uses the same rule as OUTGOING: true only when both values are non-null and the old
            // signature differs from the new one.
            return oldValue != null && newValue != null && !oldValue.equals(newValue);
        }

        @Override
        protected final void onActivityResult(SettingsConfigurator.PreferenceContext context, Preference preference, int requestCode, int resultCode, Intent data) {
            if (requestCode == getRequestCode() && resultCode == Activity.RESULT_OK && data != null) {
                Account2 acc = context.getAccount();
                String key = getKey(acc);
                // The signature arrives inside a nested Bundle extra rather than as a plain string
                // extra.
                Bundle b = data.getBundleExtra("com.twofortyfouram.locale.intent.extra.BUNDLE");
                // Only a nested bundle that actually contains this setting's key updates the two
                // context bundles and the summary; otherwise the result is dropped.
                if (b != null && b.containsKey(key)) {
                    String newValue = b.getString(key);
                    context.getTaskerBundle2Load().putString(key, newValue);
                    context.getTaskerBundle2Save().putString(key, newValue);
                    // The summary shows the new signature as plain text after HTML conversion,
                    // matching loadValue(…, input).
                    preference.setSummary(Html.fromHtml(newValue).toString());
                }
            }
        }
    };

    public static BaseSetting SIGNATURE_BEFORE_QUOTED_TEXT = new CheckboxSetting("signature_before_quoted_text") {

        @Override
        protected final boolean getValue(final Account2 account) {
            return account.isSignatureBeforeQuotedText();
        }

        @Override
        protected final void saveValue(final Account2 account, final boolean value) {
            account.setSignatureBeforeQuotedText(value);
        }
    };

    ///////////////////////////////////////////////////////////////////////////
    // Quoted text
    ///////////////////////////////////////////////////////////////////////////

    public static BaseSetting QUOTE_ORIGINAL_MESSAGE = new CheckboxSetting("default_quoted_text_shown") {

        @Override
        protected final boolean getValue(final Account2 account) {
            return account.isDefaultQuotedTextShown();
        }

        @Override
        protected final void saveValue(final Account2 account, final boolean value) {
            account.setDefaultQuotedTextShown(value);
        }
    };

    public static BaseSetting STRIP_SIGNATURE_IN_QUOTE = new CheckboxSetting("strip_signature") {

        @Override
        protected final boolean getValue(final Account2 account) {
            return account.isStripSignature();
        }

        @Override
        protected final void saveValue(final Account2 account, final boolean value) {
            account.setStripSignature(value);
        }
    };

    public static BaseSetting QUOTE_STYLE = new ListSetting("quote_style") {

        @Override
        protected final void loadValue(final SettingsConfigurator.PreferenceContext context, final Preference preference) {
            // After the base load, the dependent reply options are enabled or disabled to match
            // the stored quote style.
            super.loadValue(context, preference);
            Account2 acc = context.getAccount();
            String storedQuoteStyle = getValue(acc);
            setupQuoteStyle(context, preference, storedQuoteStyle);
        }

        @Override
        protected final void loadValue(final SettingsConfigurator.PreferenceContext context, final Preference preference, final Bundle input) {
            super.loadValue(context, preference, input);
            Account2 acc = context.getAccount();
            String storedQuoteStyle = getValue(acc);
            // A pending quote style in input under this key takes precedence over the stored one.
            String currentQuoteStyle = input.getString(getKey(acc), storedQuoteStyle);
            setupQuoteStyle(context, preference, currentQuoteStyle);
        }

        // Applies the style once now and again on every change; the listener always accepts the
        // change.
        private void setupQuoteStyle(final SettingsConfigurator.PreferenceContext context, final Preference preference, String currentQuoteStyle) {
            //noinspection ConstantConditions
            updateReplyOptions(context, currentQuoteStyle);
            setOnPreferenceChangeListener(preference, new Preference.OnPreferenceChangeListener() {
                public final boolean onPreferenceChange(Preference changedPreference, Object newValue) {
                    updateReplyOptions(context, (String) newValue);
                    return true;
                }
            });
        }

        private void updateReplyOptions(SettingsConfigurator.PreferenceContext context, String currentQuoteStyle) {
            // Only PREFIX enables REPLY_AFTER_QUOTE and QUOTE_PREFIX; any other style disables
            // both. Unlike updateRtEditor, their values are left as they are. Both keys are looked
            // up with a null account.
            boolean enabled = Account2.QuoteStyle.valueOf(currentQuoteStyle) == Account2.QuoteStyle.PREFIX;
            context.findPreference(AccountSendSettings.REPLY_AFTER_QUOTE.getKey(null)).setEnabled(enabled);
            context.findPreference(AccountSendSettings.QUOTE_PREFIX.getKey(null)).setEnabled(enabled);
        }

        @Override
        protected final String getValue(final Account2 account) {
            // Stored as the enum constant name and parsed back with valueOf in saveValue.
            return account.getQuoteStyle().name();
        }

        @Override
        protected final void saveValue(final Account2 account, final String value) {
            Account2.QuoteStyle quoteStyle = Account2.QuoteStyle.valueOf(value);
            account.setQuoteStyle(quoteStyle);
        }
    };

    /**
     * QUOTE_STYLE.updateReplyOptions enables this entry only for the PREFIX style.
     */
    public static BaseSetting REPLY_AFTER_QUOTE = new CheckboxSetting("reply_after_quote") {

        @Override
        protected final boolean getValue(final Account2 account) {
            return account.isReplyAfterQuote();
        }

        @Override
        protected final void saveValue(final Account2 account, final boolean value) {
            account.setReplyAfterQuote(value);
        }
    };

    /**
     * Like REPLY_AFTER_QUOTE, this entry is enabled only while QUOTE_STYLE is PREFIX.
     */
    public static BaseSetting QUOTE_PREFIX = new EditTextSetting("account_quote_prefix") {

        @Override
        protected final String getValue(final Account2 account) {
            return account.getQuotePrefix();
        }

        @Override
        protected final void saveValue(final Account2 account, final String value) {
            account.setQuotePrefix(value);
        }
    };

    ///////////////////////////////////////////////////////////////////////////
    // All account composition settings
    ///////////////////////////////////////////////////////////////////////////

    public static final BaseSetting[] ALL_SETTINGS = {

            TASKER_SETTING,

            OUTGOING,
            MANAGE_IDENTITIES,
            MESSAGE_FORMAT,
            USE_RT_EDITOR,
            ALWAYS_SHOW_CC_BCC,
            ALWAYS_BCC,
            MESSAGE_READ_RECEIPT,

            USE_SIGNATURE,
            SIGNATURE,
            SIGNATURE_BEFORE_QUOTED_TEXT,

            QUOTE_ORIGINAL_MESSAGE,
            STRIP_SIGNATURE_IN_QUOTE,
            QUOTE_STYLE,
            REPLY_AFTER_QUOTE,
            QUOTE_PREFIX
    };
}
