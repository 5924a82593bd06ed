// Part of the networking client replacement: a failed request (I/O, HTTP status or bad JSON).
package com.androidnetworking.error;

public class ANError extends Exception {
    public ANError(Throwable cause) {
        super(cause);
    }

    public ANError(String message) {
        super(message);
    }
}
