package com.cysalor;

/**
 * Indicates a user consent status, where applicable.
 */
public enum AirnowConsent
{
    /** The user has given consent to personalised advertising. */
    ACCEPTED,

    /** No response has been selected or the corresponding flag was not set. */
    NOCONSENT,

    /** The user has opted out of personalised advertising. */
    REJECTED
}
