/*
 * An HTTP status and body; success needs a 2xx status and a non-null body, so a 204 with no body
 * counts as a failure.
 */
package com.tornelia.icedroidplus.core.global.domain;

public class ServiceResponse {
    public int mStatusCode;
    public String mResponse;

    public ServiceResponse(int statusCode, String response) {
        mStatusCode = statusCode;
        mResponse = response;
    }

    public boolean success() {
        return mStatusCode >= 200 && mStatusCode < 300 && mResponse != null;
    }
}
