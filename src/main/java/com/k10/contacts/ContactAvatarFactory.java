/*
 * Produces a contact picture for an e-mail address, falling back to a generated avatar: the
 * address's initial in white on its colour, drawn as a circle or a square according to the
 * round-pictures setting. createAvatar resolves a Uri for the address, tries the shared
 * UriBitmapCache, then c.a, and only then draws. It stores the drawn bitmap back under the same
 * Uri. Context, setting and loader are read once in the constructor, so a later change of the
 * setting does not reach an existing instance.
 */
package com.k10.contacts;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.net.Uri;

import com.mail.core.cache.UriBitmapCache;
import com.mail.core.cache.UriLookupCache;
import com.k10.mail.message.EmailAddress;
import com.onegravity.contactpicker.picture.ContactBadge;
import com.onegravity.k10.K10Application;

public final class ContactAvatarFactory {

    /**
     * One shared 1x1 bitmap is passed to the cache as the default and then compared by identity.
     * Getting it back means no picture was found, and it is replaced by a drawn avatar, so it is
     * never returned to callers.
     */
    private static Bitmap placeholder = Bitmap.createBitmap(1, 1, Config.RGB_565);
    private final float density = ActivityHelper.getDisplayMetrics().density;
    private final com.onegravity.contactpicker.picture.d pictureLoader;
    private final UriBitmapCache pictureCache;
    private final Context context;
    private final boolean roundBadge;

    public ContactAvatarFactory() {
        context = K10Application.getAppContext();
        roundBadge = K10Application.isRoundContactPictures();
        pictureLoader = new com.onegravity.contactpicker.picture.d(context, roundBadge);
        pictureCache = UriBitmapCache.getInstance(context);
    }

    public final void bindBadge(EmailAddress emailAddress, ContactBadge badge) {
        pictureLoader.a(emailAddress, badge);
    }

    public final Bitmap createAvatar(EmailAddress emailAddress, float size) {
        String address = emailAddress.getCacheKey();
        Uri uri = emailAddress.g();
        if (uri == null) {
            uri = UriLookupCache.lookup(address);
            if (uri == Uri.EMPTY) {
                uri = Uri.parse("picture://pictures.example/" + Uri.encode(address));
                UriLookupCache.getInstance().put(address, uri);
            }
        }
        Bitmap bitmap = pictureCache.get(uri, placeholder);
        if (bitmap == null && uri != null) {
            bitmap = com.onegravity.contactpicker.picture.c.a(context, uri, roundBadge);
        }
        // no contact picture: draw the initial on the address color
        if (bitmap == null || bitmap == placeholder) {
            Bitmap bitmap2;
            Canvas canvas;
            // size is multiplied by display density: size 40 at density 2.0 gives px 80, a circle
            // of radius 40 and a text size of 56 (0.7 × 80).
            int px = Math.round(size * this.density);
            Rect rect;
            float textWidth;
            if (this.roundBadge) {
                bitmap2 = Bitmap.createBitmap(px, px, Config.ARGB_8888);
                canvas = new Canvas(bitmap2);
                Paint paint = new Paint();
                paint.setStyle(Style.FILL);
                paint.setAntiAlias(true);
                paint.setColor(emailAddress.getColor());
                float floatValue = ((float) px) / 2.0f;
                canvas.drawCircle(floatValue, floatValue, floatValue, paint);
                String firstLetter = Character.toString(emailAddress.getInitial());
                paint.setARGB(255, 255, 255, 255);
                paint.setTextSize(((float) px) * 0.7f);
                rect = new Rect();
                paint.getTextBounds(firstLetter, 0, 1, rect);
                textWidth = paint.measureText(firstLetter);
                // x centres the measured advance width. y puts the baseline half the glyph-bound
                // height below the centre, which centres a glyph that sits on the baseline.
                canvas.drawText(firstLetter, (((float) px) / 2.0f) - (textWidth / 2.0f), (((float) px) / 2.0f) + (((float) rect.height()) / 2.0f), paint);
                bitmap = bitmap2;
            } else {
                bitmap2 = Bitmap.createBitmap(px, px, Config.ARGB_8888);
                canvas = new Canvas(bitmap2);
                bitmap2.eraseColor(emailAddress.getColor());
                String firstLetter = Character.toString(emailAddress.getInitial());
                Paint paint = new Paint();
                paint.setAntiAlias(true);
                paint.setStyle(Style.FILL);
                paint.setARGB(255, 255, 255, 255);
                // This uses integer division: px 80 gives text size 60, and px 81 also gives 60
                // because 243 / 4 truncates.
                paint.setTextSize((px * 3) / 4);
                rect = new Rect();
                paint.getTextBounds(firstLetter, 0, 1, rect);
                textWidth = paint.measureText(firstLetter);
                canvas.drawText(firstLetter, (((float) px) / 2.0f) - (textWidth / 2.0f), (((float) px) / 2.0f) + (((float) rect.height()) / 2.0f), paint);
                bitmap = bitmap2;
            }
            // The key is the Uri alone, not the size, so the drawn bitmap shares the key under
            // which a real picture would be found.
            if (uri != null) {
                pictureCache.put(uri, bitmap);
            }
        }
        return bitmap;
    }
}
