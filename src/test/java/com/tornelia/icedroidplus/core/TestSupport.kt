package com.tornelia.icedroidplus.core

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import java.time.Duration

import org.junit.Assert.assertTrue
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
