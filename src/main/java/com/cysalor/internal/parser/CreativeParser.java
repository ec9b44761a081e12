package com.cysalor.internal.parser;

import com.cysalor.internal.ad.AdCreative;

/**
 * An interface for local AdResponse parsers used by ParserChain
 */
public interface CreativeParser<PD> {
    /**
     * Parses response data to find a creative ad inside.
     *
     * @param responseData Data to parse
     * @return Parsed data
     */
    public PD parseData(byte[] responseData);

    /**
     * Returns `true` if this parser known how to process a result created by parseData()
     *
     * @param parsedData Parse results
     */
    public abstract boolean accepts(Object parsedData);

    /**
     * Builds a result without a creative from the parsed data.
     *
     * @param parsedData Parse results
     * @return Result or null.
     */
    public NoCreativeResult buildResult(Object parsedData);

    /**
     * Creates a creative from the parsed data.
     *
     * @param parsedData Parse results
     * @return Creative or null.
     */
    public abstract AdCreative createCreative(PD parsedData);
}
