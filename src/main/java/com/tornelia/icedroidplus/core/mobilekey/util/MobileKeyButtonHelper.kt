/*
 * Drives a floating mobile-key button and its onboarding prompt. create or createOffline finds the
 * button in the given layout, styles it, picks a prompt, and subscribes a pipeline that fetches
 * the available locks for each Consumer pushed into mobileKeySubject and hands the result to it on
 * the main thread. Clicks, refreshReservations and collapseAndHide push consumers rather than act
 * at once, so their work runs only after a lock list arrives and in the order they were pushed.
 * With more than one lock, refreshReservations builds a selection menu whose item callbacks start
 * scanning the chosen lock.
 */
package com.tornelia.icedroidplus.core.mobilekey.util

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewConfiguration
import android.widget.Toast

import androidx.core.view.ViewCompat

import com.tornelia.icedroidplus.core.R
import com.tornelia.icedroidplus.core.application.IceApp
import com.tornelia.icedroidplus.core.fragments.IceModalDialog
import com.tornelia.icedroidplus.core.global.utility.IceLogger
import com.tornelia.icedroidplus.core.mobilekey.MobileKeyFlowStatePersister
import com.tornelia.icedroidplus.core.mobilekey.persistence.ReservationLock
import com.tornelia.icedroidplus.core.utility.IceThemeUtils
import com.tornelia.icedroidplus.core.widget.RapidFloatingActionButtonPlus
import com.wangjie.rapidfloatingactionbutton.RapidFloatingActionHelper
import com.wangjie.rapidfloatingactionbutton.RapidFloatingActionLayout
import com.wangjie.rapidfloatingactionbutton.contentimpl.labellist.RFACLabelItem
import com.wangjie.rapidfloatingactionbutton.contentimpl.labellist.RapidFloatingActionContentLabelList

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.processors.PublishProcessor

import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt

class MobileKeyButtonHelper : RapidFloatingActionContentLabelList.OnRapidFloatingActionContentLabelListListener<ReservationLock> {

    /**
     * Holds the lock-fetching pipeline; once destroy disposes it, anything added later is disposed
     * immediately, so create on the same instance after destroy leaves pushed consumers unserved.
     */
    private val subscriptions = CompositeDisposable()
    // Each queued consumer is handed the currently available locks, one after another
    private val mobileKeySubject = PublishProcessor.create<Consumer<List<ReservationLock>>>()
    private val theme = IceThemeUtils()
    /**
     * Main-looper handler used to delay collapsing the menu after an item is picked.
     */
    private val handler = Handler(Looper.getMainLooper())

    private var activity: Activity? = null
    /**
     * Non-null only while a multi-lock selection menu exists; each refresh and collapseAndHide
     * drop it.
     */
    private var rfabHelper: RapidFloatingActionHelper? = null
    private var mobileKeyButton: RapidFloatingActionButtonPlus? = null
    /**
     * Prompt chosen at setup; refreshReservations shows it only while the persister reports it
     * unseen for the current mode.
     */
    private var mobileKeyTutorialView: MaterialTapTargetPrompt? = null
    private var offlineMode = false
    private var container: RapidFloatingActionLayout? = null

