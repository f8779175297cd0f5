package com.tornelia.icedroidplus.core

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View

import com.tornelia.icedroidplus.core.activities.MainIceActivity
import com.tornelia.icedroidplus.core.global.utility.GlobalSettings
import com.tornelia.icedroidplus.ics.IcsStandIn

import java.io.File

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * Starts the app as a user does: MainIceActivity, launched under Robolectric against the ICS
 * stand-in. Prints the texts each screen shows and saves a PNG of it under target/. Not part of the
 * test run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class StartApp {

    @Test
    fun start() {
        IcsStandIn(IcsStandIn.DATA_FILE).use { ics ->
            GlobalSettings.getInstance().icsUrl = ics.url()
            val activity = Robolectric.buildActivity(MainIceActivity::class.java).setup().get()
            show(activity, "welcome")

            activity.findViewById<View>(R.id.onboard_continue).performClick()
            waitFor { activity.findViewById<View>(R.id.menusProgressIndicator)?.isShown == false }
            show(activity, "main-menu")
        }
    }

    private fun show(activity: Activity, name: String) {
        shadowOf(Looper.getMainLooper()).idle()
        val root = activity.window.decorView
        println("== $name screen ==")
        shownTexts(root).filter { it.isNotBlank() }.forEach { println(it) }
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val file = File("target/start-$name.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("saved ${file.path}")
    }
}
