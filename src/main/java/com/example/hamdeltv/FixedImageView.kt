package com.example.hamdeltv

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/**
 * An ImageView that ignores layout requests once it has a size,
 * so drawable changes do not trigger new layout passes.
 *
 * Use this in RecyclerView items to prevent drawable-based
 * layout recalculations.
 */
class FixedImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    /**
     * Once the view has a size, a new drawable keeps the current size. A view that must change
     * size after its first layout will not be laid out again.
     */
    override fun requestLayout() {
        // Only relay layout request if the view hasn't been measured yet.
        // Once width/height are set (after first layout pass), ignore all
        // subsequent layout requests.
        val alreadyMeasured = width > 0 && height > 0
        if (!alreadyMeasured) {
            super.requestLayout()
        }
    }
}
