package com.tornelia.icedroidplus.core.fragments

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.lifecycle.ViewModelProvider

import com.tornelia.icedroidplus.core.R
import com.tornelia.icedroidplus.core.activities.StoreIceActivity
import com.tornelia.icedroidplus.core.assertStoreOpened
import com.tornelia.icedroidplus.core.domain.GuestUserInfo
import com.tornelia.icedroidplus.core.domain.HotelInformation
import com.tornelia.icedroidplus.core.enums.StoreType
import com.tornelia.icedroidplus.core.findByText
import com.tornelia.icedroidplus.core.global.utility.DeepLinkStack
import com.tornelia.icedroidplus.core.global.utility.GlobalSettings
import com.tornelia.icedroidplus.core.global.utility.IceCache
import com.tornelia.icedroidplus.core.shownTexts
import com.tornelia.icedroidplus.core.viewmodels.StoreIceViewModel
import com.tornelia.icedroidplus.core.waitFor
import com.tornelia.icedroidplus.ics.IcsStandIn

import java.net.InetAddress
import java.util.concurrent.TimeUnit

import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer

import org.joda.time.DateTime
import org.joda.time.DateTimeUtils
import org.joda.time.DateTimeZone
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class StoreMenusTest {
    private val app = RuntimeEnvironment.getApplication()
    private val server = MockWebServer().apply { start(InetAddress.getByName("127.0.0.1"), 0) }
    private val ics = IcsStandIn(IcsStandIn.DATA_FILE)
    private val settings = GlobalSettings.getInstance()

    @Before
    fun setUp() {
        settings.icsUrl = ics.url()
        GuestUserInfo.getInstance().guestUserId = "guest-1"
        HotelInformation.getInstance().timeZone = "UTC"
        DateTimeUtils.setCurrentMillisFixed(DateTime(2026, 12, 17, 8, 0, DateTimeZone.UTC).millis)
    }

    @After
    fun tearDown() {
        server.shutdown()
        ics.close()
        DateTimeUtils.setCurrentMillisSystem()
        HotelInformation.getInstance().timeZone = null
        settings.filterMenusByAvailability = false
    }

    /** Opens the store and waits until its menus are shown, its error dialog is or it opened another store. */
    private fun openStore(type: StoreType, storeId: String?, deepLink: List<String>? = null, orderHour: Int? = null): ActivityController<StoreIceActivity> {
        val controller = Robolectric.buildActivity(StoreIceActivity::class.java,
                StoreIceActivity.newIntent(app, type, storeId, "Store", deepLink?.let { DeepLinkStack(it) })).create()
        orderHour?.let { cart(controller.get()).orderDateTime = DateTime(2026, 12, 17, it, 0, DateTimeZone.UTC) }
        controller.start().resume().visible()
        val activity = controller.get()
        // The wait ends on any of three outcomes: the menus are shown, an error dialog appears, or
        // another store is started.
        waitFor {
            activity.findViewById<View>(R.id.storemenus_progress)?.isShown == false || ShadowDialog.getLatestDialog() != null ||
                    shadowOf(activity).peekNextStartedActivity() != null
        }
        return controller
    }

    /**
     * The cart lives in the activity's StoreIceViewModel, so a provider on the same activity
     * returns the instance the screen uses.
     */
    private fun cart(activity: StoreIceActivity) = ViewModelProvider(activity).get(StoreIceViewModel::class.java).mStoreIceModel.CART

    /** Each section as header | time range | alpha, or "gone". */
    private fun sections(activity: StoreIceActivity): List<String> {
        val sections = activity.findViewById<LinearLayout>(R.id.storemenus_sections)
        // The alpha of each section's first child shows its availability: 1.0 when available and
        // 0.4 when unavailable in the expected lists. A hidden header or time range adds an empty
        // field.
        return (0 until sections.childCount).map { sections.getChildAt(it) }.map { section ->
            if (section.visibility != View.VISIBLE) "gone"
            else listOf(R.id.menusection_header, R.id.menusection_time_range).joinToString(" | ") { id ->
                section.findViewById<TextView>(id).let { if (it.isShown) it.text else "" }
            } + " | " + (section as LinearLayout).getChildAt(0).alpha
        }
    }

    @Test
    fun pathAndFieldsFollowTheStoreTypeAndTheCachedUsegetAllEndpointFlag() {
        settings.icsUrl = server.url("/ICS/").toString()
        listOf(
                Triple(StoreType.DINING, false, "WSDiningService.asmx/GetStoreMenus storeId=store-7"),
                Triple(StoreType.DINING, true, "WSDiningService.asmx/GetAllStoreMenus storeId=store-7"),
                Triple(StoreType.CUSTOM, false, "WSCustomStoreService.asmx/GetCustomStoreMenus storeId=store-7"),
                Triple(StoreType.SPA, false, "WSSpaService.asmx/GetSpaMenus guestId=guest-1"),
                Triple(StoreType.LAUNDRY_VALET, true, "WSLaundryValetService.asmx/GetLaundryValetMenus guestId=guest-1")
        ).forEach { (type, useGetAll, expected) ->
            app.getSharedPreferences(IceCache.PREFERENCES, Context.MODE_PRIVATE).edit().putBoolean("usegetAllEndpoint", useGetAll).commit()
            // Each store gets a 500 reply, so openStore ends on the error path and only the
            // recorded request is checked.
            server.enqueue(MockResponse().setResponseCode(500))
            openStore(type, "store-7")
            val request = server.takeRequest(5, TimeUnit.SECONDS)!!
            val body = JSONObject(request.body.readUtf8())
            // The body holds three keys, as checked below: languageId, device and the one
            // identifying field, which this picks out.
            val field = body.keys().asSequence().first { it != "languageId" && it != "device" }
            assertEquals(expected, "${request.path!!.removePrefix("/ICS/")} $field=${body.getString(field)}")
            assertEquals("en", body.getString("languageId"))
            assertEquals(3, body.length())
        }
    }

    @Test
    fun eachMenuIsASectionWithItsTimeRangeAndItsAvailabilityAtTheOrderTime() {
        val activity = openStore(StoreType.DINING, "dining").get()
        // At 8:00 only Breakfast shows its range. All Day has no range and stays at full alpha,
        // and Dinner is dimmed.
        assertEquals(listOf("Breakfast | 6:30 AM - 11:00 AM | 1.0", "All Day |  | 1.0", "Dinner |  | 0.4"), sections(activity))

        val evening = openStore(StoreType.DINING, "dining", orderHour = 18).get()
        // At 18:00 the range and the dimming swap between Breakfast and Dinner.
        assertEquals(listOf("Breakfast |  | 0.4", "All Day |  | 1.0", "Dinner | 5:00 PM - 10:30 PM | 1.0"), sections(evening))
    }

    @Test
    fun theDiningFilterHidesTheMenusClosedNow() {
        settings.filterMenusByAvailability = true
        val activity = openStore(StoreType.DINING, "dining", orderHour = 18).get()
        // Only Dinner is expected to be hidden here, while Breakfast stays shown at 0.4.
        assertEquals(listOf("Breakfast |  | 0.4", "All Day |  | 1.0", "gone"), sections(activity))
    }

    @Test
    fun anEmptyReplyShowsTheErrorDialogAndOkGoesBack() {
        settings.icsUrl = server.url("/ICS/").toString()
        // An empty JSON array counts as a failed load and brings up the error dialog.
        server.enqueue(MockResponse().setBody("[]"))
        val activity = openStore(StoreType.DINING, "dining").get()
        val dialog = ShadowDialog.getLatestDialog()
        val texts = shownTexts(dialog.window!!.decorView)
        assertEquals(listOf("Something went wrong", "The menus could not be loaded. Please try again later.", "OK"), texts)

        findByText(dialog.window!!.decorView, "OK")!!.performClick()
        ShadowLooper.idleMainLooper()
        assertFalse(dialog.isShowing)
        // OK dismisses the dialog and finishes the activity.
        assertTrue(activity.isFinishing)
    }

    @Test
    fun aDeepLinkPassesThroughItsMenuAndChild() {
        val activity = openStore(StoreType.DINING, "dining", listOf("all-day", "desserts", "cheesecake")).get()
        // The first two deep link entries select the all-day menu and its desserts child, which
        // opens as its own store. The rest of the stack travels in the new intent.
        val intent = assertStoreOpened(activity, StoreType.DINING, "dining-desserts")
        assertEquals("cheesecake", intent.getParcelableExtra<DeepLinkStack>(StoreIceActivity.EXTRA_DEEP_LINK_STACK)!!.consume())
        waitFor { !activity.findViewById<View>(R.id.storemenus_progress).isShown }
        // The activity itself stays open and still builds its three sections.
        assertEquals(3, sections(activity).size)
        assertFalse(activity.isFinishing)
    }

    @Test
    fun aSingleMenuWithASingleChildIsPassedThroughAndTheActivityFinishes() {
        settings.icsUrl = server.url("/ICS/").toString()
        server.enqueue(MockResponse().setBody("""[{"id": "m", "name": "Menu", "storeId": "s", "children":
            [{"id": "c", "name": "Inner", "storeId": "s2", "children": [{"id": "i", "name": "Item"}]}]}]"""))
        val controller = openStore(StoreType.SPA, null)
        // A lone menu whose lone child has children is passed through to that child's store, s2.
        assertStoreOpened(controller.get(), StoreType.SPA, "s2")
        assertFalse(controller.get().isFinishing)

        // The activity finishes only when it is stopped and started again, and the looper has been
        // idled.
        controller.pause().stop().restart().start()
        ShadowLooper.idleMainLooper()
        assertTrue(controller.get().isFinishing)
    }

    @Test
    fun aStoreWithOneMenuHoldingOneItemOpensWithAnEmptyCartAndATapPutsTheItemInOnce() {
        settings.icsUrl = server.url("/ICS/").toString()
        server.enqueue(MockResponse().setBody("""[{"id": "m", "name": "Menu", "storeId": "s", "children": [{"id": "i", "name": "Item"}]}]"""))
        val activity = openStore(StoreType.SPA, null).get()
        // Here the single child is an item, so the store opens instead of passing through, and the
        // cart starts empty.
        assertEquals(listOf<String>(), cart(activity).items.map { it.name })

        findByText(activity.window.decorView, "Item")!!.performClick()
        // One tap adds the item exactly once.
        assertEquals(listOf("Item"), cart(activity).items.map { it.name })
    }

    @Test
    fun aTappedItemShowsADialogWhenItsSectionIsUnavailableOpensAMenuWithChildrenOrGoesIntoTheCart() {
        val activity = openStore(StoreType.DINING, "dining").get()
        findByText(activity.window.decorView, "Steak")!!.performClick()
        // Steak sits in the section dimmed at 8:00, so its tap shows the unavailable dialog and
        // adds nothing.
        assertTrue(shownTexts(ShadowDialog.getLatestDialog().window!!.decorView).contains("Menu unavailable"))
        assertEquals(listOf<String>(), cart(activity).items.map { it.name })

        findByText(activity.window.decorView, "Pancakes")!!.performClick()
        assertEquals(listOf("Pancakes"), cart(activity).items.map { it.name })

        findByText(activity.window.decorView, "Desserts")!!.performClick()
        // Desserts has children, so it opens the dining-desserts store and leaves the cart
        // unchanged.
        assertStoreOpened(activity, StoreType.DINING, "dining-desserts")
        assertEquals(listOf("Pancakes"), cart(activity).items.map { it.name })
    }
}
