/*
 * A two-value enum that selects GET or POST for a request.
 */
package com.samsung.android.penup.internal;

/**
 * The HTTP methods the requests use; the name is the request method sent.
 */
public enum HttpMethod {
    GET,
    POST
}
