/*
 * Shows each MusicRow as a focusable row with its name and a poster, resolving the poster in one
 * of three ways. The raw poster value is parsed either into a direct URL, which is loaded at once,
 * or into an id. An id is looked up in a cache shared by every adapter instance; on a miss the
 * album's fallback poster is shown while a background request fetches the media's source URL and
 * caches it. The view's tag carries the current id so that a late result is only drawn on the row
 * still showing it.
 */
package com.example.hamdeltv

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import java.util.Collections
import java.util.HashMap
import java.util.HashSet
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MusicTrackAdapter(
    private val tracks: List<MusicRow>,
    private val fallbackPoster: String?, // ✅ پوستر پیش‌فرض آلبوم
    private val onTrackClick: (MusicRow, Int) -> Unit,
    private val onTrackFocus: ((View) -> Unit)? = null
) : RecyclerView.Adapter<MusicTrackAdapter.TrackViewHolder>() {

    companion object {
        /**
         * Maps poster id to resolved URL. It is synchronized because it is written from the IO
         * coroutine and read on the main thread during binding, and entries are only ever added,
         * so a resolved id is never fetched again.
         */
        private val musicPosterCache = Collections.synchronizedMap(HashMap<String, String>())
        /**
         * Ids with a request in flight, so that rebinding the same track does not start a second
         * request. The id is removed in the finally block, so a failed fetch is retried on a later
         * bind.
         */
        private val fetchingIds = Collections.synchronizedSet(HashSet<String>())
    }

    class TrackViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imgPoster: ImageView = itemView.findViewById(R.id.imgTrackPoster)
        val txtName: TextView = itemView.findViewById(R.id.txtTrackName)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TrackViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.item_music_track, parent, false)
        return TrackViewHolder(v)
    }

    override fun onBindViewHolder(holder: TrackViewHolder, position: Int) {
        val track = tracks[position]

        // Unnamed tracks get a label with a 1-based number, so position 4 shows 5.
        holder.txtName.text = track.name ?: "آهنگ ${position + 1}"

        val rawPoster = track.poster
        val directUrl = getDirectPosterUrl(rawPoster)
        val idToFetch = getPosterId(rawPoster)
        // Names the poster id this row now shows, so a fetch for its last track is not loaded here.
        holder.imgPoster.tag = idToFetch

        if (!directUrl.isNullOrEmpty()) {
            loadImage(holder.imgPoster, directUrl)
        } else {
            if (!idToFetch.isNullOrEmpty()) {
                val cachedUrl = musicPosterCache[idToFetch]
                if (cachedUrl != null) {
                    loadImage(holder.imgPoster, cachedUrl)
                } else {
                    // ✅ اگر لینک اختصاصی فایل هنوز لود نشده، فعلاً پوستر آلبوم را بیاور
                    loadImage(holder.imgPoster, fallbackPoster)

                    // When a fetch for this id is already running, this holder keeps the fallback
                    // poster until it is rebound after the URL has been cached.
                    if (!fetchingIds.contains(idToFetch)) {
                        fetchPosterUrl(holder, idToFetch)
                    }
                }
            } else {
                // ✅ اگر ترک پوستر مخصوص نداشت، پوستر آلبوم را بیاور
                loadImage(holder.imgPoster, fallbackPoster)
            }
        }

        holder.itemView.setOnClickListener {
            onTrackClick(track, position)
        }

        // Focus enlarges the row to 110% and raises its elevation; losing focus restores scale 1.0
        // and elevation 2. The name is selected only while the row has focus.
        holder.itemView.setOnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                v.animate().scaleX(1.1f).scaleY(1.1f).setDuration(150).start()
                v.elevation = 8f
                holder.txtName.isSelected = true
                onTrackFocus?.invoke(v)
            } else {
                v.animate().scaleX(1.0f).scaleY(1.0f).setDuration(150).start()
                v.elevation = 2f
                holder.txtName.isSelected = false
            }
        }
    }

    /**
     * Uses the same placeholder drawable while loading and on error, so a null or failing URL
     * shows that drawable. Any exception thrown while starting the load is dropped.
     */
    private fun loadImage(view: ImageView, url: String?) {
        try {
            Glide.with(view.context)
                .load(url)
                .transition(DrawableTransitionOptions.withCrossFade())
                .placeholder(R.drawable.placeholder_movie)
                .error(R.drawable.placeholder_movie)
                .into(view)
        } catch (e: Exception) {}
    }

    /**
     * The fetch only runs when the view's context is a LifecycleOwner; otherwise nothing is marked
     * as fetching and the row keeps the fallback. The coroutine is tied to that lifecycle, and the
     * finally block still clears the id if it is cancelled.
     */
    private fun fetchPosterUrl(holder: TrackViewHolder, id: String) {
        val context = holder.itemView.context
        if (context is LifecycleOwner) {
            fetchingIds.add(id)
            context.lifecycleScope.launch(Dispatchers.IO) {
                try {
                    val apiService = ApiClient.getService(context)
                    val response: MediaModel = apiService.getMediaDetail(id)
                    val freshUrl = response.sourceUrl

                    // A null or empty sourceUrl is not cached, so the id is requested again on the
                    // next bind.
                    if (!freshUrl.isNullOrEmpty()) {
                        musicPosterCache[id] = freshUrl
                        withContext(Dispatchers.Main) {
                            // The holder may have been recycled for another track by now; then the
                            // poster is only cached.
                            if (holder.imgPoster.tag == id) loadImage(holder.imgPoster, freshUrl)
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                } finally {
                    fetchingIds.remove(id)
                }
            }
        }
    }

    /**
     * A list is resolved through its first element only. A map's "url" value is returned through
     * toString without the http check that plain strings get.
     */
    private fun getDirectPosterUrl(value: Any?): String? {
        return when (value) {
            null, is Boolean -> null
            is String -> if (value.startsWith("http")) value else null
            is Map<*, *> -> value["url"]?.toString()
            is List<*> -> getDirectPosterUrl(value.firstOrNull())
            else -> null
        }
    }

    /**
     * Numbers are truncated through toInt, so 17.9 gives "17". Maps give no id, because their
     * poster is handled as a URL.
     */
    private fun getPosterId(value: Any?): String? {
        return when (value) {
            null, is Boolean -> null
            is Number -> value.toInt().toString()
            is String -> if (value.startsWith("http")) null else if (value.isNotEmpty()) value else null
            is List<*> -> getPosterId(value.firstOrNull())
            else -> null
        }
    }

    override fun getItemCount() = tracks.size
}
