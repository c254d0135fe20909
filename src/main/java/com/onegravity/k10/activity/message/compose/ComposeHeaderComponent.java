/*
 * Drives the header of the compose screen: the To, Cc and Bcc recipient fields with contact
 * autocomplete and a contact picker, the subject field, and whether the Cc and Bcc rows are
 * visible. Setup runs in two steps. setup looks up the views, and setupWithCallback uses them
 * together with a HeaderCallback to attach listeners, pre-fill the account's automatic Bcc for new
 * messages and restore row visibility. Every text change in the subject or recipient fields
 * reports the full parsed recipient list to the callback. The fill methods load recipients and
 * subject from intents, mailto URIs, and forwarded, replied or edited messages. validateRecipients
 * and populateMessage read these back, and both treat a hidden Bcc row as the account's automatic
 * Bcc.
 */
package com.onegravity.k10.activity.message.compose;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.util.Rfc822Tokenizer;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.MultiAutoCompleteTextView;
import android.widget.TextView;
import android.widget.Toast;

import com.k10.mail.message.EmailAddress;
import com.k10.mail.message.Message;
import com.core.lib.mime.MimeMessage;
import com.k10.contacts.ActivityHelper;
import com.k10.contacts.ContactUtils;
import com.k10.contacts.Logger;
import com.k10.contacts.StringUtils;
import com.k10.validation.EmailValidator;
import com.k10.core.ui.Toaster;
import com.onegravity.k10.Account2;
import com.onegravity.k10.Identity;
import com.onegravity.k10.K10Application;
import com.onegravity.k10.coreui.regular.K10Activity;
import com.onegravity.k10.free.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

public class ComposeHeaderComponent extends ComposeSection implements View.OnClickListener
{
    private static final String TAG = ComposeHeaderComponent.class.getSimpleName();

    private static final String CC_VISIBLE_KEY = TAG + "ccVisible";
    private static final String BCC_VISIBLE_KEY = TAG + "bccVisible";

    /**
     * Matches a leading "AW" followed by a colon or whitespace, plus any spaces after it, in any
     * letter case; fillReply removes it from the reply subject.
     */
    public static final Pattern REPLY_PREFIX_PATTERN = Pattern.compile("^AW[:\\s]\\s*", Pattern.CASE_INSENSITIVE);


    private transient MultiAutoCompleteTextView toField;
    private transient MultiAutoCompleteTextView ccField;
    private transient MultiAutoCompleteTextView bccField;
    private transient EditText subjectField;

    private transient LinearLayout ccWrapper;
    private transient LinearLayout bccWrapper;

    private transient ImageButton addToButton;

    private transient ImageButton addCcButton;

    private transient ImageButton addBccButton;

    private transient AutoCompleteTextView.Validator validator;

    /**
     * A single instance is created in setup and shared by all three recipient fields.
     */
    private transient RecipientAdapter recipientAdapter;


    /**
     * setupWithCallback rejects any other callback type, and afterTextChanged casts to this
     * interface relying on that check.
     */
    public interface HeaderCallback extends ComposeCallback
    {
        public void onRecipientsChanged(EmailAddress[] recipients);
    }

    @Override
    public final void setup(MessageComposeActivity.Action action, Bundle savedInstanceState, K10Activity context, ViewGroup container, Account2 account, Identity identity, com.onegravity.rteditor.f rteditor, int fontSize, boolean isReadOnly)
    {
        super.setup(action, savedInstanceState, context, container, account, identity, rteditor, fontSize, isReadOnly);

        // lookup views
        subjectField = (EditText)container.findViewById(R.id.subject);

        // setup views
        subjectField.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
        // The cast requires the hosting activity to implement View.OnFocusChangeListener, or setup
        // throws ClassCastException.
        subjectField.setOnFocusChangeListener((View.OnFocusChangeListener)activity);

        subjectField.getInputExtras(true).putBoolean("allowEmoji", true);

        // setup rest
        recipientAdapter = new RecipientAdapter();
        validator = new EmailValidator();

        // lookup views
        toField = (MultiAutoCompleteTextView)container.findViewById(R.id.to);
        ccField = (MultiAutoCompleteTextView)container.findViewById(R.id.cc);
        bccField = (MultiAutoCompleteTextView)container.findViewById(R.id.bcc);

        addToButton = (ImageButton)container.findViewById(R.id.add_to);
        addCcButton = (ImageButton)container.findViewById(R.id.add_cc);
        addBccButton = (ImageButton)container.findViewById(R.id.add_bcc);

        ccWrapper = (LinearLayout)container.findViewById(R.id.cc_wrapper);
        bccWrapper = (LinearLayout)container.findViewById(R.id.bcc_wrapper);
    }