    /**
     * If the layout has no mobileKeyButton, neither the click handler nor the pipeline is set up,
     * and since a PublishProcessor has no subscriber, later pushes are simply dropped.
     */
    fun create(activity: Activity, offlineMode: Boolean, container: RapidFloatingActionLayout?) {
        this.offlineMode = offlineMode
        this.activity = activity
        this.container = container
        theme.loadStyle(activity)
        mobileKeyButton = container?.findViewById(R.id.mobileKeyButton)
        if (mobileKeyButton != null) {
            mobileKeyButton?.setOnClickListener { onMobileKeyButtonClick() }
            mobileKeyButton?.setNormalColor(theme.activeBgColor)
            mobileKeyButton?.setPressedColor(theme.pressedActiveBgColor)
            mobileKeyButton?.let { it.setButtonDrawable(it.context.getTintedKeyIcon(theme)) }
            mobileKeyButton?.build()

            // The prompt variant depends on offlineMode; createOffline instead always uses the
            // dialog-based one.
            mobileKeyTutorialView = if (offlineMode) {
                createMobileKeyOnboardingViewForOfflineModeIfRequired(activity, R.id.mobileKeyButton)
            } else {
                createMobileKeyOnboardingViewForMainScreenIfRequired(activity, R.id.mobileKeyButton)
            }

            // concatMapSingle runs one getAvailableLocks at a time in push order, and doOnSuccess
            // passes its list to the queued consumer. After an error, retry resubscribes, so the
            // failure is logged, that consumer is never called, and later pushes are still served.
            subscriptions.add(mobileKeySubject.observeOn(AndroidSchedulers.mainThread())
                    .concatMapSingle { onSuccess -> getAvailableLocks(activity).doOnSuccess(onSuccess) }
                    .doOnError { e -> IceLogger.e("MainIceActivity", "Mobile key issue", e) }
                    .retry()
                    .subscribe())
        }
    }

    /**
     * Same setup as create, but the prompt is built from the dialog and theme whatever offlineMode
     * says.
     */
    fun createOffline(iceModalDialog: IceModalDialog, activity: Activity, offlineMode: Boolean, container: RapidFloatingActionLayout?) {
        this.offlineMode = offlineMode
        this.activity = activity
        this.container = container
        theme.loadStyle(activity)
        mobileKeyButton = container?.findViewById(R.id.mobileKeyButton)
        if (mobileKeyButton != null) {
            mobileKeyButton?.setOnClickListener { onMobileKeyButtonClick() }
            mobileKeyButton?.setNormalColor(theme.activeBgColor)
            mobileKeyButton?.setPressedColor(theme.pressedActiveBgColor)
            mobileKeyButton?.let { it.setButtonDrawable(it.context.getTintedKeyIcon(theme)) }
            mobileKeyButton?.build()

            mobileKeyTutorialView = createMobileKeyOnboardingViewForOfflineModeIfRequired(iceModalDialog, activity, theme)

            subscriptions.add(mobileKeySubject.observeOn(AndroidSchedulers.mainThread())
                    .concatMapSingle { onSuccess -> getAvailableLocks(activity).doOnSuccess(onSuccess) }
                    .doOnError { e -> IceLogger.e("MainIceActivity", "Mobile key issue", e) }
                    .retry()
                    .subscribe())
        }
    }

    /**
     * Disposing stops consumers still waiting in the pipeline from running.
     */
    fun destroy() {
        subscriptions.dispose()
        activity = null
    }

    /**
     * Example: 0 locks shows a toast and queues a refresh, which then hides the button; 1 lock
     * scans it at once; 2 or more toggle the menu built by the last refresh.
     */
    private fun onMobileKeyButtonClick() {
        MobileKeyEventHandler.getInstance().onFloatingKeyTapped()
        mobileKeySubject.onNext(Consumer { locks: List<ReservationLock> ->
            when {
                locks.isEmpty() -> {
                    IceLogger.w(TAG, "Got no reservations with keys")
                    Toast.makeText(activity, "Got no reservations with keys", Toast.LENGTH_LONG).show()
                    // Queues a second fetch; with an empty list it hides the button.
                    refreshReservations()
                }
                locks.size == 1 -> startLockScanning(requireNotNull(activity), locks.first())
                else -> rfabHelper?.toggleContent()
            }
        })
    }

