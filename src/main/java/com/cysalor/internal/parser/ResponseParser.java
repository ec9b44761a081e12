package com.cysalor.internal.parser;

/**
 * An interface that parses a server response in one or several steps.
 */
public interface ResponseParser {
    /**
     * Parse data. May result in a NoCreativeResult or complete creative ad.
     *
     * @param responseData Response data
     *
     * @return Parse result.
     */
    public ParseResult parse(byte[] responseData);
}
