/*
 * Replaces the contact class (obfuscated name "b") of the maker's contact picker library
 * com.onegravity.contactpicker, which no registry serves. Only the members EmailAddress calls or
 * overrides.
 */
package com.onegravity.contactpicker.core;

import android.net.Uri;

import java.io.Serializable;

/**
 * A contact as the picker shows it: id, e-mail address, names and photo.
 */
public class b implements Serializable {

    private static final long serialVersionUID = 1L;

    private final long id;
    private final String email;
    private String displayName;
    private final String firstName;
    private final String lastName;
    private transient Uri photoUri;

    public b(long id, String email, String displayName, String firstName, String lastName, Uri photoUri) {
        this.id = id;
        this.email = email;
        this.displayName = displayName;
        this.firstName = firstName;
        this.lastName = lastName;
        this.photoUri = photoUri;
    }

    /** Sets the name the picker shows. */
    protected void a(String displayName) {
        this.displayName = displayName;
    }

    /** The contact photo, null if unknown. */
    public Uri g() {
        return photoUri;
    }

    /** Sets the contact photo. */
    protected void a(Uri photoUri) {
        this.photoUri = photoUri;
    }

    /** The key the contact's picture is cached under: its e-mail address in lower case. */
    public String getCacheKey() {
        return email == null ? "" : email.toLowerCase(java.util.Locale.US);
    }

    /** The colour of the contact's letter picture, the same for the same address. */
    public int getColor() {
        float hue = (getCacheKey().hashCode() & 0x7fffffff) % 360;
        return android.graphics.Color.HSVToColor(new float[] { hue, 0.5f, 0.75f });
    }

    /** The letter of the contact's letter picture: the first letter of its name, or '?'. */
    public char getInitial() {
        String name = displayName != null && displayName.trim().length() > 0 ? displayName.trim() : email;
        return name != null && name.length() > 0 ? Character.toUpperCase(name.charAt(0)) : '?';
    }
}
