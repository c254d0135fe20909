package com.k10.mail.store;

public class AuthType {
}
