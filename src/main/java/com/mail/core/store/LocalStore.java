package com.mail.core.store;

public class LocalStore {
}
