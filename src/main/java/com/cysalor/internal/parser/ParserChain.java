/*
 * Tries creative parsers in array order over one response. It returns the first creative or
 * NoCreativeResult produced, or null when no parser produces either.
 */
package com.cysalor.internal.parser;

import androidx.annotation.NonNull;

import com.cysalor.internal.ad.AdCreative;

/**
 * Response parser that tries a list of creative parsers in order.
 */
public final class ParserChain implements ResponseParser {

    private final CreativeParser[] parsers;

    public ParserChain(@NonNull CreativeParser[] parsers) {
        this.parsers = parsers;
    }

    @Override
    public final ParseResult parse(byte[] responseData) {
        Object parseData = null;
        NoCreativeResult noCreativeResult;
        for (CreativeParser parser : parsers) {
            // Raw parsing happens once. The first non-null parsed data is kept, and later parsers
            // are only asked to accept it and build from it.
            if (parseData == null) {
                parseData = parser.parseData(responseData);
            }
            if (parseData != null) {
                if (parser.accepts(parseData)) {
                    AdCreative ad = parser.createCreative(parseData);
                    if (ad != null) {
                        return ad;
                    }
                }
                // Even a parser that did not accept the data can end the chain here. A null result
                // passes the data to the next parser.
                noCreativeResult = parser.buildResult(parseData);
                if (noCreativeResult != null) {
                    return noCreativeResult;
                }
            }
        }
        return null;
    }
}
