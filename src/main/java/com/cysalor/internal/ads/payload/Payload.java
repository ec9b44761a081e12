/*
 * Marker interface with no methods for serializable data that accompanies ad events such as
 * clicks.
 */
package com.cysalor.internal.ads.payload;

import java.io.Serializable;

public interface Payload extends Serializable {
}
