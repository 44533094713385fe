/*
 * getItemOffsets and onDraw use the same two predicates, so each divider is drawn exactly in the
 * gap reserved for it.
 */
package me.welretor.ui.util

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Draws a divider below each row, and optionally above the first and below the last. A null
 * divider takes the theme's list divider.
 */
class DividerItemDecoration(
    context: Context,
    divider: Drawable?,
    private val showFirstDivider: Boolean,
    private val showLastDivider: Boolean
) : RecyclerView.ItemDecoration() {

    /**
     * The typed array is recycled once the drawable is read; requireNotNull throws if the theme
     * has no list divider.
     */
    private val divider: Drawable = divider ?: context.obtainStyledAttributes(intArrayOf(android.R.attr.listDivider)).run {
        val themeDivider = requireNotNull(getDrawable(0))
        recycle()
        themeDivider
    }

    private fun hasDividerAbove(position: Int) = position == 0 && showFirstDivider

    private fun hasDividerBelow(position: Int, parent: RecyclerView): Boolean {
        val count = parent.adapter?.itemCount ?: 0
        // NO_POSITION, given for a view being removed, gets no divider. With 5 items, positions 0
        // to 3 always get one and position 4 only when showLastDivider is set; no adapter counts
        // as 0 items.
        return position != RecyclerView.NO_POSITION && (position < count - 1 || showLastDivider)
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (hasDividerAbove(position)) outRect.top = divider.intrinsicHeight
        if (hasDividerBelow(position, parent)) outRect.bottom = divider.intrinsicHeight
    }

    override fun onDraw(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            val position = parent.getChildAdapterPosition(child)
            // The top divider fills the offset reserved above the first row, ending at its top
            // edge.
            if (hasDividerAbove(position)) drawDivider(canvas, parent, child.top - divider.intrinsicHeight)
            if (hasDividerBelow(position, parent)) drawDivider(canvas, parent, child.bottom)
        }
    }

    private fun drawDivider(canvas: Canvas, parent: RecyclerView, top: Int) {
        // Spans the width inside the parent's horizontal padding.
        divider.setBounds(parent.paddingLeft, top, parent.width - parent.paddingRight, top + divider.intrinsicHeight)
        divider.draw(canvas)
    }
}
