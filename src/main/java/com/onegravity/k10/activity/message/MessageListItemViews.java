/*
 * Plain holder for the views of one message list row, with package-private fields that classes in
 * this package set and read directly.
 */
package com.onegravity.k10.activity.message;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.onegravity.contactpicker.picture.ContactBadge;
import com.onegravity.k10.coreui.view.RegularChipView;

/**
 * Holds the views for a list item.
 */
public final class MessageListItemViews {

    View itemView;
    ContactBadge contactBadge;
    RegularChipView chipView;
    CompoundButton starButton;
    TextView subjectView;
    TextView fromView;
    TextView dateView;
    TextView previewView;
    CompoundButton readToggle;
    View separator;
    TextView threadCountView;

}
