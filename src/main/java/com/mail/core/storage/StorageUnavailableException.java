package com.mail.core.storage;

public class StorageUnavailableException {
}
