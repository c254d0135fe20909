package com.mail.core.mime;

public class MultipartBuilder {
}
