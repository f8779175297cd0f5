package com.tornelia.icedroidplus.core.fragments

import com.tornelia.icedroidplus.core.domain.GuestUserInfo
import com.tornelia.icedroidplus.core.domain.HotelInformation
import com.tornelia.icedroidplus.core.global.utility.GlobalSettings
import com.tornelia.icedroidplus.core.utility.db.DatabaseClient
import com.tornelia.icedroidplus.core.waitFor
import com.tornelia.icedroidplus.ics.IcsStandIn

import java.util.concurrent.TimeUnit

import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class RequestFragmentViewModelTest {
    private val app = RuntimeEnvironment.getApplication()
    private val ics = IcsStandIn(IcsStandIn.DATA_FILE)
    private val settings = GlobalSettings.getInstance()

    @Before
    fun setUp() {
        settings.icsUrl = ics.url()
        // Due dates are shown in the hotel time zone, so Tokyo, at UTC+9, turns the stored
        // midnight UTC into 9:00 AM.
        HotelInformation.getInstance().timeZone = "Asia/Tokyo"
        GuestUserInfo.getInstance().guestUserId = "guest-1"
    }

    @After
    fun tearDown() {
        ics.close()
        settings.isGlobalUser = false
        HotelInformation.getInstance().timeZone = null
    }

    private fun RequestFragmentViewModel.load(): LoadedRequests {
        val before = requests.value
        loadRequests()
        waitFor { requests.value !== before }
        return requests.value!!
    }

    /**
     * Flattens a result into its success flag followed by one line per request, so the result can
     * be compared as a list.
     */
    private fun LoadedRequests.shown() = listOf(success.toString()) + requests.map { "${it.description}, ${it.type}, ${it.dueDate} ${it.dueTime}" }

    @Test
    fun aGlobalUserGetsTheDatabasesRequestsAfterTheStaleOnesAreDeleted() {
        settings.isGlobalUser = true
        val database = DatabaseClient.getInstance(app).receiptDatabase.openHelper.writableDatabase
        val insert = "INSERT INTO requested_info_item (description, type, dueDateTime) VALUES (?, ?, ?)"
        // A row due 25 hours ago is stale and is expected to be removed, while the far-future row
        // is kept.
        database.execSQL(insert, arrayOf("Extra pillows", "Housekeeping", System.currentTimeMillis() - TimeUnit.HOURS.toMillis(25)))
        database.execSQL(insert, arrayOf("Airport shuttle", "Concierge", DateTime(2030, 1, 1, 0, 0, DateTimeZone.UTC).millis))

        assertEquals(listOf("true", "Airport shuttle, Concierge, Jan 1, 2030 9:00 AM"), RequestFragmentViewModel(app).load().shown())
        // One row is left in the table, so the stale row was deleted from the database, not merely
        // filtered from the result.
        database.query("SELECT description FROM requested_info_item").use { assertEquals(1, it.count) }
    }

    @Test
    fun aGuestGetsTheOrderHistoryOfIcs() {
        assertEquals(listOf("true", "Extra towels, Housekeeping, Nov 30, 2026 8:00 PM", "Wake-up call, Front Desk, Dec 1, 2026 3:00 PM"),
                RequestFragmentViewModel(app).load().shown())
    }

    @Test
    fun aFailedCallRepostsTheRequestsAlreadyLoadedOrNone() {
        val viewModel = RequestFragmentViewModel(app)
        settings.icsUrl = ics.url() + "missing/"
        // With nothing loaded yet, a failed call posts success false and an empty list.
        assertEquals(listOf("false"), viewModel.load().shown())

        settings.icsUrl = ics.url()
        val loaded = viewModel.load()
        settings.icsUrl = ics.url() + "missing/"
        val failed = viewModel.load()
        assertFalse(failed.success)
        // assertSame shows the failed post reuses the very list from the last success.
        assertSame(loaded.requests, failed.requests)
    }
}
