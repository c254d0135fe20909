package com.k10.message;

/**
 * The text of a message being composed that is signed and/or encrypted.
 */
public class SignData {

    private final String text;

    public SignData(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
