/*
 * Checks which zone IceCalendarManager uses, how it reads "/Date(...)/" strings and how it prints
 * times under the device's 12/24-hour setting. The zone comes from the hotel fields on the shared
 * HotelInformation instance, so each test sets them first.
 */
package com.tornelia.icedroidplus.core.global.utility

import android.provider.Settings

import com.tornelia.icedroidplus.core.domain.HotelInformation

import java.util.TimeZone

import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class IceCalendarManagerTest {
    private val hotel = HotelInformation.getInstance()

    /**
     * Values set on the shared HotelInformation instance outlast a test, so both zone fields go
     * back to null to keep one test's zone from reaching the next.
     */
    @After
    fun tearDown() {
        hotel.timeZone = null
        hotel.timeZoneOffset = null
    }

    @Test
    fun zoneIsTheHotelsNamedZoneThenItsOffsetThenTheDevicesZone() {
        hotel.timeZone = "Asia/Tokyo"
        // With both fields set, the named zone wins and the offset is ignored; the offset is used
        // only once the name is null.
        hotel.timeZoneOffset = "GMT+05:30"
        assertEquals("Asia/Tokyo", IceCalendarManager.getTimeZone().id)
        assertEquals(DateTimeZone.forID("Asia/Tokyo"), IceCalendarManager.getDateTimeZone())

        hotel.timeZone = null
        assertEquals("GMT+05:30", IceCalendarManager.getTimeZone().id)
        assertEquals(DateTimeZone.forOffsetHoursMinutes(5, 30), IceCalendarManager.getDateTimeZone())

        hotel.timeZoneOffset = null
        // With neither field set, the device's default zone is used.
        assertEquals(TimeZone.getDefault(), IceCalendarManager.getTimeZone())
    }

    @Test
    fun parseDateTimeReadsTheMillisBeforeAnyOffsetAndNothingFromAMalformedValue() {
        hotel.timeZone = "Asia/Tokyo"
        val parsed = IceCalendarManager.parseDateTime("/Date(1500000000000)/")
        assertEquals(1500000000000L, parsed.millis)
        assertEquals(DateTimeZone.forID("Asia/Tokyo"), parsed.zone)

        // The "+0200" suffix does not shift the instant: the millis come only from the digits
        // before the sign.
        assertEquals(1500000000000L, IceCalendarManager.parseDateTime("/Date(1500000000000+0200)/").millis)
        // A leading minus belongs to the millis, one day before the epoch here, while the "-0500"
        // after it is read as the offset.
        assertEquals(-86400000L, IceCalendarManager.parseDateTime("/Date(-86400000-0500)/").millis)
        // No digits gives null rather than zero.
        assertNull(IceCalendarManager.parseDateTime("/Date()/"))
        assertNull(IceCalendarManager.parseDateTime(null))
    }

    @Test
    fun printTimeWithLocaleFollowsTheDevices24HourSetting() {
        val context = RuntimeEnvironment.getApplication()
        hotel.timeZone = "UTC"
        // The hotel zone is also UTC, so 19:05 prints without any hour shift.
        val evening = DateTime(2026, 12, 17, 19, 5, DateTimeZone.UTC)

        Settings.System.putString(context.contentResolver, Settings.System.TIME_12_24, "12")
        assertEquals("7:05 PM", IceCalendarManager.printTimeWithLocale(context, evening))

        Settings.System.putString(context.contentResolver, Settings.System.TIME_12_24, "24")
        assertEquals("19:05", IceCalendarManager.printTimeWithLocale(context, evening))
        // The String overload parses a 12-hour text and reprints it in 24-hour form with a leading
        // zero.
        assertEquals("07:00", IceCalendarManager.printTimeWithLocale(context, "7:00 AM"))
    }
}
