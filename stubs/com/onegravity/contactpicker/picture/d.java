/*
 * Replaces the contact picture loader (obfuscated name "d") of the maker's contact picker library
 * com.onegravity.contactpicker, which no registry serves. Only the members the app calls.
 */
package com.onegravity.contactpicker.picture;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.onegravity.contactpicker.core.b;

/**
 * Puts the picture of a contact into a badge: its photo if it has one, else its initial on its
 * colour.
 */
public final class d {

    private static final int LETTER_SIZE = 96;

    private final Context context;
    private final boolean round;

    public d(Context context, boolean round) {
        this.context = context;
        this.round = round;
    }

    public void a(b contact, ContactBadge badge) {
        Bitmap bitmap = contact.g() != null ? c.a(context, contact.g(), round) : null;
        badge.setImageBitmap(bitmap != null ? bitmap : letter(contact));
    }

    private Bitmap letter(b contact) {
        Bitmap bitmap = Bitmap.createBitmap(LETTER_SIZE, LETTER_SIZE, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(contact.getColor());
        if (round) {
            canvas.drawCircle(LETTER_SIZE / 2f, LETTER_SIZE / 2f, LETTER_SIZE / 2f, paint);
        } else {
            canvas.drawColor(contact.getColor());
        }
        String initial = Character.toString(contact.getInitial());
        paint.setColor(Color.WHITE);
        paint.setTextSize(LETTER_SIZE * 0.6f);
        Rect bounds = new Rect();
        paint.getTextBounds(initial, 0, 1, bounds);
        canvas.drawText(initial, (LETTER_SIZE - paint.measureText(initial)) / 2f, (LETTER_SIZE + bounds.height()) / 2f, paint);
        return bitmap;
    }
}
