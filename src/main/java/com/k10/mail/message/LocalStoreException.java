package com.k10.mail.message;

public class LocalStoreException {
}
