package com.onegravity.k10.activity.message.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.k10.contacts.ActivityHelper;
import com.k10.contacts.ContactAvatarFactory;
import com.k10.mail.message.EmailAddress;
import com.k10.mail.message.LocalStoreException;
import com.k10.mail.message.Message;
import com.mail.core.message.Part;
import com.mail.core.mime.MimeUtility;
import com.onegravity.contactpicker.picture.ContactBadge;
import com.onegravity.k10.Account2;
import com.onegravity.k10.K10Application;
import com.onegravity.k10.activity.message.Attachment;
import com.onegravity.k10.free.R;
import com.onegravity.k10.util.crypto.PgpHelper;

import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

/**
 * One message of the message view: the header (subject, from, to, cc, date), the attachments
 * (a spinner whose drop-down lists them) and the body in a web view. Remote images of an HTML
 * body stay blocked until the user allows them, unless the account always shows pictures.
 */
public class SingleMessageView extends LinearLayout {

	private static final Pattern REMOTE_CONTENT = Pattern.compile("(src|background)\\s*=\\s*[\"']?\\s*https?:", Pattern.CASE_INSENSITIVE);

	private TextView mSubjectView;
	private ContactBadge mContactBadge;
	private TextView mFromView;
	private TextView mToView;
	private TextView mCcView;
	private TextView mDateView;
	private MessageFooterLayout mStatusView;
	private Button mShowPicturesButton;
	private Spinner mAttachmentSpinner;
	private CommonWebView mWebView;

	private AttachmentAdapter mAttachmentAdapter;
	private Attachment.AttachmentListener mAttachmentListener;
	private String mHtml;

