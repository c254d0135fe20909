/*
 * Renders one attachment row and reacts to download progress. populateFromPart binds the child
 * views, fills in name, size and position, and starts the icon load. It has to run before any
 * download callback or click, because those read the views and the attachment it sets. While a
 * download runs, the view, save and save-as buttons are disabled and only cancel responds;
 * onAttachmentDownloadTerminated restores them.
 */
package com.onegravity.k10.activity.message.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.app.common.mail.MessagePart;
import com.k10.contacts.ActivityHelper;
import com.onegravity.k10.activity.message.Attachment;
import com.onegravity.k10.free.R;

/**
 * Shows a single message attachment in a cell with its icon, name, size
 * and buttons to view, save or cancel the download of the attachment.
 * 
 * The class can dynamically be instantiated from XML (layout resource).
 */
public class AttachmentView extends LinearLayout implements View.OnClickListener {

	/**
	 * True from the start of a download until it ends; onClick uses it to decide whether only
	 * cancel is handled.
	 */
	private boolean mIsDownloading;
	
	// metrics object to get device dimensions
	private DisplayMetrics mMetrics; 

	private View mSaveAsButton;
	private View mSaveButton;
	private View mViewButton;
	private View mCancelButton;
	private View mCancelButtonContainer;
	private ProgressBar mProgressBar;
	
	private ImageView mAttachmentIconView;
	
	private Attachment mAttachment;
	private long mCallerId;
	
	public AttachmentView(Context context) {
		super(context);
		init(context, null);
	}
	
	public AttachmentView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public AttachmentView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}
	
	@SuppressWarnings("unused")
	private void init(Context context, AttributeSet attrs) {
		if (!isInEditMode()) {
			// Skipped in the layout editor, where the app's display metrics are not read.
			mMetrics = ActivityHelper.getDisplayMetrics();
		}
	}
	
	public void onAttachmentDownloadStarted() {
		mIsDownloading = true;
		setButtonsEnabled(false);
	}
	
	public void onAttachmentProgress(MessagePart part, int nominator, int denominator) {
		// Buttons are disabled on every progress event, including events for another part.
		setButtonsEnabled(false);
		MessagePart attachmentPart = mAttachment.getPart();
		// Progress is shown only for this row's part and only moves forward: with 40 of 100 shown,
		// a later 30 is ignored, and 120 of 100 is rejected.
		if (attachmentPart != null && part != null && attachmentPart.getPartId() == part.getPartId()
				&& (nominator >= 0 && (nominator <= denominator && nominator > mProgressBar.getProgress()))) {
			mProgressBar.setVisibility(View.VISIBLE);
			mProgressBar.setMax(denominator);
			mProgressBar.setProgress(nominator);
			mCancelButtonContainer.setVisibility(View.VISIBLE);
		}
	}
	
	public void onAttachmentDownloadTerminated() {
		// Reset to zero so that the forward-only check accepts the next download from its start.
		mProgressBar.setProgress(0);
		mProgressBar.setVisibility(View.GONE);
		mCancelButtonContainer.setVisibility(View.INVISIBLE);
		setButtonsEnabled(true);
		mIsDownloading = false;
	}
	
	/**
	 * Fill cell with data
	 */
	public void populateFromPart(long callerId, Attachment attachment, int number, int total) {
		mCallerId = callerId;
		mAttachment = attachment;
		
		TextView name = (TextView)findViewById(R.id.attachment_name);
		TextView info = (TextView)findViewById(R.id.attachment_info);
		TextView count = (TextView)findViewById(R.id.attachment_nr);
		mCancelButtonContainer = findViewById(R.id.cancel_container);
		mCancelButton = findViewById(R.id.cancel);
		mViewButton = findViewById(R.id.view);
		mSaveButton = findViewById(R.id.save);
		mSaveAsButton = findViewById(R.id.saveas);
		mAttachmentIconView = (ImageView)findViewById(R.id.attachment_icon);
		mCancelButtonContainer.setVisibility(View.INVISIBLE);
		// The progress bar id comes from the design support library's resources, not the app's.
		mProgressBar = (ProgressBar)findViewById(android.support.design.R.id.progress_horizontal);
		mProgressBar.setVisibility(View.GONE);
		
		// hide the view and save buttons for attachments over 128MB
		if (attachment.getSize() > 128 * 1024L * 1024L) {
			mViewButton.setVisibility(View.GONE);
			mSaveButton.setVisibility(View.GONE);
			mSaveAsButton.setVisibility(View.GONE);
		}        
		
		mAttachmentIconView.setOnClickListener(this);
		mCancelButton.setOnClickListener(this);
		mViewButton.setOnClickListener(this);
		mSaveButton.setOnClickListener(this);
		mSaveAsButton.setOnClickListener(this);
		name.setText(attachment.getFileName());
		info.setText(ActivityHelper.formatSize(attachment.getSize()));
		// Number and total come from the adapter starting at 1, for example 2/3; when there is
		// only one attachment, the label is hidden.
		if (total > 1) {
			count.setText(number + "/" + total);
		} else {
			count.setVisibility(View.GONE);
		}

		AttachmentIconLoader.loadIcon(mAttachment, mAttachmentIconView);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// During a download, the other buttons are ignored and cancel reports through
		// notifyUpdated.
		if (mIsDownloading) {
			if (id == R.id.cancel) {
				mAttachment.notifyUpdated();
			}			
		} else {
			// The icon behaves like the view button; each button maps to one notify call on the
			// attachment.
			if (id == R.id.view || id == R.id.attachment_icon) {
				mAttachment.notifyAdded();
			} else if (id == R.id.save) {
				mAttachment.notifyRemoved();
			} else if (id == R.id.saveas) {
				mAttachment.notifyDownloadStarted();
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
		int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
		// Caps the width at the screen width minus 25 px while keeping the spec's mode: with a
		// 1080 px spec on a 1080 px screen, the row gets 1055 px.
		int width = Math.min(widthSpecSize, mMetrics.widthPixels - 25);
		
		// if measuring fails, fall back to the limited width
		try {
			super.onMeasure(MeasureSpec.makeMeasureSpec(width, widthSpecMode), heightMeasureSpec);
		} catch (Exception e) {
			// If measuring throws, the height falls back to the spec size as given.
			setMeasuredDimension(width, MeasureSpec.getSize(heightMeasureSpec));
		}
	}

	/**
	 * Cancel is not included, so it stays usable while the other buttons are disabled.
	 */
	private void setButtonsEnabled(boolean enabled) {
		mViewButton.setEnabled(enabled);
		mSaveButton.setEnabled(enabled);
		mSaveAsButton.setEnabled(enabled);
	}
	
}
