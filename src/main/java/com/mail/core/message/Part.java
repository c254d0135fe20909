package com.mail.core.message;

public interface Part {
}
