/*
 * Replaces the contact sort order (obfuscated name "g") of the maker's contact picker library
 * com.onegravity.contactpicker, which no registry serves. Only the members the app calls.
 */
package com.onegravity.contactpicker.contact;

/**
 * How the picker sorts the contacts.
 */
public enum g {
    AUTOMATIC
}
