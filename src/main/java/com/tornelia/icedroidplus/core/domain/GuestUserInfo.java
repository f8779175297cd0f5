/*
 * A single, lazily created instance for the whole process that holds the guest user's id, which is
 * unset until assigned.
 */
package com.tornelia.icedroidplus.core.domain;

public class GuestUserInfo {
    private static GuestUserInfo mInstance;

    public String guestUserId;

    public static synchronized GuestUserInfo getInstance() {
        if (mInstance == null) {
            mInstance = new GuestUserInfo();
        }
        return mInstance;
    }
}
