/*
 * Resizes bitmaps and bitmap-backed drawables to fit a target width and height while keeping the
 * aspect ratio. Both public methods get their factor from computeScale, which chooses it from the
 * image's orientation. scaleBitmap scales up or down whenever the source has positive dimensions
 * and returns the original if memory runs out. scaleDrawable resizes only when the image exceeds
 * the box or upscaling is requested.
 */
package com.k10.contacts;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public final class BitmapScaler {
    
    public static Bitmap scaleBitmap(Bitmap image, int width, int height) {
        int origWidth = image.getWidth();
        int origHeight = image.getHeight();

        if (origWidth > 0 && origHeight > 0) {
            // The same factor is applied to both sides so the proportions hold; for example,
            // 200x100 into 50x50 gives a scale of 0.25 and a 50x25 result.
            float scale = computeScale(origWidth, origHeight, width, height); 
            int newWidth = Math.round(origWidth * scale);
            int newHeight = Math.round(origHeight * scale);

            try {
                // Scaling uses no filtering here; on OutOfMemoryError the unscaled input bitmap is
                // returned.
                image = Bitmap.createScaledBitmap(image, newWidth, newHeight, false);
            } catch (OutOfMemoryError e) {
                // too bad, this happens
            }
        }
        return image;
    }
    
    public static Drawable scaleDrawable(Context context, Drawable image, int width, int height, boolean scaleUpIfNeeded) {
        int origWidth = image.getIntrinsicWidth();
        int origHeight = image.getIntrinsicHeight();

        // Non-positive intrinsic sizes, which drawables without an intrinsic size report, leave
        // the drawable unchanged; an image already inside both bounds is only enlarged when
        // scaleUpIfNeeded is true.
        if (origWidth > 0 && origHeight > 0 && (width < origWidth || height < origHeight || scaleUpIfNeeded)) 
        {
            float scale = computeScale(origWidth, origHeight, width, height); 
            int newWidth = Math.round(origWidth * scale);
            int newHeight = Math.round(origHeight * scale);
            
            // The drawable must be a BitmapDrawable for this cast; filtering is enabled for a
            // smoother result.
            Bitmap bm = Bitmap.createScaledBitmap(((BitmapDrawable) image).getBitmap(), newWidth, newHeight, true);
            image = new BitmapDrawable(context.getResources(), bm);
        }
        
        return image;
    }
    
    private static float computeScale(int origWidth, int origHeight, int width, int height) {
        float scale;
        
        // Portrait images are fitted by height first and then shrunk to the width if they still
        // overflow: 100x200 into 30x80 gives 0.4, so width 40 > 30, and the scale becomes 0.3,
        // which gives 30x60.
        if (origWidth < origHeight) {
            scale = ((float)height) / ((float)origHeight);
            if (width < origWidth * scale) {
                scale = ((float)width) / origWidth;
            }
        } else {
            // For landscape or square images the width alone sets the factor: 200x100 into 100x40
            // gives 0.5, which gives 100x50.
            scale = ((float)width) / ((float)origWidth);
        }
        
        return scale;
    }
}
