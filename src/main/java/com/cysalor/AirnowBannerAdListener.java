package com.cysalor;

/**
 * Receives notice events during the lifecycle of an Ad.
 */
public interface AirnowBannerAdListener extends AirnowAdListener
{
}
