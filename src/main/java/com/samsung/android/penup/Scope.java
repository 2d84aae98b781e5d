/*
 * Each constant carries the scope name that PenupClient stores at construction and compares in
 * checkScope.
 */
package com.samsung.android.penup;

/**
 * The permissions an application asks for when it logs in; the names are the ones the login and
 * the stored session use.
 */
public enum Scope {
    READ_RESOURCES("read_resources"),
    READ_MY_RESOURCES("read_my_resources"),
    POST_RESOURCES("post_resources");

    private final String mScope;

    Scope(String scope) {
        mScope = scope;
    }

    public String getScope() {
        return mScope;
    }
}
