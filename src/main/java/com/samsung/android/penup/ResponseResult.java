/*
 * An immutable pair of a code and a message describing one request's outcome; isSuccess compares
 * the code with zero.
 */
package com.samsung.android.penup;

/**
 * The outcome of a request: a code and a message. The server's answer carries them (see
 * ResponseCallback), and the SDK makes its own for errors found on the device, e.g. 3000 when no
 * access token is held or 9000 when the network fails.
 */
public class ResponseResult {
    /**
     * The code of a request that succeeded.
     */
    public static final int SUCCESS = 0;

    private int mCode;
    private String mMessage;

    public ResponseResult(int code, String message) {
        mCode = code;
        mMessage = message;
    }

    public int getCode() {
        return mCode;
    }

    public String getMessage() {
        return mMessage;
    }

    public boolean isSuccess() {
        // Any nonzero code counts as failure, whether it came from the server or the SDK.
        return mCode == SUCCESS;
    }
}
