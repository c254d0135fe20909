package com.k10.mail.message;

/**
 * A connection to the backend that holds a body.
 */
public interface Connection {
}
