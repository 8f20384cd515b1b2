/*
 * Unit checks of parsing and small helpers that need no server: ApiClient's lenient list
 * deserializers, AcfData's choice of play link and image id, MovieModel's actor ids,
 * JalaliHelper's date conversion, ConfigManager's base URL rules, and MovieAdapter's view types
 * and ids. The gson field registers the three deserializers for exact list types, so parse reads
 * through them, while acf and the actor test use a plain Gson. Robolectric supplies the
 * application context that ConfigManager needs.
 */
package com.example.hamdeltv

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RulesTest {

    /**
     * Type adapters are keyed by the exact generic type, so they apply only when the target is one
     * of these three lists.
     */
    private val gson = GsonBuilder()
        .registerTypeAdapter(object : TypeToken<MutableList<Int>>() {}.type, ApiClient.SafeIntListDeserializer())
        .registerTypeAdapter(object : TypeToken<MutableList<String>>() {}.type, ApiClient.SafeStringListDeserializer())
        .registerTypeAdapter(object : TypeToken<MutableList<MovieModel>>() {}.type, ApiClient.SafeGeneralListDeserializer<MovieModel>())
        .create()

    /**
     * Being reified keeps T's generic arguments, so the TypeToken matches the registered list
     * types.
     */
    private inline fun <reified T> parse(json: String): T = gson.fromJson(json, object : TypeToken<T>() {}.type)

    private fun acf(json: String): AcfData = Gson().fromJson(json, AcfData::class.java)

    @Test
    fun lenientListsSkipBadValuesInsteadOfFailing() {
        // A non-number element is dropped instead of failing the whole list: [1, "x", 3] gives [1,
        // 3].
        assertEquals(listOf(1, 3), parse<MutableList<Int>>("""[1, "x", 3]"""))
        // A single value becomes a one-item list even when it is a quoted number, and a string
        // that is no number becomes empty.
        assertEquals(listOf(7), parse<MutableList<Int>>("\"7\""))
        assertEquals(emptyList<Int>(), parse<MutableList<Int>>("\"abc\""))
        // A bare number is read as its text, while a boolean gives an empty list.
        assertEquals(listOf("5"), parse<MutableList<String>>("5"))
        assertEquals(emptyList<String>(), parse<MutableList<String>>("true"))
        // An object where a list is expected gives an empty list, but a bad field inside an
        // element, such as categories given as a string, keeps that element.
        assertEquals(emptyList<MovieModel>(), parse<MutableList<MovieModel>>("""{"id": 1}"""))
        assertEquals(listOf(4, 5), parse<MutableList<MovieModel>>("""[{"id": 4, "categories": "x"}, {"id": 5}]""").map { it.id })
    }

    @Test
    fun onlineLinkIsChosenInOrderSkippingShortOnes() {
        // The music link wins over the root link and comes back with its surrounding spaces
        // trimmed.
        assertEquals("http://m/1", acf("""{"online_link": "http://r", "music-dl": [{"online-link": " http://m/1 "}]}""").getSafeOnlineLink())
        assertEquals("http://root", acf("""{"online_link": "http://root", "film-dl": [{"online_link": "http://f"}]}""").getSafeOnlineLink())
        // The three-character root link and the empty film-dl link are both skipped, so the nested
        // url is used.
        assertEquals("http://dl", acf("""{"online_link": "abc", "film-dl": [{"online_link": "", "film-dl-link": [{"url": "http://dl"}]}]}""").getSafeOnlineLink())
        assertNull(acf("""{"online_link": "x"}""").getSafeOnlineLink())
    }

    @Test
    fun imageIdPrefersMusicPosterThenFilmPosterThenCoverThenSlider() {
        // The music poster wins, and 9.0 comes back as "9" without the decimal.
        assertEquals("9", acf("""{"film_poster": 3, "music-dl": [{"film_poster": 9.0}]}""").safeImageId)
        assertEquals("3", acf("""{"film_poster": [3], "cover_trailer": 4}""").safeImageId)
        // An empty poster is skipped, and cover 4.0 becomes "4".
        assertEquals("4", acf("""{"film_poster": "", "cover_trailer": 4.0, "slider_image2": 5}""").safeImageId)
        assertEquals("5", acf("""{"slider_image2": "5"}""").safeImageId)
    }

    @Test
    fun actorIdsUnderAcfArePreferredEvenAsDecimalNumbers() {
        // The top-level actor list is ignored when acf.actors is present.
        val movie = Gson().fromJson("""{"id": 1, "actor": [9], "acf": {"actors": [201, 202]}}""", MovieModel::class.java)
        assertEquals(listOf(201, 202), movie.safeActors)
    }

    @Test
    fun jalaliDatesConvertAndBadInputComesBackUnchanged() {
        // Only the date part is read, so the time is ignored; 2024-03-20 is the first day of 1403,
        // and slashes also work as separators.
        assertEquals("1403/1/1", JalaliHelper.gregorianToJalali("2024-03-20 08:00:00"))
        assertEquals("1403/12/30", JalaliHelper.gregorianToJalali("2025/03/20"))
        // Input without a day, or with no date at all, comes back as given.
        assertEquals("2024-3", JalaliHelper.gregorianToJalali("2024-3"))
        assertEquals("soon", JalaliHelper.gregorianToJalali("soon"))
    }

    @Test
    fun savedBaseUrlDropsTheApiSuffixAndEndsWithASlash() {
        val config = ConfigManager(org.robolectric.RuntimeEnvironment.getApplication())
        assertEquals("https://video-hub.example/playstore/wp-json/", config.getBaseUrl())
        // Surrounding spaces are trimmed and the trailing wp/v2/ is dropped, leaving the wp-json
        // root.
        config.saveBaseUrl(" http://127.0.0.1:8080/wp-json/wp/v2/ ")
        assertEquals("http://127.0.0.1:8080/wp-json/", config.getBaseUrl())
        config.saveBaseUrl("http://host/api")
        // Without the wp-json suffix, the URL is kept and only a slash is added.
        assertEquals("http://host/api/", config.getBaseUrl())
    }

    @Test
    fun movieAdapterShowsPlaceholdersWithoutMoreCardAndLoadedListWithIt() {
        // Three placeholders with id -1 give three skeleton cards and no more card, even with
        // showMoreEndCard on.
        val adapter = MovieAdapter(MutableList(3) { MovieModel(-1) }, showMoreEndCard = true)
        assertEquals(3, adapter.itemCount)
        assertEquals(MovieAdapter.TYPE_SKELETON, adapter.getItemViewType(0))
        // Placeholder ids follow -(position + 3), so they never equal the more card's -2.
        assertEquals(listOf(-3L, -4L, -5L), (0..2).map { adapter.getItemId(it) })

        adapter.updateMovies(listOf(MovieModel(7), MovieModel(8)))
        // Two posts plus the end card still make 3 items.
        assertEquals(3, adapter.itemCount)
        assertEquals(MovieAdapter.TYPE_ITEM, adapter.getItemViewType(1))
        assertEquals(MovieAdapter.TYPE_MORE, adapter.getItemViewType(2))
        assertEquals(listOf(7L, 8L, -2L), (0..2).map { adapter.getItemId(it) })
        // Without showMoreEndCard, no end card is added.
        assertEquals(2, MovieAdapter(mutableListOf(MovieModel(7), MovieModel(8))).itemCount)
    }
}
