/*
 * Recipient data and selection state a chip holds; ChipState implements it and the span classes
 * delegate to it.
 */
package com.a.a.span;

import com.android.ex.chips.f;

interface ChipData {

	void setSelected(boolean selected);

	boolean isSelected();

	CharSequence getAddress();

	long getContactId();

	Long getDataId();

	String getLookupKey();

	long getPhotoId();

	f getEntry();

	void setLabel(String label);

	CharSequence getLabel();
}
