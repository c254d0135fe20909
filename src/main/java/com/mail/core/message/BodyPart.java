package com.mail.core.message;

public class BodyPart {
}
