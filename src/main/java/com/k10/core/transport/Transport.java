package com.k10.core.transport;

public class Transport {
}
