/*
 * Shows one row per season with its name and, when the season has episodes, a horizontal nested
 * list run by an EpisodeAdapter that is built fresh on each bind. The seriesId and posterUrl given
 * to this adapter pass unchanged to every EpisodeAdapter, along with the season's display name and
 * the safeLink of each episode in list order.
 */
package com.example.hamdeltv

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class SeasonAdapter(
    private val seasons: List<SeasonModel>?,
    private val seriesId: Int,
    private val posterUrl: String?
) : RecyclerView.Adapter<SeasonAdapter.SeasonViewHolder>() {

    override fun getItemCount(): Int {
        return seasons?.size ?: 0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SeasonViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_season, parent, false)
        return SeasonViewHolder(view)
    }

    override fun onBindViewHolder(holder: SeasonViewHolder, position: Int) {
        // ✅ چک کردن Null
        if (seasons == null) return
        // getOrNull skips the bind when the position is past the list end, for example position 5
        // with 3 seasons.
        val season = seasons.getOrNull(position) ?: return

        // اگر season-name وجود نداشت، "فصل 1"، "فصل 2" و ... پشت سر هم نمایش داده می‌شود
        val safeSeasonName = season.seasonName?.trim() ?: "فصل ${position + 1}"
        // The same name goes to EpisodeAdapter; a blank but non-null name stays empty after trim,
        // because only null gets the numbered fallback.
        holder.txtSeasonName.text = safeSeasonName

        val displayEpisodes = season.episodes
        // Built on each bind and index-aligned with displayEpisodes, so URL i belongs to episode
        // i.
        val displayAllUrls = arrayListOf<String>()

        if (displayEpisodes != null && displayEpisodes.isNotEmpty()) {
            holder.rvEpisodes.visibility = View.VISIBLE

            // استخراج لینک‌های امن
            for (ep in displayEpisodes) {
                displayAllUrls.add(ep.safeLink)
            }

            // ارسال مدل 5تایی به EpisodeAdapter
            val episodeAdapter = EpisodeAdapter(
                episodes = displayEpisodes,
                seriesId = seriesId,
                posterUrl = posterUrl,
                allEpisodeUrls = displayAllUrls,
                seasonName = safeSeasonName
            )
            // A new layout manager and adapter are set on each bind, because recycled holders
            // would otherwise keep the previous season's episodes.
            holder.rvEpisodes.layoutManager = LinearLayoutManager(holder.itemView.context, LinearLayoutManager.HORIZONTAL, false)
            holder.rvEpisodes.adapter = episodeAdapter
        } else {
            // Only hidden: an adapter set by an earlier bind stays attached to this recycled
            // holder.
            holder.rvEpisodes.visibility = View.GONE
        }
    }

    class SeasonViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val txtSeasonName: TextView = itemView.findViewById(R.id.txtSeasonName)
        val rvEpisodes: RecyclerView = itemView.findViewById(R.id.rvEpisodes)
    }
}