    @Override
    public final void setupWithCallback(MessageComposeActivity.Action action, Bundle savedInstanceState, K10Activity context, ComposeCallback callback, ViewGroup container,
                                        Account2 account, Identity identity, com.onegravity.rteditor.f rteditor, int fontSize)
    {
        super.setupWithCallback(action, savedInstanceState, context, callback, container, account, identity, rteditor, fontSize);
        // The check runs after the superclass call, so the base state is already set when a wrong
        // callback type throws.
        if (!(callback instanceof HeaderCallback)) throw new IllegalArgumentException("HeaderComponent needs a HeaderCallback in onCreate()");

        // A message is new only when there is no saved state and the action is not editing a
        // draft. For example, a rotation restore or EDIT_DRAFT skips the automatic Bcc, so it is
        // not added twice.
        boolean newMessage =
                    !(savedInstanceState != null // this is a restore
                    || MessageComposeActivity.Action.EDIT_DRAFT.equals(action));  // this is an edit draft
        if (newMessage) {
            // new message => add the account's Bcc addresses
            if (StringUtils.isEmpty(bccField.getText().toString())) {
                // bccField was assigned in setup, which must therefore have run by this point.
                addRecipientsFromString(bccField, this.account.getAlwaysBcc());
            }
        }

        subjectField.addTextChangedListener(this);
        setupRecipientField(toField, fontSize);
        setupRecipientField(ccField, fontSize);
        setupRecipientField(bccField, fontSize);
        
        // Without a contact picker the three add buttons are hidden and never get a click
        // listener.
        if (ContactUtils.isPickerAvailable(activity))
        {
            addToButton.setOnClickListener(this);
            addCcButton.setOnClickListener(this);
            addBccButton.setOnClickListener(this);
        }
        else
        {
            // remove the "picker" (+) buttons
            addToButton.setVisibility(View.GONE);
            addCcButton.setVisibility(View.GONE);
            addBccButton.setVisibility(View.GONE);
        }

        // setup Cc and Bcc
        setCcBccVisible(this.account.isAlwaysShowCcBcc());

        // restore visibility states
        if (savedInstanceState != null)
        {
            boolean ccVisible = savedInstanceState.getBoolean(CC_VISIBLE_KEY);
            ccWrapper.setVisibility(ccVisible ? View.VISIBLE : View.GONE);
            boolean bccVisible = savedInstanceState.getBoolean(BCC_VISIBLE_KEY);
            bccWrapper.setVisibility(bccVisible ? View.VISIBLE : View.GONE);
        }
    }

    private void setupRecipientField(MultiAutoCompleteTextView field, int fontSize)
    {
        // Autocomplete suggestions are attached only when contacts permission is granted;
        // tokenizing and validation are set up regardless.
        if (K10Application.hasContactsPermission())
        {
            field.setAdapter(recipientAdapter);
        }
        // The RFC 822 tokenizer splits the text on commas, which is why addRecipient and
        // appendAddresses end each address with ", ".
        field.setTokenizer(new Rfc822Tokenizer());
        field.setValidator(validator);
        field.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
        field.addTextChangedListener(this);
    }

