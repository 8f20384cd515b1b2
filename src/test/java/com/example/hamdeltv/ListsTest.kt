/*
 * Checks the app's list screens against the stub. Search is tested for its one-character limit,
 * its no-result text and how it treats a late reply. Genres must open a filtered archive in
 * MainActivity, history must ask for a login and then show progress, notifications must show
 * converted dates, and the archive grid must page as it scrolls and retry a failed page. Each test
 * builds the activity with Robolectric, then runs the main looper through waitUntil or settle
 * until the replies are bound to views. Tests that need a held or dead server call useServer,
 * which saves a new base URL and resets ApiClient, and they point back at Stub.base before the
 * next step.
 */
package com.example.hamdeltv

import android.content.Intent
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import java.net.ServerSocket

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1280dp-h2000dp")
class ListsTest : AppTest() {

    @Test
    fun searchFindsPostsIgnoresOneCharacterAndSaysWhenNothingMatches() {
        val search = Robolectric.buildActivity(SearchActivity::class.java).setup().get()
        val results = search.view<RecyclerView>(R.id.rvSearchResults)
        search.view<EditText>(R.id.etSearch).setText("ف")
        // Runs 2000 ms of looper time, long enough for a delayed search to have fired; an adapter
        // that is still null then shows that no results were bound for one character.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(2000))
        assertNull(results.adapter)
        assertEquals(View.GONE, search.view<View>(R.id.txtStatus).visibility)

        search.view<EditText>(R.id.etSearch).setText("نمونه")
        // The results adapter is only set once an answer arrives, so its presence marks the reply.
        waitUntil { results.adapter != null }
        assertTrue(results.items().flatMap { it.texts() }.containsAll(listOf("فیلم نمونه اول", "سریال نمونه")))

        search.view<EditText>(R.id.etSearch).setText("ناموجود")
        waitUntil { search.view<View>(R.id.txtNoResult).visibility == View.VISIBLE }
        assertEquals("موردی یافت نشد", search.text(R.id.txtNoResult))
    }

    @Test
    fun anOlderSearchAnsweringLateDoesNotReplaceTheNewerResult() {
        val search = Robolectric.buildActivity(SearchActivity::class.java).setup().get()
        HeldRequests().use { server ->
            useServer(server.base)
            // This first query goes to the held server and stays open; idleFor lets the search be
            // sent, and await blocks until its connection is accepted.
            search.view<EditText>(R.id.etSearch).setText("نمونه")
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1600))
            server.await()

