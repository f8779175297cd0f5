/*
 * Tests IceModalDialog shown on a fresh MainIceActivity. It checks which parts show and reach
 * their listeners, and how the mobile key button and its tutorial prompt follow the stored lock,
 * the flow state and the network. The show helper idles the main looper so that the dialog's view
 * exists before it is read.
 */
package com.tornelia.icedroidplus.core.fragments

import android.net.ConnectivityManager
import android.view.View

import com.tornelia.icedroidplus.core.R
import com.tornelia.icedroidplus.core.activities.MainIceActivity
import com.tornelia.icedroidplus.core.application.IceApp
import com.tornelia.icedroidplus.core.mobilekey.MobileKeyFlowStatePersister.MobileKeyFlowState
import com.tornelia.icedroidplus.core.pressPrompt
import com.tornelia.icedroidplus.core.shownPrompt
import com.tornelia.icedroidplus.core.shownTexts
import com.tornelia.icedroidplus.core.storeLocks
import com.tornelia.icedroidplus.core.waitFor

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class IceModalDialogTest {
    private val app = RuntimeEnvironment.getApplication() as IceApp

    private fun show(dialog: IceModalDialog): IceModalDialog {
        val activity = Robolectric.buildActivity(MainIceActivity::class.java).setup().get()
        dialog.show(activity.supportFragmentManager, IceModalDialog.TAG)
        ShadowLooper.idleMainLooper()
        return dialog
    }

    @Test
    fun onlyThePartsSetShowAndTheirListenersHearThem() {
        val heard = mutableListOf<String>()
        val dialog = show(IceModalDialog().apply {
            setTitle("Late checkout")
            setGrayButton("Later")
            setGrayButtonClickListener { heard += "gray" }
            setRedButton("Cancel stay")
            setRedButtonClickListener { heard += "red" }
            setActionButton("Request")
            setActionListener { heard += "action" }
            setOnHiddenSettingsClickListener { heard += "hidden settings" }
            setOnCancelListener { heard += "cancel" }
        })
        val root = dialog.requireView()
        // Only the title and the three buttons that were given text appear, in layout order.
        assertEquals(listOf("Late checkout", "Later", "Cancel stay", "Request"), shownTexts(root))
        listOf(R.id.icemodaldialog_gray, R.id.icemodaldialog_red, R.id.icemodaldialog_action, R.id.icemodaldialog_hiddensettings)
                .forEach { root.findViewById<View>(it).performClick() }
        dialog.requireDialog().cancel()
        ShadowLooper.idleMainLooper()
        // Cancel runs after the four clicks, so its entry is expected last and the others keep
        // click order.
        assertEquals(listOf("gray", "red", "action", "hidden settings", "cancel"), heard)
        assertEquals(View.GONE, root.findViewById<View>(R.id.mobileKeyButton).visibility)
    }

    @Test
    fun offlineTheKeyButtonFollowsTheFlowStateAndItsTutorialShowsUntilPressed() {
        // A null active network makes the app see itself as offline. Together with the stored
        // lock, this is the setup in which the button and its prompt are expected.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        storeLocks("Room 101")
        val persister = app.iceAllatroGlue.mobileKeyStatePersister
        val dialog = show(IceModalDialog())
        val button = dialog.requireView().findViewById<View>(R.id.mobileKeyButton)
        // The prompt appears asynchronously, so waitFor polls the dialog window until it is there.
        waitFor { shownPrompt(dialog.requireDialog().window!!) != null }
        assertEquals(View.VISIBLE, button.visibility)

        // Flow state changes reach the button asynchronously. LOCK_SCANNING hides the button but
        // keeps its space, and RESERVATION_SELECT shows it again.
        persister.setState(MobileKeyFlowState.LOCK_SCANNING)
        waitFor { button.visibility == View.INVISIBLE }
        persister.setState(MobileKeyFlowState.RESERVATION_SELECT)
        waitFor { button.visibility == View.VISIBLE }

        // The onboarding flag stays false while the prompt is shown and becomes true only once the
        // prompt is pressed.
        assertFalse(persister.onboardingIsShownForOfflineMode)
        pressPrompt(shownPrompt(dialog.requireDialog().window!!)!!)
        assertTrue(persister.onboardingIsShownForOfflineMode)
    }
}
