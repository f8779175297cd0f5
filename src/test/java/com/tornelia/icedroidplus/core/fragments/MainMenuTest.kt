package com.tornelia.icedroidplus.core.fragments

import android.content.Intent
import android.net.Uri
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.tornelia.icedroidplus.core.R
import com.tornelia.icedroidplus.core.activities.MainIceActivity
import com.tornelia.icedroidplus.core.activities.StoreIceActivity
import com.tornelia.icedroidplus.core.activities.WelcomeOnboardLayoutFragment
import com.tornelia.icedroidplus.core.adapters.MainMenuPhoneRecyclerAdapter
import com.tornelia.icedroidplus.core.adapters.MainMenuPhoneRecyclerAdapter.DataRow
import com.tornelia.icedroidplus.core.assertStoreOpened
import com.tornelia.icedroidplus.core.enums.StoreType
import com.tornelia.icedroidplus.core.global.utility.DeepLinkStack
import com.tornelia.icedroidplus.core.global.utility.GlobalSettings
import com.tornelia.icedroidplus.core.utility.Session
import com.tornelia.icedroidplus.core.waitFor
import com.tornelia.icedroidplus.ics.IcsStandIn

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class MainMenuTest {
    private val ics = IcsStandIn(IcsStandIn.DATA_FILE)
    /**
     * These are the expected rows for the English data: a carousel, two checkerboard rows, the
     * footer divider and two grids.
     */
    private val allRows = listOf("carousel [Dining, Spa]", "RTL Dining", "LTR Spa", "divider",
            "grid [Laundry & Valet, Gift Shop, Hotel Info]", "grid [Housekeeping]")

    @Before
    fun setUp() {
        GlobalSettings.getInstance().icsUrl = ics.url()
        // The session is shared, so clearing mMenus keeps an earlier test's menus from being
        // reused.
        Session.getInstance().mMenus = null
    }

    @After
    fun tearDown() = ics.close()

    private fun continueToMainMenu(intent: Intent? = null): MainIceActivity {
        val activity = Robolectric.buildActivity(MainIceActivity::class.java, intent).setup().get()
        activity.findViewById<View>(R.id.onboard_continue).performClick()
        // The menus have loaded, successfully or not, once the progress indicator is no longer
        // shown.
        waitFor { activity.findViewById<View>(R.id.menusProgressIndicator)?.isShown == false }
        return activity
    }

    /**
     * Renders each adapter row as a short string so whole lists can be compared. The when covers
     * every DataRow kind, and CheckerboardFooterRow is a single object.
     */
    private fun MainIceActivity.rows() = (findViewById<RecyclerView>(R.id.menusList).adapter as MainMenuPhoneRecyclerAdapter).currentList.map {
        when (it) {
            is DataRow.CarouselRow -> "carousel " + it.menus.map { menu -> menu.name }
            is DataRow.CheckerboardRow -> "${it.direction} ${it.menu.name}"
            DataRow.CheckerboardFooterRow -> "divider"
            is DataRow.MenuItemsRow -> "grid " + it.menus.map { menu -> menu.name }
        }
    }

    private fun MainIceActivity.mainMenu() = supportFragmentManager.findFragmentById(R.id.main_content) as MainPhoneMenuFragment

    @Test
    fun theHotelsMenusBecomeRowsAndATappedStoreMenuOpensItsStore() {
        val activity = continueToMainMenu()
        assertEquals(allRows, activity.rows())
        assertTrue(activity.findViewById<View>(R.id.menusList).isShown)

        // Position 2 is the "LTR Spa" row, so its click must open the spa store.
        activity.findViewById<RecyclerView>(R.id.menusList).findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        assertStoreOpened(activity, StoreType.SPA, "spa")
    }

    @Test
    fun aDeepLinkOpensItsMenuOnceTheMenusAreLoaded() {
        // Once the menus load, the dining store opens. The remaining path segment is handed on in
        // a DeepLinkStack whose next entry is "all-day".
        val activity = continueToMainMenu(Intent(Intent.ACTION_VIEW, Uri.parse("icedroidplus://menus/dining/all-day")))
        ShadowLooper.idleMainLooper()
        val intent = assertStoreOpened(activity, StoreType.DINING, "dining")
        assertEquals("all-day", intent.getParcelableExtra<DeepLinkStack>(StoreIceActivity.EXTRA_DEEP_LINK_STACK)!!.consume())
    }

    @Test
    fun openMenuBySystemFunctionOpensTheMenuWithIt() {
        val activity = continueToMainMenu()
        assertFalse(activity.mainMenu().openMenuBySystemFunction("ROOM_SERVICE"))
        assertTrue(activity.mainMenu().openMenuBySystemFunction("LAUNDRY_VALET"))
        ShadowLooper.idleMainLooper()
        assertStoreOpened(activity, StoreType.LAUNDRY_VALET, "laundry")
    }

    @Test
    fun aFailedLoadShowsTheNoDataLabelUntilTheNextUpdateBringsTheRows() {
        GlobalSettings.getInstance().icsUrl = ics.url() + "missing/"
        val activity = continueToMainMenu()
        assertTrue(activity.findViewById<View>(R.id.menusNoData).isShown)

        GlobalSettings.getInstance().icsUrl = ics.url()
        // Restoring the URL alone changes nothing on screen. The session update starts a new load,
        // and waitFor polls until its rows arrive.
        Session.getInstance().update(activity, true, "test")
        waitFor { activity.rows() == allRows }
        assertFalse(activity.findViewById<View>(R.id.menusNoData).isShown)
    }

    @Test
    fun aLocaleChangeKeepsTheWelcomeScreenAndReloadsTheMainMenuInTheNewLanguage() {
        val controller = Robolectric.buildActivity(MainIceActivity::class.java).setup()
        val activity = controller.get()
        RuntimeEnvironment.setQualifiers("fr")
        controller.configurationChange()
        // assertSame shows the activity handles the locale change itself instead of being
        // recreated, so the welcome fragment stays.
        assertSame(activity, controller.get())
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.main_content) is WelcomeOnboardLayoutFragment)

        activity.findViewById<View>(R.id.onboard_continue).performClick()
        waitFor { activity.findViewById<View>(R.id.menusProgressIndicator)?.isShown == false }
        assertEquals(listOf("carousel [Restauration]"), activity.rows())
        val progress = activity.findViewById<View>(R.id.menusProgressIndicator)

        RuntimeEnvironment.setQualifiers("en")
        controller.configurationChange()
        // Switching back to en starts a reload at once: the progress indicator shows and the list
        // stays hidden until the English rows arrive.
        assertTrue(progress.isShown)
        assertFalse(activity.findViewById<View>(R.id.menusList).isShown)
        waitFor { !progress.isShown }
        assertEquals(allRows, activity.rows())
    }
}
