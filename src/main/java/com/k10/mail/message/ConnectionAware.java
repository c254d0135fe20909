package com.k10.mail.message;

/**
 * Something that reaches its content through a {@link Connection}.
 */
public interface ConnectionAware {
}
