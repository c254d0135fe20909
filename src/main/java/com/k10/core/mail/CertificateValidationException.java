package com.k10.core.mail;

public class CertificateValidationException {
}
