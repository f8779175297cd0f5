/*
 * Checks the welcome screen of MainIceActivity after the activity has been created and then
 * recreated. Its four texts must be in place, and Continue must put MainPhoneMenuFragment into the
 * main content container.
 */
package com.tornelia.icedroidplus.core.activities

import android.view.View
import android.widget.TextView

import com.tornelia.icedroidplus.core.R
import com.tornelia.icedroidplus.core.fragments.MainPhoneMenuFragment

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class WelcomeTest {

    @Test
    fun welcomeScreenShowsItsTextsAndContinueBringsTheMainMenuAlsoAfterTheActivityIsRecreated() {
        // recreate() rebuilds the activity as a new instance, so the texts and the Continue
        // handler are checked on the rebuilt state.
        val activity = Robolectric.buildActivity(MainIceActivity::class.java).setup().recreate().get()
        fun text(id: Int) = activity.findViewById<TextView>(id).text.toString()

        assertEquals("Welcome to IceDroid Plus", text(R.id.onboard_header))
        assertEquals("Use the IceDroid Plus app to order dining, book the spa and open your room's door.", text(R.id.onboard_sub_title))
        assertEquals("By continuing you accept the terms and conditions.", text(R.id.onboard_terms_and_condition))
        assertEquals("Continue", text(R.id.onboard_continue))

        activity.findViewById<View>(R.id.onboard_continue).performClick()
        // The fragment change is posted to the main looper, so the looper is idled before the
        // fragment is looked up.
        ShadowLooper.idleMainLooper()
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.main_content) is MainPhoneMenuFragment)
    }
}
