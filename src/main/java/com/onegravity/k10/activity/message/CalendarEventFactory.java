/*
 * Builds a calendar "edit event" intent prefilled from an event context. Only the title, note,
 * location and attendee addresses go into the intent. The event starts now and ends one hour
 * later.
 */
package com.onegravity.k10.activity.message;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Events;

import com.mail.core.local.EventContext;
import com.k10.contacts.ActivityHelper;
import com.onegravity.k10.Account2;

import java.util.Calendar;

final class CalendarEventFactory extends ActivityHelper.EventIntentFactory
{
    final MessageListFragment commands;

    CalendarEventFactory(MessageListFragment commands, Account2 account, EventContext eventContext)
    {
        super(account, eventContext);
        this.commands = commands;
    }

    @SuppressLint("NewApi")
    @Override
    public final Intent createIntent(final String title, final String[] attendees, final String[] optional, final String[] resources, final String[] categories, final String note, final String location)
    {
        // Both times come from the current moment; end is moved by Calendar.HOUR, so a call at
        // 14:20 gives 14:20 to 15:20.
        final Calendar start = Calendar.getInstance();
        final Calendar end = Calendar.getInstance();
        end.add(Calendar.HOUR, 1);
        Intent intent = new Intent(Intent.ACTION_EDIT)
                .setType("vnd.android.cursor.item/event")
                .putExtra(Events.TITLE, title)
                .putExtra(Events.DESCRIPTION, note)
                .putExtra(Events.EVENT_LOCATION, location)
                .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, start.getTimeInMillis())
                .putExtra(CalendarContract.EXTRA_EVENT_END_TIME, end.getTimeInMillis())
                .putExtra(Intent.EXTRA_EMAIL, attendees);
        return intent;
    }
}
