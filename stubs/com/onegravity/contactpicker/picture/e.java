/*
 * Replaces the contact picture shape (obfuscated name "e") of the maker's contact picker library
 * com.onegravity.contactpicker, which no registry serves. Only the members the app calls.
 */
package com.onegravity.contactpicker.picture;

/**
 * The shape of the contact pictures the picker shows.
 */
public enum e {
    ROUND, SQUARE
}
