/*
 * Builds its three children in code rather than from XML: a white bar holding a back arrow, a
 * centred title and a right-hand image, all placed by FrameLayout gravity. The back arrow and the
 * right image start hidden. setBackOnClickListener and setMainTitleRightDrawable are the only
 * calls that show them, so a toolbar given only a title shows neither.
 */
package com.solralio.baselibrary.weight

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

/**
 * A title bar: the main title in the middle, a back button on the left and an image on the right,
 * each shown once it is given its listener or drawable.
 */
class CustomToolbar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {
    private val backView = TextView(context)
    private val titleView = TextView(context)
    private val rightView = ImageView(context)

    init {
        setBackgroundColor(Color.WHITE)
        // Side of each square button: 48dp turned into pixels, e.g. 144 px at a density of 3.0.
        val size = (48 * resources.displayMetrics.density).toInt()
        backView.text = "<"
        backView.textSize = 20f
        backView.setTextColor(Color.BLACK)
        backView.gravity = Gravity.CENTER
        backView.visibility = View.GONE
        addView(backView, LayoutParams(size, size, Gravity.START or Gravity.CENTER_VERTICAL))
        titleView.textSize = 18f
        titleView.setTextColor(Color.BLACK)
        addView(titleView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        rightView.visibility = View.GONE
        // Padding of a quarter of the side on each edge leaves half the square, 24dp, for the
        // image.
        rightView.setPadding(size / 4, size / 4, size / 4, size / 4)
        addView(rightView, LayoutParams(size, size, Gravity.END or Gravity.CENTER_VERTICAL))
    }

    fun setMainTitle(title: String) {
        titleView.text = title
    }

    fun setMainTitleRightDrawable(resId: Int) {
        rightView.setImageResource(resId)
        rightView.visibility = View.VISIBLE
    }

    /**
     * Does not make the image visible; setMainTitleRightDrawable must also be called before the
     * listener can be reached.
     */
    fun setRightViewOnClickListener(listener: OnClickListener) {
        rightView.setOnClickListener(listener)
    }

    fun setBackOnClickListener(listener: OnClickListener) {
        backView.setOnClickListener(listener)
        backView.visibility = View.VISIBLE
    }
}
