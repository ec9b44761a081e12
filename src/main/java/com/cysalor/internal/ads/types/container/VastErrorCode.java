/*
 * Lists the error codes VastParser reports. Each constant carries its numeric code as a string,
 * which VastParser passes to getErrorUrls when it logs a failure through StatisticsManager.
 */
package com.cysalor.internal.ads.types.container;

/**
 * VAST error code
 */
public enum VastErrorCode {
    // indicates error while parsing xml file
    VAST_XML_PARSING_ERROR("100"),
    // indicates error of xml schema validation
    VAST_SCHEMA_ERROR("101"),
    // indicates unsupported version of VAST
    VAST_VERSION_NOT_SUPPORTED("102"),
    MEDIA_TRACKING_ERROR("200"),
    // indicates mismatch between "linear" value from VAST file and actual creative
    MEDIA_DIFFERENT_LINEARITY("201"),
    // indicates mismatch between "duration" value from VAST file and actual creative
    MEDIA_DIFFERENT_DURATION("202"),
    MEDIA_DIFFERENT_SIZE("203"),
    /**
     * Reported when a Wrapper element has no VASTAdTagURI text; the error URLs of that wrapper are
     * already merged at that point.
     */
    WRAPPER_ERROR("300"),
    WRAPPER_TIMEOUT("301"),
    /**
     * Reported when the ad's checkWrapperLevel returns true while a wrapper level is parsed; the
     * parse then fails, which ends the wrapper chain.
     */
    WRAPPER_LIMIT("302"),
    // indicates that VAST wrapper can't parse correctly or server returns 0 ads
    WRAPPER_NO_ADS("303"),
    // indicates error of linear part VAST file
    LINEAR_ERROR("400"),
    //indicates that video asset for the ad is not found or empty
    LINEAR_NOT_FOUND("401"),
    // indicates timeout error of video asset
    LINEAR_TIMEOUT("402"),
    LINEAR_UNSUPPORTED_TYPE("403"),
    LINEAR_UNSUPPORTED("405"),
    // indicates error of non-linear ad file
    NON_LINEAR_ERROR("500"),
    NON_LINEAR_DISPLAY_ERROR("501"),
    NON_LINEAR_RESOURCE_ERROR("502"),
    // indicates asset (jpeg, gif) is missing or empty
    NON_LINEAR_NOT_FOUND("503"),
    // indicates error of companion ad
    COMPANION_AD_ERROR("600"),
    // indicates companion failed to display because of error in the creative
    COMPANION_AD_DISPLAY_ERROR("601"),
    COMPANION_AD_COMPANION_ERROR("602"),
    COMPANION_AD_RESOURCE_ERROR("603"),
    COMPANION_AD_UNSUPPORTED_TYPE("604"),
    // indicates unknown error
    VAST_UNDEFINED_ERROR("900"),
    VPAID_ERROR("901");

    /**
     * Holds the code as a string, such as "303" for WRAPPER_NO_ADS. The codes are not contiguous:
     * 405 follows 403.
     */
    public final String code;

    VastErrorCode(String code) {
        this.code = code;
    }
}
