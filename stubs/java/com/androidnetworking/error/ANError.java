/* Part of the Fast Android Networking stand-in (see AndroidNetworking). */
package com.androidnetworking.error;

/**
 * A failed request: the error reply's body, or null when no reply came.
 */
public class ANError extends Exception {

    private final String errorBody;

    /**
     * Holds no error code or detail, unlike the library's ANError.
     */
    public ANError(String errorBody, Throwable cause) {
        super(cause);
        this.errorBody = errorBody;
    }

    public String getErrorBody() {
        return errorBody;
    }
}
