package com.mail.core.mime;

public class HeaderDecoder {
}
