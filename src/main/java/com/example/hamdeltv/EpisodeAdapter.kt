/*
 * Shows a season's episodes as RecyclerView rows, each with a title and a watch-progress bar, and
 * opens PlayerActivity with the whole season as a playlist when a row is clicked. On each bind,
 * HistoryManager is asked for the saved position and duration, first by episode ID and then by
 * trimmed link. Their ratio sets the width of the fill bar. When a row gains focus it grows and
 * scrolls the nearest NestedScrollView ancestor so the row sits in the middle.
 */
package com.example.hamdeltv

import android.content.Intent
import android.graphics.Rect
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView

class EpisodeAdapter(
    private val episodes: List<EpisodeModel>,
    private val seriesId: Int,
    private val posterUrl: String?,
    private val allEpisodeUrls: ArrayList<String>,
    private val seasonName: String
) : RecyclerView.Adapter<EpisodeAdapter.EpisodeViewHolder>() {

    class EpisodeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val txtTitle: TextView = itemView.findViewById(R.id.txtEpisodeTitle)
        val viewFill: View = itemView.findViewById(R.id.viewProgressFill) // نوار پیشرفت تماشای قسمت
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EpisodeViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_episode, parent, false)
        return EpisodeViewHolder(view)
    }

    override fun onBindViewHolder(holder: EpisodeViewHolder, position: Int) {
        val episode = episodes[position]
        // A null name falls back to a label built from the position plus one, so position 0 gets
        // number 1.
        holder.txtTitle.text = episode.episodeName ?: "قسمت ${position + 1}"

        val context = holder.itemView.context
        // A new HistoryManager is created on every bind.
        val historyManager = HistoryManager(context)

        val safeLink = episode.safeLink
        val epId = episode.id
        
        var pos = 0L
        var dur = 0L

        // An ID of null or 0 counts as missing, so the ID lookup is skipped.
        if (epId != null && epId != 0) {
            val safeId = epId.toString()
            pos = historyManager.getSavedPosition(safeId)
            dur = historyManager.getDuration(safeId)
        }

        // Fall back to the link as key when nothing is stored under the ID
        if (pos == 0L && safeLink.isNotEmpty()) {
            // The test checks only pos, so a duration stored under the ID is replaced whenever the
            // position under the ID is 0.
            pos = historyManager.getSavedPosition(safeLink)
            dur = historyManager.getDuration(safeLink)
        }
        
        if (pos > 0 && dur > 0) {
            holder.viewFill.visibility = View.VISIBLE
            // Example: pos 30000 and dur 120000 give 25; coerceAtMost caps it at 100 when pos is
            // larger than dur.
            val percentage = ((pos.toFloat() / dur.toFloat()) * 100).toInt().coerceAtMost(100)
            // The bar is at most 140dp wide: with density 2, maxWidth is 280 px, so 25% gives a
            // width of 70 px.
            val maxWidth = (140 * context.resources.displayMetrics.density).toInt()
            val targetWidth = (maxWidth * percentage) / 100
            val lp = holder.viewFill.layoutParams
            lp.width = targetWidth
            holder.viewFill.layoutParams = lp
        } else {
            // Recycled holders may still show an earlier bar, so it is hidden explicitly when
            // there is no progress.
            holder.viewFill.visibility = View.GONE
        }

        holder.itemView.setOnClickListener {
            val intent = Intent(context, PlayerActivity::class.java)
            intent.putExtra("VIDEO_URL", if (safeLink.isNotEmpty()) safeLink else "empty_link")

            // An episode without a usable ID sends the series ID as VIDEO_ID instead.
            val correctId = if (episode.id != null && episode.id != 0) {
                episode.id
            } else {
                seriesId
            }

            intent.putExtra("VIDEO_ID", correctId)
            intent.putExtra("EXTRA_SERIES_ID", seriesId)

            // عنوان به صورت «فصل - قسمت»
            val combinedTitle = "$seasonName - ${episode.episodeName ?: "قسمت ${position + 1}"}"
            intent.putExtra("EXTRA_TITLE", combinedTitle)
            intent.putExtra("EXTRA_POSTER", posterUrl)
            intent.putExtra("VIDEO_INDEX", position)
            intent.putStringArrayListExtra("VIDEO_PLAYLIST", allEpisodeUrls)
            
            // VIDEO_IDS follows the order of episodes and uses 0 for any null ID.
            val allIds = ArrayList<Int>()
            for (ep in episodes) {
                allIds.add(ep.id ?: 0)
            }
            intent.putIntegerArrayListExtra("VIDEO_IDS", allIds)

            context.startActivity(intent)
        }

        holder.itemView.setOnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                v.animate().scaleX(1.1f).scaleY(1.1f).setDuration(150).start()
                v.elevation = 6f
                scrollToCenter(v) // وسط آوردن قسمت هنگام فوکوس
            } else {
                v.animate().scaleX(1.0f).scaleY(1.0f).setDuration(150).start()
                v.elevation = 2f
            }
        }
    }

    override fun getItemCount(): Int = episodes.size

    // اسکرول نزدیک‌ترین NestedScrollView والد تا آیتم در وسط قرار گیرد
    private fun scrollToCenter(view: View) {
        try {
            var parentView = view.parent
            while (parentView != null) {
                if (parentView is NestedScrollView) {
                    val scrollView = parentView
                    val rect = Rect()
                    view.getDrawingRect(rect)
                    scrollView.offsetDescendantRectToMyCoords(view, rect)
                    // Centres the row: a rect.top of 900, a scroll height of 600 and a view height
                    // of 100 give 900 - 300 + 50 = 650.
                    val scrollY = rect.top - (scrollView.height / 2) + (view.height / 2)
                    scrollView.smoothScrollTo(0, scrollY)
                    // Only the closest NestedScrollView ancestor is scrolled.
                    break
                }
                parentView = parentView.parent
            }
        } catch (e: Exception) { }
    }
}
