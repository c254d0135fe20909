package com.mail.core.util;

public class MimeTypes {
}
