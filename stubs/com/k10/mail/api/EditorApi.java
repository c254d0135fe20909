/*
 * Replaces the editor API of the rich-text editor library (com.onegravity.rteditor), the maker's
 * own: what an editor needs from its host (the activity, and where its media go).
 */
package com.k10.mail.api;

import android.app.Activity;

import java.io.Serializable;

public class EditorApi implements Serializable {

    private static final long serialVersionUID = 1588151574094389931L;

    private final ActivityProxy proxy;
    private final BaseMediaFactory mediaFactory;

    public EditorApi(Activity activity, ActivityProxy proxy, BaseMediaFactory mediaFactory) {
        this.proxy = proxy;
        this.mediaFactory = mediaFactory;
    }

    public ActivityProxy getActivityProxy() {
        return proxy;
    }

    public BaseMediaFactory getMediaFactory() {
        return mediaFactory;
    }

}
