package com.k10.mail.message;

public abstract class Message {
}
