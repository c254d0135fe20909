package com.k10.mail.transport;

public class TransportAuthType {
}
