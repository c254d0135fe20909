/*
 * Backs a spinner of message attachments: the closed spinner shows only how many attachments there
 * are, while each drop-down row is a newly inflated AttachmentView filled from its Attachment.
 * Drop-down rows are remembered by position so that download start, progress and end events from
 * the caller can be passed on to each remembered row. Items have to be added in bulk through
 * addAll, which silences the per-item change notification and notifies once at the end. Any change
 * that can shift positions drops the remembered rows.
 */
package com.onegravity.k10.activity.message.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.app.common.mail.MessagePart;
import com.onegravity.k10.activity.message.Attachment;
import com.onegravity.k10.free.R;

import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

/**
 * An adapter to create {@link AttachmentView}s from {@link Attachment}s.
 */
public class AttachmentAdapter extends ArrayAdapter<Attachment> {

	// caches all AttachmentViews created by getDropDownView
	@SuppressLint("UseSparseArrays")
	private Map<Integer, AttachmentView> mAttachmentViews = new HashMap<Integer, AttachmentView>();
	
	/**
	 * Passed unchanged to each AttachmentView when a drop-down row is populated.
	 */
	private long mCallerId;
	/**
	 * The count label of the most recently bound closed-spinner view; it is null until getView
	 * first runs, and until then updateSpinnerText does nothing.
	 */
	private TextView mSpinnerTextView;

	public AttachmentAdapter(Context context, long callerId) {
		super(context, R.layout.attachment_spinner);
		super.setDropDownViewResource(R.layout.attachment_spinner_item);
        // With notify-on-change on, ArrayAdapter's own add, remove and clear call
        // notifyDataSetChanged, and the override below uses that call to drop cached rows.
        setNotifyOnChange(true);
        
		mCallerId = callerId;
	}
	
	@Override
	public synchronized void clear() {
		mAttachmentViews.clear();
		updateSpinnerText();
		super.clear();
	}
	
	/**
	 * Set only while addAll runs, so the notification that each super.add triggers is skipped
	 * instead of clearing the cache and redrawing once per item.
	 */
	private boolean mStopUpdate;
	@Override
	public synchronized void notifyDataSetChanged() {
		if (!mStopUpdate) {
			// Positions may have changed, so rows cached by position may no longer match their
			// items.
			mAttachmentViews.clear();
			super.notifyDataSetChanged();
		}
	}
	
	@Override
	public synchronized void sort(Comparator<? super Attachment> comparator) {
		mAttachmentViews.clear();
		super.sort(comparator);
	}
	
	@Override
	public synchronized void addAll(Collection<? extends Attachment> values)  {
		// suppress notifications while adding and notify once at the end
		mStopUpdate = true;
		for (Attachment value : values) {
			super.add(value);
		}
		mStopUpdate = false;
		// The single notification for the whole batch: adding five attachments clears the cache
		// and refreshes once, not five times.
		notifyDataSetChanged();
		updateSpinnerText();
	}
	
	/**
	 * Throws an Exception (for performance reasons this method should never be called).
	 * Always use {@link #addAll(Collection)} instead.
	 */
	@Override
	public void add(Attachment object) {
		throw new UnsupportedOperationException("for performance reasons always use addAll() for this adapter");
	}
	
	/**
	 * Throws an Exception (for performance reasons this method should never be called).
	 * Always use {@link #addAll(Collection)} instead.
	 */
	@Override
	public void insert(Attachment object, int index) {
		throw new UnsupportedOperationException("for performance reasons always use addAll() for this adapter");
	}
	
	@Override
	public synchronized void remove(Attachment object) {
		super.remove(object);
		updateSpinnerText();
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		ViewGroup cell;
		if (convertView != null) {
			cell = (ViewGroup)convertView;
		} else {
			cell = (ViewGroup)View.inflate(getContext(), R.layout.attachment_spinner, null);
		}

		// Looked up again on every call, so the count label always belongs to the view that was
		// bound last.
		mSpinnerTextView = (TextView)cell.findViewById(R.id.spinner_text);
		updateSpinnerText();
		return cell;
	}

	@SuppressLint("InlinedApi")
	@Override
	public synchronized View getDropDownView(int position, View convertView, ViewGroup parent) {
		AttachmentView cell;
		// A new row is inflated on every call and convertView is not used, so each cache entry is
		// the view actually handed out for that position.
		cell = (AttachmentView)View.inflate(getContext(), R.layout.attachment_spinner_item, null);
		
		cell.setLayoutParams(new AbsListView.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		// fill cell with values
		Attachment attachment = getItem(position);
		// Row numbers start at 1: position 2 in a list of 5 items is shown as 3/5.
		cell.populateFromPart(mCallerId, attachment, position + 1, getCount());
		
		// cache it
		mAttachmentViews.put(position, cell);
		
		return cell;
	}
	
	boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		int count = getCount();
		for (int i = 0; i < count; i++) {
			// Each attachment gets the result in list order; the first one that handles it ends
			// the search and makes this method return true.
			if (getItem(i).onActivityResult(activity, requestCode, resultCode, data)) {
				return true;
			}
		}
		return false;
	}

	synchronized void onAttachmentDownloadStarted() {
		// Sent to every cached row; for progress events, each row compares part ids and ignores
		// events for parts it does not show.
		for (AttachmentView view : mAttachmentViews.values()) {
			if (view != null) {
				view.onAttachmentDownloadStarted();
			}
		}
	}
	
	synchronized void onAttachmentProgress(MessagePart part, int nominator, int denominator) {
		for (AttachmentView view : mAttachmentViews.values()) {
			if (view != null) {
				view.onAttachmentProgress(part, nominator, denominator);
			}
		}
	}
	
	synchronized void onAttachmentDownloadTerminated() {
		for (AttachmentView view : mAttachmentViews.values()) {
			if (view != null) {
				view.onAttachmentDownloadTerminated();
			}
		}
	}
	
	private void updateSpinnerText() {
		if (mSpinnerTextView != null) {
			mSpinnerTextView.setText("" + getCount());
		}
	}
	
}
