/*
 * Describes an outgoing request's content type, URL, headers and body, with byte transforms to
 * encrypt and decrypt payloads.
 */
package com.cysalor.internal.ad;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

public interface NetworkRequest {

    String getContentType();

    URL getUrl() throws MalformedURLException;

    HashMap<String, String> getHeaders();

    byte[] getBody();

    byte[] encrypt(byte[] rawValue);

    byte[] decrypt(byte[] rawValue);

}
