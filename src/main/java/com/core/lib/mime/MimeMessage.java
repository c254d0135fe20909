package com.core.lib.mime;

public class MimeMessage {
}