    @Override
    public final void release(boolean removeInlineAttachments)
    {
        super.release(removeInlineAttachments);

        toField.removeTextChangedListener(this);
        ccField.removeTextChangedListener(this);
        bccField.removeTextChangedListener(this);

        subjectField.removeTextChangedListener(this);
    }

    @Override
    public final void saveState(Bundle outState)
    {
        super.saveState(outState);

        // save Cc and Bcc visibility state
        outState.putBoolean(CC_VISIBLE_KEY, ccWrapper.getVisibility() == View.VISIBLE);
        outState.putBoolean(BCC_VISIBLE_KEY, bccWrapper.getVisibility() == View.VISIBLE);
    }
    
    @Override
    public final boolean onActivityResult(int requestCode, int resultCode, final Intent data)
    {
        if (Activity.RESULT_OK == resultCode && data != null)
        {
            // request codes of the To, Cc and Bcc pickers
            MultiAutoCompleteTextView recipient = null;
            // These request codes must match the ones startContactPicker receives in onClick: 5
            // for To, 6 for Cc and 7 for Bcc. Any other code is left for other handlers by
            // returning false.
            if (requestCode == 5) recipient = toField;
            else if (requestCode == 6) recipient = ccField;
            else if (requestCode == 7) recipient = bccField;
            if (recipient != null)
            {
                // picked a contacts/phone address => add it to the text of the respective "recipient" field
                // note: there can be more than one picked address!
                List<String> addresses = ContactUtils.getPickedEmails(data);
                if (addresses.isEmpty())
                {
                    String message = K10Application.getResourceString(R.string.error_contact_address_not_found);
                    Context context = K10Application.getAppContext();
                    Toaster.makeText(context, message, Toast.LENGTH_LONG).show();
                }
                else
                {
                    for (String address : addresses)
                    {
                        addRecipient(recipient, new EmailAddress(address, ""));
                    }
                }
                // Returns true for a recognised picker result even when no address was found, so
                // the result counts as handled.
                return true;
            }
        }
        return false;
    }

