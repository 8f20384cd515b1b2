package com.example.hamdeltv

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

class SmartRecyclerView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : RecyclerView(context, attrs, defStyle) {

    /**
     * Children get focus first, and the list itself can take focus only when no child accepts it.
     */
    init {
        // Settings taake focus sahi kaam kare aur animation na aaye
        descendantFocusability = ViewGroup.FOCUS_AFTER_DESCENDANTS
        isFocusable = true
        isFocusableInTouchMode = true

        // --- ANTI-FLICKER: Animation disable karein ---
        itemAnimator = null
    }

    // --- ANTI-JUMP: Jab tak layout badal raha hai, focus lena mana karein ---
    override fun requestChildFocus(child: View?, focused: View?) {
        // Agar RecyclerView ka layout recalculate ho raha hai
        // to wo focus change nahi hone dega
        if (isLayoutRequested) return
        // Focus requests made while a layout is pending are dropped, so items do not jump while
        // positions are being recomputed.
        super.requestChildFocus(child, focused)
    }

    // --- STABILITY HOOK ---
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        // Layout update se PEHLE focus save karein
        val focused = findFocus()
        // The focused view is captured before layout because relayout can take focus away from it.
        super.onLayout(changed, l, t, r, b)

        // Layout update ke FORAN BAAD focus wapis lagayen
        if (focused != null && !focused.hasFocus()) {
            // Focus is restored only if layout actually cleared it, which avoids an extra focus
            // event.
            focused.requestFocus()
        }
    }

    override fun focusSearch(focused: View?, direction: Int): View? {
        val lm = layoutManager

        if (focused != null && lm != null) {
            // Focused item ki position
            val position = lm.getPosition(focused)
            val itemCount = adapter?.itemCount ?: 0

            // SMART LOGIC: Agar ham RIGHT (66) dabaiin aur ye Aakhri item hai
            if (direction == View.FOCUS_RIGHT && position == itemCount - 1) {
                // Jump nahi karegi, yahi pa focus rakhe gi jahan ho
                return focused
            }
        }

        // Normal navigation chalti rahegi (idhar udhar walay items pa)
        return super.focusSearch(focused, direction)
    }
}
