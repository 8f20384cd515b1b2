/*
 * Shows a fixed list of CommentModel items in a RecyclerView: each row is inflated from
 * item_comment, its three TextViews are looked up once in the holder, and binding fills them with
 * the author, the part of the date before "T", and the comment HTML turned into styled text.
 */
package com.example.hamdeltv

import android.os.Build
import android.text.Html
import android.text.Spanned
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

class CommentsAdapter(private val comments: List<CommentModel>) :
    RecyclerView.Adapter<CommentsAdapter.CommentViewHolder>() {

    class CommentViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val txtAuthor: TextView = itemView.findViewById(R.id.txtCommentAuthor)
        val txtDate: TextView = itemView.findViewById(R.id.txtCommentDate)
        val txtBody: TextView = itemView.findViewById(R.id.txtCommentBody)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CommentViewHolder {
        // The parent is passed so the row's layout params resolve, but attachToRoot is false
        // because RecyclerView attaches rows itself.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_comment, parent, false)
        return CommentViewHolder(view)
    }

    override fun onBindViewHolder(holder: CommentViewHolder, position: Int) {
        val comment = comments[position]
        holder.txtAuthor.text = comment.authorName
        // فقط تاریخ را به صورت ساده نمایش می‌دهیم
        holder.txtDate.text = comment.date.substringBefore("T")

        // پاکسازی HTML محتوای دیدگاه
        val cleanText: Spanned = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // From API 24 the overload that takes a mode is used; older devices fall back to the
            // one-argument call, with its deprecation warning suppressed.
            Html.fromHtml(comment.content.rendered, Html.FROM_HTML_MODE_LEGACY)
        } else {
            @Suppress("DEPRECATION")
            Html.fromHtml(comment.content.rendered)
        }
        holder.txtBody.text = cleanText
    }

    override fun getItemCount(): Int = comments.size
}
