/*
 * Drives MainIceActivity to test the mobile-key button. The locks stored by storeLocks decide what
 * a tap does: with none, a toast shows and the button hides; with one, that lock is scanned; with
 * several, a menu of their labels opens. Flow state is read from the app's
 * mobileKeyStatePersister. DoorLock's log lines show which lock a scan targeted. The last test
 * covers the onboarding prompt, its flag on the persister and its dismissal by a configuration
 * change.
 */
package com.tornelia.icedroidplus.core.mobilekey

import android.content.res.Configuration
import android.view.View
import android.view.ViewConfiguration

import com.tornelia.icedroidplus.core.R
import com.tornelia.icedroidplus.core.activities.MainIceActivity
import com.tornelia.icedroidplus.core.application.IceApp
import com.tornelia.icedroidplus.core.findByText
import com.tornelia.icedroidplus.core.mobilekey.MobileKeyFlowStatePersister.MobileKeyFlowState
import com.tornelia.icedroidplus.core.mobilekey.doorlock.DoorLock
import com.tornelia.icedroidplus.core.mobilekey.util.MobileKeyButtonHelper
import com.tornelia.icedroidplus.core.pressPrompt
import com.tornelia.icedroidplus.core.shownPrompt
import com.tornelia.icedroidplus.core.storeLocks
import com.tornelia.icedroidplus.core.waitFor
import com.wangjie.rapidfloatingactionbutton.RapidFloatingActionLayout

import java.util.concurrent.TimeUnit

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MobileKeyButtonTest {
    private val persister = (RuntimeEnvironment.getApplication() as IceApp).iceAllatroGlue.mobileKeyStatePersister
    /**
     * Each read subscribes anew and blocks for the first emission, so it gives the state at the
     * moment of reading.
     */
    private val state get() = persister.getState().blockingFirst()

    /** Starts the main screen, with the tutorial already seen unless told, and waits for its key button. */
    private fun start(tutorialSeen: Boolean = true): MainIceActivity = startController(tutorialSeen).get()

    private fun startController(tutorialSeen: Boolean): ActivityController<MainIceActivity> {
        // Set before setup() so the activity starts with the wanted onboarding flag.
        persister.onboardingIsShownForMainScreen = tutorialSeen
        val controller = Robolectric.buildActivity(MainIceActivity::class.java).setup()
        // The button becomes visible only some time after setup, so the tests wait for it before
        // tapping.
        waitFor { controller.get().findViewById<View>(R.id.mobileKeyButton).visibility == View.VISIBLE }
        return controller
    }

    /**
     * One "Scanning for lock ..." message is logged under this tag per scan.
     */
    private fun scanned() = ShadowLog.getLogsForTag("DoorLock").map { it.msg }

    @Test
    fun tappedWithNoLockTheToastShowsAndTheButtonHides() {
        storeLocks("Room 101")
        val activity = start()
        (RuntimeEnvironment.getApplication() as IceApp).iceAllatroGlue.reservationLockDatabase.openHelper.writableDatabase.execSQL("DELETE FROM reservation_lock")

        activity.findViewById<View>(R.id.mobileKeyButton).performClick()
        waitFor { activity.findViewById<View>(R.id.mobileKeyButton).visibility == View.GONE }
        assertEquals("Got no reservations with keys", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun withOneLockATapScansItUntilTheLockReportsBack() {
        storeLocks("Room 101")
        val activity = start()
        assertEquals(MobileKeyFlowState.RESERVATION_SELECT, state)

        activity.findViewById<View>(R.id.mobileKeyButton).performClick()
        waitFor { state == MobileKeyFlowState.LOCK_SCANNING }
        assertEquals(listOf("Scanning for lock lock-0"), scanned())

        // Advancing the main looper by SCAN_MILLIS runs the delayed report, and the flow returns
        // to reservation selection.
        ShadowLooper.idleMainLooper(DoorLock.SCAN_MILLIS, TimeUnit.MILLISECONDS)
        assertEquals(MobileKeyFlowState.RESERVATION_SELECT, state)
    }

    @Test
    fun withSeveralLocksATapOpensTheirLabelsAndALabelScansItsLock() {
        storeLocks("Room 101", "Room 202")
        val activity = start()
        val layout = activity.findViewById<RapidFloatingActionLayout>(R.id.main_rfab_layout)

        activity.findViewById<View>(R.id.mobileKeyButton).performClick()
        waitFor { layout.isExpanded }
        findByText(layout, "Room 202")!!.performClick()
        waitFor { state == MobileKeyFlowState.LOCK_SCANNING }
        // Lock ids follow storeLocks' order, so "Room 202", the second label, scans lock-1.
        assertEquals(listOf("Scanning for lock lock-1"), scanned())
        // The looper is idled past the double-tap timeout before checking that picking a label
        // collapsed the menu.
        ShadowLooper.idleMainLooper(ViewConfiguration.getDoubleTapTimeout().toLong(), TimeUnit.MILLISECONDS)
        assertFalse(layout.isExpanded)

        activity.findViewById<View>(R.id.mobileKeyButton).performClick()
        waitFor { layout.isExpanded }
        // Back while the menu is expanded only collapses it; the activity keeps running.
        activity.onBackPressed()
        waitFor { !layout.isExpanded }
        assertFalse(activity.isFinishing)

        // A new helper attached to the same layout can still collapse the menu and hide the
        // button.
        MobileKeyButtonHelper().apply { create(activity, false, layout); collapseAndHide() }
        waitFor { activity.findViewById<View>(R.id.mobileKeyButton).visibility == View.GONE }
    }

    @Test
    fun theTutorialShowsUntilItIsPressedAndAConfigurationChangeDismissesIt() {
        storeLocks("Room 101")
        val rotated = startController(tutorialSeen = false)
        waitFor { shownPrompt(rotated.get().window) != null }
        rotated.configurationChange(Configuration(rotated.get().resources.configuration).apply { orientation = Configuration.ORIENTATION_LANDSCAPE })
        waitFor { shownPrompt(rotated.get().window) == null }
        // A prompt dismissed by the configuration change does not count as seen, so the flag stays
        // false.
        assertFalse(persister.onboardingIsShownForMainScreen)

        val activity = start(tutorialSeen = false)
        waitFor { shownPrompt(activity.window) != null }

        pressPrompt(shownPrompt(activity.window)!!)
        // Pressing the prompt is what sets the flag.
        assertTrue(persister.onboardingIsShownForMainScreen)

        val next = start(tutorialSeen = true)
        // Pending main-thread work runs first, so a prompt that was going to show would be there
        // before the null check.
        ShadowLooper.idleMainLooper()
        assertNull(shownPrompt(next.window))
    }
}
