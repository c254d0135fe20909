package com.app.common.mail;

public class MessagePart {
}
