/*
 * Shows a fixed list of genres as focusable text items and hands clicks (with the genre) and focus
 * gains (with the focused view) to caller-supplied callbacks. While focused, an item grows to 1.1
 * scale and rises to elevation 4, and it reverts when focus leaves.
 */
package com.example.hamdeltv

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

class DetailGenreAdapter(
    private val genres: List<GenreModel>,
    private val onGenreClick: (GenreModel) -> Unit,
    private val onGenreFocus: (View) -> Unit
) : RecyclerView.Adapter<DetailGenreAdapter.GenreViewHolder>() {

    class GenreViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val txtName: TextView = itemView.findViewById(R.id.txtGenreName)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GenreViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_detail_genre, parent, false)
        return GenreViewHolder(view)
    }

    override fun onBindViewHolder(holder: GenreViewHolder, position: Int) {
        val genre = genres[position]
        
        // نمایش نام ژانر
        holder.txtName.text = genre.name

        // کلیک و فوکوس
        holder.txtName.setOnClickListener { onGenreClick(genre) }
        
        // This listener is set again on every bind, replacing the one from the holder's previous
        // position; its callback receives the view, not the genre.
        holder.txtName.setOnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                // انیمیشن بزرگ شدن وقتی روی دکمه فوکوس می‌کنیم
                v.animate().scaleX(1.1f).scaleY(1.1f).setDuration(150).start()
                // کمی ارتفاع برای برجسته شدن
                v.elevation = 4f 
                // The callback fires as soon as the 150 ms animation starts, not when it ends.
                onGenreFocus(v)
            } else {
                // Losing focus undoes both changes, back to scale 1.0 and elevation 0.
                v.animate().scaleX(1.0f).scaleY(1.0f).setDuration(150).start()
                v.elevation = 0f
            }
        }
    }

    override fun getItemCount() = genres.size
}
