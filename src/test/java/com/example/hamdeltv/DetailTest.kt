package com.example.hamdeltv

import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.EditText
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1280dp-h2000dp")
class DetailTest : AppTest() {

    private fun openDetail(id: Int): DetailActivity {
        val intent = Intent(context, DetailActivity::class.java).putExtra("EXTRA_ID", id)
        val detail = Robolectric.buildActivity(DetailActivity::class.java, intent).setup().get()
        waitUntil { detail.text(R.id.txtTitleDetail).isNotEmpty() && detail.view<View>(R.id.btnPlay).visibility == View.VISIBLE || detail.view<View>(R.id.rvSeasons).visibility == View.VISIBLE }
        return detail
    }

    @Test
    fun showsThePostWithGenresActorsAndSimilar() {
        val detail = openDetail(101)
        assertEquals("فیلم نمونه اول", detail.text(R.id.txtTitleDetail))
        assertEquals("داستان فیلم نمونه اول", detail.text(R.id.txtDescription))
        assertEquals("سال: 2024", detail.text(R.id.txtYear))
        assertEquals("زمان: 120 دقیقه", detail.text(R.id.txtTime))
        waitUntil { detail.text(R.id.txtDirector) == "کارگردان: کارگردان نمونه" }

        val genres = detail.view<RecyclerView>(R.id.rvDetailGenres)
        waitUntil { genres.adapter != null }
        val chips = genres.items()
        assertEquals(listOf("اکشن", "درام"), chips.flatMap { it.texts() })
        chips[0].findViewById<View>(R.id.txtGenreName).performClick()
        val archive = shadowOf(detail).nextStartedActivity
        assertEquals(ArchiveActivity::class.java.name, archive.component?.className)
        assertEquals(1, archive.getIntExtra("EXTRA_GENRE_ID", 0))

        val similar = detail.view<RecyclerView>(R.id.rvSimilar)
        waitUntil { similar.adapter != null }
        val similarTitles = similar.items().flatMap { it.texts() }
        assertTrue("سریال نمونه" in similarTitles && "فیلم نمونه اول" !in similarTitles)

        val actors = detail.view<RecyclerView>(R.id.rvActors)
        waitUntil { actors.adapter != null }
        actors.items().first { "بازیگر اول" in it.texts() }.performClick()
        assertEquals(View.VISIBLE, detail.view<View>(R.id.overlayContainer).visibility)
        assertEquals("آثار بازیگر اول", detail.text(R.id.txtOverlayTitle))
        val works = detail.view<RecyclerView>(R.id.rvOverlayGrid)
        waitUntil { works.adapter != null }
        assertTrue(works.items().flatMap { it.texts() }.containsAll(listOf("فیلم نمونه اول", "سریال نمونه")))
    }

    @Test
    fun aRowBoundToAnotherItemDropsTheImageAskedForItsLastOne() {
        val screen = bareScreen()
        val actors: ArrayList<ActorModel> = parse("""[{"id":1,"image":"701"}]""")
        val tracks: ArrayList<MusicRow> = parse("""[{"film_poster":704}]""")
        val lists = listOf(screen.hostList(ActorsAdapter(actors) { _, _ -> }), screen.hostList(MusicTrackAdapter(tracks, null, { _, _ -> })))
        HeldRequests().use { server ->
            useServer(server.base)
            val images = lists.zip(listOf(R.id.imgActor, R.id.imgTrackPoster)).map { (list, id) -> list.items()[0].findViewById<ImageView>(id) }
            repeat(2) { server.await() }
            // Each row is bound to an item with no image while its image id is asked for.
            actors[0] = parse("""{"id":2,"image":""}""")
            tracks[0] = parse("""{"music-name":"x"}""")
            lists.forEach { it.adapter!!.notifyItemChanged(0); it.items() }
            server.answerAll("""{"id":701,"source_url":"${Stub.base}/files/poster.png"}""")
            settle()
            assertFalse(images.any { it.showsLoadedImage() })
        }
    }

