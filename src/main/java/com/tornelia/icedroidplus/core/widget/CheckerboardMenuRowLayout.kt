/*
 * A horizontal row in which the image and the name each take half the width through equal weights.
 * bind sets the name and re-adds the two children in the order the direction asks for, so one row
 * can be rebound to either side.
 */
package com.tornelia.icedroidplus.core.widget

import android.content.Context
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.tornelia.icedroidplus.core.R
import com.tornelia.icedroidplus.core.domain.GenericMenu

/**
 * A main menu row of the menu's image and its name: LTR puts the image on the left, RTL on the
 * right.
 */
class CheckerboardMenuRowLayout(context: Context) : LinearLayout(context) {

    enum class Direction { RTL, LTR }

    private val image = ImageView(context).apply { setImageResource(R.drawable.menu_placeholder); scaleType = ImageView.ScaleType.CENTER_CROP }
    private val name = TextView(context).apply { gravity = Gravity.CENTER; textSize = 18f }

    init {
        // dp to pixels: 8 dp at density 2.0 gives 16 px on each side.
        val padding = (8 * resources.displayMetrics.density).toInt()
        setPadding(padding, padding, padding, padding)
        // Zero width with weight 1 splits the row evenly with the name; the image is 96 dp tall,
        // for example 288 px at density 3.0.
        image.layoutParams = LayoutParams(0, (96 * resources.displayMetrics.density).toInt(), 1f)
        name.layoutParams = LayoutParams(0, LayoutParams.MATCH_PARENT, 1f)
    }

    fun bind(menu: GenericMenu, direction: Direction) {
        name.text = menu.name
        // Removing first keeps a view from being added twice, which throws because a view can have
        // only one parent.
        removeAllViews()
        (if (direction == Direction.LTR) listOf(image, name) else listOf(name, image)).forEach { addView(it) }
    }
}
