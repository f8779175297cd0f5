/*
 * Top-level helpers for the mobile key screens: loading the stored locks off the main thread,
 * switching the flow state around a lock scan, building the key button's lock menu, tinting the
 * key icon and creating onboarding prompts. The state persister and the lock database are fetched
 * from IceApp's iceAllatroGlue on each call. An onboarding helper returns null once its flag is
 * set, and the prompt sets that flag only when the user presses it.
 */
package com.tornelia.icedroidplus.core.mobilekey.util

import android.app.Activity
import android.content.Context
import android.graphics.drawable.Drawable

import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat

import com.tornelia.icedroidplus.core.R
import com.tornelia.icedroidplus.core.application.IceApp
import com.tornelia.icedroidplus.core.fragments.IceModalDialog
import com.tornelia.icedroidplus.core.global.utility.IceLogger
import com.tornelia.icedroidplus.core.mobilekey.MobileKeyFlowStatePersister.MobileKeyFlowState
import com.tornelia.icedroidplus.core.mobilekey.doorlock.DoorLock
import com.tornelia.icedroidplus.core.mobilekey.persistence.ReservationLock
import com.tornelia.icedroidplus.core.utility.IceDescriptions
import com.tornelia.icedroidplus.core.utility.IceThemeUtils
import com.tornelia.icedroidplus.core.widget.RapidFloatingActionButtonPlus
import com.wangjie.rapidfloatingactionbutton.RapidFloatingActionHelper
import com.wangjie.rapidfloatingactionbutton.RapidFloatingActionLayout
import com.wangjie.rapidfloatingactionbutton.contentimpl.labellist.RFACLabelItem
import com.wangjie.rapidfloatingactionbutton.contentimpl.labellist.RapidFloatingActionContentLabelList

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt

private const val TAG = "MobileKeyUtils"

/**
 * The stored reservation locks, read in the background and delivered on the main thread.
 */
fun getAvailableLocks(activity: Activity): Single<List<ReservationLock>> {
    // Only the DAO lookup happens on the calling thread; the query itself waits for the callable.
    val dao = IceApp.get(activity).iceAllatroGlue.reservationLockDatabase.reservationLockDao()
    // fromCallable defers the query until subscription, and subscribeOn moves it to the io pool so
    // Room does not refuse it as a main-thread query; an exception from getAll reaches the
    // subscriber's error callback.
    return Single.fromCallable { dao.getAll() }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
}

/**
 * Persists the scanning state and scans for the lock; once the lock reports back the flow
 * returns to the reservation select state.
 */
fun startLockScanning(activity: Activity, lock: ReservationLock) {
    val persister = IceApp.get(activity).iceAllatroGlue.mobileKeyStatePersister
    // Set before the scan starts, so getState subscribers see LOCK_SCANNING for the whole scan.
    persister.setState(MobileKeyFlowState.LOCK_SCANNING)
    DoorLock.scan(lock) { opened ->
        IceLogger.d(TAG, "Lock ${lock.lockId} opened: $opened")
        // Reset whatever opened is, so a failed open also ends the scanning state.
        persister.setState(MobileKeyFlowState.RESERVATION_SELECT)
    }
}

/**
 * The menu of lock labels that the key button opens, one label per lock.
 */
fun setupMobileKeySelectionMenu(activity: Activity,
                                listener: RapidFloatingActionContentLabelList.OnRapidFloatingActionContentLabelListListener<ReservationLock>,
                                locks: List<ReservationLock>,
                                container: RapidFloatingActionLayout,
                                button: RapidFloatingActionButtonPlus): RapidFloatingActionHelper {
    val content = RapidFloatingActionContentLabelList(activity)
    content.setOnRapidFloatingActionContentLabelListListener(listener)
    // Each lock becomes one label item with the key icon and carries the lock itself as its
    // wrapper, matching the listener's ReservationLock type; an empty list gives an empty menu.
    content.items = locks.map { RFACLabelItem<ReservationLock>().setLabel(it.label).setResId(R.drawable.ic_mobile_key).setWrapper(it) }
    // The returned helper ties the container, the button and the label list together.
    return RapidFloatingActionHelper(activity, container, button, content).build()
}

/**
 * The tint is the theme's active font colour, so loadStyle must have run on that theme first, or
 * the colour is 0.
 */
fun Context.getTintedKeyIcon(theme: IceThemeUtils): Drawable =
        DrawableCompat.wrap(ContextCompat.getDrawable(this, R.drawable.ic_mobile_key)!!.mutate()).also {
            DrawableCompat.setTint(it, theme.activeBgFontColor)
        }

/**
 * Returns null once the main screen prompt has been pressed; otherwise a new prompt whose press
 * sets that flag.
 */
fun createMobileKeyOnboardingViewForMainScreenIfRequired(activity: Activity, targetId: Int): MaterialTapTargetPrompt? {
    val persister = IceApp.get(activity).iceAllatroGlue.mobileKeyStatePersister
    return if (persister.onboardingIsShownForMainScreen) null
    else createPrompt(activity, targetId, "onboardingTitle", "onboardingMessage") { persister.onboardingIsShownForMainScreen = true }
}

/**
 * Same pattern for offline mode, with its own flag and the offline texts.
 */
fun createMobileKeyOnboardingViewForOfflineModeIfRequired(activity: Activity, targetId: Int): MaterialTapTargetPrompt? {
    val persister = IceApp.get(activity).iceAllatroGlue.mobileKeyStatePersister
    return if (persister.onboardingIsShownForOfflineMode) null
    else createPrompt(activity, targetId, "offlineOnboardingTitle", "offlineOnboardingMessage") { persister.onboardingIsShownForOfflineMode = true }
}

/**
 * Shares the offline flag with the activity overload, so a press on either prompt suppresses both.
 */
fun createMobileKeyOnboardingViewForOfflineModeIfRequired(iceModalDialog: IceModalDialog, activity: Activity, theme: IceThemeUtils): MaterialTapTargetPrompt? {
    val persister = IceApp.get(activity).iceAllatroGlue.mobileKeyStatePersister
    return if (persister.onboardingIsShownForOfflineMode) null
    else iceModalDialog.createMaterialTapTargetPrompt(IceDescriptions.get("mobileKey", "offlineOnboardingTitle"),
            IceDescriptions.get("mobileKey", "offlineOnboardingMessage"), theme) { persister.onboardingIsShownForOfflineMode = true }
}

/**
 * A tutorial prompt on the key button; pressing it, on the button or beside it, runs onPressed.
 */
private fun createPrompt(activity: Activity, targetId: Int, titleKey: String, messageKey: String, onPressed: () -> Unit): MaterialTapTargetPrompt? {
    // A fresh theme resolved from this activity, so the prompt's colours follow its current theme.
    val theme = IceThemeUtils().apply { loadStyle(activity) }
    return MaterialTapTargetPrompt.Builder(activity)
            .setTarget(targetId)
            .setPrimaryText(IceDescriptions.get("mobileKey", titleKey))
            .setSecondaryText(IceDescriptions.get("mobileKey", messageKey))
            .setBackgroundColour(theme.mobileKeyTutorialBgColor)
            .setPrimaryTextColour(theme.activeBgFontColor)
            .setSecondaryTextColour(theme.activeBgFontColor)
            .setPromptStateChangeListener { _, state ->
                if (state == MaterialTapTargetPrompt.STATE_FOCAL_PRESSED || state == MaterialTapTargetPrompt.STATE_NON_FOCAL_PRESSED) {
                    // Only these two press states run onPressed; any other state change leaves the
                    // flag unset.
                    onPressed()
                }
            }
            .create()
}
