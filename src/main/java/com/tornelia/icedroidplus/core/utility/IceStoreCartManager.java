/*
 * Finds which store menu time covers a moment. Start and end strings are parsed with the 12-hour
 * ICS time format, and only the time of day of dateTime is compared, so its date plays no part.
 * The first match in list order wins.
 */
package com.tornelia.icedroidplus.core.utility;

import com.tornelia.icedroidplus.core.domain.StoreMenuTime;
import com.tornelia.icedroidplus.core.enums.IceDateFormat;
import com.tornelia.icedroidplus.core.global.utility.IceCalendarManager;
import com.tornelia.icedroidplus.core.global.utility.IceLogger;

import org.joda.time.DateTime;
import org.joda.time.LocalTime;
import org.joda.time.format.DateTimeFormatter;

import java.util.List;

public class IceStoreCartManager {
    private static final String TAG = "IceStoreCartManager";

    /**
     * Returns the menu time that holds the time of day of dateTime, or null. A menu time whose end
     * is before its start runs past midnight.
     */
    public static StoreMenuTime getMenuTime(List<StoreMenuTime> menuTimes, DateTime dateTime) {
        if (menuTimes == null || dateTime == null) {
            return null;
        }
        DateTimeFormatter formatter = IceCalendarManager.getDateTimeFormatICS(IceDateFormat.TIME_12_FORMAT.getIceDateFormat());
        LocalTime time = dateTime.toLocalTime();
        for (StoreMenuTime menuTime : menuTimes) {
            try {
                LocalTime start = formatter.parseLocalTime(menuTime.startTime);
                LocalTime end = formatter.parseLocalTime(menuTime.endTime);
                // Start is inclusive, end exclusive. For 22:00 to 02:00 the start is after the
                // end, so 23:30 holds by the first test and 01:00 by the second. For 08:00 to
                // 11:00, 11:00 itself does not hold. Equal start and end take the second branch
                // and hold no time.
                boolean holds = start.isAfter(end)
                        ? !time.isBefore(start) || time.isBefore(end)
                        : !time.isBefore(start) && time.isBefore(end);
                if (holds) {
                    return menuTime;
                }
            } catch (IllegalArgumentException e) {
                // An entry whose text cannot be parsed is logged and skipped, and the search goes
                // on.
                IceLogger.e(TAG, "Invalid menu time", e);
            }
        }
        return null;
    }
}
