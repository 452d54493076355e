/*
 * Builds a draggable floating control that is either a single round button or a vertical panel of
 * three icon buttons, both centred inside this FrameLayout and sized from dp values. Tapping the
 * single button calls expand, which hides it and fades the panel in, and collapse fades the panel
 * out again. Touches go through handleTouch, which moves the whole drawer by rewriting its margins
 * in the parent. handleTouch also sets isDragging, the shared flag that the click paths check so
 * that a drag is not also treated as a tap.
 */
package com.ic.game.ui

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.TypedValue
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import com.ic.app.DialogSupplier
import com.ic.app.R
import kotlin.math.max
import kotlin.math.min

/**
 * onHomeClick and onWalletClick are invoked from the companion helpers, which skip them while
 * isDragging is true and return Unit in place of a null result.
 */
class FloatingDrawer(
    context: Context,
    private val onHomeClick: () -> Any? = DialogSupplier(5),
    private val onWalletClick: () -> Any? = DialogSupplier(6),
    private val onDownClick: () -> Any? = DialogSupplier(7)
) : FrameLayout(context) {

    /**
     * Static entry points that reach private state and methods; each click helper does nothing and
     * returns Unit while a drag is active, and the two touch helpers ignore the view argument and
     * pass only the event on.
     */
    companion object {
        @JvmStatic fun defaultHomeClick(): Any = Unit
        @JvmStatic fun defaultWalletClick(): Any = Unit
        @JvmStatic fun defaultDownClick(): Any = Unit
        @JvmStatic fun showCollapsedButton(drawer: FloatingDrawer) = drawer.showCollapsedButton()
        @JvmStatic fun clearDragging(drawer: FloatingDrawer) { drawer.isDragging = false }
        @JvmStatic fun onDownClickIfIdle(drawer: FloatingDrawer): Any = if (!drawer.isDragging) drawer.collapse() else Unit
        @JvmStatic fun onHomeClickIfIdle(drawer: FloatingDrawer): Any = if (!drawer.isDragging) drawer.onHomeClick() ?: Unit else Unit
        @JvmStatic fun onWalletClicked(drawer: FloatingDrawer): Any = if (!drawer.isDragging) drawer.onWalletClick() ?: Unit else Unit
        @JvmStatic fun onExpandedTouch(drawer: FloatingDrawer, view: View, event: MotionEvent) = drawer.handleTouch(event)
        @JvmStatic fun onCollapsedTouch(drawer: FloatingDrawer, view: View, event: MotionEvent) = drawer.handleTouch(event)
    }
    
    // Button dimensions
    private val buttonSize = dpToPx(50) // 50dp button size
    /**
     * 54dp leaves 2dp on each side of a 50dp button.
     */
    private val containerWidth = dpToPx(54) // Slightly wider than button
    /**
     * Three 50dp buttons take 150dp, leaving 8dp spare inside the rounded panel.
     */
    private val expandedHeight = dpToPx(158) // 3 buttons height
    private val collapsedHeight = dpToPx(54) // Single button height
    
    /**
     * Guards expand and collapse so that repeated calls do nothing.
     */
    private var isExpanded = false
    /**
     * Set once a move passes the 10px threshold and cleared on each new down event; the click
     * paths read it to ignore a tap that ends a drag.
     */
    private var isDragging = false
    /**
     * Raw screen coordinates are used so that the deltas stay correct while the view itself moves
     * under the finger.
     */
    private var lastTouchX = 0f
    private var lastTouchY = 0f
    
    /**
     * Both are assigned in setupViews, called from init, and accessing them earlier would throw.
     */
    private lateinit var collapsedButton: ImageView
    private lateinit var expandedContainer: LinearLayout
    
    init {
        setupViews()
    }
    
    @SuppressLint("ClickableViewAccessibility")
    private fun setupViews() {
        // Create collapsed state button (just up arrow)
        collapsedButton = ImageView(context).apply {
            // The single button takes the container's 54dp box rather than buttonSize, so its
            // footprint matches the width of the panel.
            layoutParams = LayoutParams(containerWidth, collapsedHeight).apply {
                gravity = Gravity.CENTER
            }
            setImageDrawable(ContextCompat.getDrawable(context, R.drawable.circle_up_gray))
            background = createCircleBackground()
            scaleType = ImageView.ScaleType.CENTER
            // Checking isDragging keeps a drag that started on this button from also opening the
            // panel.
            setOnClickListener {
                if (!isDragging) {
                    expand()
                }
            }
            setOnTouchListener(TouchListenerDispatcher(this@FloatingDrawer, 1))
        }
        
        // Create expanded state container with 3 buttons
        expandedContainer = LinearLayout(context).apply {
            layoutParams = LayoutParams(containerWidth, expandedHeight).apply {
                gravity = Gravity.CENTER
            }
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
            background = createRoundedBackground()
            visibility = View.GONE
            // Takes the touch-down, so a drag on the panel's background reaches handleTouch
            isClickable = true
            
            // Add down button (collapse)
            addView(createButton(R.drawable.circle_down_gray, FloatingDrawerThunk(this@FloatingDrawer, 0)))
            
            // Add home button
            addView(createButton(R.drawable.circle_home_blue_gradient, FloatingDrawerThunk(this@FloatingDrawer, 1)))
            
            // Add wallet button
            addView(createButton(R.drawable.circle_wallet_blue_gradient, FloatingDrawerThunk(this@FloatingDrawer, 2)))

            setOnTouchListener(TouchListenerDispatcher(this@FloatingDrawer, 0))
        }
        
        // Added last, the panel draws above the single button; expand and collapse keep only one
        // of them visible.
        addView(collapsedButton)
        addView(expandedContainer)
    }
    
    private fun createButton(drawableRes: Int, onClick: () -> Any?): ImageView {
        return ImageView(context).apply {
            layoutParams = LinearLayout.LayoutParams(buttonSize, buttonSize)
            setImageDrawable(ContextCompat.getDrawable(context, drawableRes))
            scaleType = ImageView.ScaleType.CENTER
            // The callback's return value is discarded.
            setOnClickListener { onClick() }
        }
    }
    
    private fun createCircleBackground(): GradientDrawable {
        return GradientDrawable().apply {
            shape = GradientDrawable.OVAL
            // Color.BLACK is 0xFF000000, so the AND keeps only the top alpha bit, giving
            // 0x80000000, which is black at about half opacity.
            setColor(Color.BLACK and 0x80000000.toInt())
        }
    }
    
    private fun createRoundedBackground(): GradientDrawable {
        return GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            cornerRadius = dpToPx(30).toFloat()
            setColor(Color.BLACK and 0x80000000.toInt())
        }
    }
    
    @SuppressLint("ClickableViewAccessibility")
    private fun handleTouch(event: MotionEvent): Boolean {
        when (event.action) {
            // Returning false lets the view's own handling see the down event, so a plain tap
            // still produces a click.
            MotionEvent.ACTION_DOWN -> {
                isDragging = false
                lastTouchX = event.rawX
                lastTouchY = event.rawY
                return false
            }
            MotionEvent.ACTION_MOVE -> {
                // Deltas are measured from the last accepted point, and moves of 10px or less do
                // not update it, so small jitters add up until one step crosses the threshold.
                val deltaX = event.rawX - lastTouchX
                val deltaY = event.rawY - lastTouchY
                
                if (Math.abs(deltaX) > 10 || Math.abs(deltaY) > 10) {
                    isDragging = true
                    
                    // The cast requires the drawer's layout params to be FrameLayout params.
                    layoutParams = (layoutParams as LayoutParams).apply {
                        // x and y are the view's current position in the parent, so the target
                        // position is that position plus the finger's travel.
                        var newX = (x + deltaX).toInt()
                        var newY = (y + deltaY).toInt()
                        
                        (parent as FrameLayout).let { parent ->
                            val maxX = parent.width - this@FloatingDrawer.width
                            val maxY = parent.height - this@FloatingDrawer.height
                            
                            // Keeps the drawer inside its parent. For example, with a 1000px
                            // parent, a 150px drawer, x at 900 and deltaX of 80, newX is 980,
                            // which is clamped to maxX 850. If the parent is narrower than the
                            // drawer, maxX is negative and the position becomes 0.
                            newX = max(0, min(newX, maxX))
                            newY = max(0, min(newY, maxY))
                        }
                        
                        leftMargin = newX
                        topMargin = newY
                        // NO_GRAVITY makes the margins position the view from the top-left instead
                        // of centring it.
                        gravity = Gravity.NO_GRAVITY
                    }
                    
                    lastTouchX = event.rawX
                    lastTouchY = event.rawY
                    return true
                }
            }
            MotionEvent.ACTION_UP -> {
                val wasDragging = isDragging
                // Reset dragging state after a short delay
                postDelayed(FloatingDrawerRunnable(this, 1), 100)
                // Returning true after a drag consumes the up event, so the view's click listener
                // does not fire; a plain tap returns false and clicks normally.
                return wasDragging
            }
        }
        return false
    }
    
    private fun expand() {
        if (isExpanded) return
        isExpanded = true
        
        // Animate expansion
        collapsedButton.visibility = View.GONE
        // The panel is made visible at alpha 0 and then faded to full over 300ms.
        expandedContainer.visibility = View.VISIBLE
        
        // Fade in animation
        expandedContainer.alpha = 0f
        expandedContainer.animate()
            .alpha(1f)
            .setDuration(300)
            .start()
    }
    
    private fun collapse() {
        if (!isExpanded) return
        // isExpanded is cleared at once, so a second collapse during the 300ms fade returns early.
        isExpanded = false
        
        // Fade out animation
        expandedContainer.animate()
            .alpha(0f)
            .setDuration(300)
            .withEndAction(FloatingDrawerRunnable(this, 0))
            .start()
    }

    private fun showCollapsedButton() {
                // Hides the panel immediately and fades the single button in over 150ms, half the
                // panel's fade time.
                expandedContainer.visibility = View.GONE
                collapsedButton.visibility = View.VISIBLE
                // Fade in collapsed button
                collapsedButton.alpha = 0f
                collapsedButton.animate()
                    .alpha(1f)
                    .setDuration(150)
                    .start()
    }
    
    private fun dpToPx(dp: Int): Int {
        // Scales by screen density and truncates, so at density 2.75, 50dp gives 137.5, which
        // becomes 137px.
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            dp.toFloat(),
            context.resources.displayMetrics
        ).toInt()
    }
}
