/*
 * Replaces the contact description choice (obfuscated name "c") of the maker's contact picker
 * library com.onegravity.contactpicker, which no registry serves. Only the members the app calls.
 */
package com.onegravity.contactpicker.contact;

/**
 * What the picker shows under a contact's name.
 */
public enum c {
    EMAIL
}
