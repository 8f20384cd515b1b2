/*
 * Plays a short audio clip from the stub in PlayerActivity as a movie, as a series episode and as
 * a music playlist. Each run then checks the position HistoryManager saved, what other screens
 * show from it and, for the movie, what the server's history returns. playAndLeave drives every
 * run: it sets the activity up and waits until the player reports a duration and a moving
 * position. It then runs the test's checks and pauses, stops and destroys the activity, after
 * which the saved values are read. The last test checks that a link marked empty makes the
 * activity finish with a toast.
 */
package com.example.hamdeltv

import android.content.Intent
import android.view.View
import androidx.media3.common.Player
import androidx.media3.ui.PlayerView
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1280dp-h2000dp")
class PlayerTest : AppTest() {

    /**
     * A getter, so the link is built from Stub.base each time it is used rather than when the
     * class is made.
     */
    private val clip get() = Stub.base + "/files/clip.wav"

    /** Starts the player, waits until it has played a while (Robolectric's audio sink plays at once) and leaves it. */
    private fun playAndLeave(intent: Intent, check: (PlayerActivity, Player) -> Unit) {
        val controller: ActivityController<PlayerActivity> = Robolectric.buildActivity(PlayerActivity::class.java, intent).setup()
        // player!! expects the PlayerView to have its player attached as soon as setup returns.
        val player = controller.get().view<PlayerView>(R.id.playerView).player!!
        // Both a known duration and a position above zero are needed, so there is progress to save
        // when the activity is left.
        waitUntil { player.duration > 0 && player.currentPosition > 0 }
        check(controller.get(), player)
        // Going through pause, stop and destroy runs the lifecycle callbacks that store the
        // position read by the assertions after this call.
        controller.pause().stop().destroy()
    }

    @Test
    fun movieProgressIsStoredShownOnDetailAndReturnedByServer() {
        val token = loginNewUser("watcher")
        val intent = Intent(context, PlayerActivity::class.java).putExtra("VIDEO_URL", clip).putExtra("VIDEO_ID", 101)
            .putExtra("EXTRA_TITLE", "فیلم نمونه اول")
        playAndLeave(intent) { activity, _ -> assertEquals("فیلم نمونه اول", activity.text(R.id.txtPlayerTitle)) }

        val history = HistoryManager(context)
        // The history is keyed by the post id as text; at least 1000 ms of position must have been
        // saved.
        assertEquals(30000L, history.getDuration("101"))
        assertTrue(history.getSavedPosition("101") >= 1000)
        // The server's history must hold the same saved position, matched as literal JSON text;
        // the wait covers an upload that ends after destroy.
        waitUntil { Stub.call("/wp-json/kelaket/v1/history", token = token).second.contains("\"progress\": ${history.getSavedPosition("101")}") }

        val detail = Robolectric.buildActivity(DetailActivity::class.java, Intent(context, DetailActivity::class.java).putExtra("EXTRA_ID", 101)).setup().get()
        assertEquals(View.VISIBLE, detail.view<View>(R.id.viewMovieProgress).visibility)
    }

    @Test
    fun episodeWithoutIdIsStoredUnderItsLinkAndShownOnTheEpisode() {
        val links = arrayListOf("$clip?e=1", "$clip?e=2")
        // VIDEO_IDS gives 0 for the second episode, which is what makes it stored under its link
        // rather than under an id.
        val intent = Intent(context, PlayerActivity::class.java).putExtra("VIDEO_URL", links[1]).putExtra("VIDEO_ID", 103)
            .putExtra("EXTRA_SERIES_ID", 103).putExtra("EXTRA_TITLE", "فصل ۱ - قسمت ۲").putExtra("VIDEO_INDEX", 1)
            .putStringArrayListExtra("VIDEO_PLAYLIST", links).putIntegerArrayListExtra("VIDEO_IDS", arrayListOf(1031, 0))
        playAndLeave(intent) { activity, player ->
            assertEquals(1, player.currentMediaItemIndex)
            assertEquals("فصل ۱ - قسمت ۲", activity.text(R.id.txtPlayerTitle))
        }
        assertTrue(HistoryManager(context).getSavedPosition(links[1]) >= 1000)

        // The adapter gets the same links, so the episode with id 0 finds its progress by
        // links[1]; the first episode has none and shows no fill, and the second shows one.
        val episodes = EpisodeAdapter(listOf(EpisodeModel(1031, "قسمت ۱", links[0]), EpisodeModel(0, "قسمت ۲", links[1])), 103, null, links, "فصل ۱")
        val list = RecyclerView(context).apply { layoutManager = androidx.recyclerview.widget.LinearLayoutManager(context); adapter = episodes }
        val fills = list.items().map { it.findViewById<View>(R.id.viewProgressFill).visibility }
        assertEquals(listOf(View.GONE, View.VISIBLE), fills)
    }

    @Test
    fun musicTrackPlaysWithItsTitleAndPosterAndKeepsItsOwnPosition() {
        val tracks = arrayListOf("$clip?t=1", "$clip?t=2")
        val intent = Intent(context, PlayerActivity::class.java)
            .putStringArrayListExtra("MUSIC_PLAYLIST_URLS", tracks)
            .putStringArrayListExtra("MUSIC_PLAYLIST_TITLES", arrayListOf("آهنگ اول", "آهنگ دوم"))
            .putStringArrayListExtra("MUSIC_PLAYLIST_POSTERS", arrayListOf(Stub.base + "/files/poster.png", Stub.base + "/files/poster.png"))
            .putExtra("START_INDEX", 1).putExtra("VIDEO_ID", 104).putExtra("IS_MUSIC", true)
        playAndLeave(intent) { activity, player ->
            assertEquals(1, player.currentMediaItemIndex)
            assertEquals("آهنگ دوم", activity.text(R.id.txtPlayerTitle))
            assertEquals(View.VISIBLE, activity.view<View>(R.id.imgPlayerPoster).visibility)
        }
        assertTrue(HistoryManager(context).getSavedPosition(tracks[1]) >= 1000)

        // The first track was never played, so it starts from the beginning.
        val first = Robolectric.buildActivity(PlayerActivity::class.java, Intent(intent).putExtra("START_INDEX", 0)).create()
        assertEquals(0L, first.get().view<PlayerView>(R.id.playerView).player!!.currentPosition)
        first.destroy()
    }

    @Test
    fun missingLinkClosesWithAMessage() {
        // The literal "empty_link" is treated as no link at all.
        val intent = Intent(context, PlayerActivity::class.java).putExtra("VIDEO_URL", "empty_link").putExtra("VIDEO_ID", 103)
        val player = Robolectric.buildActivity(PlayerActivity::class.java, intent).setup().get()
        // The activity finishes during setup rather than waiting for the player to fail.
        assertTrue(player.isFinishing)
        assertEquals("لینک پخش موجود نیست", ShadowToast.getTextOfLatestToast())
    }
}
