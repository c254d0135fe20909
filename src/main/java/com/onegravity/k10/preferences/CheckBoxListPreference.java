/*
 * Dialog preference that shows a list of checkboxes. Ticks are collected in a copy while the
 * dialog is open and are written back into the checked array only when the dialog closes
 * positively. setEntries and setChecked must be called before the dialog opens.
 */
package com.onegravity.k10.preferences;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.preference.DialogPreference;
import android.util.AttributeSet;

public class CheckBoxListPreference extends DialogPreference {

	private CharSequence[] entries;
	private boolean[] checked;
	private boolean[] pending;

	public CheckBoxListPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public CheckBoxListPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
		pending = new boolean[entries.length];
		// checked may be shorter than entries, and the extra entries start unticked; if it is
		// longer, arraycopy throws.
		System.arraycopy(checked, 0, pending, 0, checked.length);

		builder.setMultiChoiceItems(entries, pending, new DialogInterface.OnMultiChoiceClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which, boolean checked) {
				pending[which] = checked;
			}
		});
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		if (positiveResult && pending != null) {
			// Writes into the array given to setChecked, so the caller's array changes. Example:
			// [true,false,true], unticking the first and confirming gives [false,false,true];
			// cancelling leaves it as it was.
			System.arraycopy(pending, 0, checked, 0, checked.length);
		}
		pending = null;
	}

	public final void setEntries(CharSequence[] entries) {
		this.entries = entries;
	}

	public final void setChecked(boolean[] checked) {
		this.checked = checked;
	}

	public final boolean[] getChecked() {
		return checked;
	}
}
