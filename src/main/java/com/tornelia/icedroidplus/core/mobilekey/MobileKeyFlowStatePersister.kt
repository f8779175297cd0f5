/*
 * Keeps the mobile key flow state in the mobile_key_flow preferences and mirrors it in a
 * BehaviorSubject, so a subscriber gets the current state at once and then every later change.
 * setState stores before it emits, so an instance built later starts from the last state set. The
 * two onboarding flags go straight through to the same preferences and read false until set.
 */
package com.tornelia.icedroidplus.core.mobilekey

import android.content.Context

import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

/**
 * The mobile key flow's persisted state and which tutorials were already shown.
 */
class MobileKeyFlowStatePersister(context: Context) {

    enum class MobileKeyFlowState { RESERVATION_SELECT, LOCK_SCANNING }

    private val preferences = context.getSharedPreferences("mobile_key_flow", Context.MODE_PRIVATE)
    /**
     * Seeded from the stored name, or RESERVATION_SELECT when nothing is stored; valueOf throws if
     * the stored name matches no constant.
     */
    private val state = BehaviorSubject.createDefault(
            MobileKeyFlowState.valueOf(preferences.getString(KEY_STATE, null) ?: MobileKeyFlowState.RESERVATION_SELECT.name))

    /**
     * apply writes to disk asynchronously, but a later get on the same preferences already sees
     * the new value.
     */
    var onboardingIsShownForMainScreen: Boolean
        get() = preferences.getBoolean(KEY_MAIN_SCREEN, false)
        set(value) = preferences.edit().putBoolean(KEY_MAIN_SCREEN, value).apply()

    var onboardingIsShownForOfflineMode: Boolean
        get() = preferences.getBoolean(KEY_OFFLINE_MODE, false)
        set(value) = preferences.edit().putBoolean(KEY_OFFLINE_MODE, value).apply()

    /**
     * The persisted state, then each state set after it.
     */
    fun getState(): Observable<MobileKeyFlowState> = state

    fun setState(newState: MobileKeyFlowState) {
        preferences.edit().putString(KEY_STATE, newState.name).apply()
        // Emitted after the write is queued, so the preference and the subject agree on the new
        // state.
        state.onNext(newState)
    }

    companion object {
        private const val KEY_STATE = "state"
        private const val KEY_MAIN_SCREEN = "onboardingShownForMainScreen"
        private const val KEY_OFFLINE_MODE = "onboardingShownForOfflineMode"
    }
}
