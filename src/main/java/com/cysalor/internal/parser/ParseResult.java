package com.cysalor.internal.parser;

/**
 * Result of parsing a server response: a creative ad or a result without one.
 */
public interface ParseResult {
}