    @Test
    fun favouriteButtonTogglesLocallyAndOnServerAndMenuListsIt() {
        val token = loginNewUser("fan")
        val detail = openDetail(101)
        detail.view<View>(R.id.btnFavContainer).performClick()
        assertTrue(FavoritesManager(context).isFavorite(101))
        waitUntil { Stub.call("/wp-json/kelaket/v1/favorites", token = token).second.contains("\"id\": 101") }

        // A logged-in start of the main screen brings the server's favourites.
        FavoritesManager(context).setFavorite(101, false)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitUntil { FavoritesManager(context).isFavorite(101) }
        main.view<View>(R.id.btnMenuFav).performClick()
        val intent = shadowOf(main).nextStartedActivity
        val archive = Robolectric.buildActivity(ArchiveActivity::class.java, intent).setup().get()
        assertEquals("علاقه‌مندی‌ها", archive.text(R.id.txtPageTitle))
        val list = archive.view<RecyclerView>(R.id.rvArchive)
        waitUntil { list.adapter!!.itemCount == 1 }
        assertTrue("فیلم نمونه اول" in list.items().flatMap { it.texts() })

        detail.view<View>(R.id.btnFavContainer).performClick()
        assertFalse(FavoritesManager(context).isFavorite(101))
        waitUntil { !Stub.call("/wp-json/kelaket/v1/favorites", token = token).second.contains("\"id\": 101") }
    }

    @Test
    fun commentsAreListedAndALoggedInUserAddsOne() {
        loginNewUser("critic")
        val detail = openDetail(102)
        val comments = detail.view<RecyclerView>(R.id.rvComments)
        waitUntil { detail.view<View>(R.id.txtNoComments).visibility == View.VISIBLE }

        detail.view<View>(R.id.btnAddCommentContainer).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<Button>(R.id.btnSubmitComment).performClick()
        assertEquals("متن نظر نمی\u200cتواند خالی باشد", ShadowToast.getTextOfLatestToast())
        dialog.findViewById<EditText>(R.id.etCommentContent).setText("نظر تازه")
        dialog.findViewById<Button>(R.id.btnSubmitComment).performClick()
        waitUntil { !dialog.isShowing }
        assertTrue(Stub.call("/wp-json/wp/v2/comments?post=102").second.contains("نظر تازه"))

        val reopened = openDetail(102)
        val list = reopened.view<RecyclerView>(R.id.rvComments)
        waitUntil { list.adapter != null }
        assertTrue("critic" in list.items().flatMap { it.texts() })
        assertEquals(null, comments.adapter)
    }

    @Test
    fun playButtonAsksToLogInThenToBuyThenPlays() {
        var detail = openDetail(101)
        assertEquals("ورود به حساب", detail.text(R.id.txtPlayText))
        detail.view<View>(R.id.btnPlay).performClick()
        assertEquals(LoginActivity::class.java.name, shadowOf(detail).nextStartedActivity.component?.className)

        loginNewUser("viewer")
        detail = openDetail(101)
        assertEquals("خرید اشتراک", detail.text(R.id.txtPlayText))
        detail.view<View>(R.id.btnPlay).performClick()
        assertTrue(ShadowDialog.getLatestDialog().isShowing)

        loginNewUser("subscriber", vip = true)
        // A logged-in start of the main screen stores the VIP state the server reports.
        Robolectric.buildActivity(MainActivity::class.java).setup()
        waitUntil { SessionManager(context).isVip() }
        detail = openDetail(101)
        assertEquals("پخش فیلم", detail.text(R.id.txtPlayText))
        detail.view<View>(R.id.btnPlay).performClick()
        val movie = shadowOf(detail).nextStartedActivity
        assertEquals(PlayerActivity::class.java.name, movie.component?.className)
        assertEquals(Stub.base + "/files/clip.wav", movie.getStringExtra("VIDEO_URL"))

        val series = openDetail(103)
        val seasons = series.view<RecyclerView>(R.id.rvSeasons)
        val episodes = seasons.items()[0].findViewById<RecyclerView>(R.id.rvEpisodes)
        episodes.items()[1].performClick()
        val episode = shadowOf(series).nextStartedActivity
        assertEquals(1, episode.getIntExtra("VIDEO_INDEX", -1))
        assertEquals(103, episode.getIntExtra("EXTRA_SERIES_ID", 0))
        assertEquals(arrayListOf(1031, 0), episode.getIntegerArrayListExtra("VIDEO_IDS"))

        val album = openDetail(104)
        val tracks = album.view<RecyclerView>(R.id.rvSeasons)
        // The list shows the album's tracks last first: one without a link comes before this one.
        tracks.items().first { "آهنگ اول" in it.texts() }.performClick()
        val music = shadowOf(album).nextStartedActivity
        assertTrue(music.getBooleanExtra("IS_MUSIC", false))
        assertEquals("آهنگ اول", music.getStringArrayListExtra("MUSIC_PLAYLIST_TITLES")!![music.getIntExtra("START_INDEX", -1)])
    }
}
