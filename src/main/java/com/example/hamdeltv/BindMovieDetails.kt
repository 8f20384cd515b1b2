/*
 * Turns the HTML title into plain text and the story, or the content when there is no story, into
 * styled text, then hands the title and poster URL to playback setup.
 */
package com.example.hamdeltv

import android.os.Build
import android.text.Html
import android.widget.TextView
import kotlin.jvm.internal.Ref

// Fills in the title and description, then sets up playback.

fun bindMovieDetails(
    activity: DetailActivity,
    movie: MovieModel,
    txtTitle: TextView,
    txtDesc: TextView,
    finalPosterUrl: Ref.ObjectRef<String>
) {
    val rawTitle = movie.title?.rendered ?: ""
    val cleanTitle =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            Html.fromHtml(rawTitle, Html.FROM_HTML_MODE_LEGACY).toString()
        else
            @Suppress("DEPRECATION")
            Html.fromHtml(rawTitle).toString()
    txtTitle.text = cleanTitle

    // الوصف
    val desc = movie.acf?.story ?: movie.content?.rendered ?: ""
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        // Kept as styled text, unlike the title, so the description's formatting shows.
        txtDesc.text = Html.fromHtml(desc, Html.FROM_HTML_MODE_LEGACY)
    } else {
        @Suppress("DEPRECATION")
        txtDesc.text = Html.fromHtml(desc)
    }

    // The Ref is read at this point, so the poster URL must already be stored in it.
    activity.setupPlayLogic(movie, cleanTitle, finalPosterUrl.element)
}