            // The newer query goes to the stub, which answers it with nothing matching.
            useServer(Stub.base)
            search.view<EditText>(R.id.etSearch).setText("ناموجود")
            waitUntil { search.view<View>(R.id.txtNoResult).visibility == View.VISIBLE }
            // The older reply is sent only after the newer result is on screen; settle gives it
            // time to arrive and be handled.
            server.answerAll("""[{"id": 101, "title": {"rendered": "فیلم نمونه اول"}}]""")
            settle()
        }
        // The list still has no adapter and the no-result text remains, so the late reply did not
        // replace the newer result.
        assertNull(search.view<RecyclerView>(R.id.rvSearchResults).adapter)
        assertEquals("موردی یافت نشد", search.text(R.id.txtNoResult))
    }

    @Test
    fun genreOpensItsPostsInMainActivity() {
        val genres = Robolectric.buildActivity(GenresActivity::class.java).setup().get()
        val list = genres.view<RecyclerView>(R.id.rvGenres)
        waitUntil { list.adapter != null }
        // first throws if no genre card contains that name; the same card must also show its count
        // text.
        val action = list.items().first { "اکشن" in it.texts() }
        assertTrue("2 عنوان" in action.texts())
        action.performClick()
        // The genre screen's intent is passed unchanged into MainActivity, as the system would
        // deliver it.
        val intent = shadowOf(genres).nextStartedActivity

        val main = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        assertEquals("اکشن", main.text(R.id.txtArchiveTitle))
        val grid = main.view<RecyclerView>(R.id.rvArchiveGrid)
        // adapter!! expects the archive grid to have an adapter as soon as the activity is set up;
        // the wait ends at the count the genre card showed.
        waitUntil { grid.adapter!!.itemCount == 2 }
        assertTrue(grid.items().flatMap { it.texts() }.containsAll(listOf("فیلم نمونه اول", "سریال نمونه")))
    }

    @Test
    fun historyAsksToLogInThenListsWhatWasPlayedWithProgress() {
        val loggedOut = Robolectric.buildActivity(HistoryActivity::class.java).setup().get()
        waitUntil { loggedOut.text(R.id.txtHistoryEmpty) == "لطفا وارد حساب کاربری شوید" }

        // loginNewUser stores the session and sets ApiClient.userToken, so the next
        // HistoryActivity loads this user's history.
        val token = loginNewUser("historian")
        // Records progress 6000 of 30000 for post 101 directly on the stub.
        Stub.call("/wp-json/kelaket/v1/history", """{"post_id":101,"progress":6000,"duration":30000,"unique_key":"101"}""", token)
        val history = Robolectric.buildActivity(HistoryActivity::class.java).setup().get()
        val list = history.view<RecyclerView>(R.id.rvHistory)
        waitUntil { list.adapter != null }
        val card = list.items().single()
        assertTrue("فیلم نمونه اول" in card.texts())
        // The bar shows the share watched: 6000 / 30000 = 0.2, shown as 20.
        assertEquals(20, card.findViewById<android.widget.ProgressBar>(R.id.progressItem).progress)
    }

    @Test
    fun notificationsAreListedWithJalaliDates() {
        val screen = Robolectric.buildActivity(NotificationActivity::class.java).setup().get()
        val list = screen.view<RecyclerView>(R.id.rvNotifications)
        waitUntil { list.adapter != null }
        val first = list.items()[0]
        // texts() gathers the card's texts in view order, so this pins both the content and the
        // order; the last text is the Jalali date.
        assertEquals(listOf("به‌روزرسانی سرور", "سرور به‌روز شد", "1405/1/1"), first.texts())
        assertEquals(View.GONE, screen.view<View>(R.id.txtEmptyState).visibility)
    }

    @Test
    @Config(qualifiers = "w1280dp-h600dp")
    fun archivePagesInAsTheGridScrollsAndSaysWhenEmpty() {
        val intent = Intent(context, ArchiveActivity::class.java).putExtra("TYPE", ArchiveActivity.TYPE_CATEGORY).putExtra("ID", 11)
        // Only create() runs here, so the first page is requested from the stub before the server
        // is switched below.
        val controller = Robolectric.buildActivity(ArchiveActivity::class.java, intent).create()
        // Once the first page is asked for, the next one fails (nothing listens on the port) and is
        // asked for again on the next scroll.
        useServer("http://127.0.0.1:" + ServerSocket(0).use { it.localPort })
        val grid = controller.start().postCreate(null).resume().visible().get().view<RecyclerView>(R.id.rvArchive)
        // adapter!! assumes the grid has an adapter from creation; the first page brings 20 items.
        waitUntil { grid.adapter!!.itemCount == 20 }
        grid.scrollToPosition(19)
        // Reaching the end asks the dead port for the next page, which fails with this toast.
        waitUntil { ShadowToast.getTextOfLatestToast() == "خطا در دریافت صفحه بعد" }
        settle(300)
        useServer(Stub.base)
        // Scrolling away and back to the end asks for the failed page again, this time from the
        // stub.
        grid.scrollToPosition(0)
        settle(300)
        grid.scrollToPosition(19)
        waitUntil { grid.adapter!!.itemCount == 26 }

        // Category 22 has no posts, so its archive must show the empty text instead of a grid.
        val empty = Intent(context, ArchiveActivity::class.java).putExtra("TYPE", ArchiveActivity.TYPE_CATEGORY).putExtra("ID", 22)
        val none = Robolectric.buildActivity(ArchiveActivity::class.java, empty).setup().get()
        waitUntil { none.view<View>(R.id.txtEmpty).visibility == View.VISIBLE }
        assertEquals("موردی یافت نشد", none.text(R.id.txtEmpty))
    }
}
