package com.mail.core.codec;

public class ParameterEncoder {
}