    /**
     * Lets Java callers omit the callback.
     */
    @JvmOverloads
    fun refreshReservations(onTutorialShown: () -> Unit = {}) {
        mobileKeySubject.onNext(Consumer { locks: List<ReservationLock> ->
            mobileKeyButton?.let {
                // The old menu is collapsed and discarded before every rebuild, so no menu
                // outlives a changed lock list.
                rfabHelper?.collapseContent(); rfabHelper = null
                when {
                    locks.isEmpty() -> it.visibility = View.GONE
                    else -> {
                        // The created event fires only when the button goes from hidden to
                        // visible, not on every refresh.
                        if (it.visibility != View.VISIBLE) {
                            MobileKeyEventHandler.getInstance().onFloatingKeyCreated(); it.visibility = View.VISIBLE
                        }
                        if (locks.size > 1) {
                            // The menu is built for two or more locks; its layout's last child
                            // gets half the button's elevation.
                            rfabHelper = setupMobileKeySelectionMenu(requireNotNull(activity), this, locks, requireNotNull(container), it).also { helper ->
                                helper.obtainRFALayout()
                                        .let { rfacLayout -> rfacLayout.getChildAt(rfacLayout.childCount - 1) }
                                        .apply { ViewCompat.setElevation(this, ViewCompat.getElevation(it) / 2) }
                            }
                        }
                        mobileKeyTutorialView?.let { tutorial ->
                            val mobileKeyStatePersister: MobileKeyFlowStatePersister =
                                    IceApp.get(requireNotNull(activity)).iceAllatroGlue.mobileKeyStatePersister
                            // The prompt shows only if unseen for the current mode, and
                            // onTutorialShown runs right after it; nothing here marks it as seen.
                            if (((offlineMode && !mobileKeyStatePersister.onboardingIsShownForOfflineMode) ||
                                            (!offlineMode && !mobileKeyStatePersister.onboardingIsShownForMainScreen))
                            ) {
                                tutorial.show(); onTutorialShown()
                            }
                        }
                    }
                }
                // Rebuilds the button after any visibility or menu change.
                it.build()
            }
        })
    }

    fun collapseAndHide() {
        // Queued like a refresh, so it runs after earlier pending requests; the lock list is
        // ignored.
        mobileKeySubject.onNext(Consumer { _ ->
            rfabHelper?.collapseContent()
            rfabHelper = null
            mobileKeyButton?.visibility = View.GONE
        })
    }

    /**
     * Acts at once rather than through the queue.
     */
    fun collapseWithoutAnimation() {
        rfabHelper?.collapseContent(); mobileKeyButton?.endAnimation()
    }

    /**
     * True only when a menu exists and is expanded, so the caller can treat the back press as
     * handled.
     */
    fun onBackPressed(): Boolean = rfabHelper?.let {
        if (it.obtainRFALayout().isExpanded) {
            it.collapseContent()
            true
        } else {
            false
        }
    } ?: false

    override fun onRFACItemLabelClick(position: Int, item: RFACLabelItem<ReservationLock>) {
        startLockScanning(requireNotNull(activity), requireNotNull(item.wrapper))
        // Scanning starts first; the collapse waits one double-tap timeout.
        handler.postDelayed({ collapseWithoutAnimation() }, ViewConfiguration.getDoubleTapTimeout().toLong())
    }

    override fun onRFACItemIconClick(position: Int, item: RFACLabelItem<ReservationLock>) {
        startLockScanning(requireNotNull(activity), requireNotNull(item.wrapper))
        handler.postDelayed({ collapseWithoutAnimation() }, ViewConfiguration.getDoubleTapTimeout().toLong())
    }

    /**
     * Dismisses the prompt only while it is revealing or revealed.
     */
    fun onConfigurationChanged() {
        dismissPromptIfShowing()
    }

    private fun dismissPromptIfShowing() {
        mobileKeyTutorialView?.let {
            if (it.state == MaterialTapTargetPrompt.STATE_REVEALING || it.state == MaterialTapTargetPrompt.STATE_REVEALED) {
                it.dismiss()
            }
        }
    }

    companion object {
        private const val TAG = "MobileKeyButtonHelper"
    }
}
