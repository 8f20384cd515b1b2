/*
 * Shows genres as rows of name and title count and hands the tapped genre to the caller's onClick.
 * When a row gains focus, for example from a remote, it grows by 5% and takes a badge background,
 * then shrinks back and loses it when focus leaves.
 */
package com.example.hamdeltv

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

class GenresAdapter(
    private val genres: List<GenreModel>,
    private val onClick: (GenreModel) -> Unit
) : RecyclerView.Adapter<GenresAdapter.GenreViewHolder>() {

    class GenreViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val txtName: TextView = itemView.findViewById(R.id.txtGenreName)
        val txtCount: TextView = itemView.findViewById(R.id.txtGenreCount)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GenreViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.item_genre, parent, false)
        return GenreViewHolder(v)
    }

    override fun onBindViewHolder(holder: GenreViewHolder, position: Int) {
        val genre = genres[position]
        holder.txtName.text = genre.name
        holder.txtCount.text = "${genre.count} عنوان"

        // Both listeners are set again on every bind, so a recycled row reports the genre it now
        // holds, not the one it first showed.
        holder.itemView.setOnClickListener { onClick(genre) }
        holder.itemView.setOnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                v.animate().scaleX(1.05f).scaleY(1.05f).setDuration(150).start()
                v.setBackgroundResource(R.drawable.bg_badge_dub)
            } else {
                v.animate().scaleX(1.0f).scaleY(1.0f).setDuration(150).start()
                // Resource id 0 clears the background entirely rather than restoring one from the
                // layout.
                v.setBackgroundResource(0)
            }
        }
    }

    override fun getItemCount() = genres.size
}
