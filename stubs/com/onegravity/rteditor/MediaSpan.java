/*
 * Part of the replacement of the rich-text editor library (com.onegravity.rteditor), the maker's
 * own: an image in the edited text together with the medium (file) it shows.
 */
package com.onegravity.rteditor;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

import com.k10.mail.media.Image;

final class MediaSpan extends ImageSpan {

    private final Image image;

    MediaSpan(Drawable drawable, Image image) {
        super(drawable, image.getFilePath());
        this.image = image;
    }

    Image getImage() {
        return image;
    }

    static Drawable load(Image image) {
        Drawable drawable = Drawable.createFromPath(image.getFilePath());
        if (drawable == null) {
            // not a picture the platform can decode: a grey box stands for it
            drawable = new ColorDrawable(Color.LTGRAY);
        }
        drawable.setBounds(0, 0, Math.max(48, drawable.getIntrinsicWidth()), Math.max(48, drawable.getIntrinsicHeight()));
        return drawable;
    }

}
