/*
 * Chainable interface for setting headers, a bearer token and string fields on a multipart
 * request.
 */
package com.talvezo.network.multipart;

import java.io.IOException;

public interface RequestBuilder {
    RequestBuilder setBearerToken(String accessToken);

    RequestBuilder addHeader(String key, String value);

    RequestBuilder addField(String key, String value) throws IOException;
}
