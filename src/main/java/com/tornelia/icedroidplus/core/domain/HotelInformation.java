/*
 * A single, lazily created instance for the whole process that holds the hotel's time zone and its
 * offset as strings, both unset until assigned.
 */
package com.tornelia.icedroidplus.core.domain;

public class HotelInformation {
    private static HotelInformation mInstance;

    public String timeZone;
    public String timeZoneOffset;

    public static synchronized HotelInformation getInstance() {
        if (mInstance == null) {
            mInstance = new HotelInformation();
        }
        return mInstance;
    }
}