	public SingleMessageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Wires the view once after inflating it.
	 *
	 * @param callerId the id of the hosting fragment, handed to the attachment views
	 * @param attachmentListener hears the clicks on an attachment's buttons
	 * @param clickListener hears clicks on the show pictures button
	 * @param contextMenuListener builds the context menu of the body (e.g. on a link)
	 */
	public void initialize(int callerId, Attachment.AttachmentListener attachmentListener,
						   View.OnClickListener clickListener, View.OnCreateContextMenuListener contextMenuListener) {
		mAttachmentListener = attachmentListener;
		mSubjectView = (TextView) findViewById(R.id.message_view_subject);
		mSubjectView.setSingleLine(K10Application.isMessageViewSingleLineSubject());
		mContactBadge = (ContactBadge) findViewById(R.id.contact_badge);
		mFromView = (TextView) findViewById(R.id.message_view_from);
		mToView = (TextView) findViewById(R.id.message_view_to);
		mCcView = (TextView) findViewById(R.id.message_view_cc);
		mDateView = (TextView) findViewById(R.id.message_view_date);
		mStatusView = (MessageFooterLayout) findViewById(R.id.message_view_status);
		mShowPicturesButton = (Button) findViewById(R.id.message_view_show_pictures);
		mShowPicturesButton.setOnClickListener(clickListener);
		mAttachmentSpinner = (Spinner) findViewById(R.id.message_view_attachments);
		mAttachmentAdapter = new AttachmentAdapter(getContext(), callerId);
		mAttachmentSpinner.setAdapter(mAttachmentAdapter);

		// K10's API level check picks the web view
		mWebView = ActivityHelper.isKitKatOrLater() ? new MessageWebViewApi19(getContext()) : new MessageWebViewApi18(getContext());
		mWebView.setId(R.id.message_view_webview);
		mWebView.setOnCreateContextMenuListener(contextMenuListener);
		((FrameLayout) findViewById(R.id.message_view_content)).addView(mWebView,
				new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		// a header that isn't fixed scrolls away with the body
		if (!K10Application.isMessageViewFixedHeader()) {
			View header = findViewById(R.id.message_view_header);
			View content = findViewById(R.id.message_view_content);
			removeAllViews();
			LinearLayout scrolled = new LinearLayout(getContext());
			scrolled.setOrientation(VERTICAL);
			scrolled.addView(header);
			scrolled.addView(content, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			ScrollView scroll = new ScrollView(getContext());
			scroll.addView(scrolled);
			addView(scroll, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		}
	}

	/**
	 * Empties the view for another message (a recycled page).
	 */
	public void reset() {
		mHtml = null;
		mSubjectView.setText("");
		mFromView.setText("");
		mToView.setText("");
		mCcView.setText("");
		mCcView.setVisibility(View.GONE);
		mContactBadge.setVisibility(View.GONE);
		mDateView.setText("");
		mShowPicturesButton.setVisibility(View.GONE);
		mAttachmentAdapter.clear();
		mAttachmentSpinner.setVisibility(View.GONE);
		mWebView.setText("", false);
		showStatusMessage("");
	}

	/**
	 * Shows a status line above the body; an empty text hides it.
	 */
	public void showStatusMessage(String status) {
		mStatusView.setText(status);
	}

	/**
	 * Shows the header, the attachments and the body of the message (whose parts are loaded).
	 */
	public void setMessage(Account2 account, Message message) throws LocalStoreException {
		String subject = message.getSubject();
		mSubjectView.setText(TextUtils.isEmpty(subject) ? getContext().getString(R.string.message_view_no_subject) : subject);
		EmailAddress[] from = message.getFrom();
		mFromView.setText(getContext().getString(R.string.message_view_from, join(from)));
		boolean picture = K10Application.isMessageViewShowContactPictures() && from != null && from.length > 0;
		mContactBadge.setVisibility(picture ? View.VISIBLE : View.GONE);
		if (picture) {
			mContactBadge.b(from[0].getAddress());
			new ContactAvatarFactory().bindBadge(from[0], mContactBadge);
		}
		mToView.setText(getContext().getString(R.string.message_view_to, join(message.getRecipients(Message.RecipientType.TO))));
		String cc = join(message.getRecipients(Message.RecipientType.CC));
		mCcView.setText(getContext().getString(R.string.message_view_cc, cc));
		mCcView.setVisibility(cc.isEmpty() ? View.GONE : View.VISIBLE);
		Date date = message.getSentDate() != null ? message.getSentDate() : message.getInternalDate();
		mDateView.setText(date != null ? ActivityHelper.formatDate(date) + " " + ActivityHelper.formatTime(date) : "");

		List<Attachment> attachments = Attachment.listAttachments(message, account, mAttachmentListener);
		mAttachmentAdapter.clear();
		mAttachmentAdapter.addAll(attachments);
		mAttachmentSpinner.setVisibility(attachments.isEmpty() ? View.GONE : View.VISIBLE);

		Part html = MimeUtility.findFirstPartByMimeType(message, "text/html");
		if (html != null) {
			String body = MimeUtility.getTextFromPart(html);
			mHtml = body != null ? body : "";
		} else {
			// plain text keeps its line breaks in a pre block
			Part text = MimeUtility.findFirstPartByMimeType(message, "text/plain");
			String plain = text != null ? MimeUtility.getTextFromPart(text) : null;
			mHtml = "<pre class=\"k10mail\">" + TextUtils.htmlEncode(plain != null ? plain : "") + "</pre>";
		}
		boolean showPictures = account.getShowPictures() == Account2.PictureDisplayMode.ALWAYS;
		boolean hasRemoteContent = REMOTE_CONTENT.matcher(mHtml).find();
		mShowPicturesButton.setVisibility(hasRemoteContent && !showPictures ? View.VISIBLE : View.GONE);
		mWebView.setText(mHtml, showPictures);
		// an inline OpenPGP body is told in the status line
		if (PgpHelper.isEncryptedMessage(message)) {
			showStatusMessage(getContext().getString(R.string.message_view_pgp_encrypted));
		} else if (PgpHelper.isSignedMessage(message)) {
			showStatusMessage(getContext().getString(R.string.message_view_pgp_signed));
		}
	}

	/**
	 * Loads the body again with remote images.
	 */
	public void showPictures() {
		if (mHtml != null) {
			mShowPicturesButton.setVisibility(View.GONE);
			mWebView.setText(mHtml, true);
		}
	}

	private static String join(EmailAddress[] addresses) {
		String joined = EmailAddress.join(addresses);
		return joined != null ? joined : "";
	}
}
