package com.mail.core.local;

public class LocalFolder {
}
