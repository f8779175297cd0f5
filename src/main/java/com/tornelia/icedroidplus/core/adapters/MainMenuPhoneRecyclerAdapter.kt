/*
 * Turns a list of DataRow values into views for the phone main menu. getItemViewType maps each row
 * kind to a number, onCreateViewHolder builds a bare view for that number in code, and
 * onBindViewHolder fills it. Menu rows share the width between their names, carousel rows scroll
 * horizontally, checkerboard rows bind a card layout and the footer is a thin divider. Every tap
 * calls the listener's determineMenuAction with false.
 */
package com.tornelia.icedroidplus.core.adapters

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import com.tornelia.icedroidplus.core.R
import com.tornelia.icedroidplus.core.domain.CardMenu
import com.tornelia.icedroidplus.core.domain.GenericMenu
import com.tornelia.icedroidplus.core.utility.listeners.MainMenuItemClickListener
import com.tornelia.icedroidplus.core.widget.CheckerboardMenuRowLayout
import com.tornelia.icedroidplus.core.widget.CheckerboardMenuRowLayout.Direction

/**
 * The phone main menu's rows, one view type a row kind; a tapped menu goes to the listener.
 */
class MainMenuPhoneRecyclerAdapter(private val activity: Activity, private val listener: MainMenuItemClickListener) :
        ListAdapter<MainMenuPhoneRecyclerAdapter.DataRow, RecyclerView.ViewHolder>(DIFF) {

    /**
     * Data classes compare by their fields, and the DIFF callback depends on that; the footer is a
     * single object, so all footers are equal.
     */
    sealed class DataRow {
        data class MenuItemsRow(val menus: List<GenericMenu>) : DataRow()
        data class CheckerboardRow(val menu: CardMenu, val direction: Direction) : DataRow()
        object CheckerboardFooterRow : DataRow()
        data class CarouselRow(val menus: List<CardMenu>) : DataRow()
    }

    private class Holder(view: View) : RecyclerView.ViewHolder(view)

    /**
     * These numbers must match the branches in onCreateViewHolder: 0 menu row, 1 checkerboard, 2
     * footer, 3 carousel.
     */
    override fun getItemViewType(position: Int): Int = when (getItem(position)) {
        is DataRow.MenuItemsRow -> 0
        is DataRow.CheckerboardRow -> 1
        DataRow.CheckerboardFooterRow -> 2
        is DataRow.CarouselRow -> 3
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // With a density of 2.0 the footer is 2 px high; with a density of 0.75, toInt gives 0 and
        // coerceAtLeast raises it to 1 px.
        val density = activity.resources.displayMetrics.density
        val view = when (viewType) {
            1 -> CheckerboardMenuRowLayout(activity)
            2 -> View(activity).apply {
                setBackgroundResource(R.color.button_bg_pressed)
                layoutParams = RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, density.toInt().coerceAtLeast(1))
            }
            // The scroll view holds a single LinearLayout, which onBindViewHolder reaches as child
            // 0 for carousel rows.
            3 -> HorizontalScrollView(activity).apply { addView(LinearLayout(activity)) }
            else -> LinearLayout(activity)
        }
        // Only the footer sets its own height; every other row gets the full width and wraps its
        // content.
        if (view.layoutParams == null) {
            view.layoutParams = RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT)
        }
        return Holder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Each cast depends on onCreateViewHolder having built that view type for the same row
        // kind.
        when (val row = getItem(position)) {
            is DataRow.MenuItemsRow -> bindMenus(holder.itemView as LinearLayout, row.menus, 1f)
            is DataRow.CheckerboardRow -> (holder.itemView as CheckerboardMenuRowLayout).apply {
                bind(row.menu, row.direction)
                // The whole checkerboard row is a single tap target for its menu.
                setOnClickListener { listener.determineMenuAction(row.menu, false) }
            }
            // The footer divider has nothing to bind.
            DataRow.CheckerboardFooterRow -> Unit
            is DataRow.CarouselRow -> bindMenus((holder.itemView as HorizontalScrollView).getChildAt(0) as LinearLayout, row.menus, 0f)
        }
    }

    /**
     * One tappable name per menu; a weight of 1 shares the row's width between them.
     */
    private fun bindMenus(row: LinearLayout, menus: List<GenericMenu>, weight: Float) {
        // 16 dp of padding; with a density of 3.0 that is 48 px on each side.
        val padding = (16 * activity.resources.displayMetrics.density).toInt()
        // A recycled row still holds its old children, so they are removed before this row's menus
        // are added.
        row.removeAllViews()
        menus.forEach { menu ->
            row.addView(TextView(activity).apply {
                text = menu.name
                textSize = 16f
                setPadding(padding, padding, padding, padding)
                setOnClickListener { listener.determineMenuAction(menu, false) }
            }, LinearLayout.LayoutParams(if (weight > 0) 0 else LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, weight))
        }
    }

    companion object {
        /**
         * Both checks use plain equality, so a row whose content changed counts as removed and
         * inserted rather than updated.
         */
        private val DIFF = object : DiffUtil.ItemCallback<DataRow>() {
            override fun areItemsTheSame(oldItem: DataRow, newItem: DataRow) = oldItem == newItem
            override fun areContentsTheSame(oldItem: DataRow, newItem: DataRow) = oldItem == newItem
        }
    }
}
