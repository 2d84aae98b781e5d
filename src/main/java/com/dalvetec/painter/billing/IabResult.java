/*
 * Immutable pair of a billing response code and a message; only code 0 counts as success, so a
 * user cancel (code 1) is reported as a failure like any other code.
 */
package com.dalvetec.painter.billing;

/**
 * The outcome of an in-app billing call: the store's response code and a message saying what
 * happened. Code 0 is success; the other codes are the store's reasons for failing.
 */
public class IabResult {

    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;

    private int mResponse;
    private String mMessage;

    public IabResult(int response, String message) {
        mResponse = response;
        mMessage = message;
    }

    public String getMessage() { return mMessage; }

    public boolean isSuccess() { return mResponse == BILLING_RESPONSE_RESULT_OK; }
}
