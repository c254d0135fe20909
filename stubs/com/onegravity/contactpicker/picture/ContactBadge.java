/*
 * Replaces the contact badge view of the maker's contact picker library com.onegravity.contactpicker,
 * which no registry serves. Only the members the app calls.
 */
package com.onegravity.contactpicker.picture;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.QuickContactBadge;

/**
 * The picture of a contact in a list row; a click shows the contact of its e-mail address.
 */
public class ContactBadge extends QuickContactBadge {

    private e badgeType = e.ROUND;

    public ContactBadge(Context context) {
        super(context);
    }

    public ContactBadge(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContactBadge(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Round or square pictures. */
    public void setBadgeType(e badgeType) {
        this.badgeType = badgeType;
    }

    public e getBadgeType() {
        return badgeType;
    }

    /** The contact is the one of this e-mail address (looked up when the badge is clicked). */
    public void b(String emailAddress) {
        assignContactFromEmail(emailAddress, true);
    }
}
