/*
 * Records one media file's delivery mode, a code type taken from its MIME type, and its pixel
 * size.
 */
package com.cysalor.internal.ads.types.vast.model;

import java.io.Serializable;

public class MediaInfo implements Serializable {
    public final int codeType;
    private final int height;
    public final int streaming;
    private final int width;

    /**
     * Only an exact, case-sensitive "streaming" gives 1. The type check is a substring test, so a
     * MIME type with extra parameters still counts as JavaScript.
     */
    public MediaInfo(String delivery, String type, int width, int height) {
        this.streaming = delivery.equals("streaming") ? 1 : 0;
        this.width = width;
        this.height = height;
        // 0 for JavaScript media, 1 for everything else.
        if (type.contains("application/javascript")) {
            this.codeType = 0;
        } else {
            this.codeType = 1;
        }
    }
}
