/*
 * Date and time patterns, each read through getIceDateFormat; for example, 19:05 prints as "7:05
 * PM" with TIME_12_FORMAT and as "19:05" with TIME_24_FORMAT.
 */
package com.tornelia.icedroidplus.core.enums;

public enum IceDateFormat {
    TIME_12_FORMAT("h:mm a"),
    TIME_24_FORMAT("HH:mm"),
    REQUEST_DATE_DISPLAY("MMM d, yyyy"),
    RESERVATION_SELECT_DISPLAY("yyyy-MM-dd"),
    DIALOG_DISPLAY("yyyy-MM-dd HH:mm");

    private final String iceDateFormat;

    IceDateFormat(String iceDateFormat) {
        this.iceDateFormat = iceDateFormat;
    }

    public String getIceDateFormat() {
        return iceDateFormat;
    }
}
