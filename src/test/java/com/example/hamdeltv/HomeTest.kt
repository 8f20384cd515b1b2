/*
 * Drives MainActivity's home screen under Robolectric against the stub server. It checks that the
 * home rows fill with posts, that a row's end card opens an archive grid which back then closes,
 * that a section button swaps the rows, and that each menu button starts its own screen. Row views
 * are reached through rowHolder and rowList, so each check first waits with waitUntil for the
 * looper to bring the replies in. The poster test uses a bare MovieAdapter, and a HeldRequests
 * server keeps the poster lookup open while the list changes.
 */
package com.example.hamdeltv

import android.content.Intent
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1280dp-h2000dp")
class HomeTest : AppTest() {

    /**
     * findViewHolderForAdapterPosition gives null for a position with no bound holder, and the
     * cast then throws instead of returning null, so this is only reached once homeRowList holds
     * the rows.
     */
    private fun rowHolder(main: MainActivity, position: Int) =
        main.rvHomeVertical.findViewHolderForAdapterPosition(position) as HomeRowAdapter.RowViewHolder

    private fun rowList(main: MainActivity, position: Int): RecyclerView = rowHolder(main, position).rvRowList

    @Test
    fun rowsFillWithPostsAndMorePagesThroughTheRow() {
        // setup() runs create, start, postCreate, resume and visible, so the home requests start
        // here.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The row typed MOST_VIEWED_HISTORY is let through without isLoaded, so the wait does not
        // hang on that row.
        waitUntil { main.homeRowList.size == 5 && main.homeRowList.all { it.isLoaded || it.type == "MOST_VIEWED_HISTORY" } }
        assertEquals(listOf("آخرین به‌روزرسانی‌ها", "فیلم", "سریال", "موزیک"), main.homeRowList.take(4).map { it.title })
        // The recent row leaves the notification post out.
        assertTrue(main.homeRowList[0].movies.none { it.id == 105 })

        // Every row with posts drops its placeholder cards and shimmer.
        waitUntil { (0..3).all { rowHolder(main, it).shimmer.visibility == android.view.View.GONE } }
        // Waits on the cards the row has actually bound, not on homeRowList, because the posts
        // reach the row list's views only after loading.
        waitUntil { rowList(main, 1).items().flatMap { it.texts() }.contains("فیلم نمونه اول") }
        val movieRow = rowList(main, 1)
        // Scrolling to the last adapter position makes the next layout include the end card among
        // the children that items() returns.
        movieRow.scrollToPosition(movieRow.adapter!!.itemCount - 1)
        // first throws if no bound card has exactly the see-all text as its only text.
        val more = movieRow.items().first { it.texts() == listOf("مشاهده همه") }
        more.performClick()

        // The end card opens an archive panel inside the same activity, titled with the row's
        // title, rather than starting another screen.
        assertEquals(android.view.View.VISIBLE, main.view<android.view.View>(R.id.layoutArchive).visibility)
        assertEquals("فیلم", main.text(R.id.txtArchiveTitle))
        val grid = main.view<RecyclerView>(R.id.rvArchiveGrid)
        // items() runs on each pass so the grid is laid out and binds its items again; the wait
        // ends only when the adapter holds 27.
        waitUntil { grid.items(); grid.adapter!!.itemCount == 27 }

        // The assertion after this expects back to hide the archive panel rather than leave the
        // screen.
        main.onBackPressedDispatcher.onBackPressed()
        assertEquals(android.view.View.GONE, main.view<android.view.View>(R.id.layoutArchive).visibility)
    }

    @Test
    fun sectionButtonShowsThatSectionsRows() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitUntil { main.homeRowList.size == 5 }
        main.view<android.view.View>(R.id.btnMenuSeries).performClick()
        // Whole title lists are compared, so the wait ends only once the five home rows have been
        // replaced, not merely added to.
        waitUntil { main.homeRowList.map { it.title } == listOf("سریال خارجی", "مستند") }
        waitUntil { rowList(main, 0).items().flatMap { it.texts() }.contains("سریال نمونه") }
        // The documentary row has no posts: once loaded it drops its placeholders and shimmer.
        waitUntil { rowHolder(main, 1).shimmer.visibility == android.view.View.GONE }
    }

    @Test
    fun cardsShowTheirOwnPosters() {
        // Post 9003 gives its poster as a link, while 9001 gives the number 703, which has to be
        // looked up before an image can load.
        val poster = """{"id":9003,"acf":{"film_poster":"${Stub.base}/files/poster.png?card=9003"}}"""
        val adapter = MovieAdapter(parse("""[{"id":9001,"acf":{"film_poster":703}},$poster]"""))
        // The item animator is off in hostList, so the poster views collected below stay tied to
        // their positions across updateMovies.
        val list = bareScreen().hostList(adapter)
        HeldRequests().use { server ->
            useServer(server.base)
            // Laying the list out binds both cards, which sends the lookup awaited next;
            // toMutableList lets the third card's view be added later.
            val posters = list.items().map { it.findViewById<ImageView>(R.id.imgPoster) }.toMutableList()
            // accept blocks until the app connects, failing after the socket's 15-second timeout.
            server.await()
            // While poster 703 is asked for, a second card shows it too, and the card whose poster
            // link is still loading is bound to a post with no poster.
            adapter.updateMovies(parse("""[{"id":9001,"acf":{"film_poster":703}},{"id":9003},{"id":9002,"acf":{"film_poster":703}}]"""))
            // posters now holds the image views at positions 0, 1 and 2.
            posters += list.items()[2].findViewById<ImageView>(R.id.imgPoster)
            server.answerAll("""{"id":703,"source_url":"${Stub.base}/files/poster.png"}""")

            // Both cards that use poster 703 must end up showing a loaded image.
            waitUntil { posters[0].showsLoadedImage() && posters[2].showsLoadedImage() }
            // Gives any late image time to land on the middle card before it is checked.
            settle(300)
            // Position 1 is now post 9003 with no acf, so it must not show the image its link was
            // loading before the update.
            assertFalse(posters[1].showsLoadedImage())
        }
    }

    @Test
    fun menuButtonsOpenTheirScreens() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val expected = mapOf(
            R.id.btnMenuGenres to GenresActivity::class.java, R.id.btnMenuHistory to HistoryActivity::class.java,
            R.id.btnMenuFav to ArchiveActivity::class.java, R.id.btnMenuProfile to LoginActivity::class.java,
            R.id.btnHeaderSearch to SearchActivity::class.java, R.id.btnNotification to NotificationActivity::class.java
        )
        for ((button, screen) in expected) {
            main.view<android.view.View>(button).performClick()
            // nextStartedActivity removes the oldest started intent, so each click's intent is
            // read before the next click; a null component fails the comparison.
            val started: Intent = shadowOf(main).nextStartedActivity
            assertEquals(screen.name, started.component?.className)
        }
    }
}
