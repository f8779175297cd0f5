package com.tornelia.icedroidplus.core.activities

import android.os.Bundle
import android.view.View

import androidx.fragment.app.Fragment

import com.google.android.material.button.MaterialButton
import com.tornelia.android.widget.TextViewPlus
import com.tornelia.icedroidplus.core.R
import com.tornelia.icedroidplus.core.utility.IceDescriptions

/**
 * The layout id passed to Fragment is inflated by the base class, so the views looked up in
 * onViewCreated already exist. The listener's default gives the no-argument constructor that the
 * framework uses to recreate the fragment.
 */
class WelcomeOnboardLayoutFragment(var welcomeOnboardListerner: WelcomeOnboardListerner? = null) : Fragment(R.layout.welcome_onboarding_layout) {

    companion object {
        const val FRAGMENT_TAG = "WELCOME_SCREEN"
        lateinit var welcomeOnboardListerner: WelcomeOnboardListerner

        fun buildFragmentForWelcomeOnboard(welcomeOnboardListerner: WelcomeOnboardListerner): WelcomeOnboardLayoutFragment {
            return WelcomeOnboardLayoutFragment(welcomeOnboardListerner)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Inserts the app name where the text says "Hotel Name" and removes every double quote
        // from the header text.
        requireView().findViewById<TextViewPlus>(R.id.onboard_header).text = IceDescriptions.get("onboarding", "onboardHeader").replace("Hotel Name", getString(R.string.app_name)).replace("\"", "")

        // Inserts the app name where the text says "App Name", and removes double quotes here as
        // well.
        requireView().findViewById<TextViewPlus>(R.id.onboard_sub_title).text = IceDescriptions.get("onboarding", "onboardSubTitle").replace("App Name", getString(R.string.app_name)).replace("\"", "")

        requireView().findViewById<TextViewPlus>(R.id.onboard_terms_and_condition).text = IceDescriptions.get("onboarding", "onboardTermsAndCondition")

        requireView().findViewById<MaterialButton>(R.id.onboard_continue).text = IceDescriptions.get("onboarding", "onboardContinue")

        // Tapping continue calls the listener given to the constructor, or for a recreated
        // fragment the activity. This fragment itself never leaves the screen.
        requireView().findViewById<MaterialButton>(R.id.onboard_continue).setOnClickListener {
            (welcomeOnboardListerner ?: requireActivity() as WelcomeOnboardListerner).onContinue()
        }
    }

    interface WelcomeOnboardListerner {
        fun onContinue()
    }
}
