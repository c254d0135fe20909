package com.mail.core.io;

public class IOUtils {
}
