/*
 * Holds Gson-decoded content fields where several keys may arrive under alternate spellings, and
 * image or director fields may be a string, a number or a list. Computed properties reduce these
 * loose values to nullable strings and pick a music, film or global stream link. Music data takes
 * precedence over film data in both the image and link fallback chains.
 */
package com.example.hamdeltv

import com.google.gson.annotations.SerializedName

data class AcfData(
    @SerializedName("online_link", alternate = ["online-link"])
    val globalOnlineLink: String?,


    @SerializedName("actors")
    val actors: Any?,

    @SerializedName("story")
    val story: String?,

    @SerializedName("time")
    val time: String?,

    @SerializedName("released")
    val year: String?,

    @SerializedName("imdbRating")
    val imdbRating: String?,

    @SerializedName("director", alternate = ["Director"])
    val director: Any?,

    @SerializedName("film_poster")
    val filmPoster: Any?,

    @SerializedName("cover_trailer")
    val coverTrailer: Any?,

    @SerializedName("slider_image2")
    val sliderImage2: Any?,

    @SerializedName("serial-dl", alternate = ["serial_dl", "serial-links"])
    val serialData: List<SeasonModel>?,

    @SerializedName("film-dl", alternate = ["film_dl", "dl_film_links"])
    val filmDlRepeater: List<FilmRow>?,

    @SerializedName("music-dl", alternate = ["music_dl", "music-links"])
    val musicData: List<MusicRow>?,


    @SerializedName("persian-doble")
    val isDuble: Boolean = false,

    @SerializedName("def-version")
    val isSubtitle: Boolean = false
) {
    // --- Helperها ---

    val isSerial: Boolean get() = serialData != null && serialData.isNotEmpty()

    val isMusic: Boolean get() = musicData != null && musicData.isNotEmpty()

    /**
     * Each id getter goes through parseStringOrId, so 1234.0 becomes "1234" and an empty string
     * becomes null.
     */
    val safeDirector: String? get() = parseStringOrId(director)
    val filmPosterId: String? get() = parseStringOrId(filmPoster)
    val coverTrailerId: String? get() = parseStringOrId(coverTrailer)
    val sliderImage2Id: String? get() = parseStringOrId(sliderImage2)

    /**
     * Takes the first non-empty value of the first music row's poster, the film poster, then the
     * cover trailer; the slider image is returned as is, so the result may be null.
     */
    val safeImageId: String?
        get() = (if (isMusic && !musicData.isNullOrEmpty()) parseStringOrId(musicData[0].poster).takeIf { !it.isNullOrEmpty() } else null) ?: filmPosterId.takeIf { !it.isNullOrEmpty() } ?: coverTrailerId.takeIf { !it.isNullOrEmpty() } ?: sliderImage2Id

    val musicName: String? get() = if (isMusic && !musicData.isNullOrEmpty()) musicData[0].name else null

    /**
     * Gson decodes list numbers as Double, so each number is turned into an Int; other elements
     * are dropped, and a non-list value gives an empty list.
     */
    val safeActorsList: List<Int>
        get() = if (actors is List<*>) actors.filterIsInstance<Number>().map { it.toInt() } else emptyList()

    /**
     * A Double is truncated to an Int, so 12.0 gives "12". A list yields only its first element,
     * resolved recursively, so an empty list gives null.
     */
    private fun parseStringOrId(value: Any?): String? {
        return when (value) {
            is String -> value.ifEmpty { null }
            is Double -> value.toInt().toString()
            is Int -> value.toString()
            is List<*> -> parseStringOrId(value.firstOrNull())
            else -> null
        }
    }

    /**
     * Returns the first trimmed link longer than five characters. It checks the first music row,
     * then the global link, then each film row's online link before that row's download links.
     */
    fun getSafeOnlineLink(): String? {
        // 1. اولویت: لینک موسیقی
        if (isMusic && !musicData.isNullOrEmpty()) {
            val link = musicData[0].onlineLink?.trim()
            // A trimmed value of five or fewer characters falls through to the next source instead
            // of being returned.
            if (!link.isNullOrEmpty() && link.length > 5) return link
        }

        // 2. اولویت: لینک آنلاین اصلی
        val rootLink = globalOnlineLink?.trim()
        if (!rootLink.isNullOrEmpty() && rootLink.length > 5) return rootLink

        // 3. اولویت: لینک‌های فیلم
        if (!filmDlRepeater.isNullOrEmpty()) {
            // Rows are scanned in order, so a valid download link in an earlier row wins over a
            // later row's online link.
            for (row in filmDlRepeater) {
                val streamLink = row.onlineLink?.trim()
                if (!streamLink.isNullOrEmpty() && streamLink.length > 5) return streamLink

                if (!row.downloadLinks.isNullOrEmpty()) {
                    for (dl in row.downloadLinks) {
                        val dlLink = dl.link?.trim()
                        if (!dlLink.isNullOrEmpty() && dlLink.length > 5) return dlLink
                    }
                }
            }
        }

        return null
    }
}
