package com.tornelia.icedroidplus.core

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView

import com.tornelia.icedroidplus.core.activities.StoreIceActivity
import com.tornelia.icedroidplus.core.application.IceApp
import com.tornelia.icedroidplus.core.enums.StoreType

import java.time.Duration

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Runs the main looper, whose tasks Robolectric holds, until the condition holds (background work
 * posts to it), failing after 10 s. Each round advances the clock by 10 ms, as delayed messages
 * (also those of background loopers) wait for it.
 */
fun waitFor(condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (true) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
        if (condition()) return
        assertTrue("timed out", System.currentTimeMillis() < end)
        Thread.sleep(20)
    }
}

/** The texts of the shown TextViews (buttons too) under the view, in layout order. */
fun shownTexts(view: View): List<String> = when {
    !view.isShown -> emptyList()
    view is TextView -> listOf(view.text.toString())
    view is ViewGroup -> (0 until view.childCount).flatMap { shownTexts(view.getChildAt(it)) }
    else -> emptyList()
}

/** The shown TextView under the view whose text is the given one. */
fun findByText(view: View, text: String): View? = when {
    !view.isShown -> null
    view is TextView && view.text.toString() == text -> view
    view is ViewGroup -> (0 until view.childCount).asSequence().mapNotNull { findByText(view.getChildAt(it), text) }.firstOrNull()
    else -> null
}

/** Asserts that the activity started StoreIceActivity for the store, and returns its intent. */
fun assertStoreOpened(activity: Activity, type: StoreType, storeId: String): Intent {
    val intent = shadowOf(activity).nextStartedActivity
    assertEquals(StoreIceActivity::class.java.name, intent.component!!.className)
    assertEquals(type, intent.getSerializableExtra(StoreIceActivity.EXTRA_STORE_TYPE))
    assertEquals(storeId, intent.getStringExtra(StoreIceActivity.EXTRA_STORE_ID))
    return intent
}

/** Stores a reservation lock per label, ids lock-0, lock-1, ... */
fun storeLocks(vararg labels: String) {
    val database = (RuntimeEnvironment.getApplication() as IceApp).iceAllatroGlue.reservationLockDatabase.openHelper.writableDatabase
    labels.forEachIndexed { i, label -> database.execSQL("INSERT INTO reservation_lock (lockId, label) VALUES (?, ?)", arrayOf("lock-$i", label)) }
}

/** The tap target prompt shown in the window, if one is. */
fun shownPrompt(window: Window): View? = (window.decorView as ViewGroup).let { decor ->
    (0 until decor.childCount).map { decor.getChildAt(it) }.firstOrNull { it.javaClass.simpleName == "PromptView" }
}

/** Touches the prompt beside its focal point, as a user does to leave it. */
fun pressPrompt(prompt: View) {
    prompt.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
}
