package com.example.hamdeltv

import android.content.Intent
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.signature.ObjectKey
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Shows one slide per movie; the list is read as given and never changed here, so the item count
 * stays fixed.
 */
class SliderAdapter(private val movies: List<MovieModel>) : RecyclerView.Adapter<SliderAdapter.SliderViewHolder>() {

    class SliderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imgPoster: ImageView = itemView.findViewById(R.id.imgSliderPoster)
        val txtTitle: TextView = itemView.findViewById(R.id.txtSliderTitle)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SliderViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_slider, parent, false)
        return SliderViewHolder(view)
    }

    override fun onBindViewHolder(holder: SliderViewHolder, position: Int) {
        val movie = movies[position]

        // Title may be missing, fall back to an empty string
        val rawTitle = movie.title?.rendered ?: ""
        // Html.fromHtml(String) is deprecated from API 24 (N), so the flag form is used there and
        // the old call below it.
        val cleanTitle = if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            Html.fromHtml(rawTitle, Html.FROM_HTML_MODE_LEGACY).toString()
        } else {
            Html.fromHtml(rawTitle).toString()
        }
        holder.txtTitle.text = cleanTitle

        // Unique key for cache
        val signatureKey = "${movie.id}_${movie.modified ?: ""}"

        // 1. Image id or URL from ACF
        val forceUrl = movie.acf?.safeImageId

        // 2. Reset image before loading: an image still loading for the last movie is cancelled,
        // and the placeholder stays if no poster can be had.
        holder.imgPoster.tag = forceUrl
        Glide.with(holder.itemView.context).clear(holder.imgPoster)
        holder.imgPoster.setImageResource(R.drawable.placeholder_slider)

        // A value containing "http" is loaded as a URL directly; anything else is treated as a
        // media id and resolved first.
        if (!forceUrl.isNullOrEmpty()) {
            if (forceUrl.contains("http")) {
                loadImage(holder, forceUrl, signatureKey)
            } else {
                fetchImageAndLoad(holder, forceUrl, signatureKey)
            }
        }

        // Click Listeners
        holder.itemView.setOnClickListener {
            val context = holder.itemView.context
            val intent = Intent(context, DetailActivity::class.java)
            intent.putExtra("EXTRA_ID", movie.id)
            intent.putExtra("EXTRA_TITLE", cleanTitle) // Pass cleaned title
            context.startActivity(intent)
        }

        holder.itemView.setOnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                v.animate().scaleX(1.05f).scaleY(1.05f).setDuration(150)
                v.elevation = 10f
            } else {
                v.animate().scaleX(1.0f).scaleY(1.0f).setDuration(150)
                v.elevation = 4f
            }
        }
    }

    private fun fetchImageAndLoad(holder: SliderViewHolder, mediaId: String, signatureKey: String) {
        // This scope is not tied to the view, so the image is dropped when the holder has been
        // recycled for another movie meanwhile.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val api = ApiClient.getService(holder.itemView.context)
                val media = api.getMediaDetail(mediaId)

                // Glide and view updates must run on the main thread; a null or empty source URL
                // leaves the placeholder.
                withContext(Dispatchers.Main) {
                    if (!media.sourceUrl.isNullOrEmpty() && holder.imgPoster.tag == mediaId) {
                        loadImage(holder, media.sourceUrl, signatureKey)
                    }
                }
            } catch (e: Exception) { }
        }
    }

    fun loadImage(holder: SliderViewHolder, url: String?, signatureKey: String) {
        // Skip empty URLs
        if (!url.isNullOrEmpty()) {
            try {
                // Glide.with on a destroyed Activity throws, so loading is skipped once the screen
                // is gone.
                if (holder.itemView.context is android.app.Activity) {
                    val activity = holder.itemView.context as android.app.Activity
                    if (activity.isDestroyed) return
                }

                Glide.with(holder.itemView.context)
                    .load(url)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .signature(ObjectKey(signatureKey))
                    .placeholder(R.drawable.placeholder_slider)
                    .into(holder.imgPoster)
            } catch (e: Exception) {
            }
        }
    }

    /**
     * Zero movies gives an empty slider; no placeholder item is added.
     */
    override fun getItemCount(): Int = movies.size
}