    @Override
    public void onClick(View v)
    {
        // get the right MultiAutoCompleteTextView (field)
        int id = v.getId();
        
        // Without contacts permission, a click on any add button opens this app's system settings
        // page instead of the picker.
        if (!K10Application.hasContactsPermission())
        {
            // no access to the contacts => open the app's settings
            String packageName = activity.getPackageName();
            Uri uri = Uri.fromParts("package", packageName, null);
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri);
            activity.startActivity(intent);
        }
        else
        {
            if (id == R.id.add_to) startContactPicker(5);
            else if (id == R.id.add_cc) startContactPicker(6);
            else if (id == R.id.add_bcc) startContactPicker(7);
        }
    }
    
    private void startContactPicker(int requestCode)
    {
        try
        {
            Intent intent = ContactUtils.createPickIntent(activity);
            activity.startActivityForResultInternal(intent, requestCode);
        }
        catch (ActivityNotFoundException e)
        {
            // A device with no activity to handle the pick intent gets a short toast instead of a
            // crash.
            Toaster.makeText(activity, R.string.error_activity_not_found, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected final void onAccountChanged()
    {
        // Cc and Bcc rows are only ever shown here, never hidden.
        if (account.isAlwaysShowCcBcc()) setCcBccVisible(true);

        String bcc = account.getAlwaysBcc();
        // The Bcc field is cleared and refilled only when the new account has an automatic Bcc;
        // otherwise the field keeps its current text.
        if (!StringUtils.isEmpty(bcc)) {
            bccField.setText("");
            addRecipientsFromString(bccField, bcc);
        }
    }

    @Override
    public void afterTextChanged(Editable s)
    {
        super.afterTextChanged(s);
        ((HeaderCallback)callback).onRecipientsChanged(getAllRecipients());
    }

    public final EmailAddress[] getAllRecipients()
    {
        StringBuffer addresses = new StringBuffer(toField.getText());               // the To field is always visible
        // A typed address has no trailing ", ", so each field starts a new token.
        if (isCcVisible()) addresses.append(", ").append(ccField.getText());
        // Hidden Cc and Bcc rows add nothing, so text left in a hidden field is not reported as a
        // recipient.
        if (isBccVisible()) addresses.append(", ").append(bccField.getText());

        return EmailAddress.parse(addresses.toString().trim());
    }

    public final boolean isCcVisible()
    {
        return ccWrapper.getVisibility() == View.VISIBLE;
    }

    public final boolean isBccVisible()
    {
        return bccWrapper.getVisibility() == View.VISIBLE;
    }

    public final void setCcBccVisible(boolean visible)
    {
        ccWrapper.setVisibility(visible ? View.VISIBLE : View.GONE);
        bccWrapper.setVisibility(visible ? View.VISIBLE : View.GONE);
        
        try
        {
            // A NullPointerException from refreshing the menu is logged and not rethrown, so the
            // changed flag below is still set.
            activity.supportInvalidateOptionsMenu();
        }
        catch (NullPointerException e) 
        {
            Logger.warn("K-@", e.getMessage(), e);
        }

        // Any visibility change marks the header as changed, including the calls made during
        // setupWithCallback and the fill methods.
        changed = true;
    }
    
    public final void focusTo()
    {
        toField.requestFocus();
    }

    /**
     * Validate that we have at least one To, Cc or Bcc recipient.
     * Returns true if we have at least one recipient otherwise false.
     */
    public final boolean validateRecipients()
    {
        // Uses the same Bcc rule as populateMessage, so validation and the sent message agree. For
        // example, with To and Cc empty, the Bcc row hidden and an automatic Bcc configured, the
        // message is still valid.
        EmailAddress bcc[] = isBccVisible()
                             ? getRecipients(bccField)
                             : EmailAddress.parse(account.getAlwaysBcc());
        // To is always counted as visible, while Cc counts only when its row is shown.
        if (hasRecipients(toField, true) || hasRecipients(ccField, isCcVisible()) || bcc.length > 0)
        {
            // all good
            toField.setError(null);
            return true;
        }
        else
        {
            // no recipients => we have a problem here
            final String errorMsg = K10Application.getResourceString(R.string.message_compose_error_no_recipients);
            toField.setError(errorMsg);
            Toaster.makeText(activity, errorMsg, Toast.LENGTH_LONG).show();
            return false;
        }
    }

    private static boolean hasRecipients(MultiAutoCompleteTextView field, boolean visible)
    {
        return visible && getRecipients(field).length > 0;
    }

    public final void fillFromIntent(Intent intent)
    {
        String subject = intent.getStringExtra(Intent.EXTRA_SUBJECT);
        // An intent subject is applied only when the subject field is empty.
        if (subject != null && StringUtils.isEmpty(subjectField.getText().toString()))
        {
            subjectField.setText(subject);
        }

        String[] to = intent.getStringArrayExtra(Intent.EXTRA_EMAIL);
        String[] cc = intent.getStringArrayExtra(Intent.EXTRA_CC);
        String[] bcc = intent.getStringArrayExtra(Intent.EXTRA_BCC);

        if (to != null) appendAddresses(toField, Arrays.asList(to));

        boolean showCcBcc = false;
        // The Cc and Bcc rows are shown exactly when either list added something, so an intent
        // with only To addresses hides them.
        if (cc != null) showCcBcc |= appendAddresses(ccField, Arrays.asList(cc));
        if (bcc != null) showCcBcc |= appendAddresses(bccField, Arrays.asList(bcc));
        setCcBccVisible(showCcBcc);
    }

    public final void fillFromMailto(Uri uri)
    {
        Uri mailToUri = Uri.parse("foo://bar?" + uri.getEncodedQuery());
        UriQueryHelper helper = new UriQueryHelper(mailToUri);

        String schemeSpecific = uri.getSchemeSpecificPart();
        int end = schemeSpecific.indexOf('?');
        String to = Uri.decode((end == -1) ? schemeSpecific : schemeSpecific.substring(0, end));

        List<String> toValue = helper.getQueryValues("to");
        if (to.length() != 0)
        {
            // if the URI is something like mailto:to@host.example?to=to2@other.example we want both as targets
            toValue = new ArrayList<>(toValue); // copy before adding
            toValue.add(0, to);
        }
        appendAddresses(toField, toValue);

        boolean showCcBcc = false;
        showCcBcc |= appendAddresses(ccField, helper.getQueryValues("cc"));
        showCcBcc |= appendAddresses(bccField, helper.getQueryValues("bcc"));
        setCcBccVisible(showCcBcc);

        List<String> subjectValue = helper.getQueryValues("subject");
        if (!subjectValue.isEmpty()) subjectField.setText(subjectValue.get(0));
    }

    public final String populateMessage(MimeMessage messageBuilder)
    {
        messageBuilder.setFrom(new EmailAddress(identity.getEmail(), identity.getName()));
        messageBuilder.setRecipients(Message.RecipientType.TO, getRecipients(toField));
        // A hidden Cc row sends no Cc recipients, even when its field still holds text.
        if (isCcVisible())
        {
            messageBuilder.setRecipients(Message.RecipientType.CC, getRecipients(ccField));
        }
        EmailAddress bcc[] = isBccVisible() ? getRecipients(bccField) : EmailAddress.parse(account.getAlwaysBcc());
        messageBuilder.setRecipients(Message.RecipientType.BCC, bcc);
        messageBuilder.setSubject(subjectField.getText().toString());
        messageBuilder.setSentDate(new Date());

        // Returns the identity address that was just set as From.
        return identity.getEmail();
    }

    public final void fillForward(Message message)
    {
        String subject = message.getSubject();
        // A null subject becomes "", so a message without a subject is forwarded as "Fwd: ".
        if (StringUtils.isEmpty(subject)) subject = "";

        // we ignore the locale of the sender of the message
        if (!subject.toLowerCase(Locale.US).startsWith("fwd:"))
        {
            subject = "Fwd: " + subject;   // always use english "Fwd"
        }

        subjectField.setText(subject);
    }

    public final void fillReply(Message message, boolean replyAll)
    {
        String subject = message.getSubject();
        String replySubject;

        if (subject != null)
        {
            // strip the alternate "AW:" reply prefix
            replySubject = REPLY_PREFIX_PATTERN.matcher(subject).replaceFirst("");

            // we ignore the locale of the sender of the message
            if (!subject.toLowerCase(Locale.US).startsWith("re:"))
            {
                replySubject = "Re: " + replySubject;   // always use english "Re"
            }
        }
        else
        {
            replySubject = "";
        }
        subjectField.setText(replySubject);

        // Use Reply-To as target address if available; otherwise use From
        EmailAddress[] replyToAddresses = message.getReplyTo();
        boolean hasReplyTo = (replyToAddresses != null) && (replyToAddresses.length > 0);
        if (!hasReplyTo)
        {
            replyToAddresses = message.getFrom();
        }
        // When the chosen target is one of the account's own addresses, as when replying to one's
        // own sent mail, the original To recipients become the target.
        if (account.isOwnAddress(replyToAddresses))
        {
            replyToAddresses = message.getRecipients(Message.RecipientType.TO);
        }

        addRecipients(toField, replyToAddresses);

        if (replyAll)
        {
            // if the reply-to header is set we add the from fields too
            if (hasReplyTo)
            {
                // Own addresses and those already in the target list are skipped. This adds the
                // From addresses alongside the Reply-To targets.
                for (EmailAddress address : message.getFrom())
                {
                    // Own addresses and addresses already among the reply targets are skipped in
                    // each loop below.
                    if (!account.isOwnAddress(address) && !ActivityHelper.contains(replyToAddresses, address))
                    {
                        addRecipient(toField, address);
                    }
                }
            }

            for (EmailAddress address : message.getRecipients(Message.RecipientType.TO))
            {
                if (!account.isOwnAddress(address) && !ActivityHelper.contains(replyToAddresses, address))
                {
                    addRecipient(toField, address);
                }
            }

            // The Cc row is shown only when the original message had Cc recipients, and those go
            // into the Cc field rather than To.
            if (message.getRecipients(Message.RecipientType.CC).length > 0)
            {
                for (EmailAddress address : message.getRecipients(Message.RecipientType.CC))
                {
                    if (!account.isOwnAddress(address) && !ActivityHelper.contains(replyToAddresses, address))
                    {
                        addRecipient(ccField, address);
                    }
                }

                // if we have cc recipients display the cc field
                ccWrapper.setVisibility(View.VISIBLE); // we don't need to show the Bcc field here
            }
        }
    }

    public final void fillEditMessage(Message message)
    {
        subjectField.setText(message.getSubject());
        addRecipients(toField, message.getRecipients(Message.RecipientType.TO));
        EmailAddress[] cc = message.getRecipients(Message.RecipientType.CC);
        // Each row is shown only when the message has entries for it; rows with no entries keep
        // their current visibility.
        if (cc.length > 0)
        {
            addRecipients(ccField, cc);
            ccWrapper.setVisibility(View.VISIBLE);
        }
        EmailAddress[] bcc = message.getRecipients(Message.RecipientType.BCC);
        if (bcc.length > 0)
        {
            addRecipients(bccField, bcc);
            String myAccount = account.getAlwaysBcc();
            // if the only bcc recipient is the account's automatic bcc we hide the bcc field
            boolean bccIsMyAccount = bcc.length == 1 && myAccount != null && myAccount.equals(bcc[0].toString());
            bccWrapper.setVisibility(bccIsMyAccount ? View.GONE : View.VISIBLE);
        }
    }

    private static EmailAddress[] getRecipients(MultiAutoCompleteTextView field)
    {
        // Surrounding whitespace is trimmed before parsing, so an all-blank field counts as having
        // no recipients.
        return EmailAddress.parse(field.getText().toString().trim());
    }

    private static void addRecipientsFromString(MultiAutoCompleteTextView field, String recipients)
    {
        if (!StringUtils.isEmpty(recipients))
        {
            // Splits the setting on commas and appends each piece as its own address with an empty
            // name.
            for (String address : recipients.split(","))
            {
                addRecipient(field, new EmailAddress(address, ""));
            }
        }
    }

    private static void addRecipients(MultiAutoCompleteTextView field, EmailAddress[] addresses)
    {
        if (addresses != null)
        {
            for (EmailAddress address : addresses)
            {
                addRecipient(field, address);
            }
        }
    }

    private static void addRecipient(MultiAutoCompleteTextView field, EmailAddress address)
    {
        // Each address is followed by ", " so that the next appended address starts a new token.
        field.append(address + ", ");
    }

    /**
     * Returns true whenever the list is non-empty, whether or not the text changes. For example,
     * "a@x" plus ["b@y"] becomes "a@x, b@y, "; no separator is added when the old text already
     * ends with "," or ", ".
     */
    private static boolean appendAddresses(TextView field, List<String> addresses)
    {
        boolean result = false;
        if (addresses != null && addresses.size() != 0)
        {
            result = true;
            StringBuilder addressBuilder = new StringBuilder();
            String oldAddresses = field.getText().toString();
            addressBuilder.append(oldAddresses);
            if (oldAddresses.length() != 0 && !(oldAddresses.endsWith(", ") || oldAddresses.endsWith(",")))
            {
                addressBuilder.append(", ");
            }
            for (String address : addresses)
            {
                addressBuilder.append(address);
                addressBuilder.append(", ");
            }

            field.setText(addressBuilder);
        }
        return result;
    }

    /**
     * Recipient Adapter
     *
     * Uses the Android chips library.
     */
    private static final class RecipientAdapter extends com.android.ex.chips.a
    {

        RecipientAdapter()
        {
            super(K10Application.getAppContext());
        }
    }
}
