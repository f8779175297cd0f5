/*
 * Keeps the animator set the library passes to its expand or collapse hook, so callers can end
 * whichever of those animations ran last. Each override calls super before it stores the set.
 */
package com.tornelia.icedroidplus.core.widget

import android.animation.AnimatorSet
import android.content.Context
import android.util.AttributeSet

import com.wangjie.rapidfloatingactionbutton.RapidFloatingActionButton

/**
 * A RapidFloatingActionButton whose running expand or collapse animation can be ended at once.
 */
class RapidFloatingActionButtonPlus @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
        RapidFloatingActionButton(context, attrs) {

    private var animatorSet: AnimatorSet? = null

    override fun onExpandAnimator(animatorSet: AnimatorSet) {
        super.onExpandAnimator(animatorSet)
        this.animatorSet = animatorSet
    }

    override fun onCollapseAnimator(animatorSet: AnimatorSet) {
        super.onCollapseAnimator(animatorSet)
        this.animatorSet = animatorSet
    }

    fun endAnimation() {
        // Does nothing until the first expand or collapse hook has run.
        animatorSet?.end()
    }
}
