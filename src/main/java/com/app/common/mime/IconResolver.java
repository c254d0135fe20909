package com.app.common.mime;

import android.content.Context;

import java.util.Locale;

/**
 * Finds the app's own icon for a mime type: the drawable named ic_mime_&lt;type&gt;_&lt;subtype&gt;, else
 * ic_mime_&lt;type&gt; (e.g. ic_mime_application_pdf, ic_mime_image).
 */
public final class IconResolver {

    private static IconResolver instance;

    private final Context context;

    private IconResolver(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized IconResolver getInstance(Context context) {
        if (instance == null) {
            instance = new IconResolver(context);
        }
        return instance;
    }

    /**
     * @param mimeType a mime type, parameters allowed (e.g. "image/png; name=a.png")
     * @return the drawable resource id, 0 if the app has none for the type
     */
    public int getIconResId(String mimeType) {
        String type = mimeType.split(";")[0].trim().toLowerCase(Locale.US).replaceAll("[^a-z0-9/]", "_");
        int slash = type.indexOf('/');
        int resId = context.getResources().getIdentifier("ic_mime_" + type.replace('/', '_'), "drawable", context.getPackageName());
        if (resId == 0 && slash > 0) {
            resId = context.getResources().getIdentifier("ic_mime_" + type.substring(0, slash), "drawable", context.getPackageName());
        }
        return resId;
    }
}
