package com.tornelia.icedroidplus.core.domain;

/**
 * A menu's opening hours, both in TIME_12_FORMAT, e.g. "7:00 AM".
 */
public class StoreMenuTime {
    public String startTime;
    public String endTime;
}
