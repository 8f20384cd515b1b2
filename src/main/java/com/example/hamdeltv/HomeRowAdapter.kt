/*
 * Renders the home screen's rows, each with a title, a shimmer overlay and a horizontal list of
 * movies. A row that is not loaded shows six placeholder MovieModel(-1) items under a running
 * shimmer. While its isLoading flag is false, it also calls onFetchData with the row and its
 * position. Once the row is marked loaded and notified with a payload, the row's own MovieAdapter
 * is given the movies in place. All inner lists share one view pool. Each row's scroll state is
 * saved on recycle and restored, keyed by adapter position, on the next loaded bind.
 */
package com.example.hamdeltv

import android.content.Context
import android.os.Parcelable
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView
import com.facebook.shimmer.ShimmerFrameLayout

class HomeRowAdapter(
    private val rows: List<HomeRowModel>,
    private val onFetchData: (HomeRowModel, Int) -> Unit,
    private val onMoreClick: (HomeRowModel) -> Unit
) : RecyclerView.Adapter<HomeRowAdapter.RowViewHolder>() {

    /**
     * Holds up to 20 recycled views of view type 0 and is shared by every inner list in
     * onCreateViewHolder, so a view scrolled out of one row can be reused in another.
     */
    private val viewPool = RecyclerView.RecycledViewPool().apply {
        setMaxRecycledViews(0, 20)
    }
    /**
     * Keyed by adapter position, not by row id, so a saved state belongs to whichever row is at
     * that position when it is restored.
     */
    private val scrollStates = HashMap<Int, Parcelable?>()

    // LayoutManager که آیتم مقصد را با اسکرول نرم در مرکز قرار می‌دهد
    class CenterLayoutManager(context: Context, orientation: Int, reverseLayout: Boolean) : LinearLayoutManager(context, orientation, reverseLayout) {
        override fun smoothScrollToPosition(recyclerView: RecyclerView, state: RecyclerView.State, position: Int) {
            val smoothScroller = object : LinearSmoothScroller(recyclerView.context) {
                // Returns the distance that brings the item's center onto the list's center,
                // ignoring snapPreference. For example, a view at 100..300 in a box of 0..1000 has
                // centers 200 and 500, so it moves by 300.
                override fun calculateDtToFit(viewStart: Int, viewEnd: Int, boxStart: Int, boxEnd: Int, snapPreference: Int): Int {
                    val viewCenter = viewStart + (viewEnd - viewStart) / 2
                    val boxCenter = boxStart + (boxEnd - boxStart) / 2
                    return boxCenter - viewCenter
                }

                // تنظیم سرعت لغزش (میلی‌ثانیه برای هر پیکسل)
                override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics): Float {
                    // Smaller values scroll faster; at 320 dpi this gives 0.4 / 320 = 0.00125 ms
                    // per pixel.
                    return 0.4f / displayMetrics.densityDpi
                }
            }
            smoothScroller.targetPosition = position
            startSmoothScroll(smoothScroller)
        }
    }

    class RowViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val txtTitle: TextView = itemView.findViewById(R.id.txtRowTitle)
        val rvRowList: RecyclerView = itemView.findViewById(R.id.rvRowList)
        val shimmer: ShimmerFrameLayout = itemView.findViewById(R.id.rowShimmer)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RowViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.row_section, parent, false)
        val holder = RowViewHolder(view)

        // استفاده از CenterLayoutManager
        holder.rvRowList.layoutManager = CenterLayoutManager(parent.context, LinearLayoutManager.HORIZONTAL, false).apply {
            // Lets the outer list prefetch six inner items when a row is about to appear, the same
            // count as the placeholders bindRow creates.
            initialPrefetchItemCount = 6
        }

        holder.rvRowList.setRecycledViewPool(viewPool)
        holder.rvRowList.setHasFixedSize(true)
        // No item animator, so swapping placeholders for movies redraws without change animations.
        holder.rvRowList.itemAnimator = null
        holder.rvRowList.isNestedScrollingEnabled = false
        // The inner list never takes focus itself; with FOCUS_AFTER_DESCENDANTS, focus goes to its
        // item views.
        holder.rvRowList.isFocusable = false
        holder.rvRowList.descendantFocusability = ViewGroup.FOCUS_AFTER_DESCENDANTS

        return holder
    }

    override fun onViewRecycled(holder: RowViewHolder) {
        super.onViewRecycled(holder)
        // If the row is no longer in the adapter, the position is NO_POSITION and its scroll state
        // is not saved.
        val pos = holder.bindingAdapterPosition
        if (pos != RecyclerView.NO_POSITION) {
            holder.rvRowList.layoutManager?.let { lm ->
                scrollStates[pos] = lm.onSaveInstanceState()
            }
        }
    }

    override fun onBindViewHolder(holder: RowViewHolder, position: Int, payloads: MutableList<Any>) {
        if (payloads.isNotEmpty()) {
            val row = rows[position]
            val adapter = holder.rvRowList.adapter
            // A payload bind only swaps movies into this row's own MovieAdapter; any other case,
            // such as the placeholder adapter, falls through to a full bind.
            if (row.isLoaded && adapter is MovieAdapter && holder.rvRowList.tag === row) {
                adapter.updateMovies(row.movies)
                holder.shimmer.stopShimmer()
                holder.shimmer.visibility = View.GONE
                return
            }
        }
        // The default implementation calls the two-argument onBindViewHolder, so an unmatched
        // payload ends in a full bindRow.
        super.onBindViewHolder(holder, position, payloads)
    }

    override fun onBindViewHolder(holder: RowViewHolder, position: Int) {
        bindRow(holder, position)
    }

    private fun bindRow(holder: RowViewHolder, position: Int) {
        val row = rows[position]

        holder.txtTitle.text = row.title
        holder.txtTitle.visibility = View.VISIBLE

        // منطق Direction برای همه رفتار یکسانی دارد
        holder.rvRowList.layoutDirection = View.LAYOUT_DIRECTION_LTR
        holder.rvRowList.visibility = View.VISIBLE

        // A loaded row with no posts shows its title over an empty list, not placeholders.
        if (row.isLoaded) {
            if (holder.shimmer.visibility == View.VISIBLE) {
                holder.shimmer.stopShimmer()
                holder.shimmer.visibility = View.GONE
            }

            // Rows of type "RECENT" get no "more" end card. This flag is only read when a new
            // adapter is built.
            val showMore = row.type != "RECENT"
            val adapter = holder.rvRowList.adapter

            // Only the adapter built for this row is reused: the placeholder one has no "more" card
            // and a recycled one would open another row.
            if (adapter is MovieAdapter && holder.rvRowList.tag === row) {
                // The adapter is refreshed when its item count differs from the row's movies, or
                // when its first id is negative, the same test the placeholder branch uses to
                // recognise leftover placeholders.
                if (adapter.itemCount != row.movies.size || (adapter.itemCount > 0 && adapter.getItemId(0) < 0)) {
                    adapter.updateMovies(row.movies)
                }
            } else {
                // The movies are copied into a new mutable list, and the "more" callback captures
                // this row. The tag then records the row, and both bind paths check it by
                // identity.
                val newAdapter = MovieAdapter(row.movies.toMutableList(), showMore, isGrid = false) { onMoreClick(row) }
                // The inner list's saved state is not restored until this adapter has items.
                newAdapter.stateRestorationPolicy = RecyclerView.Adapter.StateRestorationPolicy.PREVENT_WHEN_EMPTY
                holder.rvRowList.adapter = newAdapter
                holder.rvRowList.tag = row
            }

            // Entries stay in the map, so the same saved state is reapplied on every loaded bind
            // at this position until a later recycle overwrites it.
            if (scrollStates.containsKey(position)) {
                holder.rvRowList.layoutManager?.onRestoreInstanceState(scrollStates[position])
            }

        } else {
            val dummyList = ArrayList<MovieModel>()
            for (i in 0 until 6) dummyList.add(MovieModel(-1))

            val adapter = holder.rvRowList.adapter
            if (adapter is MovieAdapter) {
                // Placeholders are swapped in only when the adapter is empty or its first id is
                // non-negative, meaning it does not already hold placeholders. The tag is left as
                // it was.
                if (adapter.itemCount == 0 || adapter.getItemId(0) >= 0) {
                    adapter.updateMovies(dummyList)
                }
            } else {
                val placeholderAdapter = MovieAdapter(dummyList, showMoreEndCard = false, isGrid = false)
                holder.rvRowList.adapter = placeholderAdapter
            }

            holder.shimmer.visibility = View.VISIBLE
            holder.shimmer.startShimmer()

            // Fetch is requested only once per row: isLoading blocks repeat calls while a request
            // is in flight, and a loaded row takes the branch above.
            if (!row.isLoading) {
                onFetchData(row, position)
            }
        }
    }

    override fun getItemCount(): Int = rows.size

    override fun getItemId(position: Int): Long {
        val row = rows[position]
        // Each row's id is returned as its stable item id.
        return row.id.toLong()
    }
}
