package com.cysalor.internal.parser;

/**
 * Result of creative parsing which does not contain any creative advertisement.
 */
public final class NoCreativeResult implements ParseResult {
}
